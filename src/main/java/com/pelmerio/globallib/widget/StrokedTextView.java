/*
 * Draws button text with an outline when the stroke width is positive. Each draw paints the text
 * twice: first as a stroke in the outline colour, then filled in the normal text colour on top.
 * Colour and width come from XML attributes, and the width is converted from dp to pixels.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.pelmerio.globallib.R;

public class StrokedTextView extends Button {
    private int strokeColor = Color.WHITE;
    private float strokeWidth = 0;

    public StrokedTextView(Context context) {
        this(context, null);
    }

    public StrokedTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StrokedTextView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.StrokedTextView);
            strokeColor = a.getColor(R.styleable.StrokedTextView_strokeColor, strokeColor);
            strokeWidth = a.getFloat(R.styleable.StrokedTextView_strokeWidth, strokeWidth);
            a.recycle();
        }

        // An XML width of 2 on a screen of density 2.0 becomes 4 px; setStrokeWidth skips this
        // conversion and takes pixels.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        // Neither setter invalidates the view, so a change shows at the next redraw.
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            Paint textPaint = getPaint();
            // Saved before the colour is swapped so the fill pass can restore it.
            int textColor = getCurrentTextColor();
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            setTextColor(textColor);
            // Resets the shared paint to fill, so the second pass and later draws are not
            // outlined.
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(0);
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
