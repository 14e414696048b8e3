/*
 * Shows the current user's stored notices of one custom type as a list with the newest at the
 * bottom. onCreate reads the type and title from the Intent, and initData loads the first page
 * from WoXiaoDbHelper. A swipe-refresh pull prepends older pages through loadHistoryMsg, and live
 * notices from the app's UI event bus are appended when their extension type matches. The adapter
 * and both loading paths share the same notices list, so each change is followed by
 * notifyDataSetChanged. The bus registration made in onCreate is undone in onDestroy.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branolor.woxiao.BaseWhiteBarActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.CustomNoticeDetailForListAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Custom_NoticeEntity;
import com.branolor.woxiao.entity.Notice_ExtensionEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.protocol.Notice;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自定义通知 列表页面
 */
public class CustomNoticeActivity extends BaseWhiteBarActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private ImageButton btn_back;
    private ImageButton btn_right;
    private TextView txt_actionbar_title;

    private SwipeRefreshLayout mRefresh;
    private ListView mListView;
    private CustomNoticeDetailForListAdapter mAdapter;

    /**
     * Message codes for mHandler: the first only stops the refresh spinner; the second also shows
     * a "nothing more" toast and disables further pulls.
     */
    private final int REFRESH_COMPLETE = 0X100;
    private final int REFRESH_NOTDATA_COMPLETE = 0X101;

    private WoXiaoDbHelper db;
    private MyApp myApp;
    private List<Custom_NoticeEntity> notices;
    private String customType;
    private String customTypeName;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_custom_notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        // Registered before the list is built so that onEventMainThread can receive events while
        // this screen lives; paired with the unregister in onDestroy.
        myApp.getUiEventBus().register(this);
        db = WoXiaoDbHelper.getInstance(this);

        Intent intent = getIntent();
        // customType filters both the database queries and incoming live notices; a missing type
        // name makes the title fall back to "通知".
        customType = intent.getStringExtra("CUSTOM_TYPE");
        customTypeName = intent.getStringExtra("CUSTOM_TYPENAME");

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    private void initView() {


        View topView = findViewById(R.id.id_message_detailforlist_include);

        btn_back = (ImageButton) topView.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomNoticeActivity.this.finish();
            }
        });

        btn_right = (ImageButton) topView.findViewById(R.id.id_action_bar_right_imgbutton);
        btn_right.setVisibility(View.GONE);

        txt_actionbar_title = (TextView) topView.findViewById(R.id.id_action_bar_title);

        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_message_detailforlist_swiperefreshlayout);
        mRefresh.setOnRefreshListener(this);

        mListView = (ListView) findViewById(R.id.id_message_detailforlist_listview);
    }

    private void initData() {
        txt_actionbar_title.setText(TextUtils.isEmpty(customTypeName) ? "通知" : customTypeName);

        // Offset 0 loads the first page. The adapter is attached only when rows exist, so mAdapter
        // may stay null and both later paths create it on demand.
        notices = db.getCustomNotices(myApp.getMySharedPreference().getUserID(),customType,0);
        if (notices.size()>0) {
            mAdapter = new CustomNoticeDetailForListAdapter(this, notices);
            mListView.setAdapter(mAdapter);
            // Selecting index getCount() scrolls to the last row, so the newest notice is visible
            // on open.
            mListView.setSelection(mAdapter.getCount());
            cleraHaveNew();
        }
    }

        /**
     * 加载历史数据
     */
    private void loadHistoryMsg() {

        // Keeps the pixel offset of the first visible row so the scroll position can be restored
        // after rows are inserted above it.
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        int dbCount = db.checkCustomNotice(myApp.getMySharedPreference().getUserID(), customType);
        // dbCount is the stored total for this user and type; when the list already shows that
        // many, nothing older remains. For example, 25 stored and 25 shown leads to the no-data
        // message, which also disables the refresh layout.
        if ((dbCount - mListView.getCount()) <= 0) {
            mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
            return;
        }
        // The current row count is the offset of the next page. Reversing and then inserting each
        // row at index 0 keeps the query's order: [a,b,c] reverses to [c,b,a], and the front
        // inserts give [a,b,c,…].
        List<Custom_NoticeEntity> tempList = db.getCustomNotices(myApp.getMySharedPreference().getUserID(), customType,mListView.getCount());
        Collections.reverse(tempList);

        if (notices == null) {
            notices = new ArrayList<Custom_NoticeEntity>();
        }

        for (int i = 0; i < tempList.size(); i++) {
            notices.add(0, tempList.get(i));
        }

        if (mAdapter == null) {
            mAdapter = new CustomNoticeDetailForListAdapter(this, notices);
            mListView.setAdapter(mAdapter);
        }
        // Queued rather than run directly, so the spinner stops on a later pass of the main
        // looper.
        mHandler.sendEmptyMessage(REFRESH_COMPLETE);
        mAdapter.notifyDataSetChanged();

        // Row 9 is put back at its old offset when 10 or more rows exist, otherwise the last row;
        // for example, 4 rows give position 3.
        int position = 10 > notices.size() ? (notices.size() - 1) : 9;

        mListView.setSelectionFromTop(position, top);
    }

    @Override
    public void onRefresh() {
        loadHistoryMsg();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    mRefresh.setRefreshing(false);
                    break;
                case REFRESH_NOTDATA_COMPLETE:
                    // Uses the title text currently shown, so the toast names the notice type.
                    DialogUitls.showToast(CustomNoticeActivity.this, "没有更多的" + txt_actionbar_title.getText().toString() + "了.");
                    mRefresh.setRefreshing(false);
                    mRefresh.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * 接收数据回调函数
     *
     * @param event
     */
    public void onEventMainThread(MyServerEvent event) {

        // Only ServerEvent instances are handled; other MyServerEvent kinds are ignored.
        if (event instanceof ServerEvent) {
            ServerEvent myEvnet = (ServerEvent) event;
            LogUtil.d("MainAcitivity", "onEventMainThread:" + myEvnet.getWhat());
            switch (myEvnet.getWhat()) {
                case ServerEvent.SERVER_EXIT:
                    // 需要退回登录页面先登
                    Intent intent = new Intent(CustomNoticeActivity.this, LoginActivity.class);
                    // These flags start login in a fresh task with the old activities cleared, so
                    // back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    CustomNoticeActivity.this.finish();
                    break;
                case ServerEvent.SERVER_CUSTOM_NOTICE:              // 接收到通知
                    Notice n = (Notice) myEvnet.getObj(); // ProtocolHandler 发来的是协议中的 Notice
                    // The extension is a JSON string, and its type field alone decides whether the
                    // notice belongs to this list.
                    Notice_ExtensionEntity ext = new Gson().fromJson(n.getExtension(), Notice_ExtensionEntity.class);
                    if (!TextUtils.equals(ext.getType(), customType)) {
                        break;          // 其它类型的通知不在本列表
                    }
                    Custom_NoticeEntity notice = new Custom_NoticeEntity();
                    notice.setSend_UserName(n.getSend_UserName());
                    notice.setContent(n.getMSG());
                    // The protocol date is turned into a "yyyy-MM-dd HH:mm:ss" string before it is
                    // put on the list entity.
                    notice.setsDate(DateUtils.getDateToString(n.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                    notice.setMsg_ID(n.getMSG_ID());
                    notice.setImageIDs(n.getImageIDs());
                    notice.setType(ext.getType());
                    notice.setToUrl(ext.getToUrl());
                    if (notices == null) {
                        notices = new ArrayList<Custom_NoticeEntity>();
                    }

                    // Added at the end because the list runs oldest to newest; this path only
                    // updates the on-screen list.
                    notices.add(notice);

                    if (mAdapter == null) {
                        mAdapter = new CustomNoticeDetailForListAdapter(this, notices);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the row just added.
                    mListView.setSelection(mListView.getCount()-1);
                    cleraHaveNew();

                    break;
            }
        }
    }

    private void cleraHaveNew(){
    }
}
