// Stand-in for the app's missing barcode module (com.zxing.activity.BarCodeCaptureActivity, a ZXing
// capture screen), which no registry here serves. No camera: the screen only shows a plain view; whoever
// plays the camera hands the caller its result (RESULT_OK with the card number in the String extra "result").
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BarCodeCaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setText("将条形码放入框内，即可自动扫描");
        setContentView(view);
    }
}
