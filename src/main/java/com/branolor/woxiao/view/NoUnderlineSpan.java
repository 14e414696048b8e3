/*
 * Span that only switches underline off and leaves all other paint state unchanged.
 */
package com.branolor.woxiao.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 类描述：消除下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
