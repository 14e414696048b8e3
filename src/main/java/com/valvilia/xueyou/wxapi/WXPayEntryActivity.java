/*
 * Subclasses WXPayEntryBaseActivity only to supply the fixed app id string that getWXAppId
 * returns.
 */
package com.valvilia.xueyou.wxapi;

import com.branolor.woxiao.ypay.activity.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity {
    @Override
    public String getWXAppId() {
        return "YOUR_WX_APP_ID";
    }
}
