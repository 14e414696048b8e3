/*
 * Lists the current user's subscription packages from the local database and keeps that list
 * current. The list is rebuilt on every onResume and again whenever a SERVER_SUBSCRIPTION event
 * arrives on the UI event bus. The activity registers on that bus in onCreate and unregisters in
 * onDestroy, so it gets events only between those two calls. A SERVER_EXIT event sends the user
 * back to the login screen and clears the task.
 */
package com.branolor.woxiao.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.SubscriptionsAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.ui.LoginActivity;
import com.branolor.woxiao.util.LogUtil;

import java.util.List;

public class SubscriptionsActivity extends BaseActivity {
    private TextView title;
    private ImageButton btn_back;

    private ListView listview;
    private SubscriptionsAdapter adapter;
    public MyApp myApp;
    /**
     * Replaced with a fresh query result each time initData runs.
     */
    List<SubscriptionPackageEntity> packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp= MyApp.getInstance();
        myApp.getUiEventBus().register(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made while another screen was in
        // front.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }



    private void initData() {
        packages=WoXiaoDbHelper.getInstance(this).getSubscriptionNewPackageList(MyApp.getInstance().getMySharedPreference().getUserID(),0);
        // A new adapter is built around the new list instead of updating the old one.
        adapter=new SubscriptionsAdapter(this,packages);
        listview.setAdapter(adapter);

        // Clears the stored new-item marker once the list has been loaded; the current user ID is
        // passed for both ID arguments.
        WoXiaoDbHelper.getInstance(this).clear_HaveNew(
                MyApp.getInstance().getMySharedPreference().getUserID(),
                MyApp.getInstance().getMySharedPreference().getUserID(),5);
    }

    private void initView() {
        View include=findViewById(R.id.id_subscriptions_include);
        title=(TextView) include.findViewById(R.id.id_action_bar_title);
        btn_back=(ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        listview=(ListView) findViewById(R.id.id_subscriptions_listView);
        title.setText("资讯号");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /*
    处理服务器事件
     */
    public void onEventMainThread(final MyServerEvent event){
        // Handler for the UI event bus registered in onCreate; events that are not ServerEvent are
        // ignored.
        if(event instanceof ServerEvent){
            final ServerEvent se=(ServerEvent)event;
            LogUtil.d("MainAcitivity","onEventMainThread:"+se.getWhat());
            switch (se.getWhat()){
                case ServerEvent.SERVER_EXIT:
                {
                    //返回登录页
                    Intent intent=new Intent(SubscriptionsActivity.this,LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task's back stack, so pressing back on
                    // the login screen cannot return here or to earlier screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } break;
                case ServerEvent.SERVER_SUBSCRIPTION:{
                    // Re-queries the database and replaces the adapter, the same as on resume.
                    initData();
                } break;
                default:
                    break;
            }
        }
    }



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions;
    }
}
