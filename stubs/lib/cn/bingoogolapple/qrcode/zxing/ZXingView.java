// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing), which no registry here serves.
// The QR-code scanner view, inflated from the layout; no camera and no decoder (see QRCodeView).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
