/*
 * Keeps at most one loading dialog in a static field. Each show call first dismisses and drops any
 * dialog already held. dismissLoadingDialog closes the dialog and clears the field. The
 * one-argument form shows dialog_progress2; the two-argument form shows dialog_progress with a
 * message, at 60% of the screen width.
 */
package com.branolor.woxiao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.branolor.woxiao.R;
import com.branolor.woxiao.util.ToolUtils;

/**
 * 类描述：自定义LoadingDialog
 */
public class LoadingDialog {
    public static   Dialog mDialog;

    /**
     * 显示Dialog
     */
    public static void showLoadingDialog(Context mContext) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.Base_Theme_AppCompat_Dialog);
        mDialog.setContentView(R.layout.dialog_progress2);
        mDialog.show();
    }
    public static void showLoadingDialog(Context mContext , String msg) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.Base_Theme_AppCompat_Dialog);
        mDialog.setContentView(R.layout.dialog_progress);

        // The window attributes are edited in place. Example: on a 1080px-wide screen the width
        // becomes 648.
        WindowManager.LayoutParams lay = mDialog.getWindow().getAttributes();
        lay.width = (int) (ToolUtils.getScreenWidth(mContext) * 0.60);
        TextView tv= (TextView) mDialog.findViewById(R.id.tvLoad);
        // A null or empty msg falls back to the default request text.
        if(null==msg ||msg.length()==0){
            tv.setText("正在发送请求");
        }else{
            tv.setText(msg);
        }
        mDialog.show();
    }




    /**
     * 隐藏
     */
    public static void dismissLoadingDialog() {
        // Does nothing when no dialog is held, so repeated calls are harmless.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
