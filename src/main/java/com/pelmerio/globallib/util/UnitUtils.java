package com.pelmerio.globallib.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class UnitUtils {
    /**
     * Uses the system display metrics, so no Context is needed.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
