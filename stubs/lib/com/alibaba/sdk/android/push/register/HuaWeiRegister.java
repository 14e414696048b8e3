// Stand-in for Alibaba Cloud push's Huawei channel (com.alibaba.sdk.android.push.register), which no
// registry here serves. There is no Huawei push channel: register does nothing and reports false.
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        return false;
    }
}
