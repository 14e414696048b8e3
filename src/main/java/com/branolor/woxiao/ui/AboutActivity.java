/*
 * Shows an about screen with a back button that closes it, a fixed title, the app name followed by
 * the version name from ToolUtils, and a user-agreement link that opens the agreement page in
 * WebAppActivity. All setup happens once in onCreate, after the base class has run.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.R;
import com.branolor.woxiao.util.ToolUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups run right after super.onCreate and rely on the layout already being in
        // place by then.
        ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.id_action_bar_title);
        title.setText("关于学优");

        TextView tvVersion=(TextView)findViewById(R.id.tvVersion);
        // The label is the app_name string, then one space, then the version name.
        tvVersion.setText(getResources().getString(R.string.app_name) + " " + ToolUtils.getAPPVersionName(this));

        TextView tv_user_agreement=(TextView) findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address and the screen title travel as the OPEN_URL and TITLE extras,
                // so these keys must match the ones the receiving activity reads.
                Intent intent=new Intent(AboutActivity.this,WebAppActivity.class);
                intent.putExtra("OPEN_URL","https://static.schoolapp.example/html/app_PrivacyProtocol/privacy_protocol_stud.html");
                intent.putExtra("TITLE","学优");
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }
}
