/*
 * Lists the current user's children using a static list, studs, that is shared across instances
 * and serves as a cache. On resume, a null cache triggers an HTTP request. The reply arrives in
 * handler, which parses the JSON with Gson, saves each child to the database under the user ID,
 * and may request each child's icon. It then rebinds the list. Swipe-to-refresh always refetches.
 * Other screens can replace one cached child through updateStudentModel, and onDestroy empties the
 * cache so the next visit fetches it again.
 */
package com.branolor.woxiao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.MyChildsAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.StudentModel;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.NetworkUtil;

import java.util.List;

public class MyChilds extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView title;
    private ImageButton btn_back;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新
    private MyChildsAdapter adapter;
    private MyApp myApp;
    private MyHttpHandler httpHandler;

    private Gson gson;
    /**
     * Null means the list has not been loaded yet. It is public and static, so other screens see
     * and change the same list.
     */
    public static List<StudentModel> studs;

    /**
     * Created as a field during activity construction, so its messages are handled on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MyHttpHandler.HTTP_JSON_MYCHILDS) {
                // A reply of "null" in any letter case means there is no data, so a toast is shown
                // instead of parsing.
                if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase())) {
                    studs = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<StudentModel>>() {}.getType());
                    for (int i = 0; i < studs.size(); i++) {
                        WoXiaoDbHelper.getInstance(myApp).addMyChilds(myApp.getMySharedPreference().getUserID(), studs.get(i));
                        // An icon is requested only when NetworkUtil.getNetWorkType returns 1. The
                        // children are saved to the database either way.
                        if (NetworkUtil.getNetWorkType(MyChilds.this) == 1) {
                            httpHandler.getStudIcon(myApp.getMySharedPreference().getSessionKey(), studs.get(i).getStudID());
                        }
                    }
                    // Studs is now non-null, so initData binds the adapter instead of sending
                    // another request.
                    initData();
                } else {
                    DialogUitls.showToast(MyChilds.this, "没有更多的内容了");
                }
                // The spinner is stopped in both branches.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /***
     * 更新当前学生对象
     * @param studentModel
     */
    public static void updateStudentModel(StudentModel studentModel) {
        if (studs != null) {
            for (int i = 0; i < studs.size(); i++) {
                if (studs.get(i).getStudID() == studentModel.getStudID()) {
                    studs.set(i, studentModel);
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(getApplicationContext());
        gson = new Gson();

        View actionBar = findViewById(R.id.id_mychilds_include);
        title = (TextView) actionBar.findViewById(R.id.id_action_bar_title);
        title.setText("我的孩子");
        btn_back = (ImageButton) actionBar.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyChilds.this.finish();
            }
        });

        mListView = (ListView) findViewById(R.id.id_mychilds_listview);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_mychilds_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.initData();//初始化数据
    }

    /***
     * 网络获取我的孩子JSON
     */
    private void getMyChildsJson() {
        // The spinner stays on until handler receives the reply.
        mSwipeRefreshLayout.setRefreshing(true);
        String url_json = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_MYCHILDS, myApp.getMySharedPreference().getSessionKey());
        LogUtil.e("getMyChildsJson", url_json);
        httpHandler.getHttpJson(url_json, handler, MyHttpHandler.HTTP_JSON_MYCHILDS);
    }

    /***
     * 初始化数据
     */
    private void initData() {
        // Only a null cache causes a fetch. A cached list, even an empty one, is shown as it is.
        if (studs == null) {
            this.getMyChildsJson();
        } else {
            adapter = new MyChildsAdapter(getApplicationContext(), studs);
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        this.getMyChildsJson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear empties the shared list object itself, so any adapter holding it becomes empty
        // too. An empty list is left non-null, so the next visit shows it without fetching.
        if (studs != null && studs.size() > 0) {
            studs.clear();
            studs = null;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mychilds;
    }
}
