/*
 * Confirms and submits the binding of a scanned IC card to a student. It reads StudName, StudID
 * and ICCard from the intent and shows them. The submit button sends a CType=1 request whose
 * numeric reply is handled in mHandler. Only code 0 returns the card ID as CardID with RESULT_OK
 * and closes the screen. Other codes show a message and keep the screen open so the user can try
 * again.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.view.LoadingDialog;

public class MyChildsICCards_Init extends BaseActivity implements View.OnClickListener {

    private TextView actionbar_title;
    private ImageButton btn_back;
    private TextView tv_title;
    private TextView tv_cardid;
    private Button btn_submit;

    private int studID = 0;
    private String cardID = "";

    private MyApp myApp;
    private MyHttpHandler httpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(this);

        View include_actionbar = findViewById(R.id.id_mychilds_icards_bind_include);
        btn_back = (ImageButton) include_actionbar.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        actionbar_title = (TextView) include_actionbar.findViewById(R.id.id_action_bar_title);
        // The action bar title here only labels the back action.
        actionbar_title.setText("返回");
        btn_submit = (Button) findViewById(R.id.id_mychilds_icards_bind_btn_submit);
        btn_submit.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.id_mychilds_icards_bind_tv_title);

        tv_cardid = (TextView) findViewById(R.id.id_mychilds_icards_bind_tv_cardid);
        Intent intent = getIntent();
        tv_title.setText("即将为" + intent.getStringExtra("StudName") + "绑定新IC卡：");
        studID = intent.getIntExtra("StudID", 0);
        // The scanned value is both shown to the user and sent in the request unchanged.
        cardID = intent.getStringExtra("ICCard");
        tv_cardid.setText("卡号：" + cardID);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.id_action_bar_left_imgbutton:
                // Finishes without setting a result, so the caller receives RESULT_CANCELED and
                // adds no card.
                this.finish();
                break;
            case R.id.id_mychilds_icards_bind_btn_submit://提交绑定
                // The loading dialog stays up until mHandler receives a reply to this request.
                LoadingDialog.showLoadingDialog(this);
                String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_STUD_ICCARD, myApp.getMySharedPreference().getSessionKey().trim());
                // CType=1 requests a binding. The card list screen sends CType=2 to report a loss.
                url += "&StudID=" + studID + "&CType=1&CardID=" + cardID;
                httpHandler.getHttpJson(url, mHandler, MyHttpHandler.HTTP_STUD_ICCARD);
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MyHttpHandler.HTTP_STUD_ICCARD) {
                LoadingDialog.dismissLoadingDialog();

                // A "null" reply in any letter case is shown as a network error, the same as code
                // 4.
                if (!"NULL".equals(msg.getData().getString("JSON").toUpperCase())) {
                    // The reply must parse as an integer. Codes 0 to 4 are handled, and any other
                    // code does nothing.
                    switch (Integer.valueOf(msg.getData().getString("JSON"))) {
                        case 4://服务器错误
                            DialogUitls.showToast(MyChildsICCards_Init.this, "网络异常，请重试...");
                            break;
                        case 0://绑定成功
                            // Returns the same card ID that was sent, which MyChildsICCards then
                            // appends to its list.
                            Intent intent = new Intent();
                            intent.putExtra("CardID", cardID);
                            MyChildsICCards_Init.this.setResult(RESULT_OK, intent);
                            MyChildsICCards_Init.this.finish();
                            break;
                        case 1://绑定失败
                            DialogUitls.alertDialog(MyChildsICCards_Init.this, null, "绑定失败，请重试...");
                            break;
                        case 2://该卡号已经存在
                            DialogUitls.alertDialog(MyChildsICCards_Init.this,
                                    null, "该卡号已经在使用了，不能重复绑定！");
                            break;
                        case 3://无法绑定挂失校园卡
                            DialogUitls.alertDialog(MyChildsICCards_Init.this, null, "该卡可能不是有效的“学优”IC卡");
                            break;
                        default:
                            break;
                    }
                } else {
                    DialogUitls.showToast(MyChildsICCards_Init.this, "网络异常，请重试...");
                }
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mychilds_iccards_bind;
    }
}
