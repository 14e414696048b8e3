/*
 * Draws an ImageView clipped to a centered circle. onSizeChanged rebuilds a path covering
 * everything outside the circle. onDraw draws the image into an offscreen layer, erases that path
 * with a CLEAR-mode paint, then composites the layer back.
 */
package com.branolor.woxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类描述：以圆形显示图片（头像）
 */
public class RoundImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 圆形以外的区域
    private final Path maskPath = new Path();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Inverse fill makes the path cover the area outside the circle instead of inside it.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskPath.reset();
        // The radius is half the shorter side, so a 200x120 view gets a circle of radius 60
        // centered at 100,60.
        maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the view has a size, because the layer and mask need a nonzero
        // area.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The separate layer keeps the CLEAR paint from erasing pixels already on the parent's
        // canvas beneath this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // 擦除圆形以外的部分
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(layer);
    }
}
