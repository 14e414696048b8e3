// Stand-in for hjq Toast's ToastWhiteStyle (com.hjq.toast.style), which no registry here serves.
// ToastUtils shows the system's own toast, so the style carries nothing; init only accepts it.
package com.hjq.toast.style;

import android.content.Context;

public class ToastWhiteStyle {
    public ToastWhiteStyle(Context context) {
    }
}
