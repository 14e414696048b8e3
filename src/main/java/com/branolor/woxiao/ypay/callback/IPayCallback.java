/*
 * Receives a payment's outcome as success, failure or cancellation.
 */
package com.branolor.woxiao.ypay.callback;

/**
 * 支付结果回调, 在主线程调用
 */
public interface IPayCallback {
    void success();

    void failed();

    void cancel();
}
