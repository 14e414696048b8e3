// Stand-in for Alibaba Cloud push's Xiaomi channel (com.alibaba.sdk.android.push.register), which no
// registry here serves. There is no Xiaomi push channel: register and unregister do nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void unregister(Context context) {
    }
}
