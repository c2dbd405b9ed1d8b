/*
 * Tests PreloaderDialog in two modes. The static show/destroy pair keeps one spinner dialog with a
 * default title. An instance is set up for determinate progress with a counter and a cancel
 * button. Each test reads the latest dialog and checks its header, texts, progress and closing.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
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
public class PreloaderDialogTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void sharedSpinnerShowsLoadingUntilDestroyed() {
        // The static pair needs no reference: destroy() closes what show() opened.
        PreloaderDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.LLHeader).getVisibility());
        // The outer header is hidden, and the title is looked up inside LLContent.
        TextView title = dialog.findViewById(R.id.LLContent).findViewById(R.id.TVTitle);
        assertEquals("Loading...", title.getText().toString());
        PreloaderDialog.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void determinateShowsPercentAndCounterAndCancelCloses() {
        PreloaderDialog preloader = new PreloaderDialog(activity);
        preloader.setTitle("Copying");
        preloader.setShowCancelButton(true);
        List<ContentDialog> cancelled = new ArrayList<>();
        preloader.setOnCancelListener(cancelled::add);
        // 3 of 8 is 37.5%, cut to 37 for both the bar and the percent label.
        preloader.setProgress(3, 8);
        preloader.show();
        // setCounter is called after show and still updates the shown TVCounter.
        preloader.setCounter("3 / 8");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Copying", ((TextView) dialog.findViewById(R.id.TVTitle)).getText().toString());
        assertEquals("37%", ((TextView) dialog.findViewById(R.id.TVPercent)).getText().toString());
        assertEquals(37, ((ProgressBar) dialog.findViewById(R.id.ProgressBar)).getProgress());
        assertEquals("3 / 8", ((TextView) dialog.findViewById(R.id.TVCounter)).getText().toString());
        // The cancel button uses the BTPositive slot, labelled Cancel.
        TextView cancel = dialog.findViewById(R.id.BTPositive);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // The cancel listener receives the same dialog that was shown, exactly once.
        assertEquals(List.of(dialog), cancelled);
    }
}
