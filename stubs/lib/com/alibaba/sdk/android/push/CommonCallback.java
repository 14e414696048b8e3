// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push), which no registry here serves.
// The callback of the push service calls; the stand-in service always answers onFailed.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
