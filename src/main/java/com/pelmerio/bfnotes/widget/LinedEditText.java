/*
 * An edit text in the PassingNotes asset font that draws a ruled line under every text line,
 * covering at least the view's height. The line y positions are cached in lineBounds. They are
 * rebuilt only when the line height changes or more lines are needed, by briefly appending blank
 * lines so the layout can report their positions. getTextAsString and addText give the note's text
 * without trailing line breaks and append to it.
 */
package com.pelmerio.bfnotes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelmerio.bfnotes.R;
import com.pelmerio.globallib.util.UnitUtils;

public class LinedEditText extends AppCompatEditText {
    private final Paint paint;
    private int[] lineBounds;
    private int currentLineHeight = 0;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomWidgetsAttrs, 0, 0);
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PassingNotes.ttf");
            setTypeface(typeface);

            paint.setColor(typedArray.getColor(R.styleable.CustomWidgetsAttrs_lineColor, Color.parseColor("#997aaa91")));
            paint.setStrokeWidth(UnitUtils.dpToPx(1));
            paint.setStyle(Paint.Style.STROKE);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Gets the text of EditText as a String, without trailing line breaks and surrounding spaces.
     */
    public String getTextAsString() {
        // Strips one or more trailing line separators, then surrounding whitespace: "  note \n\n"
        // becomes "note".
        return getText().toString().replaceAll(System.getProperty("line.separator") + "+$", "").trim();
    }

    /**
     * Adds text to the EditText.
     */
    public void addText(String text) {
        String noteText = getTextAsString();
        // Puts the new text on its own line after any existing text; if the current text is empty,
        // the new text alone is set.
        setText(!noteText.equals("") ? noteText + System.getProperty("line.separator") + text : text);
        setSelection(getText().length());
        invalidate();
        scrollTo(0, getBottom()); // Scrolls to the new text
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) return;

        int lineHeight = getLineHeight();
        int count = getLineCount();
        // At least as many lines as fill the view: a height of 600 and a line height of 40 give 15
        // lines, and text with 20 lines gives 20.
        int visibleLineCount = Math.max(count, Math.round((float) height / lineHeight));

        // The cache only grows. When fewer lines are needed, the larger array stays and its extra
        // lines are still drawn.
        if (lineBounds == null || lineHeight != currentLineHeight || visibleLineCount > lineBounds.length) {
            currentLineHeight = lineHeight;
            // The text length before padding is recorded so the delete below can remove exactly
            // the separators that were added.
            int positionBefore = getText().length();
            lineBounds = new int[visibleLineCount];

            for (int i = 0; i < visibleLineCount; i++) {
                if (i >= count) {
                    // Adds empty lines so we can use the bounds when we scroll down
                    getText().append(System.getProperty("line.separator"));
                }

                // getLineBounds returns the baseline y of line i, so the rule sits one pixel below
                // it. The appended separators make sure line i exists in the layout.
                lineBounds[i] = getLineBounds(i, null) + 1;
            }

            getText().delete(positionBefore, getText().length());
        }

        for (int line : lineBounds) {
            // The cached values are content coordinates, so the rules scroll together with the
            // text.
            canvas.drawLine(0, line, width, line, paint);
        }
    }
}
