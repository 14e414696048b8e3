/*
 * Change-password screen. The submit button checks the old and new passwords locally, shows a
 * loading dialog and asks MyServerHandler to send the change request. The answer arrives as a
 * SERVER_CHANGE_PASSWORD event on the UI bus, which closes the dialog and either finishes the
 * screen or reports the failure. The activity is registered on that bus from onCreate until
 * onDestroy.
 */
package com.branolor.woxiao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.protocol.Change_Password_Resp;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.LoadingDialog;

/**
 * 修改密码
 * 原密码和新密码通过 Change_Password 报文发给服务器
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_oldpwd, et_newpwd, et_newpwd2;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        // Registered before any request can be sent, so the reply event always has a listener.
        myApp.getUiEventBus().register(this);

        View includeview = findViewById(R.id.id_changepwd_include);
        ImageButton btn_back = (ImageButton) includeview.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        ((TextView) includeview.findViewById(R.id.id_action_bar_title)).setText("修改密码");

        et_oldpwd = (EditText) findViewById(R.id.id_changepwd_et_oldpwd);
        et_newpwd = (EditText) findViewById(R.id.id_changepwd_et_newpwd);
        et_newpwd2 = (EditText) findViewById(R.id.id_changepwd_et_newpwd2);
        Button btn_submit = (Button) findViewById(R.id.id_changepwd_btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_changepassword;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_changepwd_btn_submit:
                // Both fields are trimmed, so leading and trailing spaces never become part of the
                // sent password.
                String oldPwd = et_oldpwd.getText().toString().trim();
                String newPwd = et_newpwd.getText().toString().trim();
                // Checks stop at the first failure, in this order: empty old password, new
                // password under 8 characters, the character-mix rule, then the confirmation
                // match.
                if ("".equals(oldPwd)) {
                    DialogUitls.showToast(this, "请输入原密码");
                    return;
                }
                // Length is checked before the mix rule, so "abc1234" is rejected for being 7
                // characters long.
                if (newPwd.length() < 8) {
                    DialogUitls.showToast(this, "密码不能小于8位数，由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                if (!ToolUtils.checkPwdMatches(newPwd)) {
                    DialogUitls.showToast(this, "新密码由数字、字母、符号组成，至少两种类型组合");
                    return;
                }
                // The confirmation is trimmed the same way, so "pwd12345 " matches "pwd12345".
                if (!newPwd.equals(et_newpwd2.getText().toString().trim())) {
                    DialogUitls.showToast(this, "两次输入的新密码不一致...");
                    return;
                }
                // The dialog is dismissed only in onEventMainThread when the reply event arrives.
                LoadingDialog.showLoadingDialog(this);
                MyServerHandler.getInstance(this).send_Change_Password(oldPwd, newPwd);
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can show toasts and finish the screen directly; events
     * other than the change-password reply are ignored.
     */
    public void onEventMainThread(MyServerEvent myServerEvent) {
        if (myServerEvent instanceof ServerEvent && myServerEvent.getWhat() == ServerEvent.SERVER_CHANGE_PASSWORD) {
            LoadingDialog.dismissLoadingDialog();
            Change_Password_Resp resp = (Change_Password_Resp) ((ServerEvent) myServerEvent).getObj();
            // Status 0 means the change succeeded; any other status is reported as a wrong old
            // password.
            if (resp.getStatus() == 0) {
                DialogUitls.showToast(this, "密码修改成功");
                finish();
            } else {
                DialogUitls.showToast(this, "原密码不正确，修改失败");
            }
        }
    }
}
