/*
 * Base screen on the support-library activity: each subclass supplies a layout id that onCreate
 * installs as the content view right after the superclass setup.
 */
package com.branolor.woxiao;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 支持 Fragment 的界面基类：由子类提供布局，onCreate 中设置为内容视图
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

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
