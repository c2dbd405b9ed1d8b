/*
 * Tests ToggleCaseActivity as an ACTION_PROCESS_TEXT target. Each run builds the activity with the
 * selected text, checks that it finished at once, and reads its result code and returned text
 * through its shadow.
 */
package com.pelmerio.bfnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ToggleCaseActivityTest {
    /**
     * A null text leaves EXTRA_PROCESS_TEXT unset, which is the no-text case.
     */
    private static ShadowActivity process(CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
        if (text != null) intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
        ToggleCaseActivity activity = Robolectric.buildActivity(ToggleCaseActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    /**
     * Requires RESULT_OK before reading the returned text.
     */
    private static String toggled(String text) {
        ShadowActivity result = process(text);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        return result.getResultIntent().getStringExtra(Intent.EXTRA_PROCESS_TEXT);
    }

    @Test
    public void togglesCaseOfSelection() {
        // Text with mixed case becomes lowercase, all-lowercase text becomes uppercase, and
        // all-uppercase text becomes lowercase. Accented É lowers to é, and digits, signs and
        // spaces stay as they are.
        assertEquals("abc", toggled("Abc"));
        assertEquals("ABC", toggled("abc"));
        assertEquals("abc", toggled("ABC"));
        assertEquals("x1-é!", toggled("X1-É!"));
        assertEquals("12 +-?", toggled("12 +-?"));
    }

    @Test
    public void noTextIsCanceled() {
        ShadowActivity result = process(null);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        // With no text the activity cancels and returns no intent.
        assertNull(result.getResultIntent());
    }
}
