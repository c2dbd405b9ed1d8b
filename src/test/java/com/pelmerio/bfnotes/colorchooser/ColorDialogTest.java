/*
 * Builds a ColorDialog on a live MainActivity, sets its starting colour, button labels and
 * listener, and shows it. It then checks the swatch grid and the single checked swatch, and that
 * the listener hears one pick after OK and one cancel after Cancel.
 */
package com.pelmerio.bfnotes.colorchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.pelmerio.bfnotes.MainActivity;
import com.pelmerio.bfnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorDialogTest {
    @Test
    public void gridChecksTheChosenColourAndReportsThePickOrTheCancel() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records the listener's calls in order: a pick is stored as its colour in hex, a cancel
        // as "cancel".
        List<String> heard = new ArrayList<>();
        ColorDialog colorDialog = new ColorDialog(activity);
        // This colour is entry 3 of getColorList, so swatch 3 starts checked.
        colorDialog.setChosenColor(0xFF2B66B8);
        colorDialog.setPositiveButtonText("OK");
        colorDialog.setNegativeButtonText("Cancel");
        colorDialog.setOnChooseListener(new ColorDialog.OnChooseListener() {
            @Override
            public void onChoose(int color) {
                heard.add(Integer.toHexString(color));
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });

        colorDialog.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The grid is the first child of LLContent: 2 rows of 4 swatches, read row by row so index
        // i matches getColorList()[i].
        ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.LLContent)).getChildAt(0);
        assertEquals(2, grid.getChildCount());
        List<ColorButton> swatches = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            ViewGroup rowView = (ViewGroup) grid.getChildAt(row);
            assertEquals(4, rowView.getChildCount());
            for (int i = 0; i < 4; i++) swatches.add((ColorButton) rowView.getChildAt(i));
        }
        for (int i = 0; i < 8; i++) {
            assertEquals(colorDialog.getColorList()[i].intValue(), swatches.get(i).getBackgroundColor());
            assertEquals(i == 3, swatches.get(i).isChecked());
        }

        // Only one swatch can be checked: clicking swatch 6 unchecks swatch 3.
        swatches.get(6).performClick();
        assertTrue(swatches.get(6).isChecked());
        assertFalse(swatches.get(3).isChecked());
        // OK reports swatch 6's colour, ff00c66e (toHexString gives lowercase with no padding),
        // and closes the dialog.
        dialog.findViewById(R.id.BTPositive).performClick();
        assertFalse(dialog.isShowing());

        // Showing the dialog again reuses the same Dialog object, so the old reference still
        // reaches its Cancel button.
        colorDialog.show();
        dialog.findViewById(R.id.BTNegative).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one pick and then one cancel, with no colour sent on cancel.
        assertEquals(List.of("ff00c66e", "cancel"), heard);
    }
}
