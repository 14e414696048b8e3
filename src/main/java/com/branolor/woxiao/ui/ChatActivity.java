/*
 * Shows a one-to-one chat with the user named by the launching intent's TargetID and TargetType,
 * loading messages from the local database and appending new ones as they arrive. Text goes out
 * through MyServerHandler. A picture is scaled, saved as two JPEGs and uploaded over HTTP. Each
 * outgoing message is written to chat history and to the matching chat-list row. Incoming chat and
 * network events come from the app's UI event bus, registered in onCreate and unregistered in
 * onDestroy, and onResume marks this conversation as the current one. Pull-to-refresh pages older
 * history into the top of the list, and an emoji pager with indicator dots inserts face spans into
 * the input box.
 */
package com.branolor.woxiao.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.BaseWhiteBarActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.emoji.ChatEmoji;
import com.branolor.woxiao.emoji.FaceAdapter;
import com.branolor.woxiao.emoji.FaceConversionUtil;
import com.branolor.woxiao.emoji.ViewPagerAdapter;
import com.branolor.woxiao.entity.ChatMsgEntity;
import com.branolor.woxiao.entity.Chat_HistoryEntity;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.NetworkEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.ActivityManagerUtils;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.ChatEditText;
import com.branolor.woxiao.view.Notifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 聊天主界面
 */
public class ChatActivity extends BaseWhiteBarActivity implements View.OnClickListener,
        View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener , AdapterView.OnItemClickListener{

    /**
     * Banner that NetworkEvent handling shows with a status text while the network is down or
     * reconnecting, and hides once a connection completes.
     */
    private RelativeLayout rl_network;
    private TextView rl_network_txt;

    private ImageButton btn_back;
    private ImageButton btn_right;
    private RelativeLayout rl_input;//输入框外的布局
    private RelativeLayout rl_multi_and_send;//发送图片发送消息外的布局
    private ImageView btn_voice_or_text;//切换语音(文字)开关
    private ImageView btn_face;//表情开关按钮
    private ImageView btn_multimedia;//拍照图片按钮
    private Button btn_send;//发送文字消息按钮
    private ChatEditText et_chat;//输入框
    private Button btn_voice;//语音开关
    private TextView title;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ChatMsgViewAdapter mAdapter;

    private FrameLayout frameLayout_Tools;//表情和图片选择布局
    private ImageButton btn_Camera;//拍照按钮
    private ImageButton btn_Image;//选择图片按钮

    /**
     * Rows bound to mAdapter. They can stay null until the first message appears, so every method
     * that appends creates the list, and the adapter, on demand.
     */
    private List<ChatMsgEntity> msgDataArray;// 聊天记录
    /**
     * Holds the last page read from the database; each history load replaces it.
     */
    private List<Chat_HistoryEntity> historyEntities;
    private WoXiaoDbHelper db;

    /**
     * Message codes for mHandler: REFRESH_COMPLETE only stops the spinner, while
     * REFRESH_NOTDATA_COMPLETE also shows a toast and turns pull-to-refresh off.
     */
    private final int REFRESH_COMPLETE = 0X100;
    private final int REFRESH_NOTDATA_COMPLETE = 0X101;
    /**
     * The included bottom toolbar. The toolbar's child views are looked up through it, and
     * CloseInput uses its window token.
     */
    private View view;
    /**
     * Serves both as the image picker's request code in onActivityResult and as the message code
     * of the upload result handled by mHandler.
     */
    public static final int REQUST_PHOTO = 0X200;//拍照和选择图片请求码

    /**
     * Compared with the request code, not the result code, in onActivityResult.
     */
    public static final int RESULT_ZOOMIMAGEVIEW= 0X202;//大图预览

    /**
     * Read again in onResume, so it follows the user stored in shared preferences.
     */
    private int own_UserID = 0;//登陆用户ID
    private int targetID = 0;//目标ID
    /**
     * Together with targetID, chooses which conversation is loaded, which incoming chat events are
     * shown and which chat-list row is written.
     */
    private int targetType=0;//目标类型，0为学生 1为教职工
    private String targetName="";//目标名字
    private Context mContext;
    private MyApp myApp;
    private MyServerHandler myServerHandler;
    private MyHttpHandler myHttpHandler;

    /**
     * Rotation read from the picked photo in onActivityResult. sendPicChat applies it before
     * saving when it is non-zero.
     */
    private int degree = 0;
    private long onDoubleClickTime = 0;

    /**
     * One inner list per emoji page, taken from FaceConversionUtil. faceAdapters and the GridView
     * pages are built from it in the same order.
     */
    private List<List<ChatEmoji>> emojis;
    private List<FaceAdapter> faceAdapters;
    private ViewPager vp_face;
    /**
     * Holds a blank page, then one GridView per emoji list, then a second blank page, so its size
     * is emojis.size() + 2.
     */
    private ArrayList<View> pageViews;// 左右滑动的表情页
    /**
     * One dot per entry in pageViews, including the two blank pages, so dot index equals pager
     * position.
     */
    private ArrayList<ImageView> pointViews;// 表情页游标
    private LinearLayout layout_point;
    /**
     * Index into faceAdapters, kept as pager position minus one because position 0 is the leading
     * blank page.
     */
    private int current = 0;// 当前表情页
    private RelativeLayout rl_face;//表情选择布局

    /**
     * Lets outside code watch emoji picks. onItemClick calls onCorpusSelected before it inserts
     * the face into the input.
     */
    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();
    }

    private OnCorpusSelectedListener mListener;

    /**
     * Holds a single listener and replaces any earlier one. Null is allowed because onItemClick
     * checks for it.
     */
    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The order of calls matters. initView must run before initData, which writes to title and
     * listView. Emojis must be loaded and initEmojiView must find vp_face and layout_point before
     * the pager, dots and adapter are built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //默认隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        myApp = MyApp.getInstance();
        // Starts delivery of chat and network events to onEventMainThread; onDestroy undoes it.
        myApp.getUiEventBus().register(this);
        myServerHandler = MyServerHandler.getInstance(getApplicationContext());
        myHttpHandler = new MyHttpHandler(getApplicationContext());
        db = WoXiaoDbHelper.getInstance(this);
        initView();
        initData();

        //获取表情列表
        emojis = FaceConversionUtil.getInstace().emojiLists;

        // Must run before the pager and dot builders, which use the views it looks up.
        initEmojiView();
        //表情滑动
        initEmojiViewPager();
        // 游标
        initEmojiPoint();
        // 数据
        initEmojiData();
    }

    /**
     * Layout resource for this screen, handed to BaseWhiteBarActivity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    /**
     * Sets the current chat target written in onResume back to 0 and stops event delivery to this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
        myApp.setCurrent_Chat_TargetType(0);
        myApp.setCurrent_Chat_TargetID(0);
    }

    /**
     * Looks up views and wires listeners. frameLayout_Tools is assigned last, but the listeners
     * that use it only run after setup has finished.
     */
    private void initView() {
        rl_network = (RelativeLayout) findViewById(R.id.id_rl_network);
        rl_network_txt = (TextView) findViewById(R.id.id_rl_network_txt);

        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_right = (ImageButton) findViewById( R.id.id_action_bar_right_imgbutton);
        btn_right.setOnClickListener(this);
        title = (TextView) findViewById( R.id.id_action_bar_title);

        listView= (ListView) findViewById( R.id.id_chat_listview);
        // Any touch on the list goes to onTouch, which closes the keyboard and both panels.
        listView.setOnTouchListener(this);

        refreshLayout= (SwipeRefreshLayout) findViewById( R.id.id_chat_swiperefreshlayout);
        refreshLayout.setOnRefreshListener(this);

        view=findViewById( R.id.id_include_chat_bottom_toolbar);
        btn_voice_or_text = (ImageView) view.findViewById( R.id.btn_voice_or_text);
        btn_face= (ImageView) view.findViewById( R.id.btn_face);
        btn_multimedia= (ImageView) view.findViewById( R.id.btn_multimedia);
        et_chat= (ChatEditText) view.findViewById( R.id.et_chat);
        btn_voice= (Button) view.findViewById( R.id.btn_voice);
        btn_send= (Button) view.findViewById( R.id.btn_send);
        btn_send.setOnClickListener(this);

        rl_input = (RelativeLayout) view.findViewById( R.id.rl_input);
        rl_multi_and_send = (RelativeLayout) view.findViewById( R.id.rl_multi_and_send);

        //语音(文字)切换开关
        btn_voice_or_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // rl_input and btn_voice are kept in opposite states, and the state of btn_voice
                // decides which way to switch.
                if(btn_voice.getVisibility()==View.GONE)
                {
                    rl_input.setVisibility(View.GONE);
                    btn_voice.setVisibility(View.VISIBLE);

                }else
                {
                    rl_input.setVisibility(View.VISIBLE);
                    btn_voice.setVisibility(View.GONE);


                }



            }
        });

        //编辑框添加监听
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text shows the picture button and any text shows the send button. The
                // visibility checks skip updates when the right button is already shown.
                if (TextUtils.isEmpty(s)) {
                    if (btn_send.getVisibility() == View.VISIBLE) {
                        btn_send.setVisibility(View.GONE);
                        btn_multimedia.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (btn_send.getVisibility() == View.GONE) {
                        btn_send.setVisibility(View.VISIBLE);
                        btn_multimedia.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the finger lifts on the input, both panels close so only the keyboard remains.
        // Returning false still lets the EditText take focus and place the cursor.
        et_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        LogUtil.e("ChatActivity", "et_chat onTouch");
                        frameLayout_Tools.setVisibility(View.GONE);
                        rl_face.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

        //显示表情选择
        btn_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the picture tools panel, toggles the face panel and hides the keyboard,
                // so at most one of the three is shown.
                frameLayout_Tools.setVisibility(View.GONE);

                if(rl_face.getVisibility()==View.GONE)
                {
                    rl_face.setVisibility(View.VISIBLE);
                }else
                {
                    rl_face.setVisibility(View.GONE);
                }

                CloseInput();
            }
        });

        //打开图片选择界面
        btn_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the camera option and select_count_mode 0.
                // onActivityResult only reads the first returned path.
                rl_face.setVisibility(View.GONE);

                Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent,REQUST_PHOTO);
                CloseInput();
            }
        });

        // Only read inside touch and click listeners, which fire after this assignment.
        frameLayout_Tools = (FrameLayout) view.findViewById( R.id.id_chat_framelayout_btntools);


    }

    /**
     * Reads the title, target ID and type from the intent, then loads the newest page of history
     * with offset 0. Each row's name comes from InOut: 0 means the row was sent by the own user,
     * anything else means the target sent it. The adapter is only created when history exists, so
     * a new conversation starts with a null adapter.
     */
    private void initData() {
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("Title"));
        targetID = intent.getIntExtra("TargetID", 0);
        targetType = intent.getIntExtra("TargetType", 0);
        own_UserID = myApp.getMySharedPreference().getUserID();

        // Offset 0 requests the first page. loadHistoryMsg later passes the current list count as
        // the offset.
        historyEntities = db.getChat_HistoryList(own_UserID, targetID, targetType, 0);

        // Types other than 0 and 1 keep targetName as an empty string.
        if (targetType==0) {
            targetName = db.getFamilyUserNameAndStudName(own_UserID, targetID);
        }else if (targetType==1)
        {
            targetName = db.getTeacherName(own_UserID, targetID);
        }
        title.setText(targetName);//重新设置一下标题，方便得到对应名字
        if (historyEntities.size() > 0)
        {
            msgDataArray=new ArrayList<>();
            String name;
            ChatMsgEntity entity;
            for (int i=0; i<historyEntities.size(); i++)
            {
                if (historyEntities.get(i).getInOut()==0) {
                    name = db.getUserName(own_UserID);
                }else {
                    name = targetName;
                }

                entity=setMsgEntity(historyEntities.get(i).getID(),historyEntities.get(i).getMSG_Type(), historyEntities.get(i).getInOut(),
                        historyEntities.get(i).getSDate(), historyEntities.get(i).getTargetType(), historyEntities.get(i).getTarget_User_ID(),
                        name, historyEntities.get(i).getMSG(),0,0);

                msgDataArray.add(entity);

            }
            mAdapter = new ChatMsgViewAdapter(this, msgDataArray);
            listView.setAdapter(mAdapter);
            // Scrolls to the end so the newest message is visible.
            listView.setSelection(mAdapter.getCount());
        }
    }

    /**
     * Records this conversation as the current chat in MyApp, resets its unread count and clears
     * notifications each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        own_UserID = myApp.getMySharedPreference().getUserID();
        myApp.setCurrent_Chat_TargetID(targetID);
        myApp.setCurrent_Chat_TargetType(targetType);
        cleraHaveNew();
        Notifier.clear();
    }


    /**
     * 聊天列表清零
     */
    private void cleraHaveNew() {
        db.clear_HaveNew(own_UserID, targetID, targetType);
    }

    /**
     * The back button finishes the screen. The right button opens TeacherDetail_Activity with this
     * target's contact record, using the NEW_TASK flag because it starts from mContext.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.btn_send:
                sendChatText();
                break;
            case R.id.id_action_bar_right_imgbutton:

                Intent intent = new Intent(mContext, TeacherDetail_Activity.class);
                intent.putExtra("Entity", db.getContacts_Teacher(own_UserID, targetID));
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                mContext.startActivity(intent );
                break;
        }
    }

    /**
     * 处理图片选择和大图预览的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Only the first selected path is used. Its rotation goes into degree before
            // sendPicChat reads it.
            case REQUST_PHOTO:

                if (resultCode == RESULT_OK) {

                    // 获取返回的图片列表
                    List<String> path = data.getStringArrayListExtra("select_result");
                    degree=ToolUtils.readPictureDegree(path.get(0).trim());
                    sendPicChat(Uri.fromFile(new File(path.get(0).trim())));


                }

                break;

            // A non-null result from the large-image preview only forces the list to redraw.
            case RESULT_ZOOMIMAGEVIEW:
                if (data!=null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;

        }

    }

    /**
     * 发送图片消息
     * @param uri
     */
    private void sendPicChat(Uri uri)
    {
        try {
            Bitmap cropBitmap;
            String UUID= ToolUtils.getUUID();
            // The directory name joins targetType and targetID with no separator. For example,
            // user 12, type 1, target 34 gives ".../12/ChatImg/134".
            String targetDir=myApp.getMySharedPreference().getAppSDCardPath()+"/"+own_UserID+"/ChatImg/"+targetType+targetID;
            File imageFile = new File((ToolUtils.getRealPath(uri, getApplicationContext())));
            Bitmap bitmap;
            //如果文件超过1648KB就压缩
            if(imageFile.length()>1024*1648)
            {
                // For files over 1648 KB (1,687,552 bytes), the first decode only fills options
                // with the bounds. The second decodes with inSampleSize 2, which halves each side
                // and keeps about a quarter of the pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;// 先解析尺寸
                bitmap = BitmapFactory.decodeFile(ToolUtils.getRealPath(uri, getApplicationContext()),
                        options);

                //将分辨率降低一半
                options.inSampleSize = 2;

                // 再解析内容
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(ToolUtils.getRealPath(uri, getApplicationContext()),
                        options);
            }else
            {
                bitmap = BitmapFactory.decodeFile(ToolUtils.getRealPath(uri, getApplicationContext()));
            }

            //然后进行缩放
            int dstWidth;
            int dstHeight;
            // The longer side is set to the screen height and the shorter side uses the same rate.
            // For example, 3000x2000 on a 1920-pixel-high screen gives rate 0.64 and a 1920x1280
            // result. A square image uses the screen width for both sides.
            int sourceW = bitmap.getWidth();
            int sourceH = bitmap.getHeight();
            if(sourceW>sourceH)
            {
                //横向
                dstWidth=ToolUtils.getScreenHeight(myApp.getApplicationContext());//以屏高为基准
                float rate =dstWidth/(float)sourceW;
                dstHeight = (int)Math.floor(sourceH * rate);

            }else if(sourceW<sourceH)
            {
                //纵向
                dstHeight=ToolUtils.getScreenHeight(myApp.getApplicationContext());//以屏高为基准
                float rate =dstHeight/(float)sourceH;
                dstWidth = (int)Math.floor(sourceW * rate);
            }else
            {
                //等边
                dstWidth=ToolUtils.getScreenWidth(myApp.getApplicationContext());
                dstHeight=ToolUtils.getScreenWidth(myApp.getApplicationContext());
            }
            // The source bitmap is recycled once the resized copy exists, and newbitmap is
            // recycled after both files are saved.
            Bitmap newbitmap=ToolUtils.zoomBitmap(bitmap, dstWidth, dstHeight);
            bitmap.recycle();

            // With a non-zero degree, rotaingImageView is called once for each saved file. The
            // _big file is the one uploaded, and the cropped copy takes the bare UUID name.
            if(degree!=0)
            {
                ToolUtils.SaveImageToJPEG(ToolUtils.rotaingImageView(degree, newbitmap),
                        targetDir, UUID + "_big.jpg",60);
                cropBitmap=ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(), ToolUtils.rotaingImageView(degree, newbitmap));

                ToolUtils.SaveImageToJPEG(
                        cropBitmap,
                        targetDir, UUID + ".jpg",60);

            }
            else
            {
                ToolUtils.SaveImageToJPEG(newbitmap, targetDir, UUID + "_big.jpg",60);

                cropBitmap=ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(), newbitmap);
                ToolUtils.SaveImageToJPEG(cropBitmap, targetDir, UUID +".jpg",60);
            }

            newbitmap.recycle();

            // Type 1 is a picture and InOut 0 is outgoing. The content is the UUID that names the
            // saved files, not a path.
            ChatMsgEntity chatMsgEntity = setMsgEntity(0, 1, 0, DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),
                    targetType, targetID, db.getUserName(own_UserID), UUID,0,0);
            if (msgDataArray == null) {
                msgDataArray= new ArrayList<ChatMsgEntity>();
            }
            msgDataArray.add(chatMsgEntity);

            if (mAdapter==null)
            {
                mAdapter = new ChatMsgViewAdapter(ChatActivity.this, msgDataArray);
                listView.setAdapter(mAdapter);
            }
            //http上传图片
            String URL=MyHttpHandler.getPutImageUrl(MyHttpHandler.HTTP_PUT_CHATIMAGE, myApp.getMySharedPreference().getSessionKey());
            URL+="&TargetType="+targetType+"&Target_UserID="+targetID;

            File path=new File(targetDir,  UUID + "_big.jpg");
            myHttpHandler.postFile(URL, path, "chat_image", mHandler, REQUST_PHOTO);


            //写入到数据库
            setChatHistoryEntity(chatMsgEntity);
            mAdapter.notifyDataSetChanged();

            // Clearing the text also fires the TextWatcher, which swaps the send button back to
            // the picture button.
            et_chat.setText("");//清空编辑框

            // 滚动到最后一条
            listView.setSelection(listView.getCount() - 1);

            cleraHaveNew();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            DialogUitls.showToast(ChatActivity.this, "图片发送失败");
        }

    }

    /**
     * 发送文字类聊天信息
     */
    private void sendChatText() {

        ChatMsgEntity entity = setMsgEntity(0, 0, 0, DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), targetType, targetID,
                db.getUserName(own_UserID), et_chat.getText().toString().trim(),0,0);

        if (msgDataArray == null) {
            msgDataArray= new ArrayList<ChatMsgEntity>();
        }
        msgDataArray.add(entity);

        if (mAdapter==null)
        {
            mAdapter = new ChatMsgViewAdapter(ChatActivity.this, msgDataArray);
            listView.setAdapter(mAdapter);
        }
        //远程发送消息
        myServerHandler.send_IM_Submit(targetType, targetID, et_chat.getText().toString().trim());

        //写入到数据库
        setChatHistoryEntity(entity);
        mAdapter.notifyDataSetChanged();

        et_chat.setText("");//清空编辑框

        // 滚动到最后一条
        listView.setSelection(listView.getCount() - 1);
        cleraHaveNew();




    }

    /**
     * Builds a display row. ID is the database row ID, and it is 0 for messages created in this
     * screen. Every call in this file passes 0 for seqID and sendType.
     */
    private ChatMsgEntity setMsgEntity(int ID,int msgType, int chat_Msg_InOut, String date, int targetType,
                                       int targetID, String name, String messageContent,int seqID,int sendType) {
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setRowID(ID);
        entity.setChat_Msg_Type(msgType);
        entity.setChat_Msg_InOrOut(chat_Msg_InOut);
        entity.setsDate(date);
        entity.setTarget_Type(targetType);
        entity.setTarget_ID(targetID);
        entity.setName(name);
        entity.setContent(messageContent);
        entity.setSeqID(seqID);
        entity.setSendType(sendType);

        return entity;
    }

    /**
     * Writes one history row and then inserts or updates the chat-list row for this target. sDate2
     * is the millisecond value parsed from sDate with the same pattern used to create it, so the
     * two always agree.
     */
    private void setChatHistoryEntity(ChatMsgEntity msgEntity)
    {
        Chat_HistoryEntity historyEntity=new Chat_HistoryEntity();
        historyEntity.setOwn_User_ID(own_UserID);
        historyEntity.setTargetType(msgEntity.getTarget_Type());
        historyEntity.setTarget_User_ID(msgEntity.getTarget_ID());
        historyEntity.setInOut(msgEntity.getChat_Msg_InOrOut());
        historyEntity.setMSG_Type(msgEntity.getChat_Msg_Type());
        historyEntity.setMSG(msgEntity.getContent().trim());
        historyEntity.setSDate(msgEntity.getsDate());
        historyEntity.setTarget_UserName(msgEntity.getName().trim());
        historyEntity.setMsg_ID(0L);
        historyEntity.setsDate2(DateUtils.getStringToDate(msgEntity.getsDate(), "yyyy-MM-dd HH:mm:ss").getTime());
        db.addChat_History(historyEntity);


        Chat_ListEntity listEntity=new Chat_ListEntity();
        // HaveNew is 0 because these rows come from the user's own outgoing messages.
        listEntity.setHaveNew(0);
        listEntity.setOwn_User_ID(own_UserID);
        listEntity.setTarget_UserName(targetName);
        listEntity.setTargetType(targetType);
        listEntity.setTarget_User_ID(targetID);
        listEntity.setLastDateTime(msgEntity.getsDate());
        listEntity.setsDate2(historyEntity.getsDate2());
        // Type 0 previews the text, type 1 shows "[图片]" and type 2 shows "[语音]". Any other type
        // leaves the preview unset.
        if (msgEntity.getChat_Msg_Type()==0) {
            listEntity.setPreviewMSG(msgEntity.getContent().trim());
        }else if (msgEntity.getChat_Msg_Type()==1)
        {
            listEntity.setPreviewMSG("[图片]");
        }else if (msgEntity.getChat_Msg_Type()==2)
        {
            listEntity.setPreviewMSG("[语音]");
        }


        // A count above zero means a row already exists for this user, target and type, so it is
        // updated instead of added again.
        if (db.CheckChat_List(own_UserID, targetID, targetType)>0)
        {
            db.updateChat_List(listEntity);
        }else {
            db.addChat_List(listEntity);
        }
    }


    /**
     * 点击其他区域，关闭键盘和工具面板
     * @param v
     * @param event
     * @return
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCurrentFocus() != null) {

            CloseInput();

        }

        if (frameLayout_Tools.getVisibility() == View.VISIBLE) {
            frameLayout_Tools.setVisibility(View.GONE);
        }
        if(rl_face.getVisibility()==View.VISIBLE)
        {
            rl_face.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 关闭键盘
     */
    public void CloseInput() {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the toolbar's window token, which exists whether or not the input box has focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 接收消息
     *
     * @param event
     */
    public void onEventMainThread(MyServerEvent event) {

        if (event instanceof ServerEvent)
        {
            ServerEvent serverEvent = (ServerEvent) event;
            LogUtil.d("ChatAcitivity", "onEventMainThread:"+serverEvent.getWhat());
            if (serverEvent.getWhat() == ServerEvent.SERVER_CHAT) {
                Chat_HistoryEntity entity = (Chat_HistoryEntity) serverEvent.getObj();
                if (targetType == entity.getTargetType() && targetID == entity.getTarget_User_ID()) {

                    // The displayed name comes from the event's Target_UserName, not from the
                    // database lookups used when loading history.
                    ChatMsgEntity msgEntity = setMsgEntity(0, entity.getMSG_Type(), entity.getInOut(), entity.getSDate(),
                            entity.getTargetType(), entity.getTarget_User_ID(), entity.getTarget_UserName(), entity.getMSG(), 0,0);

                    if (msgDataArray == null) {
                        msgDataArray= new ArrayList<ChatMsgEntity>();
                    }
                    msgDataArray.add(msgEntity);

                    if (mAdapter==null)
                    {
                        mAdapter = new ChatMsgViewAdapter(ChatActivity.this, msgDataArray);
                        listView.setAdapter(mAdapter);
                    }

                    mAdapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);

                    if(ActivityManagerUtils.isChatActivity(this))
                    {
                        cleraHaveNew();
                    }
                }

            }
        }else if (event instanceof NetworkEvent)
        {
            LogUtil.e("NetworkEvent", ""+event.getWhat());
            // NOTNETWORK and NETWORK_CONNECT show the banner with different texts, and
            // NETWORK_COMPLETE hides it. Other codes change nothing.
            if (event.getWhat()==NetworkEvent.NOTNETWORK)
            {
                //网络不可用
                rl_network.setVisibility(View.VISIBLE);
                rl_network_txt.setText("网络不可用...");
            }else if(event.getWhat()==NetworkEvent.NETWORK_CONNECT)
            {
                //正在连接
                rl_network.setVisibility(View.VISIBLE);
                rl_network_txt.setText("正在连接中...");
            }else if(event.getWhat()==NetworkEvent.NETWORK_COMPLETE)
            {
                //连接完毕
                rl_network.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Loads the next page of older history, using the number of rows already shown as the offset.
     * It inserts each row at index 0, so the last row iterated ends up at the top. It then
     * restores the scroll position so the view does not jump.
     */
    private void loadHistoryMsg()
    {
        // The pixel offset of the first visible child is taken before the data changes, so
        // setSelectionFromTop can put a row back at the same height.
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // For example, 45 stored rows with 40 shown leaves 5 to load. With 40 of 40 shown, the
        // no-data message disables further pulls.
        if(db.getChat_History_Count(own_UserID, targetID, targetType)-listView.getCount()<=0)
        {
            mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
            return;
        }

        historyEntities = db.getChat_HistoryList(own_UserID, targetID, targetType, listView.getCount());

        Collections.reverse(historyEntities);//结果集反转
        if (historyEntities==null) {
            historyEntities=new ArrayList<Chat_HistoryEntity>();
        }
        String name;
        ChatMsgEntity entity;
        if (msgDataArray == null) {
            msgDataArray = new ArrayList<ChatMsgEntity>();
        }
        //将更早的记录依次插到列表头部
        for (int i=0; i<historyEntities.size(); i++)
        {
            if (historyEntities.get(i).getInOut()==0) {
                name = db.getUserName(own_UserID);
            }else {
                name = targetName;
            }

            entity=setMsgEntity(historyEntities.get(i).getID(), historyEntities.get(i).getMSG_Type(),
                    historyEntities.get(i).getInOut(),
                    historyEntities.get(i).getSDate(), historyEntities.get(i).getTargetType(),
                    historyEntities.get(i).getTarget_User_ID(),
                    name, historyEntities.get(i).getMSG(), 0,0);

            msgDataArray.add(0, entity);

        }
        //重新创建对象
        if (mAdapter==null)
        {
            mAdapter = new ChatMsgViewAdapter(ChatActivity.this, msgDataArray);

        }


        // Goes through mHandler so the spinner stops in the handler's message loop.
        mHandler.sendEmptyMessage(REFRESH_COMPLETE);


        mAdapter.notifyDataSetChanged();

        // Fewer than 20 new rows puts the last inserted index at the saved offset, and 20 or more
        // uses index 19. For example, 7 loaded rows restores row 6 and 25 loaded rows restores row
        // 19.
        int selection = 20>historyEntities.size()?historyEntities.size()-1:19;
        // 保持当前的位置
        listView.setSelectionFromTop(selection, top);

    }

    @Override
    public void onRefresh() {
        loadHistoryMsg();
    }

    /**
     * Handles refresh completion and the photo upload result. It is created with the activity, on
     * the main thread, so the view updates here run on the UI thread.
     */
    Handler mHandler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case REFRESH_COMPLETE:
                    refreshLayout.setRefreshing(false);
                    break;
                case REFRESH_NOTDATA_COMPLETE:
                    DialogUitls.showToast(ChatActivity.this, "没有更早的聊天纪录了.");
                    refreshLayout.setRefreshing(false);
                    // Disabling the layout stops any further pull attempts for the rest of this
                    // screen's life.
                    refreshLayout.setEnabled(false);
                    break;
                case REQUST_PHOTO:
                    LogUtil.e("ChatActivity", "SendPicMsg:"+msg.getData().getString("Result"));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 表情选择
     */
    void initEmojiView() {
        vp_face = (ViewPager) view.findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) view.findViewById(R.id.iv_image);
        rl_face = (RelativeLayout) view.findViewById( R.id.id_chat_facechoose);
    }


    /**
     * Returns true only when the face panel was visible and has now been hidden.
     */
    public boolean hideFaceView() {

        if (rl_face.getVisibility() == View.VISIBLE) {
            rl_face.setVisibility(View.GONE);

            return true;
        }
        return false;
    }

    /**
     * Wraps the emoji pages in two blank transparent pages. onPageSelected uses them to bounce
     * back from either end. Each GridView page uses 7 columns, shares this activity as its click
     * listener, and its adapter sits at faceAdapters index i for pager position i + 1.
     */
    private void initEmojiViewPager() {
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View nullView1 = new View(getApplicationContext());
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        faceAdapters = new ArrayList<>();
        // 中间添加表情页

        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getApplicationContext());
            FaceAdapter adapter = new FaceAdapter(getApplicationContext(), emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(Color.TRANSPARENT);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        // 右侧添加空页面
        View nullView2 = new View(getApplicationContext());
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * Adds one 8x8 dot with 10-pixel side margins per page. The dots for the two blank pages are
     * hidden, and dot 1 starts with the selected drawable d2 to match the pager's first emoji
     * page.
     */
    private void initEmojiPoint() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            // 首尾空页不显示游标
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // 默认选中表情第一页
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * Opens the pager on position 1 with current 0. When a swipe lands on a blank page, it sets
     * the adjacent emoji page and marks its dot. For example, with 3 emoji pages the positions run
     * 0 to 4, and landing on 4 moves back to 3 and highlights dot 3.
     */
    private void initEmojiData() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));
        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                current = position - 1;
                draw_Point(position);
                // 滑到首尾空页时退回相邻的表情页
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        vp_face.setCurrentItem(position + 1);// 设置viewpager当前页
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_face.setCurrentItem(position - 1);// 设置viewpager当前页
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }
        });

    }

    /**
     * Starts at 1 because dot 0 belongs to the hidden leading blank page. The selected index gets
     * d2 and every other dot gets d1.
     */
    public void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }


    /**
     * 单击表情执行的操作
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        if (emoji.getId() == R.drawable.face_del_icon) {
            int selection = et_chat.getSelectionStart();
            String text = et_chat.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[", selection);
                    int end = selection;
                    // 没有对应的"["时按普通字符删除
                    if (start >= 0) {
                        et_chat.getText().delete(start, end);
                        return;
                    }
                }
                et_chat.getText().delete(selection - 1, selection);
            }
        }
        // Any emoji with a non-empty character code is added as a face span at the end of the
        // text, not at the cursor position.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace().addFace(
                    getApplicationContext(), emoji.getId(), emoji.getCharacter());
            et_chat.append(spannableString);
        }
    }

}
