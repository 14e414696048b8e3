/*
 * Shows long toasts, a full-screen popup of zoomed text, a variant that also reads the text aloud,
 * and a one-button alert. Each popup inflates a layout and stretches its window 10 pixels past the
 * screen in each direction. It passes the text through FaceConversionUtil and shows only if the
 * context is an Activity that is not finishing. In the speaking variant, the back key or a single
 * tap dismisses the dialog and stops speech.
 */
package com.branolor.woxiao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branolor.woxiao.R;
import com.branolor.woxiao.emoji.FaceConversionUtil;

/**
 * 对话框工具类
 * 
 */
public class DialogUitls {

	/**
	 * 显示Toast
	 * @param context
	 * @param msg Toast消息
	 */
	public static void showToast(Context context, String msg) {
		// Both overloads use LENGTH_LONG.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * 显示Toast
	 * @param context
	 * @param resId 资源文件id
	 */
	public static void showToast(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		toast.show();
	}
	
	
	/**
	 * 聊天表情点击
	 * 
	 * @param context
	 * @param text 文本信息
	 */
	public static void popDialog(Context context, String text) {
		final Dialog dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setCancelable(true);
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.view_zoom_textview,
				null);
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Window size is the screen size plus 10 pixels. For example, a 1080x1920 screen gives a
		// 1090x1930 window, so the popup covers the whole screen.
		params.height = ToolUtils.getScreenHeight(context) + 10;
		params.width = ToolUtils.getScreenWidth(context) + 10;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		TextView popTextView = (TextView) rootView
				.findViewById(R.id.id_view_zoom_textview);
		popTextView.setText(FaceConversionUtil.getInstace().getExpressionString(
				context, text));

		// The context must be an Activity or this cast throws ClassCastException. A finishing
		// activity gets no dialog.
		if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
			dialog.show();
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// A tap on the text closes the popup. setCancelable(true) above also lets the back key
		// close it.
		popTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * 聊天文本放大显示并朗读
	 * 
	 * @param context
	 * @param text 文本信息
	 */
	public static void popDialog2(final Context context,final String text) {
		final Dialog dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setCancelable(true);
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.view_zoom_textview2,
				null);
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = ToolUtils.getScreenHeight(context) + 10;
		params.width = ToolUtils.getScreenWidth(context) + 10;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);
		
		// Each popup gets its own TTSUtil, and every dismissal path below calls stopSpeech on it.
		final TTSUtil ttsUtil = new TTSUtil(context);
		
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread.
		Handler handler=new Handler();
		// Speech starts 500 ms after the popup is set up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ttsUtil.speechText(text);
			}
		}, 500);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface di, int keyCode,
					KeyEvent event) {
				// stopSpeech runs only if the dialog was still showing. Returning false lets the
				// dialog's default key handling run as well.
				if ( keyCode == KeyEvent.KEYCODE_BACK ){
					if (dialog.isShowing()) {
						dialog.dismiss();
						ttsUtil.stopSpeech();
					}
				}
				return false;
			}});
		
		final EditText popTextView = (EditText) rootView.findViewById(R.id.id_view_zoom_edittext);
		popTextView.setText(FaceConversionUtil.getInstace().getExpressionString(
				context, text));

		if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
			dialog.show();
		} else if (dialog.isShowing()) {
			dialog.dismiss();
			ttsUtil.stopSpeech();
		}
		
		// Posted so it runs after the EditText has been laid out and getLineCount counts wrapped
		// lines. Text with two or more lines is left-aligned; a single line keeps the layout's
		// gravity.
		popTextView.post(new Runnable() { 
            @Override
            public void run() { 
               int count = popTextView.getLineCount();
               if ( count > 1 ){
            	   popTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
               }
            } 
        });
		
		// Only onSingleTapUp acts; every other callback ignores its event.
		final GestureDetector mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					ttsUtil.stopSpeech();
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}});
		
		// Every touch on the text is fed to the detector, which is how a single tap reaches
		// onSingleTapUp.
		popTextView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}});
	}

	/**
	 * 通用提示框(现在是只有一个按钮，它相当于 android.app.AlertDialog)
	 * @param context
	 * @param title 标题
	 * @param message 提示消息
	 */
	public static void alertDialog(Context context,String title,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title or message is left unset rather than shown blank.
		if ( title != null && !("".equals(title)) ){
			builder.setTitle(title);
		}
		if ( message != null && !("".equals(message)) ){
			builder.setMessage(message);
		}
		// 附加一个OK的按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// The single button just dismisses the dialog; which is not used.
			public void onClick(DialogInterface dialog, int which) { // 参数which是被单击（和各选项的位置对应）
				// 取消对话框
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
