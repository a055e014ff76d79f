/*
 * Draws its image clipped to a circle centred in the view, with the shorter side as the diameter;
 * nothing is drawn when no drawable is set.
 */
package com.teltavo.jiuaiqu.ui.ex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形头像: 把图片裁成圆形显示 */
public class RoundImageView extends ImageView {

    private final Path mPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        mPath.reset();
        // The radius is half the shorter side, so a 100 by 80 view clips to a circle of radius 40
        // centred at (50, 40).
        mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The save and restore bracket the clip, so the circle only limits this view's own image
        // drawing.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
