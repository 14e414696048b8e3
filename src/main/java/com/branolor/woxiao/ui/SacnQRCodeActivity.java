/*
 * Runs a camera QR scanner screen and hands the decoded text back to the caller as an activity
 * result. onCreate wires the title bar and registers this activity as the scanner view's delegate.
 * onStart opens the camera and begins recognition, and onStop and onDestroy release it again. When
 * the view reports a decoded string, onScanQRCodeSuccess gives vibration and sound feedback, puts
 * the text under the extra CODE_RESULT with RESULT_OK and closes the screen.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.branolor.woxiao.BaseActionBarActivity;
import com.branolor.woxiao.R;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;

public class SacnQRCodeActivity extends BaseActionBarActivity implements QRCodeView.Delegate {
    private static final String TAG = SacnQRCodeActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    public static final int SACNQRCODE = 6666;

    private TextView tv_title;
    private ImageButton btn_back;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sacn_qrcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        View includeview=findViewById(R.id.id_qrcode_include);
        tv_title=(TextView)includeview.findViewById(R.id.id_action_bar_title);
        tv_title.setText("扫一扫");
        btn_back=(ImageButton)includeview.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SacnQRCodeActivity.this.finish();
            }
        });
        mQRCodeView = (ZXingView) findViewById(R.id.id_qrcode_zxingview);
        // Decode results and camera-open errors reach this activity only through the two Delegate
        // callbacks implemented below.
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart rather than onCreate, so the camera that onStop released is reopened
        // each time the screen comes back to the foreground.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        // Recognition is scheduled to begin 800 ms after the camera and scan frame are started.
        mQRCodeView.startSpotDelay(800);
    }

    @Override
    protected void onStop() {
        // The camera is stopped whenever the screen is no longer visible, so it is not held while
        // another screen is in front.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.i(TAG, "result:" + result);
        vibrate();
        ToolUtils.playSound(R.raw.qrcode_completed);
        Intent intent=new Intent();
        intent.putExtra("CODE_RESULT",result);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }
}
