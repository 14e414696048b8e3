// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push.notification), which no registry here
// serves. With no push service there is nothing to build notifications for: the style is not kept.
package com.alibaba.sdk.android.push.notification;

public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder instance = new CustomNotificationBuilder();

    public static CustomNotificationBuilder getInstance() {
        return instance;
    }

    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        return false;
    }
}
