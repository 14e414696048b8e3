// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push.notification), which no registry here
// serves. Holds the notification settings; with no push service nothing is ever built from them.
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {
    private boolean buildWhenAppInForeground = true;

    public BasicCustomPushNotification() {
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
