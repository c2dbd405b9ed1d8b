/*
 * Draws a right triangle filling the lower-right half of the view, in the color from the fillColor
 * XML attribute or from setFillColor. The Paint and the Path are rebuilt on every draw from the
 * current width and height, so the shape always spans the view.
 */
package com.pelmerio.bfnotes.widget;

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

        // Reads fillColor from the view's XML attributes and recycles the TypedArray in finally,
        // even if reading fails.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomWidgetsAttrs, 0, 0);
        try {
            // The default of 0 is fully transparent, so nothing shows until a color is given.
            fillColor = typedArray.getColor(R.styleable.CustomWidgetsAttrs_fillColor, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * postInvalidate allows this setter to be called off the UI thread.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        int width = getWidth();
        int height = getHeight();

        Path path = new Path();
        // Corners are bottom-left, top-right and bottom-right: a 100×50 view gets (0,50), (100,0)
        // and (100,50).
        path.moveTo(0, height);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }
}
