/*
 * Passes a MotionEvent to an implementer, which returns a boolean result.
 */
package com.branolor.woxiao.event;

import android.view.MotionEvent;

public interface MyFragmentTouchListener {
	public boolean onFragmentTouchEvent(MotionEvent event);
}
