/*
 * Checks three behaviours of AssetImageView. It draws an asset at once and returns true. When the
 * asset is missing, it shows the given drawable resource and returns false. In async mode it shows
 * a BitmapDrawable with no bitmap until the loaded image is set.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.pelmerio.bfnotes.MainActivity;
import com.pelmerio.bfnotes.R;

import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetImageViewTest {
    @Test
    public void loadsAssetsAtOnceOrOnAWorker() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AssetImageView view = new AssetImageView(activity);

        assertTrue(view.setImagePath("images/placeholder.png", R.drawable.icon_dg_error));
        // 20 by 10 is the pixel size of the placeholder asset.
        assertEquals(20, view.getDrawable().getIntrinsicWidth());
        assertEquals(10, view.getDrawable().getIntrinsicHeight());

        assertFalse(view.setImagePath("images/missing.png", R.drawable.icon_dg_error));
        assertEquals(R.drawable.icon_dg_error, shadowOf(view.getDrawable()).getCreatedFromResId());

        view.setImagePathAsync("images/placeholder.png");
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        // A BitmapDrawable without a bitmap reports -1 as its width, so the wait ends once the
        // real image is in.
        MainLooper.idleUntil(() -> view.getDrawable().getIntrinsicWidth() >= 0);
        assertEquals(20, view.getDrawable().getIntrinsicWidth());
    }
}
