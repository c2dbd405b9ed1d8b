/*
 * Draws a selectable color swatch as a custom view: a filled square, a border whose color shows
 * the checked state, a lighter inner outline, and a red diagonal when the swatch color is fully
 * transparent. Sizes are kept in dp and turned into pixels through the display metrics, once in
 * updateLayout for the view's own size and again on every draw for padding and stroke. The swatch
 * color and checked setters request a redraw. The other setters only take effect at the next draw
 * or the next updateLayout call.
 */
package com.pelmerio.bfnotes.colorchooser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class ColorButton extends View {
    private int backgroundColor;
    /**
     * Requested view width in dp, turned into layout params by updateLayout; at density 2.0 the
     * default 48 becomes 96 px.
     */
    private int offsetWidth = 48;
    private int offsetHeight = 48;
    private int strokeColor = 0xFF9397A4;
    private int checkedColor = 0xFF3A7FDC;

    /**
     * Both insets are converted on each draw, so at density 2.0 a padding of 3 becomes 6 px and a
     * stroke of 2 becomes 4 px.
     */
    private int padding = 3; // in dp
    private int strokeSize = 2; // in dp

    private Boolean checked = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private final Path path = new Path();

    public ColorButton(Context context) {
        super(context);
        updateLayout();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLayout();
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Overrides the View method without calling it, so the view's own background stays unset; the
     * color is only stored here and painted by onDraw, and postInvalidate lets this be called from
     * any thread.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        postInvalidate();
    }

    public int getOffsetWidth() {
        return offsetWidth;
    }

    public void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
    }

    public int getOffsetHeight() {
        return offsetHeight;
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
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

    /**
     * Every constructor calls this, so the view gets a fixed size of offsetWidth by offsetHeight
     * dp before it is added to a parent; the int cast drops fractional pixels.
     */
    public void updateLayout() {
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetWidth, metrics);
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetHeight, metrics);

        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth(), height = getHeight();
        // Before the first layout the size is zero, so nothing is drawn.
        if (width == 0 || height == 0)
            return;

        // Dimensions in pixels.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.strokeSize, metrics);
        final float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.padding, metrics);

        // Background.
        paint.setColor(backgroundColor != 0 ? backgroundColor : 0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        // With a 96 px view and 6 px padding the square spans 6 to 90 on both axes; a swatch color
        // of 0, which is also Color.TRANSPARENT, is filled white.
        rectF.set(padding, padding, width - padding, height - padding);
        canvas.drawRect(rectF, paint);

        // Border line.
        paint.setColor(checked ? checkedColor : strokeColor);
        // The border reuses the fill rectangle, and a stroke is centered on that edge, so half of
        // it falls into the padding.
        paint.setStrokeWidth(strokeSize);
        paint.setStyle(Paint.Style.STROKE);
        rectF.set(padding, padding, width - padding, height - padding);
        canvas.drawRect(rectF, paint);

        // Inner shade.
        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(strokeSize);
        paint.setStyle(Paint.Style.STROKE);
        // Inset by one stroke width so the light outline sits just inside the border: 10 to 86 in
        // the example above.
        rectF.set(padding + strokeSize, padding + strokeSize, width - padding - strokeSize, height - padding - strokeSize);
        canvas.drawRect(rectF, paint);

        // Transparency.
        if (backgroundColor == Color.TRANSPARENT) {
            paint.setColor(0xffff0000);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            // The shared path is cleared because it is reused across draws; the line runs from the
            // top-right to the bottom-left corner of the padded square.
            path.reset();
            path.moveTo(width - padding, padding);
            path.lineTo(padding, height - padding);
            path.close();
            canvas.drawPath(path, paint);
        }

        super.onDraw(canvas);
    }
}
