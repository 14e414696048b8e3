/*
 * Checks the user's login name and password with the server before a mobile number can be changed.
 * The name field is prefilled from the stored login name. The validate button posts a URL that
 * carries the name and an MD5 hash of the password. mHandler reads the numeric result code from
 * the reply: 0 moves on to ChangeMobileActivity, while 1 or 2, and 3, show different toasts.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.MD5Util;
import com.branolor.woxiao.view.LoadingDialog;

/**
 * 验证账号
 * 验证用户名和密码以便更改手机号码
 */
public class ValidateAccountActivity extends BaseActivity implements View.OnClickListener {

    ImageButton btn_back;
    TextView tv_Actionbar_Title;
    EditText et_mobile;
    EditText et_pwd;
    Button btn_vaccount;

    private MyHttpHandler httpHandler;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be MyApp.
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(getApplicationContext());

        View includeview = findViewById(R.id.id_vaccount_include);
        btn_back = (ImageButton) includeview.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);

        tv_Actionbar_Title = (TextView) includeview.findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("验证账号");

        btn_vaccount = (Button) findViewById(R.id.id_vaccount_btn_validate);
        btn_vaccount.setOnClickListener(this);


        et_mobile = (EditText) findViewById(R.id.id_vaccount_txt_mobile);
        et_mobile.setText(myApp.getMySharedPreference().getLoginName().trim());

        et_pwd = (EditText) findViewById(R.id.id_vaccount_txt_pwd);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_validateaccount;
    }


    /**
     * The loading dialog is dismissed for every message. Only "0" moves on; codes other than 0 to
     * 3 leave the screen as it is, with no toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_VALIDDATEACCOUNT) {
                String json = msg.getData().getString("Result");
                if ("0".equals(json.toString().trim())) {
                    Intent intent = new Intent(ValidateAccountActivity.this, ChangeMobileActivity.class);
                    startActivity(intent);
                    // Finishing here means that backing out of the change-mobile screen does not
                    // return to this check.
                    finish();
                } else if ("1".equals(json.toString().trim()) || "2".equals(json.toString().trim())) {
                    DialogUitls.showToast(ValidateAccountActivity.this, "账号或密码不正确");

                } else if ("3".equals(json.toString().trim())) {
                    DialogUitls.showToast(ValidateAccountActivity.this, "请求失败...");

                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_vaccount_btn_validate:
                // An empty or whitespace-only password is rejected here without a request. The
                // login name is not checked here.
                if ("".equals(et_pwd.getText().toString().trim())) {
                    DialogUitls.showToast(ValidateAccountActivity.this, "请输入密码");
                } else {
                    // The trimmed password is hashed with MD5Util before it goes into the URL, and
                    // the request is posted with no body.
                    String url = httpHandler.getValidateActivityUrl(0, et_mobile.getText().toString().trim(), MD5Util.stringToMD5(et_pwd.getText().toString().trim()));
                    httpHandler.postHttp(url, null, mHandler, MyHttpHandler.HTTP_VALIDDATEACCOUNT);
                    LoadingDialog.showLoadingDialog(this);
                }
                break;
        }
    }
}
