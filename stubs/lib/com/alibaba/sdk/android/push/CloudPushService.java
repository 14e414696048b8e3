// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push), which no registry here serves.
// The push service as the app calls it; PushServiceFactory hands out one that has no push channel.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void setLogLevel(int level);

    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
