// Stand-in for iFlytek speech synthesis (com.iflytek.cloud.SpeechSynthesizer), which no registry here
// serves. A speech engine that speaks nothing: startSpeaking tells its listener that speaking began and
// completed (with no error).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        listener.onInit(0);
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }

    public boolean isSpeaking() {
        return false;
    }

    public void stopSpeaking() {
    }

    public boolean destroy() {
        return true;
    }
}
