/*
 * Black FrameLayout that hosts full-screen web video. Its onTouchEvent always returns true, so
 * touches its children leave unhandled stop here.
 */
package com.branolor.woxiao.view.WebView;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 类描述：全屏播放网页视频时的容器，黑色背景，拦截触摸避免传到下面的界面
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
