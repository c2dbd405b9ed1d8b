/*
 * Renders StrokedTextView into a bitmap and counts pixels. With strokeColor and strokeWidth set as
 * XML attributes, the view must draw a red outline around filled black text, and a view built
 * without them must draw no red. After drawing, the view still reports black text and a FILL paint
 * style.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmerio.bfnotes.MainActivity;
import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas really rasterize the text, which the pixel counts need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokedTextViewTest {
    /** Draws the view on white and counts its strongly red and its dark pixels. */
    private static int[] redAndDark(StrokedTextView view) {
        view.setText("WM");
        view.setTextSize(48);
        view.setTextColor(Color.BLACK);
        // With no background, only the text and its outline mark the white bitmap.
        view.setBackground(null);
        // UNSPECIFIED lets the view size itself to the text; layout then gives the bitmap that
        // size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        int[] counts = new int[2];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // The thresholds leave room for antialiasing: strong red counts as outline and
                // near-black counts as text.
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) counts[0]++;
                if (Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) counts[1]++;
            }
        }
        return counts;
    }

    @Test
    public void drawsItsTextWithTheOutlineFromXmlAttributes() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColor, "#ff0000")
                .addAttribute(R.attr.strokeWidth, "3")
                .build();
        StrokedTextView stroked = new StrokedTextView(activity, attrs);

        int[] outlined = redAndDark(stroked);
        // Over 50 pixels of each shows both passes drew, without tying the test to font metrics.
        assertTrue("outline drawn", outlined[0] > 50);
        assertTrue("text filled", outlined[1] > 50);
        assertEquals(Color.BLACK, stroked.getCurrentTextColor());
        assertEquals(Paint.Style.FILL, stroked.getPaint().getStyle());

        // Without the attributes no red pixel appears, yet the text is still drawn.
        int[] plain = redAndDark(new StrokedTextView(activity));
        assertEquals(0, plain[0]);
        assertTrue(plain[1] > 50);
    }
}
