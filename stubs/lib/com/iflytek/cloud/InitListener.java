// Stand-in for iFlytek speech (com.iflytek.cloud), which no registry here serves.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
