/*
 * Lets a signed-in user switch to a new phone number in two server round trips. The code button
 * checks that both number fields match and then asks the server to text a code. mHandler stores
 * that reply in jsonResp and starts a 90-second VerifyCodeTask countdown that locks the button.
 * When exactly six characters are typed, the input is checked locally against the hashed code in
 * jsonResp, and only a match reveals the submit button. Submit sends the number, session key,
 * KeyID and code, and a successful reply leads to a forced logout through the server handler.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.VerifyCodeJSONEntity;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.MD5Util;

/**
 * 更换手机号码
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {
    ImageButton btn_back;
    TextView tv_Actionbar_Title;
    Button btn_vcode;
    Button btn_submit;
    EditText et_mobile;
    EditText et_mobile2;
    EditText et_vcode;
    Gson gson = new Gson();
    MyApp myApp;
    MyHttpHandler httpHandler;
    /**
     * Last parsed reply to the code request, null until one arrives; the text watcher and the
     * submit request both read it.
     */
    private VerifyCodeJSONEntity jsonResp = null;
    /**
     * Last parsed reply to the change request; only its states value is read.
     */
    private VerifyCodeJSONEntity jsonResp_mobile = null;
    /**
     * Countdown currently driving the code button, or null before the first code is sent.
     */
    VerifyCodeTask verifyCodeTask=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=(MyApp) getApplicationContext();
        httpHandler=new MyHttpHandler(getApplicationContext());
        View include = findViewById(R.id.id_changemobile_include);
        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        tv_Actionbar_Title = (TextView) include.findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("更换手机号码");

        btn_submit = (Button) findViewById(R.id.id_changemobile_btn_submit);
        btn_submit.setOnClickListener(this);
        // Submit starts hidden and only a locally verified code reveals it, which also means
        // jsonResp is non-null whenever submit can be clicked.
        btn_submit.setVisibility(View.GONE);

        btn_vcode = (Button) findViewById(R.id.id_changemobile_btn_vcode);
        btn_vcode.setOnClickListener(this);

        et_mobile = (EditText) findViewById(R.id.id_changemobile_txt_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        et_mobile2 = (EditText) findViewById(R.id.id_changemobile_txt_mobile2);
        et_mobile2.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode = (EditText) findViewById(R.id.id_changemobile_txt_vcode);
        et_vcode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only when the length is exactly 6, so deleting a character and
                // retyping triggers it again; once shown, submit is never hidden again, even if
                // the code is edited afterwards.
                if (s.length()==6) {
                    // the server returns the first 6 hex chars of the code's MD5
                    if (jsonResp == null || !jsonResp.getVerifyCode().equals(MD5Util.stringToMD5(et_vcode.getText().toString()).substring(0, 6).toLowerCase())) {
                        // A null jsonResp means no code has been requested yet, and that case is
                        // reported as a wrong code too.
                        DialogUitls.showToast(ChangeMobileActivity.this, "输入的验证码错误");
                    }else{
                        btn_submit.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_changemobile_btn_submit:
                // The number is read from the first field as it is now, not as it was when the
                // code was sent; the session key, the KeyID from the code reply and the raw typed
                // code are then appended as further parameters.
                String url_chgMobile = httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE, et_mobile.getText().toString().trim());
                url_chgMobile = url_chgMobile + "&Session_Key=" + myApp.getMySharedPreference().getSessionKey().trim();
                url_chgMobile = url_chgMobile + "&KeyID=" + jsonResp.getKeyID() + "&VCode=" + et_vcode.getText().toString().trim();
                httpHandler.getHttpJson(url_chgMobile, mHandler, MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE);
                break;
            case R.id.id_changemobile_btn_vcode:
                // Both fields must be non-empty after trimming and must be equal; on a mismatch
                // the confirmation field is cleared so the user retypes it.
                if ("".equals(et_mobile.getText().toString().trim()) || "".equals(et_mobile2.getText().toString().trim())) {
                    DialogUitls.showToast(ChangeMobileActivity.this, "请输入手机号码...");
                    return;
                }
                if (!et_mobile.getText().toString().trim().equals(et_mobile2.getText().toString().trim())) {
                    DialogUitls.showToast(ChangeMobileActivity.this, "两次输入的手机号码不一致...");
                    et_mobile2.setText("");

                    return;
                }
                // Disabled until the reply arrives so a second tap cannot send a duplicate
                // request; failure replies enable it again, and on success the countdown takes it
                // over.
                btn_vcode.setEnabled(false);
                String url = httpHandler.getVerifyCodeUrl(MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE, et_mobile.getText().toString().trim());
                url = url + "&Session_Key=" + myApp.getMySharedPreference().getSessionKey().trim();
                httpHandler.getHttpJson(url, mHandler, MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished countdown is stopped and cancelled so its background loop ends promptly
        // instead of running on after the screen is gone.
        if(verifyCodeTask!=null&&verifyCodeTask.getStatus()!=AsyncTask.Status.FINISHED){
            verifyCodeTask.stop();
            verifyCodeTask.cancel(true);
        }
    }

    /**
     * Receives every server reply, with msg.what naming the request type and the body stored under
     * the JSON key of the message data.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr = msg.getData().getString("JSON");
            // The literal string "null" marks a failed request; it is reported as a busy server
            // and enables the code button again.
            if (!"null".equals(jsonStr)) {
                switch (msg.what) {
                    case MyHttpHandler.HTTP_GET_CHANGEMOBILE_VERIFYCODE:
                        jsonResp = gson.fromJson(jsonStr, new TypeToken<VerifyCodeJSONEntity>(){}.getType());
                        // states 1 means the code was not sent, and any other value is taken as
                        // success.
                        if (jsonResp.getStates() == 1) {
                            DialogUitls.showToast(ChangeMobileActivity.this, "获取验证码失败，请重试...");
                            btn_vcode.setEnabled(true);
                        } else {
                            DialogUitls.showToast(ChangeMobileActivity.this, "验证码已发送到您手机上，请注意查收短信内容...");
                            // Only one countdown runs at a time: a running one is stopped and
                            // cancelled before a fresh task is created, because an AsyncTask
                            // instance can execute only once.
                            if (verifyCodeTask == null || verifyCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                                verifyCodeTask = new VerifyCodeTask(ChangeMobileActivity.this);
                            } else {
                                verifyCodeTask.stop();
                                verifyCodeTask.cancel(true);
                                verifyCodeTask = new VerifyCodeTask(ChangeMobileActivity.this);
                            }
                            verifyCodeTask.execute();
                        }
                        break;
                    case MyHttpHandler.HTTP_PUT_CHANGEMOBILE_VERIFYCODE:
                        jsonResp_mobile = gson.fromJson(jsonStr, new TypeToken<VerifyCodeJSONEntity>(){}.getType());
                        // states 1 is a general failure, states 2 and 3 clear the typed code so a
                        // new one must be fetched, and any other value means the number was
                        // changed.
                        if (jsonResp_mobile.getStates() == 1) {
                            DialogUitls.showToast(ChangeMobileActivity.this, "更换手机号码失败，请重试...");
                        } else if (jsonResp_mobile.getStates() == 2) {
                            DialogUitls.showToast(ChangeMobileActivity.this, "更换手机号码失败，请重新获取...");
                            et_vcode.setText("");
                        } else if (jsonResp_mobile.getStates() == 3) {
                            DialogUitls.showToast(ChangeMobileActivity.this, "验证码已过期，请重新获取...");
                            et_vcode.setText("");
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ChangeMobileActivity.this);
                            dialog.setTitle("你的手机号已完成更换，现在请用新的手机号重新登录。");
                            // Not cancelable, so the only way out is the button, which closes the
                            // screen and logs out with the stored session key.
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    MyServerHandler sh = MyServerHandler.getInstance(myApp.getApplicationContext());
                                    sh.login_Exit(myApp.getMySharedPreference().getSessionKey().trim());
                                }
                            });
                            dialog.show();
                        }
                        break;
                }
            } else {
                DialogUitls.showToast(ChangeMobileActivity.this, "服务器太忙了，请稍后再重试...");
                btn_vcode.setEnabled(true);
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_changemobile;
    }
    /**
     * Counts down 90 seconds on a background thread, updates the code button's label each second,
     * and restores the button when it ends.
     */
    class VerifyCodeTask extends AsyncTask<Void,Integer,Void>{

        private Context mContext = null;
        private int num=0;
        public VerifyCodeTask(Context mContext){
            this.mContext = mContext;
        }
        /**
         * Setting num to 90 ends the loop at its next check. The button is restored here directly
         * because a cancelled AsyncTask skips onPostExecute.
         */
        public void stop(){
            num=90;
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dimmed colour and the disabled state hold for the whole countdown.
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
            btn_vcode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each pass increments num, publishes it, then sleeps one second, so the label runs
            // 89, 88 … 0 over about 90 seconds. An interrupt from cancel(true) cuts the sleep
            // short and is swallowed, and the loop then ends because stop() has set num to 90.
            while(num<90){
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
            // Shows the seconds left: num 1 shows 89, and num 90 shows 0.
            btn_vcode.setText("重新取得("+(90-values[0])+")");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only when the loop finishes without being cancelled, and returns the button to
            // its normal colour, label and enabled state.
            btn_vcode.setBackgroundColor(mContext.getResources().getColor(R.color.main_top_bg));
            btn_vcode.setText("获取验证码");
            btn_vcode.setEnabled(true);
        }
    }
}
