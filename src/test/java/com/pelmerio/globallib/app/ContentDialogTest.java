/*
 * Checks ContentDialog's static helpers on a Robolectric activity: showQuestion for each button
 * set, plain show, and showPrompt. Each case takes the latest dialog and checks its views. It then
 * clicks a button and checks what the listener received and whether the dialog closed.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentDialogTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void eachButtonSetReportsItsCodesAndCloses() {
        // button set -> {button id, expected code, expected text} for each visible button
        Object[][] sets = {
                {ContentDialog.BUTTON_OK, new Object[][]{{R.id.BTPositive, 1, "OK"}}},
                {ContentDialog.BUTTON_YESNO, new Object[][]{{R.id.BTPositive, 2, "Yes"}, {R.id.BTNegative, -1, "No"}}},
                {ContentDialog.BUTTON_YESNOCANCEL, new Object[][]{{R.id.BTPositive, 2, "Yes"}, {R.id.BTNegative, -1, "No"},
                        {R.id.BTNeutral, 0, "Cancel"}}},
                {ContentDialog.BUTTON_OKCANCEL, new Object[][]{{R.id.BTPositive, 1, "OK"}, {R.id.BTNegative, 0, "Cancel"}}},
        };
        // The listener's codes are OK 1, Yes 2, No -1 and Cancel 0. The same button id carries a
        // different text and code depending on the set: BTNegative is No in YESNO but Cancel in
        // OKCANCEL.
        for (Object[] set : sets) {
            for (Object[] button : (Object[][]) set[1]) {
                // A fresh dialog and result list are made for each button, since every click
                // closes the dialog it belongs to.
                List<Integer> results = new ArrayList<>();
                ContentDialog.showQuestion(activity, "Title", "Message", (Integer) set[0], results::add);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                // Every question dialog here shows the icon, unlike the plain show below.
                assertEquals(View.VISIBLE, dialog.findViewById(R.id.IVIcon).getVisibility());
                assertEquals("Title", ((TextView) dialog.findViewById(R.id.TVTitle)).getText().toString());
                assertEquals("Message", ((TextView) dialog.findViewById(R.id.TVMessage)).getText().toString());
                TextView bt = dialog.findViewById((Integer) button[0]);
                assertEquals(button[2], bt.getText().toString());
                bt.performClick();
                // Exactly one code arrives per click.
                assertEquals(List.of(button[1]), results);
                assertFalse(dialog.isShowing());
            }
        }
        // Plain show: no icon, and a null listener still closes the dialog.
        ContentDialog.show(activity, "", "Only text");
        // An empty title hides the whole header row, and this single-button dialog hides
        // BTNegative.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.IVIcon).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.LLHeader).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.BTNegative).getVisibility());
        dialog.findViewById(R.id.BTPositive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptHandsTrimmedTextAndStaysOpenOnEmptyOrRejected() {
        List<String> seen = new ArrayList<>();
        boolean[] accept = {false};
        // The third argument fills the field with blank text. The returned EditText lets the test
        // type into the prompt.
        android.widget.EditText editText = ContentDialog.showPrompt(activity, "Name", "  ", (text, et) -> {
            seen.add(text);
            return accept[0];
        });
        // Masks off the variation flags to compare only the input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, editText.getInputType() & InputType.TYPE_MASK_CLASS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.BTPositive);
        // Blank text trims to empty, so the listener is not called and the dialog stays open.
        ok.performClick();
        assertTrue(dialog.isShowing());
        assertTrue(seen.isEmpty());
        editText.setText("  Anna  ");
        // The listener receives "Anna" with its spaces trimmed. Returning false keeps the prompt
        // open for another try.
        ok.performClick();
        assertTrue(dialog.isShowing());
        accept[0] = true;
        ok.performClick();
        // seen holds one trimmed entry per click that reached the listener.
        assertEquals(List.of("Anna", "Anna"), seen);
        assertFalse(dialog.isShowing());

        ContentDialog.showPrompt(activity, "Name", (text, et) -> true);
        dialog = ShadowDialog.getLatestDialog();
        // The negative button closes the prompt.
        dialog.findViewById(R.id.BTNegative).performClick();
        assertFalse(dialog.isShowing());
    }
}
