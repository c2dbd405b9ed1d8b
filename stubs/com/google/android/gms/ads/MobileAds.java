// Stand-in for Google Mobile Ads' MobileAds: no ad service here; initialize only reports that
// it finished.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Calls the listener at once, on the calling thread, with a status that names no adapters.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
