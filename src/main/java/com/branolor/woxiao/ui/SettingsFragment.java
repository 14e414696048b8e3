/*
 * Shows the signed-in user's avatar and name on a settings tab and opens other screens from its
 * rows. onAttach sets up the application context, the MyApp singleton and an HTTP helper, and
 * every later step depends on them. onActivityCreated finds the views in the host activity, loads
 * the avatar and reads the name from the local database. When no name is stored, it fetches user
 * info from the server. mHandler takes that reply, writes it to the database, requests the avatar
 * and redraws the name through initData.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.LoadingDialog;
import com.branolor.woxiao.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Context mContext;

    private RelativeLayout btn_userinfo;
    private RelativeLayout btn_cardpack;
    private RelativeLayout btn_about;
    private RelativeLayout btn_mychilds;
    private RoundImageView icon;

    private TextView tv_name,tv_Title;
    /**
     * Serves both as the request type given to getJSONUrl and as the what value that mHandler
     * matches the reply on.
     */
    private final int UPDATE_USERINFO=6;

    MyApp myApp;
    MyHttpHandler httpHandler;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context, not the activity, is kept for toasts and for initData's
        // database lookup.
        mContext = activity.getApplicationContext();
        myApp = MyApp.getInstance();
        httpHandler = new MyHttpHandler(mContext);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getActivity(), so these IDs are resolved against the host
        // activity's whole view tree, which by this callback includes this fragment's inflated
        // layout.
        btn_userinfo= (RelativeLayout) getActivity().findViewById(R.id.id_btn_userinfo);
        btn_userinfo.setOnClickListener(this);

        btn_cardpack= (RelativeLayout) getActivity().findViewById(R.id.id_btn_cardpack);
        btn_cardpack.setOnClickListener(this);

        btn_about= (RelativeLayout) getActivity().findViewById(R.id.id_btn_about);
        btn_about.setOnClickListener(this);

        tv_Title= (TextView) getActivity().findViewById(R.id.id_top_bar_include_settings).findViewById(R.id.id_action_bar_title);
        tv_Title.setText(R.string.me);

        icon= (RoundImageView) getActivity().findViewById(R.id.id_fragment_settings_icon);
        // The avatar URI is built from the stored icon directory, type 0 and the current user ID;
        // the teacher detail screen passes 1 instead.
        icon.setImageURI(ToolUtils.getIconToUri(myApp,myApp.getMySharedPreference().getAppIconPath(),0,myApp.getMySharedPreference().getUserID()));

        tv_name= (TextView) getActivity().findViewById(R.id.id_fragment_settings_tv_name);
        WoXiaoDbHelper userDbHelper=WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
        String username= userDbHelper.getUserName(myApp.getMySharedPreference().getUserID()).trim();
        // An empty stored name counts as missing profile data: a loading dialog is shown and user
        // info is requested. The empty name is still set below and is replaced once the reply
        // arrives.
        if("".equals(username)){
            LoadingDialog.showLoadingDialog(getActivity(),"加载数据中...");
            String url=httpHandler.getJSONUrl(UPDATE_USERINFO,myApp.getMySharedPreference().getSessionKey().trim());
            httpHandler.getHttpJson(url,mHandler,UPDATE_USERINFO);
        }
        tv_name.setText(username);




        btn_mychilds= (RelativeLayout) getActivity().findViewById(R.id.id_btn_mychilds);
        btn_mychilds.setOnClickListener(this);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The loading dialog is
     * dismissed for every message before the code is checked, and an empty reply is dropped
     * without any toast.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if(msg.what==UPDATE_USERINFO){
                String json=msg.getData().getString("JSON");
                if(json.trim().length()>0){
                    // A literal "null" body, in any letter case, counts as a failed load and shows
                    // the network error toast.
                    if(!"null".equals(json.trim().toLowerCase())){
                        try {//接受JSON返回
                            JSONObject jsonObject=new JSONObject(json.trim());

                            WoXiaoDbHelper userDbHelper=WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                            // optInt and optString fall back to 0 or an empty string for missing
                            // keys, so a partial reply still writes a row instead of throwing.
                            userDbHelper.setUserInfo(jsonObject.optInt("userID"),jsonObject.optString("userName"),jsonObject.optString("sex"),jsonObject.optString("personal_msg"));

                            // A stored user ID of 0 is replaced with the one from the reply, so
                            // the avatar request and initData below use the fetched ID.
                            if(myApp.getMySharedPreference().getUserID()==0){
                                myApp.getMySharedPreference().setUserID(jsonObject.optInt("userID"));
                            }

                            httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(),0,myApp.getMySharedPreference().getUserID());
                            initData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUitls.showToast(mContext,"加载失败，请检查网络是否正常!");
                        }
                    }else{
                        DialogUitls.showToast(mContext,"加载失败，请检查网络是否正常!");
                    }
                }
            }
        }
    };

    /**
     * Rereads the name from the database rather than from the JSON, so the view shows what
     * setUserInfo actually stored.
     */
    void initData(){
        WoXiaoDbHelper userDbHelper=WoXiaoDbHelper.getInstance(mContext);
        String username=userDbHelper.getUserName(myApp.getMySharedPreference().getUserID()).trim();
        tv_name.setText(username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_btn_userinfo:
                Intent userinfo=new Intent(getActivity(),MyInfos.class);
                // Started for a result so that onActivityResult can refresh the avatar when
                // MyInfos returns.
                startActivityForResult(userinfo,99);
                break;
            case R.id.id_btn_cardpack:
                Intent cardpack=new Intent(getActivity(),WebAppActivity.class);
                cardpack.putExtra("OPEN_URL","https://subscribe.schoolapp.example/jxt/myop");
                cardpack.putExtra("TITLE","启明");
                startActivity(cardpack);
                break;
            case R.id.id_btn_about:
                Intent about=new Intent(getActivity(),AboutActivity.class);
                startActivity(about);
                break;
            case R.id.id_btn_mychilds:
                Intent mychilds=new Intent(getActivity(),MyChilds.class);
                startActivity(mychilds);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==99){
            LogUtil.e("SettingsFragment","onActivityResult 99");
            // Clearing the image first forces a reload, because ImageView skips setImageURI when
            // the new URI equals the current one, and the same directory and user ID rebuild the
            // same URI.
            icon.setImageURI(null);
            icon.setImageURI(ToolUtils.getIconToUri(myApp,myApp.getMySharedPreference().getAppIconPath(),0,myApp.getMySharedPreference().getUserID()));
        }
    }
}
