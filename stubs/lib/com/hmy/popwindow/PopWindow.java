// Stand-in for PopWindow (com.hmy.popwindow), which no registry here serves.
// Shows the given view with android.widget.PopupWindow as a sheet across the bottom of the activity;
// a touch outside it or the back key dismisses it.
package com.hmy.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopWindow {
    public enum PopWindowStyle {
        PopUp
    }

    private final Activity activity;
    private PopupWindow popupWindow;

    public PopWindow(Activity activity) {
        this.activity = activity;
    }

    public void setStyle(PopWindowStyle style) {
    }

    public void setView(View view) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
