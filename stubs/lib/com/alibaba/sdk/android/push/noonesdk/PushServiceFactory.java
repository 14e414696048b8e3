// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory), which no
// registry here serves. There is no push service: every call reports so through onFailed; nothing is thrown.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    public static final String ERROR_CODE = "NO_PUSH_SERVICE";
    public static final String ERROR_MESSAGE = "没有推送服务（阿里云推送的替身）";

    private static final CloudPushService service = new CloudPushService() {
        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onFailed(ERROR_CODE, ERROR_MESSAGE);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            callback.onFailed(ERROR_CODE, ERROR_MESSAGE);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            callback.onFailed(ERROR_CODE, ERROR_MESSAGE);
        }
    };

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
