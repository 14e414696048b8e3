/*
 * A settings screen that currently shows only an action bar titled "设置", whose back button closes
 * it. Unlike the other screens it extends Activity directly and sets its own layout in onCreate.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.R;

public class MySettings extends Activity implements View.OnClickListener {

    private ImageButton btn_Back;
    private TextView tv_Actionbar_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mysettings);

        initView();
    }

    private void initView() {
        btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_Back.setOnClickListener(this);

        tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("设置");
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so this is the only id handled.
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
        }
    }
}
