/*
 * Compound button that inflates view_imagetextbutton into this LinearLayout, keeps its image and
 * text children, and forwards the setters to them.
 */
package com.branolor.woxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao.R;

/**
 * 类描述：自己定义的带图片和文本的按钮组合
 */
public class MyImageTextButton extends LinearLayout {
	private ImageView imgView;
	private TextView textView;
	public MyImageTextButton(Context context) {
		this(context, null);

	}

	public MyImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the layout's views become direct children, so the findViewById
		// lookups that follow rely on the ids imgview and textview existing in it.
		LayoutInflater.from(context).inflate(R.layout.view_imagetextbutton, this, true);
		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);
		// Making the container clickable and focusable lets the whole group act as one button.
		this.setClickable(true);
		this.setFocusable(true);
	}

	public void setImgResource(final int resId) {
		imgView.setImageResource(resId);
	}

	public void setText(final String content) {
		textView.setText(content);
	}

	public void setTextColor(final int color) {
		textView.setTextColor(color);
	}

	/**
	 * The one-argument TextView.setTextSize interprets size in sp.
	 */
	public void setTextSize(final float size) {
		textView.setTextSize(size);
	}
}
