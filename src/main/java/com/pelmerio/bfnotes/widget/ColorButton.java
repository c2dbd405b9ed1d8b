/*
 * Draws a square color swatch: a filled rectangle inset by padding, a border in checkedColor or
 * strokeColor depending on checked, and an inner translucent white border just inside it. A
 * background color of 0 is drawn white with a red diagonal line. padding and strokeSize are dp
 * values, converted to pixels in onDraw. Only setBackgroundColor and setChecked request a redraw;
 * the other setters take effect on the next draw.
 */
package com.pelmerio.bfnotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmerio.globallib.util.UnitUtils;

public class ColorButton extends View {
    /**
     * 0 is the "no color" value that onDraw treats as white plus a red diagonal line.
     */
    private int backgroundColor;
    private int strokeColor = 0xff9397a4;
    private int checkedColor = 0xff3a7fdc;
    private int padding = 3;
    private int strokeSize = 2;
    private Boolean checked = false;
    private final Paint paint;
    private final RectF rectF;
    private final Path path;

    public ColorButton(@NonNull Context context) {
        this(context, null);
    }

    public ColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        path = new Path();

        int layoutSize = (int) UnitUtils.dpToPx(48);
        // Gives every instance a fixed 48dp square as RelativeLayout parameters.
        setLayoutParams(new RelativeLayout.LayoutParams(layoutSize, layoutSize));
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Stores the color without calling super, so the View's own background is left alone; onDraw
     * paints the swatch itself.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        postInvalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * A single-value overload that only sets the dp inset used by onDraw; it does not change the
     * View's padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public Boolean isChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) return;

        float strokeWidth = UnitUtils.dpToPx(strokeSize);
        float padding = UnitUtils.dpToPx(this.padding);

        paint.setColor(backgroundColor != 0 ? backgroundColor : Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // For example, at a density of 2, a 96 px view with a padding of 3 dp (6 px) gets a
        // rectangle from 6 to 90 on each axis.
        rectF.set(padding, padding, width - padding, height - padding);
        canvas.drawRect(rectF, paint);

        paint.setColor(checked ? checkedColor : strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectF, paint);

        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke straddles its rectangle's edge. With a 2 dp stroke (4 px at density 2), the
        // outer border covers 4 to 8 px, and this rectangle at 10 px puts the white border at 8 to
        // 12 px, directly inside it.
        rectF.set(
                padding + strokeWidth,
                padding + strokeWidth,
                width - padding - strokeWidth,
                height - padding - strokeWidth
        );
        canvas.drawRect(rectF, paint);

        // No color: a red diagonal line marks the button
        if (backgroundColor == 0) {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);

            path.reset();
            // The line runs from the top-right corner to the bottom-left corner of the padded
            // rectangle.
            path.moveTo(width - padding, padding);
            path.lineTo(padding, height - padding);
            path.close();

            canvas.drawPath(path, paint);
        }

        super.onDraw(canvas);
    }
}
