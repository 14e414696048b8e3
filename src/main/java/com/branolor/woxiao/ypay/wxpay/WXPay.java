/*
 * Wraps one WeChat SDK client, created once per process, that starts payments and shares web
 * pages. pay stores the caller's callback in payCallback and sends a PayReq on the main thread.
 * The result comes back later through onResp, which hands that callback one outcome and clears it.
 * A second pay before a result replaces the first callback. When WeChat is missing or the request
 * cannot be sent, the failure goes through the same onResp path. shareUrl sends a webpage message
 * and shrinks its thumbnail with thumbData when it is over the SDK's size limit.
 */
package com.branolor.woxiao.ypay.wxpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.branolor.woxiao.ypay.base.WXShare;
import com.branolor.woxiao.ypay.callback.IPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信支付和分享 (单例), 支付结果由 WXPayEntryBaseActivity 转回 onResp
 */
public class WXPay {
    private static final int THUMB_SIZE = 150;

    private static WXPay self;

    private IWXAPI wxApi;
    /**
     * Bound to the main looper so that payCallback is written in pay and read in onResp on the
     * same thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IPayCallback payCallback;

    private WXPay(Activity activity, String wxAppId) {
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), wxAppId);
        wxApi.registerApp(wxAppId);
    }

    /**
     * The activity and app id are used only on the first call; later calls return the same
     * instance whatever arguments they pass.
     */
    public static WXPay getInstance(Activity activity, String wxAppId) {
        if (self == null) {
            synchronized (WXPay.class) {
                if (self == null) {
                    self = new WXPay(activity, wxAppId);
                }
            }
        }
        return self;
    }

    /**
     * 发起支付, 可在任何线程调用, 回调都在主线程
     */
    public void pay(final WXPayInfoImpli info, final IPayCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                payCallback = callback;
                // A missing WeChat app is reported as failed, because ERR_COMM is neither ERR_OK
                // nor ERR_USER_CANCEL.
                if (!wxApi.isWXAppInstalled()) {
                    onResp(BaseResp.ErrCode.ERR_COMM);
                    return;
                }
                PayReq req = new PayReq();
                req.appId = info.getAppid();
                req.partnerId = info.getPartnerid();
                req.prepayId = info.getPrepayId();
                req.packageValue = info.getPackageValue();
                req.nonceStr = info.getNonceStr();
                req.timeStamp = info.getTimestamp();
                req.sign = info.getSign();
                // A true return only means the request was handed to WeChat; the real outcome
                // arrives later through onResp.
                if (!wxApi.sendReq(req)) {
                    onResp(BaseResp.ErrCode.ERR_COMM);
                }
            }
        });
    }

    /**
     * 支付结果: 0 成功, -2 取消, 其它失败 (在主线程调用)
     */
    public void onResp(int errCode) {
        // Taking and clearing the callback first means a repeated or late result, with no payment
        // pending, is ignored.
        IPayCallback callback = payCallback;
        payCallback = null;
        if (callback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.success();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.cancel();
        } else {
            callback.failed();
        }
    }

    /**
     * 分享网页到微信, scene 0 好友, 1 朋友圈
     */
    public void shareUrl(int scene, WXShare share) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getPageUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getTitle();
        msg.description = share.getDesc();
        msg.thumbData = thumbData(share.getThumb());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the current millis gives each share request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The send result is ignored, and sharing has no callback.
        wxApi.sendReq(req);
    }

    /**
     * 缩略图不能超过 64K, 太大时缩小
     */
    private static byte[] thumbData(byte[] thumb) {
        // A null thumbnail, or one within the limit, is passed through unchanged; an undecodable
        // one becomes null, so no thumbnail is sent.
        if (thumb == null || thumb.length <= WXMediaMessage.THUMB_LENGTH_LIMIT) {
            return thumb;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        if (bitmap == null) {
            return null;
        }
        byte[] data;
        int size = THUMB_SIZE;
        // The longer side is halved each pass until the PNG fits or size reaches 0, and the last
        // attempt is returned even if it is still too big. For example, a 1000x500 image gives
        // 150x75, then 75x38, then 37x19, and so on.
        do {
            // Math.min stops small images from being enlarged: at size 150, a 100x80 image keeps
            // its size and is only re-encoded.
            float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Math.max keeps a very thin image at least one pixel wide or high after rounding.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, output);
            data = output.toByteArray();
            size = size / 2;
        } while (data.length > WXMediaMessage.THUMB_LENGTH_LIMIT && size > 0);
        return data;
    }
}
