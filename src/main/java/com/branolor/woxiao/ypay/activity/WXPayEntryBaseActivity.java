/*
 * Base Activity that receives WeChat payment results through the open SDK. Each incoming intent,
 * whether at creation or through onNewIntent, goes to an IWXAPI built from the subclass's app id,
 * and an intent the SDK does not handle closes the screen. For a pay response, the error code goes
 * to the WXPay instance for the same app id. The activity finishes after any response.
 */
package com.branolor.woxiao.ypay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branolor.woxiao.ypay.wxpay.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果, 子类须放在 <包名>.wxapi.WXPayEntryActivity
 */
public abstract class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    public abstract String getWXAppId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWXAppId is called during onCreate, so subclasses must be able to return it before any
        // later setup.
        wxApi = WXAPIFactory.createWXAPI(this, getWXAppId());
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Other response types are ignored but still close the activity.
            WXPay.getInstance(this, getWXAppId()).onResp(resp.errCode);
        }
        finish();
    }
}
