/*
 * Shows a full-screen splash, runs first-start and storage setup, then after 1.7 seconds opens
 * LoginActivity or MainActivity depending on whether a session key is stored. On first start it
 * adds a shortcut. When an SD card exists, it creates the app folder with icon and stud_icon
 * subfolders and saves their paths. onSysNoticeOpened only logs the notice.
 */
package com.branolor.woxiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.branolor.woxiao.db.DBHelper;
import com.branolor.woxiao.ui.LoginActivity;
import com.branolor.woxiao.ui.MainActivity;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;

import java.util.Map;

public class WelcomeActivity extends AndroidPopupActivity {
    MyApp myApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nwelcome);
        myApp = MyApp.getInstance();
        // The returned helper is not kept; the call is made only for its side effect.
        DBHelper.getInstance(this);
        if(!myApp.getMySharedPreference().isFirstStart()){
            ToolUtils.addShortcut(this);
            myApp.getMySharedPreference().setFirstStart(true);
        }
        if (ToolUtils.existSDcard()) {
            String appSDCardfolder = ToolUtils.getSDCardPath() + ".valvilia/xueyou";
            // The base path is saved only when createFolder reports success, while the icon paths
            // below are saved regardless.
            if (ToolUtils.createFolder(appSDCardfolder)) {
                myApp.getMySharedPreference().setAppSDCardPath(appSDCardfolder);
            }
            String strIconPath = appSDCardfolder+"/icon";
            ToolUtils.createFolder(strIconPath);
            myApp.getMySharedPreference().setAppIconPath(strIconPath);
            String strStudIconPath = appSDCardfolder+"/stud_icon";
            ToolUtils.createFolder(strStudIconPath);
            myApp.getMySharedPreference().setAppStudIconPath(strStudIconPath);

        } else {
            DialogUitls.showToast(this,"没有发现SD卡");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty session key counts as not logged in, so the login screen opens with
                // action LOGIN.
                if ("".equals(myApp.getMySharedPreference().getSessionKey())) {
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.setAction("LOGIN");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.setAction("WELCOME_ACTIVITY");
                    startActivity(intent);
                }
                // Finishing the splash removes it from the back stack, so Back does not return to
                // it.
                finish();
            }
        }, 1700);

    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extMap) {
        LogUtil.d("OnMiPushSysNoticeOpened", " title: " + title + ", content: " + content + ", extMap: " + extMap);
    }
}
