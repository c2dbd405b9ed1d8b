/*
 * Pins down edge cases of StringUtils: empty pieces in joins and splits, a literal multi-character
 * separator, null input, resource lookup by name with a fallback, padding and hashing.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmerio.bfnotes.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void joinsSplitsAndNamesStrings() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An array join keeps the empty element, giving "a,,b", but a list join drops it, giving
        // "a".
        assertEquals("a,,b", StringUtils.join(new String[]{"a", "", "b"}, ","));
        assertEquals("a", StringUtils.join(new ArrayList<>(Arrays.asList("", "a")), ","));
        assertEquals(Arrays.asList("a", "b"), StringUtils.split("a.b..", "."));
        // As a regex, "||" would match everywhere; the single piece shows the separator is matched
        // as plain text.
        assertEquals(Arrays.asList("x|y"), StringUtils.split("x|y", "||"));
        // Null gives an empty list that still accepts adds.
        ArrayList<String> none = StringUtils.split(null, ",");
        none.add("ok");
        assertEquals(1, none.size());

        assertEquals(activity.getString(com.pelmerio.bfnotes.R.string.app_name), StringUtils.getString(activity, "app_name"));
        // An unknown name falls back to readable text: "no_such__key" gives "No such key".
        assertEquals("No such key", StringUtils.getString(activity, "no_such__key"));
        assertEquals("007", StringUtils.leftPad("7", 3, "0"));
        // A longer input comes back whole, not cut to the width.
        assertEquals("1234", StringUtils.leftPad("1234", 3, "0"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
        assertTrue(StringUtils.contains("b", "a", "b"));
        assertFalse(StringUtils.contains("c", "a", "b"));
    }
}
