package com.pelmerio.globallib.util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelmerio.globallib.app.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AppUtils {
    private static final Map<ComponentActivity, Map<String, Launcher>> launchers = new WeakHashMap<>();

    private static class Launcher {
        ActivityResultLauncher<Intent> launcher;
        Callback<Intent> callback;
    }

    /**
     * Registers one launcher per key. Must run before the activity is STARTED, e.g. in onCreate.
     */
    public static void registerActivityResultLaunchers(ComponentActivity activity, String... keys) {
        Map<String, Launcher> activityLaunchers = new HashMap<>();

        for (String key : keys) {
            Launcher launcher = new Launcher();
            launcher.launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (launcher.callback != null) launcher.callback.call(result.getData());
            });
            activityLaunchers.put(key, launcher);
        }

        launchers.put(activity, activityLaunchers);
    }

    /**
     * Starts the intent through the launcher registered under key. The callback gets the result's
     * data Intent, or null when there is none.
     */
    public static void startActivityForResult(ComponentActivity activity, String key, Intent intent, Callback<Intent> callback) {
        Launcher launcher = launchers.get(activity).get(key);
        launcher.callback = callback;
        launcher.launcher.launch(intent);
    }

    /**
     * Shows content below the anchor. Width and height are in dp. The window is focusable and closes
     * on a touch outside it.
     */
    public static PopupWindow showPopupWindow(View anchor, View content, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(content, (int) UnitUtils.dpToPx(width), (int) UnitUtils.dpToPx(height), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);

        return popupWindow;
    }
}
