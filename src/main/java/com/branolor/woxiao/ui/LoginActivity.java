/*
 * Collects a login name and password and logs in through MyServerHandler in two steps driven by UI
 * bus events. login checks both fields, shows a progress dialog and asks the handler to connect.
 * When SocketEvent SOCKETCONNECTED arrives, onEventMainThread sends the stored credentials.
 * ServerEvent SERVER_LOGIN then either saves the name, binds push and opens MainActivity on a
 * cleared task, or shows the server's error. Started with the FORGETPASSWORD action, the screen
 * fills the name from the Mobile extra and logs in at once using the Mobile and Password extras.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.MySharedPreference;
import com.branolor.woxiao.R;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.event.SocketEvent;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.protocol.Login_Resp;
import com.branolor.woxiao.ui.safekeyboard.SafeKeyboard;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.NetworkUtil;
import com.branolor.woxiao.util.ToolUtils;

/**
 * 登入
 *
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	Button btn_Login;
	EditText et_UserName, et_Password;
	TextView btn_forgetpwd;
	private SafeKeyboard safeKeyboard;
	private Dialog mDialog = null;
	/**
	 * Kept between login and the SOCKETCONNECTED event, which reads both fields to send the login.
	 */
	private String userName;
	private String pwd;

	MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		myApp = MyApp.getInstance();
		myApp.getUiEventBus().register(this);

		btn_Login = (Button) findViewById(R.id.btn_login);
		btn_Login.setOnClickListener(this);
		et_UserName = (EditText) findViewById(R.id.et_username);
		et_Password = (EditText) findViewById(R.id.et_password);
		// Prefills the name that was saved after the last successful login.
		et_UserName.setText(myApp.getMySharedPreference().getLoginName());
		btn_forgetpwd = (TextView) findViewById(R.id.id_btn_forget_pwd);
		btn_forgetpwd.setOnClickListener(this);
		MyServerHandler.getInstance(LoginActivity.this).clearAlarm();

		et_UserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the name field before the user agreement is accepted drops the focus
				// and opens UserAgreementActivity instead.
				if(hasFocus){
					MySharedPreference sp = new MySharedPreference(LoginActivity.this);
					if(!sp.getUserAgreement()){
						v.clearFocus();
						Intent intent = new Intent(LoginActivity.this,UserAgreementActivity.class);
						LoginActivity.this.startActivity(intent);
					}
				}
			}
		});

		// The password field is served by SafeKeyboard, which is built on the application context
		// and released in onDestroy.
		this.safeKeyboard = new SafeKeyboard(this.getApplicationContext(), (LinearLayout) this
				.findViewById(R.id.keyboardPlace), R.layout.layout_keyboard_containor, R.id.safeKeyboardLetter,
				findViewById(R.id.main_root), findViewById(R.id.scroll_layout));
		this.safeKeyboard.putEditText(this.et_Password);

		Intent intent = getIntent();
		// Only the FORGETPASSWORD action, compared after trimming, triggers automatic login; a
		// null or other action leaves the form for manual entry.
		if(intent.getAction() != null
				&& "FORGETPASSWORD".equals(intent.getAction().toString().trim())){
			userName = intent.getStringExtra("Mobile").trim();
			pwd = intent.getStringExtra("Password").trim();
			et_UserName.setText(userName);

			try {
				// Pauses the calling thread for 500 ms before logging in; an interrupt only prints
				// the trace and the login still proceeds.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			login(userName,pwd);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Released and nulled before the superclass teardown runs.
		if (this.safeKeyboard != null) {
			this.safeKeyboard.release();
			this.safeKeyboard = null;
		}
		super.onDestroy();
		// Closes a progress dialog that is still showing when the activity goes away.
		if (mDialog != null) {
			mDialog.dismiss();
		}

		myApp.getUiEventBus().unregister(this);


	}

	@Override
	public void onBackPressed() {
		// Back first closes the SafeKeyboard when it still needs handling, and leaves the screen
		// only otherwise.
		if (this.safeKeyboard.stillNeedOptManually(false)) {
			this.safeKeyboard.hideKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// A network type of 0 is treated as no connection, so the login is not attempted.
			if(NetworkUtil.getNetWorkType(getApplicationContext()) == 0){
				DialogUitls.showToast(getApplicationContext(), R.string.nonetwork_tips);
				return;
			}
			// Both values are trimmed, so input made only of spaces counts as empty in login.
			userName = et_UserName.getText().toString().trim();
			pwd = et_Password.getText().toString().trim();
			login(userName,pwd);
			break;
		case R.id.id_btn_forget_pwd:
			Intent intent = new Intent(this, Forget_Password.class);
			intent.putExtra("Mobile",et_UserName.getText().toString().trim());
			startActivity(intent);
			break;
		}
	}

	private void showRequestDialog() {
		// Replaces any earlier dialog, so mDialog tracks at most one progress dialog.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = ToolUtils.getProgressDialog(this,"正在登录中...");
		mDialog.show();
	}

	private void login(String username, String password) {
		// An empty name or password shows the matching hint and stops before any connection is
		// requested.
		if ("".equals(username)) {
			DialogUitls.showToast(getApplicationContext(), R.string.login_username_hint);
			return;
		}

		if ("".equals(password)) {
			DialogUitls.showToast(getApplicationContext(), R.string.login_password_hint);
			return;
		}

		showRequestDialog();
		// Connection is requested under MyServerHandler.threadLock. The outcome arrives later as a
		// SocketEvent, not as a return value.
		synchronized (MyServerHandler.threadLock) {
			MyServerHandler.getInstance(LoginActivity.this).connectToServer();
		}
	}

	public void onEventMainThread(MyServerEvent event) {
		if (event instanceof SocketEvent){
			LogUtil.e("LOGIN_ACTIVITY", "onEventMainThread SocketEvent what is "+ event.what);
			SocketEvent socketEvent = (SocketEvent)event;
			switch (socketEvent.what){
				case SocketEvent.SOCKETCONNECTED: {
					// Second step of login: the socket is up, so the userName and pwd saved by
					// onClick or the FORGETPASSWORD path are sent.
					MyServerHandler.getInstance(this).login(userName, pwd);
					break;
				}
				// Every socket outcome other than connected closes the progress dialog and shows a
				// toast. The exception case shows the event's own message instead of the
				// disconnect text.
				case SocketEvent.SOCKETDISCONNECT: {
					if(mDialog!=null)
						mDialog.dismiss();
					DialogUitls.showToast(this, R.string.sockent_disconnect);
					break;
				}
				case SocketEvent.SOCKETEXCEPTION: {
					if(mDialog!=null)
						mDialog.dismiss();
					DialogUitls.showToast(this, socketEvent.getMsg());
					break;
				}
				default: {
					if(mDialog!=null)
						mDialog.dismiss();
					DialogUitls.showToast(this, R.string.sockent_disconnect);
					break;
				}
			}
		}else if (event instanceof ServerEvent){
			LogUtil.e("LOGIN_ACTIVITY", "onEventMainThread ServerEvent what is "+ event.what);
			ServerEvent serverEvent = (ServerEvent)event;
			switch (serverEvent.what) {
				case ServerEvent.SERVER_LOGIN: {
					if(mDialog!=null)
						mDialog.dismiss();

					Login_Resp resp = (Login_Resp) serverEvent.getObj();
					if (resp.getStatus() == 0) { // 成功
						// On success the handler's onUse flag is set, and the name is stored for
						// the prefill in onCreate.
						MyServerHandler.getInstance(LoginActivity.this).onUse = true;
						myApp.getMySharedPreference().setLoginName(userName);
						// 推送SDK：绑定设备标示
						myApp.bindAliyunPushAccount(userName);
						// Push binding and token upload both use the login name as the account.
						MyServerHandler.getInstance(LoginActivity.this).send_Push_Token(userName);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.setAction("LOGIN_ACTIVITY");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						// finishAffinity exists from API 16. Older devices only finish this
						// activity and rely on the clear-task flags set above.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							LoginActivity.this.finish();
						} else {
							LoginActivity.this.finishAffinity();
						}
					} else { // 失败
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle("登录提示");
						// Falls back to a fixed message when the server sends no error text.
						if (TextUtils.isEmpty(resp.getErr_msg()))
							builder.setMessage("登入失败，手机或密码有错!");
						else
							builder.setMessage(resp.getErr_msg());
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
					break;
				}
				// Any other server event only closes the progress dialog.
				default: { //登入失败
					if(mDialog!=null)
						mDialog.dismiss();
					break;
				}
			}
		}
	}
}
