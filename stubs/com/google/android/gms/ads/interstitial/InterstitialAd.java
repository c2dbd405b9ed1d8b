// Stand-in for Google Mobile Ads' InterstitialAd: no ad service here, so load always fails and
// no InterstitialAd object is ever made.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * Calls the callback's onAdFailedToLoad at once, on the calling thread.
     */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError());
    }

    public abstract void show(@NonNull Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
