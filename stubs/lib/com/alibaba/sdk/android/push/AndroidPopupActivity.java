// Stand-in for Alibaba Cloud push's AndroidPopupActivity (com.alibaba.sdk.android.push), which no registry
// here serves. The real one opens vendor-channel notices; with no push service none ever arrives, so
// onSysNoticeOpened is never called. onCreate adds no content (the subclass still calls requestWindowFeature).
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
