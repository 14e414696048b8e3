/*
 * Shows and manages one student's IC cards, using the name, ID and card list passed in the intent.
 * The inner adapter reads the cards field directly, so a change to that list followed by initData
 * updates the screen. Adding a card goes through the barcode scanner, then MyChildsICCards_Init,
 * which binds the card on the server and returns its ID to be appended here. A long press asks
 * whether to report a card lost; the server's numeric reply arrives in mHandler, and success
 * removes that card. Both the back button and the system back key return the current list as
 * STUDTIMECARD with RESULT_OK.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.StudentModel;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.LoadingDialog;
import com.zxing.activity.BarCodeCaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyChildsICCards extends BaseActivity implements View.OnClickListener {

    TextView title;
    ImageButton btn_back;
    ListView mListView;
    RelativeLayout btn_add;//添加按钮
    MyApp myApp;
    MyHttpHandler httpHandler;

    /**
     * Shared by the activity and StudTimeCardAdapter. It is replaced by the intent's list in
     * onCreate and changed in place after adds and removals.
     */
    List<StudentModel.StudTimeCard> cards = new ArrayList<>();
    /**
     * Falls back to 0 when the intent has no STUDID extra.
     */
    int studID = 0;
    String studName = "";

    /**
     * These two request codes tell the scanner result apart from the binding result in
     * onActivityResult.
     */
    private final int REQUEST_BAR_CODE = 111;//请求扫描码
    private final int REQUEST_ICCARD_Init = 112;//绑定校园卡
    /**
     * Keeps the long-pressed card until the server replies, so mHandler knows which one to remove.
     * A second long press before the reply replaces it.
     */
    private StudentModel.StudTimeCard tmp_TimeCard;//用于存储长按项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(this);
        View actionbar = findViewById(R.id.id_mychilds_iccards_include);
        btn_back = (ImageButton) actionbar.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) actionbar.findViewById(R.id.id_action_bar_title);
        btn_add = (RelativeLayout) findViewById(R.id.id_mychilds_iccards_btn_add);
        btn_add.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.id_mychilds_iccards_listview);
        ToolUtils.setEmptyViewHint(this,mListView,"没有绑定任何卡号哦。可以使用下面的按钮来操作绑定。");
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter returns the card at the same position in cards.
                tmp_TimeCard = (StudentModel.StudTimeCard) adapterView.getAdapter().getItem(i);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyChildsICCards.this);
                builder.setTitle("挂失卡号");
                builder.setMessage("挂失后此卡将立即失效，确定要挂失吗？");
                builder.setPositiveButton("挂失", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_STUD_ICCARD, myApp.getMySharedPreference().getSessionKey());
                        // CType=2 marks a loss report, while the binding screen sends CType=1. The
                        // values are appended to the URL without encoding.
                        url += "&StudID=" + studID + "&CType=2&CardID=" + tmp_TimeCard.getCardID();
                        httpHandler.getHttpJson(url, mHandler, MyHttpHandler.HTTP_STUD_ICCARD);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return true;
            }
        });
        Intent intent = getIntent();
        studName = intent.getStringExtra("STUDNAME");
        title.setText(studName + "的校园卡");
        studID = intent.getIntExtra("STUDID", 0);
        // Unchecked cast of the serialized extra. A missing extra becomes an empty list, so
        // getCount never sees null.
        cards = (List<StudentModel.StudTimeCard>) intent.getSerializableExtra("STUDTIMECARD");
        if (cards == null) {
            cards = new ArrayList<>();
        }
        this.initData();
    }

    /**
     * Creates a fresh adapter on every call. Because the adapter reads cards live, this is how
     * adds and removals reach the screen.
     */
    void initData() {
        mAdapter = new StudTimeCardAdapter(this);
        if (cards != null) {
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.id_action_bar_left_imgbutton:
                Intent intent = new Intent();
                // The current list, including local adds and removals, goes back to the caller.
                intent.putExtra("STUDTIMECARD", (Serializable) cards);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.id_mychilds_iccards_btn_add://开始扫描
                Intent intent2 = new Intent(this, BarCodeCaptureActivity.class);
                startActivityForResult(intent2, REQUEST_BAR_CODE);
                break;
            default:
                break;
        }
    }

    /***
     * 扫描返回
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanner's result is read from its "result" extra. It is forwarded with the student
        // ID and name to the binding screen.
        if (requestCode == REQUEST_BAR_CODE) {
            if (resultCode == RESULT_OK) {
                String result = intent.getExtras().getString("result");

                Intent intent2 = new Intent(this, MyChildsICCards_Init.class);
                intent2.putExtra("ICCard", result);
                intent2.putExtra("StudID", studID);
                intent2.putExtra("StudName", studName);
                startActivityForResult(intent2, REQUEST_ICCARD_Init);
            }
        } else if (requestCode == REQUEST_ICCARD_Init) {
            if (resultCode == RESULT_OK) {
                String cardID = intent.getExtras().getString("CardID");
                StudentModel.StudTimeCard card = new StudentModel.StudTimeCard();
                card.setCardName("");
                card.setCardID(cardID);
                cards.add(card);
                this.initData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the back button, so both routes return the same result.
        Intent intent = new Intent();
        intent.putExtra("STUDTIMECARD", (Serializable) cards);
        this.setResult(RESULT_OK, intent);
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mychilds_iccards;
    }

    StudTimeCardAdapter mAdapter;

    class StudTimeCardAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater layoutInflater;

        public StudTimeCardAdapter(Context context) {
            this.mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the list position as the item ID.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Inflates a row only when there is no recycled view. Recycled rows reuse their
            // ViewHolder, which is stored in the tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_iccard, null);
                viewHolder = new ViewHolder();
                viewHolder.cardnum = (TextView) view.findViewById(R.id.id_item_iccard_cardnum);
                viewHolder.cardid = (TextView) view.findViewById(R.id.id_item_iccard_cardid);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Labels are numbered from 1, so position 0 shows card 1.
            viewHolder.cardnum.setText("卡" + (i + 1));
            viewHolder.cardid.setText("卡号：" + cards.get(i).getCardID().trim());
            return view;
        }

        class ViewHolder {
            TextView cardnum;
            TextView cardid;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MyHttpHandler.HTTP_STUD_ICCARD) {
                // Dismissed on every reply to this request, whatever its content.
                LoadingDialog.dismissLoadingDialog();

                // A "null" reply is treated the same as server error code 4.
                if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase())) {
                    // The reply must be an integer, or Integer.valueOf throws. Codes 0, 1, 3 and 4
                    // are handled, and any other code is ignored.
                    switch (Integer.valueOf(msg.getData().getString("JSON"))) {
                        case 4://服务器错误
                            DialogUitls.showToast(MyChildsICCards.this, "网络异常，请重试...");
                            break;
                        case 0://挂失成功
                            // Removes the card that was long-pressed, then rebuilds the adapter so
                            // the row disappears.
                            cards.remove(tmp_TimeCard);
                            initData();
                            break;
                        case 1://挂失失败
                            DialogUitls.alertDialog(MyChildsICCards.this, null, "挂失卡号失败，请重试...");
                            break;
                        case 3://无法绑定挂失校园卡
                            DialogUitls.alertDialog(MyChildsICCards.this, null, "该卡可能不是有效的“学优”IC卡");
                            break;
                        default:
                            break;
                    }
                } else {
                    DialogUitls.showToast(MyChildsICCards.this, "网络异常，请重试...");
                }
            }
        }
    };
}
