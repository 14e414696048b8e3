/*
 * Displays the text from a scan. It reads the RESULT string extra from the launching intent and
 * puts it in an editable field under a fixed title, with a back button that closes the screen.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseActionBarActivity;
import com.branolor.woxiao.R;

public class ActivityQRCodeValue extends BaseActionBarActivity {
    private ImageButton btn_back;
    private TextView title;
    private EditText et_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on entry, even though the result sits in an editable
        // field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The back button and the title belong to an included action bar, so they are found inside
        // that include rather than at the top level.
        View include = findViewById(R.id.id_qrcode_value_include);
        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) include.findViewById(R.id.id_action_bar_title);
        title.setText("扫一扫结果");

        // The field is editable, so the user can select or change the scanned text.
        et_value = (EditText) findViewById(R.id.id_qrcode_value_et);

        Intent intent = getIntent();
        et_value.setText(intent.getStringExtra("RESULT"));

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_qrcode_value;
    }

}
