/*
 * Single payment entry point that passes the pay info and callback straight to the given WXPay
 * instance's pay method.
 */
package com.branolor.woxiao.ypay;

import android.app.Activity;

import com.branolor.woxiao.ypay.callback.IPayCallback;
import com.branolor.woxiao.ypay.wxpay.WXPay;
import com.branolor.woxiao.ypay.wxpay.WXPayInfoImpli;

/**
 * 支付入口
 */
public class YPay {

    /**
     * 发起微信支付, 结果在主线程回调 callback
     */
    public static void pay(WXPay wxPay, Activity activity, WXPayInfoImpli info, IPayCallback callback) {
        wxPay.pay(info, callback);
    }
}
