/*
 * Base screen on the plain platform Activity: onCreate installs the layout id returned by the
 * subclass, so subclasses can look up views once super.onCreate returns.
 */
package com.branolor.woxiao;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：由子类提供布局，onCreate 中设置为内容视图
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }

    /**
     * @return 界面的布局资源
     */
    protected abstract int getLayoutResource();
}
