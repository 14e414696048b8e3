// Stand-in for iFlytek speech (com.iflytek.cloud), which no registry here serves. There is no engine to
// set up: createUtility only hands back an object.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
