/*
 * Finds the launcher activity by querying the package manager with a MAIN/LAUNCHER intent limited
 * to the app's own package. It loads that class by name and builds it through Robolectric with the
 * same intent. The visible texts are printed by walking the view tree. The screen is then given a
 * fixed size and drawn into a bitmap, which needs the NATIVE graphics mode set on the class.
 */
package com.pelmerio.bfnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the activity that the manifest's MAIN/LAUNCHER
 * intent names, as the launcher does, prints the texts on its screen and saves a PNG of it to
 * target/main-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if no activity is a launcher, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // An explicit component, so the activity receives the same intent the launcher would send.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + info.activityInfo.name + "; its screen shows:");
        print(root);

        // Forces an exact 480 by 800 pixel size and lays the screen out to it, so the drawing
        // fills the bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 does not change the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }

    /**
     * Skips a view that is not VISIBLE together with all its children. A TextView with empty text
     * prints its hint instead, and the null check covers views that have neither.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
