// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: the result of InterstitialAd.load.
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(@NonNull InterstitialAd interstitialAd);

    public abstract void onAdFailedToLoad(@NonNull LoadAdError adError);
}
