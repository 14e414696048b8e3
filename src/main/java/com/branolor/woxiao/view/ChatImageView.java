/*
 * Draws the view's bitmap clipped to a chat-bubble outline. onDraw paints a left or right bubble
 * drawable, chosen by imageView_Type, into an offscreen bitmap the size of the view. It then
 * composites the image over that bubble with SRC_IN inside a saved layer, so the image shows only
 * where the bubble is opaque. Set the type before the draw that should use it; the default of 0
 * gives the left bubble.
 */
package com.branolor.woxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branolor.woxiao.R;

/**
 * 类描述：以聊天气泡形状显示图片
 */
public class ChatImageView extends ImageView{

	/**
	 * Holds IMAGEVIEW_IN or IMAGEVIEW_OUT; any value other than IMAGEVIEW_OUT selects the left
	 * bubble.
	 */
	private int imageView_Type;//作为left or right 标识
	public static final int IMAGEVIEW_IN =0;
	public static final int IMAGEVIEW_OUT =1;
	

	public int getImageView_Type() {
		return imageView_Type;
	}

	public void setImageView_Type(int mImageView_Type) {
		this.imageView_Type = mImageView_Type;
	}

	public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Bitmap.createBitmap throws for a zero width or height, so draws before layout are
		// skipped.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(getWidth(),
				getHeight(), Bitmap.Config.ARGB_8888);
		//气泡用的
		Drawable popup_bg=null;
		if(this.getImageView_Type()== ChatImageView.IMAGEVIEW_OUT){
			popup_bg=getResources().getDrawable(R.drawable.chat_msg_right_bg_80);
		}else{
			popup_bg=getResources().getDrawable(R.drawable.chat_msg_left_bg_80);
		}
		Canvas canvas1 = new Canvas(b);		
		popup_bg.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
		popup_bg.draw(canvas1);
		int w = b.getWidth();
		int h = b.getHeight();

		Paint paint = new Paint();
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		// Precondition: the drawable must be a BitmapDrawable, otherwise this cast throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The offscreen layer makes SRC_IN combine the image with the bubble alone, not with
		// whatever is already on the view's canvas.
		canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(b, 0, 0, paint);
		paint.setXfermode(xfermode);
		// The bitmap is centred at its own size, with no scaling. Example: in a 200x100 view, a
		// 160x120 bitmap is drawn at (20, -10), and the bubble mask crops the overflow.
		canvas.drawBitmap(bitmap, w / 2 - bitmap.getWidth() / 2, h / 2
				- bitmap.getHeight() / 2, paint);
		
		paint.setXfermode(null);
		// Restoring merges the masked layer back onto the view's canvas.
		canvas.restore();
	}

}
