// Stand-in for hjq Toast's ToastUtils (com.hjq.toast), which no registry here serves.
// Shows the text with android.widget.Toast; a new text replaces the one still showing.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

import com.hjq.toast.style.ToastWhiteStyle;

public class ToastUtils {
    private static Application application;
    private static Toast toast;

    public static void init(Application app, ToastWhiteStyle style) {
        application = app;
    }

    public static void show(CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
