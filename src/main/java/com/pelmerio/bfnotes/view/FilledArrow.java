/*
 * Draws a solid right triangle over the lower-right half of the view, with corners at bottom-left,
 * top-right and bottom-right, in a color read from the fillColor XML attribute or set in code.
 */
package com.pelmerio.bfnotes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelmerio.bfnotes.R;

public class FilledArrow extends View {
    private int fillColor;

    public FilledArrow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are recycled in finally, so the TypedArray is released even if reading
        // the color throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomWidgetsAttrs, 0, 0);

        try {
            // The default is fully transparent, so nothing is visible unless it is set.
            fillColor = array.getColor(R.styleable.CustomWidgetsAttrs_fillColor, 0x00000000);
        } finally {
            array.recycle();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        postInvalidate();
    }

    /**
     * A new paint and path are created on each draw; the lint annotation silences the warning
     * about that allocation.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Background paint.
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(fillColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        int width = getWidth();
        int height = getHeight();

        // Path
        Path path = new Path();
        // Points are in view pixels, so the triangle stretches with the view; its long side runs
        // from bottom-left to top-right.
        path.moveTo(0, height);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, bgPaint);

        super.onDraw(canvas);
    }
}
