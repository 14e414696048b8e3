/*
 * Shows the user agreement page in a WebView and records whether the user accepts it. Accepting
 * stores the flag through MySharedPreference and closes the screen. Declining closes without
 * storing anything.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.branolor.woxiao.MySharedPreference;
import com.branolor.woxiao.R;

/**
 * 用户协议
 */

public class UserAgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Declared final so the chrome client below can replace this initial title with the page's
        // own title once the page reports one.
        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("启明平台");
        TextView tvNotOk = (TextView) findViewById(R.id.tv_not_ido);
        tvNotOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvOk = (TextView) findViewById(R.id.tv_ido);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySharedPreference mp = new MySharedPreference(UserAgreementActivity.this);
                // Only this path sets the agreement flag; the decline button leaves any earlier
                // value as it was.
                mp.setUserAgreement(true);
                finish();
            }
        });
        WebView mWebView = (WebView) findViewById(R.id.id_webapp_webview);
        // onReceivedTitle runs whenever the loaded page supplies a title, so the header follows
        // the page shown.
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView webapp, String titlestr) {
                super.onReceivedTitle(webapp, titlestr);
                tvTitle.setText(titlestr);
            }
        });
        mWebView.loadUrl("https://res.schoolapp.example/html/app_PrivacyProtocol/privacy_protocol_stud.html");
    }


}
