/*
 * Checks, under Robolectric, how InterstitialAdManager counts ad shows in the default shared
 * preferences. Building the manager removes a count stored under the shared key. Each show adds
 * one to a key made from its first argument plus "_ad_show_count" and passes false to its callback
 * at once. After setEnabled(false), show still calls back but counts nothing.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pelmerio.bfnotes.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    @Test
    public void showCountsPerContextAndClosesAtOnce() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds the shared key so the assertion after construction can show that the key is
        // removed.
        prefs.edit().putInt("interstitial_ad_show_count", 9).commit();

        InterstitialAdManager ads = new InterstitialAdManager(activity, "test-unit");
        assertFalse(prefs.contains("interstitial_ad_show_count"));
        ads.load();

        List<Boolean> closes = new ArrayList<>();
        for (int i = 0; i < 3; i++) ads.show("main", 1, closes::add);
        ads.show("edit", 1, closes::add);
        assertEquals(Arrays.asList(false, false, false, false), closes);
        assertEquals(3, prefs.getInt("main_ad_show_count", 0));
        assertEquals(1, prefs.getInt("edit_ad_show_count", 0));

        ads.setEnabled(false);
        ads.show("main", 1, closes::add);
        // The callback still runs, taking the list from 4 to 5 entries, while the main count stays
        // at 3.
        assertEquals(5, closes.size());
        assertEquals(3, prefs.getInt("main_ad_show_count", 0));
    }
}
