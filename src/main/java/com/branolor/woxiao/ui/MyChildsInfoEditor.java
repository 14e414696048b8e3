/*
 * Edits one text field of a child, chosen by the VTYPE code in the launching intent, and saves it
 * to the server before returning. A submit posts StudID, VType and the trimmed text. When the
 * reply is "0", a name or appellation is also written to the local database, and the field code
 * and value go back to the caller as the result before the screen closes. Any other reply keeps
 * the screen open with a toast, and the back button closes it with no result.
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
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao.view.LoadingDialog;

public class MyChildsInfoEditor extends BaseActivity implements View.OnClickListener {
    /**
     * Field codes, sent to the server as VType and returned in the result. MyChildsInfo opens this
     * screen for name, address and appellation, and it posts sex and birthday itself.
     */
    public static final int VTYPE_STUDNAME = 1;
    public static final int VTYPE_SEX = 2;
    public static final int VTYPE_BIRTHDAY = 3;
    public static final int VTYPE_ADDRESS = 4;
    public static final int VTYPE_APPELATION = 5;

    /**
     * Stays 0 until initData reads VTYPE; 0 matches no field code.
     */
    private int vType = 0;

    private TextView title;
    private ImageButton btn_back;
    private Button btn_submit;
    private TextView tv_Remark;
    private EditText editText;
    private MyApp myApp;

    /**
     * Read from STUDID; 0 if the extra is absent.
     */
    private int studID;


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_UPDATEMYCHILDSINFO) {
                String retStr = msg.getData().getString("Result");
                // The value stored and returned is read from the EditText again when the reply
                // arrives, not taken from the request. Address is not written to the local
                // database here.
                if ("0".equals(retStr.toString().trim())) {
                    DialogUitls.showToast(MyChildsInfoEditor.this, "保存成功");
                    // 更新到数据库
                    WoXiaoDbHelper wh = WoXiaoDbHelper.getInstance(MyChildsInfoEditor.this.myApp.getApplicationContext());
                    if (vType == VTYPE_STUDNAME) {
                        wh.setMyChilds(MyChildsInfoEditor.this.myApp.getMySharedPreference().getUserID(),
                                studID, "Name", editText.getText().toString().trim());
                    } else if (vType == VTYPE_APPELATION) {
                        wh.setMyChilds(MyChildsInfoEditor.this.myApp.getMySharedPreference().getUserID(),
                                studID, "Appellation", editText.getText().toString().trim());
                    }


                    // The caller reads vType and value from this result to update its own view and
                    // model.
                    Intent intent = new Intent();
                    intent.putExtra("vType", vType);
                    intent.putExtra("value", editText.getText().toString().trim());
                    MyChildsInfoEditor.this.setResult(RESULT_OK, intent);
                    MyChildsInfoEditor.this.finish();
                } else {
                    DialogUitls.showToast(MyChildsInfoEditor.this, "保存失败");
                }
            }
        }

    };




    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mychildsinfo_editor;
    }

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
        tv_Remark = (TextView) findViewById(R.id.id_mychildsinfos_editor_tv_txtremark);
        editText = (EditText) findViewById(R.id.id_mychildsinfos_editor_et_value);
    }

    private void initData() {
        Intent intent = this.getIntent();
        vType = intent.getIntExtra("VTYPE", 0);

        // Address gets a three-line box with its text at the top. Other fields get a box 48 dp
        // high, and appellation also gets an example hint.
        if (vType == VTYPE_ADDRESS) {
            editText.setMaxLines(3);
            editText.setMinLines(3);
            editText.setGravity(Gravity.TOP);
            editText.setHint("省份、地市、县区、街道");
        } else {
            editText.setHeight(ToolUtils.dip2px(this, 48));
            if (vType == VTYPE_APPELATION) {
                editText.setHint("例如：爸爸、妈妈");
            } else {
                editText.setHint("");
            }
        }
        title.setText(intent.getStringExtra("Title"));
        tv_Remark.setText(intent.getStringExtra("Remark"));
        editText.setText(intent.getStringExtra("EditContent"));
        // Puts the cursor after the existing text.
        editText.setSelection(editText.getText().length());
        studID = intent.getIntExtra("STUDID", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_btn_right:
                // Name and appellation must not be blank after trimming. An empty address is
                // allowed and is sent as an empty DValue.
                if (vType == VTYPE_STUDNAME && "".equals(editText.getText().toString().trim())) {
                    DialogUitls.showToast(this, "名字不能为空");
                    return;
                }
                if (vType == VTYPE_APPELATION && "".equals(editText.getText().toString().trim())) {
                    DialogUitls.showToast(this, "不能为空，例如：爸爸，妈妈");
                    return;
                }
                LoadingDialog.showLoadingDialog(this, "保存数据中...");
                // A new MyHttpHandler is built on the application object for each submit; its
                // reply goes to mHandler, which closes the loading dialog.
                MyHttpHandler myHttpHandler = new MyHttpHandler(myApp);
                String URI = myHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEMYCHILDSINFO, myApp.getMySharedPreference().getSessionKey());
                OkHttpClientManager.Param[] parmas = new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("StudID", String.valueOf(studID)),
                        new OkHttpClientManager.Param("VType", String.valueOf(vType)),
                        new OkHttpClientManager.Param("DValue", editText.getText().toString().trim())};
                myHttpHandler.postHttp(URI, parmas, mHandler, MyHttpHandler.HTTP_UPDATEMYCHILDSINFO);
                break;
            case R.id.id_action_bar_left_imgbutton:
                // Back closes without setResult, so the caller's RESULT_OK check fails and nothing
                // changes there.
                this.finish();
                break;

        }
    }
}
