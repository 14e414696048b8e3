/*
 * Resets a password through an SMS verification code. Asking for a code sends HTTP_GET_VERIFYCODE,
 * and the reply, kept in jsonResp, holds the expected code check value and a KeyID. Typing six
 * characters is checked locally against that reply and reveals the password fields. Submitting
 * validates both passwords and sends the mobile number, KeyID, code and MD5 of the password as
 * HTTP_PUT_VERIFYCODE. Both replies arrive in mHandler, keyed by msg.what. After a successful
 * send, a VerifyCodeTask runs a 90-second countdown on the code button, and a successful reset
 * opens login with the mobile number and password.
 */
package com.branolor.woxiao.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.VerifyCodeJSONEntity;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.ui.safekeyboard.SafeKeyboard;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.MD5Util;
import com.branolor.woxiao.util.ToolUtils;

import java.lang.reflect.Type;

public class Forget_Password extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private Button btn_vcode;
    private Button btn_submit;                                  //确定
    private ImageButton btn_back;

    private EditText et_mobile;                                 //手机号码
    private EditText et_vcode;                                  //验证码
    private EditText et_pwd1;                                   //密码
    private EditText et_pwd2;                                   //确认密码

    private LinearLayout layout_pwd;

    /**
     * Custom keyboard bound to the two password fields; it intercepts back presses and is released
     * in onDestroy.
     */
    private SafeKeyboard safeKeyboard ;

    Gson gson = new Gson();
    /**
     * Set by the code-request reply and read later by the six-character check and by submit, which
     * takes KeyID from it; jsonResp_pwd holds the reset reply.
     */
    private VerifyCodeJSONEntity jsonResp = null;
    private VerifyCodeJSONEntity jsonResp_pwd = null;

    MyHttpHandler httpHandler;
    MyApp myApp;

    /**
     * At most one countdown runs: a new successful send stops the previous task, and onDestroy
     * stops a running one.
     */
    VerifyCodeTask verifyCodeTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();
        httpHandler = new MyHttpHandler(myApp.getApplicationContext());

        View topView = findViewById(R.id.id_forgetpwd_include);

        btn_back = (ImageButton) topView.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);

        title = (TextView) topView.findViewById(R.id.id_action_bar_title);
        title.setText("重设密码");

        btn_submit = (Button) findViewById(R.id.id_forgetpwd_btn_submite);
        btn_submit.setText("确定");

        btn_submit.setOnClickListener(this);

        btn_vcode = (Button) findViewById(R.id.id_forgetpwd_btn_vcode);
        btn_vcode.setOnClickListener(this);

        et_mobile = (EditText) findViewById(R.id.id_forgetpwd_et_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);

        et_vcode = (EditText) findViewById(R.id.id_forgetpwd_et_vcode);
        et_vcode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The check fires only when the length becomes exactly 6. Deleting to 5 does not
                // hide the password fields again. Before any code reply (jsonResp null), every
                // six-character input reports an error.
                if (s.length() == 6) {
                    if (jsonResp != null) {
                        // The server's VerifyCode is compared with the first six characters of the
                        // MD5 of the typed code, lowercased; a match shows the password section.
                        if (!jsonResp.getVerifyCode().equals(MD5Util.stringToMD5(et_vcode.getText().toString()).substring(0, 6).toLowerCase())) {
                            DialogUitls.showToast(Forget_Password.this, "输入的验证码错误");
                        } else {
                            layout_pwd.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DialogUitls.showToast(Forget_Password.this, "输入的验证码错误");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_pwd1 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd1);

        et_pwd2 = (EditText) findViewById(R.id.id_forgetpwd_et_pwd2);
        layout_pwd = (LinearLayout) findViewById(R.id.id_forgetpwd_layout_pwd);

        LinearLayout keyboardPlace = (LinearLayout) findViewById(R.id.keyboardPlace);
        View mainView = findViewById(R.id.main_root);
        View scrollLayout = findViewById(R.id.scroll_layout);
        safeKeyboard = new SafeKeyboard(Forget_Password.this.getApplicationContext(),
                keyboardPlace, R.layout.layout_keyboard_containor,
                R.id.safeKeyboardLetter,mainView,scrollLayout);
        // Both password fields use SafeKeyboard instead of the system keyboard.
        safeKeyboard.putEditText(et_pwd1);                                              // 绑定密码输入框
        safeKeyboard.putEditText(et_pwd2);

        String mobile = getIntent().getStringExtra("Mobile");
        // Pre-fills the number when the caller passed a non-empty "Mobile" extra.
        if (!"".equals(mobile)) {
            et_mobile.setText(mobile);
        }
    }

    @Override
    public void onBackPressed() {
        // While stillNeedOptManually(false) returns true, back only hides the keyboard; a later
        // back press leaves the screen.
        if (safeKeyboard.stillNeedOptManually(false)) {
            safeKeyboard.hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(safeKeyboard!=null){
            safeKeyboard.release();
            safeKeyboard = null;
        }

        // stop() sets the counter to 90 and resets the button. The background loop swallows
        // InterruptedException, so the counter, not the interrupt from cancel(true), is what ends
        // the loop.
        if (verifyCodeTask != null && (verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED)) {
            verifyCodeTask.stop();
            verifyCodeTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_forgetpwd_btn_vcode:                           //获取验证码
                if ("".equals(et_mobile.getText().toString().trim())) {
                    DialogUitls.showToast(this, "请输入手机号码...");
                    return;
                }
                // Disabled to block repeated requests; it is re-enabled on the failure replies, on
                // a "null" body, or when the countdown ends or is stopped.
                btn_vcode.setEnabled(false);

                httpHandler.getHttpJson(MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_VERIFYCODE, et_mobile.getText().toString().trim()), mHandler, MyHttpHandler.HTTP_GET_VERIFYCODE);
                break;

            case R.id.id_forgetpwd_btn_submite:                         //确定
                // Checks run in order: length of the first field, second field not empty, length
                // of the second, character mix of each through ToolUtils.checkPwdMatches, then
                // equality. The length checks use untrimmed text, while the later checks trim.
                if (et_pwd1.getText().length() < 8) {
                    DialogUitls.showToast(this, "密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                if (TextUtils.isEmpty(et_pwd2.getText())) {
                    DialogUitls.showToast(this, "请再输入一次新密码");
                    return;
                }
                if (et_pwd2.getText().length() < 8) {
                    DialogUitls.showToast(this, "密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                if (!ToolUtils.checkPwdMatches(et_pwd1.getText().toString().trim())){
                    DialogUitls.showToast(this, "新密码由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                if (!ToolUtils.checkPwdMatches(et_pwd2.getText().toString().trim())){
                    DialogUitls.showToast(this, "新密码由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                if (!et_pwd1.getText().toString().trim().equals(et_pwd2.getText().toString().trim())) {
                    DialogUitls.showToast(this, "两次输入的新密码不一致...");
                    return;
                }

                String verify_code_url = MyHttpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_VERIFYCODE, et_mobile.getText().toString().trim());
                // KeyID comes from jsonResp, so a code reply must have arrived first. KeyID and
                // VCode are URL-encoded; PWD is the MD5 of the trimmed password.
                verify_code_url += "&KeyID=" + Uri.encode(jsonResp.getKeyID()) + "&VCode=" + Uri.encode(et_vcode.getText().toString().trim()) + "&PWD=" + MD5Util.stringToMD5(et_pwd1.getText().toString().trim());
                httpHandler.getHttpJson(verify_code_url, mHandler, MyHttpHandler.HTTP_PUT_VERIFYCODE);

                break;

            case R.id.id_action_bar_left_imgbutton:                     //左上角返回
                this.finish();
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forget_password;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply body comes in the bundle under "JSON". The literal string "null" is
            // treated as no reply: it shows a busy message and re-enables the code button for
            // either request.
            String jsonStr = msg.getData().getString("JSON");
            if (!"null".equals(jsonStr)) {
                switch (msg.what) {
                    case MyHttpHandler.HTTP_GET_VERIFYCODE:                            //发送验证码

                        Type type = new TypeToken<VerifyCodeJSONEntity>() {
                        }.getType();
                        jsonResp = gson.fromJson(jsonStr, type);

                        // States 2 means the number has no account and 1 means sending failed, and
                        // both re-enable the button. Any other value counts as sent, and the
                        // button stays disabled under the countdown.
                        if (jsonResp.getStates() == 2) {                             //手机号码未注册学优
                            DialogUitls.showToast(Forget_Password.this, "手机号未注册学优账号");
                            btn_vcode.setEnabled(true);
                            return;
                        } else if (jsonResp.getStates() == 1) {
                            DialogUitls.showToast(Forget_Password.this, "获取验证码失败，请重试...");
                            btn_vcode.setEnabled(true);
                            return;
                        } else {
                            // 验证码已发送
                            DialogUitls.showToast(Forget_Password.this, "验证码已发送到您手机上，请注意查收短信内容...");

                            // Stops any countdown still running before a new one starts, so two
                            // tasks never update the button at once.
                            if (verifyCodeTask != null && (verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                                verifyCodeTask.stop();
                                verifyCodeTask.cancel(true);
                            }

                            verifyCodeTask = new VerifyCodeTask(Forget_Password.this);
                            verifyCodeTask.execute();
                        }

                        break;
                    case MyHttpHandler.HTTP_PUT_VERIFYCODE:                                 //重设密码

                        Type type_pwd = new TypeToken<VerifyCodeJSONEntity>() {
                        }.getType();
                        jsonResp_pwd =  gson.fromJson(jsonStr, type_pwd);

                        // States 1 means retry. States 2 and 3 (expired) also clear the code
                        // field; at length 0 the six-character check does not fire. Any other
                        // value is success.
                        if (jsonResp_pwd.getStates() == 1) {
                            DialogUitls.showToast(Forget_Password.this, "重设密码失败，请重试...");
                        } else if (jsonResp_pwd.getStates() == 2) {
                            DialogUitls.showToast(Forget_Password.this, "重设密码失败，请重新获取...");
                            et_vcode.setText("");
                        }else if (jsonResp_pwd.getStates() == 3) {                             //验证码过期
                            DialogUitls.showToast(Forget_Password.this, "验证码已过期，请重新获取...");
                            et_vcode.setText("");
                        } else {
                            DialogUitls.showToast(Forget_Password.this, "已完成重置密码");
                            Intent intent = new Intent(Forget_Password.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Login gets the FORGETPASSWORD action plus the mobile number and
                            // plain password as extras, in a new task with the old ones cleared.
                            intent.setAction("FORGETPASSWORD");
                            intent.putExtra("Mobile",et_mobile.getText().toString().trim());
                            intent.putExtra("Password",et_pwd1.getText().toString().trim());
                            startActivity(intent);
                            Forget_Password.this.finish();
                        }

                        break;
                }
            } else {
                DialogUitls.showToast(Forget_Password.this, "服务器太忙了，请稍后再重试...");
                btn_vcode.setEnabled(true);
            }
        }
    };

    /**
     * 发送验证码成功 90秒后 才能继续请求发送验证码
     */
    class VerifyCodeTask extends AsyncTask<Void, Integer, Void> {

        private Context mContext;
        /**
         * Seconds elapsed, 0 to 90; reaching 90 ends the background loop.
         */
        private int num = 0;

        public VerifyCodeTask(Context context) {
            this.mContext = context;
        }

        public void stop() {
            // Setting the counter to 90 makes the loop condition fail on its next check; the
            // button is reset here because a cancelled AsyncTask does not call onPostExecute.
            num = 90;
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
            btn_vcode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Publishes one tick, then sleeps one second, so 90 ticks take about 90 seconds.
            while (num < 90 && !isCancelled()) {
                num++;
                publishProgress(num);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Shows the seconds left: tick 1 shows 89, and tick 90 shows 0.
            btn_vcode.setText("重新取得(" + (90 - values[0]) + ")");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs only when the countdown finishes uncancelled, putting the button back in its
            // requestable state.
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
    }
}
