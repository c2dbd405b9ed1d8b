/*
 * A LinearLayout that draws lineCount vertical lines over its full height, like margin rules,
 * before its children are drawn. The first line is at lineIndent, and each further line is
 * lineSpace to the right. The count, spacing, indent and color come from XML attributes, with
 * defaults of 2 lines, 0 spacing, 0 indent and a translucent red.
 */
package com.pelmerio.bfnotes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelmerio.bfnotes.R;
import com.pelmerio.globallib.util.UnitUtils;

public class LinedLinearLayout extends LinearLayout {
    private final int lineCount;
    private final float lineIndent;
    private final float lineSpace;
    private final Paint paint;

    public LinedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomWidgetsAttrs, 0, 0);
        try {
            paint.setColor(typedArray.getColor(R.styleable.CustomWidgetsAttrs_lineColor, Color.parseColor("#99ff0000")));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UnitUtils.dpToPx(1));

            lineCount = typedArray.getInteger(R.styleable.CustomWidgetsAttrs_lineCount, 2);
            lineSpace = typedArray.getDimension(R.styleable.CustomWidgetsAttrs_lineSpace, 0);
            lineIndent = typedArray.getDimension(R.styleable.CustomWidgetsAttrs_lineIndent, 0);
        } finally {
            typedArray.recycle();
        }

        // A LinearLayout skips onDraw by default, so without this the lines would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = lineIndent;
        int y = getHeight();

        for (int i = 0; i < lineCount; i++) {
            // With an indent of 40 px, a spacing of 8 px and 2 lines, the lines fall at x = 40 and
            // x = 48. With the default spacing of 0, every line is drawn at the same x.
            canvas.drawLine(x, 0, x, y, paint);
            x += lineSpace;
        }

        super.onDraw(canvas);
    }
}
