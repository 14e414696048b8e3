// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core), which no registry here serves.
// A plain view with no camera: the camera calls do nothing, and whoever plays the camera hands the
// decoded text to the Delegate (onScanQRCodeSuccess) itself.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void showScanRect() {
    }

    public void startSpotDelay(int delay) {
    }

    public void stopCamera() {
    }

    public void onDestroy() {
        mDelegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
