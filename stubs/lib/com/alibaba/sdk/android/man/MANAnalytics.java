// Stand-in for Alibaba MAN analytics (com.alibaba.sdk.android.man), which no registry here serves.
// Nothing is collected or sent.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    public void init(Application application, Context context) {
    }

    public void setAppVersion(String appVersion) {
    }
}
