/*
 * An editing screen for one profile field, set up entirely from intent extras: "VTYPE" picks the
 * field and the shape of the edit box, and "Title", "Remark" and "EditContent" fill the bar title,
 * the hint text and the starting value. On submit, the trimmed text is posted together with the
 * field type to the update-info endpoint. The reply arrives on mHandler. On a "0" result it writes
 * the value into the local user record and closes the screen; on any other result it stays open.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao.view.LoadingDialog;

public class MyInfoEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The VTYPE values are sent to the server as "VType" and also choose the box layout and the
     * local column. MyInfos posts VTYPE_SEX itself, without opening this screen.
     */
    public static final int VTYPE_NAME = 1;
    public static final int VTYPE_SEX = 2;
    public static final int VTYPE_PERSONAL_MSG = 3;

    private ImageButton btn_back;
    private Button btn_submit;

    private TextView tv_Remark;
    private EditText editText;

    private TextView title;

    /**
     * Stays 0 when the intent carries no "VTYPE" extra; the edit box then keeps its layout
     * defaults and a successful save updates no local column.
     */
    private int vType = 0;

    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();

        initView();

        initData();
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.id_action_bar_btn_right);
        btn_submit.setOnClickListener(this);

        title = (TextView) findViewById(R.id.id_action_bar_title);

        tv_Remark = (TextView) findViewById(R.id.id_myinfoeditor_tv_txtremark);
        editText = (EditText) findViewById(R.id.id_myinfoeditor_et_value);
    }

    private void initData() {
        Intent intent = getIntent();
        vType = intent.getIntExtra("VTYPE",0);

        if(vType == VTYPE_NAME){
            // Name edits get a fixed height of 48dp, converted to pixels for the screen density.
            editText.setHeight(ToolUtils.dip2px(MyInfoEditorActivity.this,48));
        }else if(vType == VTYPE_PERSONAL_MSG){
            // Personal messages get a five-line box with text starting at the top.
            editText.setMaxLines(5);
            editText.setMinLines(5);
            editText.setGravity(Gravity.TOP);
        }

        title.setText(intent.getStringExtra("Title"));
        tv_Remark.setText(intent.getStringExtra("Remark"));
        editText.setText(intent.getStringExtra("EditContent"));
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit: a name that trims to empty is rejected before any request is made; other
            // field types may be posted with an empty value.
            case R.id.id_action_bar_btn_right:
                //提交数据
                if (vType == VTYPE_NAME && "".equals(editText.getText().toString().trim()))
                {
                    DialogUitls.showToast(MyInfoEditorActivity.this, "名字不能为空");
                    return;
                }

                // The dialog stays up until mHandler dismisses it when the reply comes in.
                LoadingDialog.showLoadingDialog(MyInfoEditorActivity.this, "保存数据中...");

                MyHttpHandler httpHandler = new MyHttpHandler(myApp);
                String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEINFO, myApp.getMySharedPreference().getSessionKey());

                OkHttpClientManager.Param VType = new OkHttpClientManager.Param("VType", String.valueOf(vType));
                // The value is trimmed here, and the same trimmed text is read from the box again
                // when the reply arrives, so that is what gets stored locally.
                OkHttpClientManager.Param DValue = new OkHttpClientManager.Param("DValue", editText.getText().toString().trim());

                OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{VType, DValue};

                httpHandler.postHttp(url, params, mHandler, MyHttpHandler.HTTP_UPDATEINFO);
                break;
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_myinfoeditor;
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message, before its type is checked.
            LoadingDialog.dismissLoadingDialog();
            if(msg.what == MyHttpHandler.HTTP_UPDATEINFO)
            {
                String JSON = msg.getData().getString("Result");
                LogUtil.e("MyInfoEditorActivity","JSON:"+JSON);
                // The server replies with a plain result string; only exactly "0" after trimming
                // counts as success.
                if("0".equals(JSON.toString().trim())){
                    DialogUitls.showToast(MyInfoEditorActivity.this,"保存成功");
                    WoXiaoDbHelper dbhelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                    // Only name and personal message are copied into the local table, under
                    // "NickName" and "PERSONAL_MSG". MyInfos reads that table in onResume, so the
                    // new value shows there after finish().
                    if(vType == VTYPE_NAME){
                        dbhelper.setUsers(myApp.getMySharedPreference().getUserID(),"NickName",editText.getText().toString().trim());
                    }else if(vType == VTYPE_PERSONAL_MSG){
                        dbhelper.setUsers(myApp.getMySharedPreference().getUserID(),"PERSONAL_MSG",editText.getText().toString().trim());
                    }
                    finish();
                }
                else
                {
                    // On failure the screen stays open with the text intact, so the user can
                    // submit again.
                    DialogUitls.showToast(MyInfoEditorActivity.this,"保存失败");
                }
            }
        }
    };
}
