/*
 * Shows the current user's messages from the local database in a list and refreshes them each time
 * the fragment resumes or when MainActivity calls onRefresh. The order of lifecycle calls matters:
 * onAttach caches the app and context, onActivityCreated finds the views and registers with
 * MainActivity, and onResume then loads data into the list found earlier. A network banner in the
 * title bar is shown or hidden by onNetWorkStatus. The scan button opens the QR scanner, and its
 * result opens either a web page or a screen that shows the scanned text.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.MessagerAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.MessagesEntity;
import com.branolor.woxiao.event.MessagesFragmentListener;
import com.branolor.woxiao.event.NetworkEvent;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;

import java.util.List;

public class MessagesFragment extends Fragment implements MessagesFragmentListener {

    private RelativeLayout rl_network;
    private TextView rl_network_txt;
    private ImageView btn_scanqr;//扫一扫按钮
    private TextView tv_Title;

    private List<MessagesEntity> messagesEntityList;
    private ListView listView;

    //保存整个应用的数据
    private MyApp myApp;
    /**
     * Set to the host activity in onAttach and used as the adapter's context.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before initData runs, because initData reads the user ID through it.
        myApp = MyApp.getInstance();
        mContext = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finds the views and sets listView, which initData in onResume needs to be non-null.
        this.initView();//初始化UI
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initData();//初始化数据
    }

    /**
     * Builds a new adapter over a fresh database query each call instead of updating an existing
     * one. Onresume and onRefresh both call it.
     */
    public void initData() {
        //每次进入，将消息从数据库重新获取并刷新
        messagesEntityList = WoXiaoDbHelper.getInstance(getActivity()).getMessageList2(myApp.getMySharedPreference().getUserID());
        //设置数据适配器
        MessagerAdapter messagerAdapter = new MessagerAdapter(mContext, messagesEntityList);
        listView.setAdapter(messagerAdapter);//数据提交
        messagerAdapter.notifyDataSetChanged();//数据绑定刷新
    }

    private void initView() {
        ((MainActivity) getActivity()).setMessagesFragmentListener(this);
        // Searches the whole activity window instead of the fragment's own view. This works
        // because the fragment's layout is attached by the time onActivityCreated runs.
        listView = (ListView) getActivity().findViewById(R.id.id_message_listView);
        //UI标题栏初始化
        View actionbar = getActivity().findViewById(R.id.id_top_bar_include_message);
        tv_Title = (TextView) actionbar.findViewById(R.id.id_action_bar_title);
        tv_Title.setText("学优");
        rl_network = (RelativeLayout) actionbar.findViewById(R.id.id_rl_network);
        rl_network_txt = (TextView) actionbar.findViewById(R.id.id_rl_network_txt);
        btn_scanqr = (ImageView) actionbar.findViewById(R.id.id_action_bar_scanqr);
        btn_scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SacnQRCodeActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,SacnQRCodeActivity.SACNQRCODE);
            }
        });
    }

    /***
     * 扫一扫返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only for a successful scan request. A cancelled scan does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == SacnQRCodeActivity.SACNQRCODE) {
            String value = data.getStringExtra("CODE_RESULT");
            // A URL opens the web screen with the URL under OPEN_URL. Any other text goes to
            // ActivityQRCodeValue under RESULT.
            if (ToolUtils.isUrlString(value)) {//打开WEB页面
                Intent intent = new Intent(getActivity(), WebAppActivity.class);
                intent.putExtra("OPEN_URL", value);
                intent.putExtra("TITLE","学优");
                startActivity(intent);
            } else {//打开内容界面
                Intent intent = new Intent(getActivity(), ActivityQRCodeValue.class);
                intent.putExtra("RESULT", value);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the list the same way onResume does.
        this.initData();
    }

    @Override
    public void onNetWorkStatus(int status) {
        LogUtil.e("onNetWorkStatus", status + "");
        // Only these three codes change the banner. Any other status leaves it as it was.
        if (status == NetworkEvent.NOTNETWORK) {//无网络
            rl_network.setVisibility(View.VISIBLE);
            rl_network_txt.setText("网络不可用...");
        } else if (status == NetworkEvent.NETWORK_CONNECT) {//连接中
            rl_network.setVisibility(View.VISIBLE);
            rl_network_txt.setText("正在连接中...");
        } else if (status == NetworkEvent.NETWORK_COMPLETE) {//网络可用
            rl_network.setVisibility(View.GONE);
        }
    }
}
