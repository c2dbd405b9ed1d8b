/*
 * Loads one interstitial ad at a time and only shows it after a per-context counter, kept in
 * default SharedPreferences, has reached a limit. Each show() call that does not display the ad
 * increments that counter and calls the listener at once. A display happens when the counter is
 * already at maxShowCount and an ad is loaded. With maxShowCount 2, the first two calls store 1
 * and 2, and the third call shows the ad. Closing the ad, or failing to show it, resets the
 * counter, starts loading the next ad and calls the listener once.
 */
package com.pelmerio.globallib.util;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {
    private final Activity activity;
    private final String adUnitId;
    private final SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    private boolean enabled = true;
    /**
     * Set by the most recent show() call; onAdClosed resets whichever key this holds when the ad
     * closes.
     */
    private String prefKey;
    /**
     * Prevents overlapping load requests while one is still in flight.
     */
    private boolean loading = false;
    private OnAdCloseListener onAdCloseListener;

    public interface OnAdCloseListener {
        void onAdClose(boolean exit);
    }

    public InterstitialAdManager(Activity activity, String adUnitId) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.adUnitId = adUnitId;

        // Remove the old, no longer used preference
        if (preferences.contains("interstitial_ad_show_count")) {
            preferences.edit().remove("interstitial_ad_show_count").apply();
        }
    }

    /**
     * Reached both after dismissal and after a failed show. Either way the next ad starts loading
     * and the counter for the last context starts again from zero.
     */
    private void onAdClosed() {
        load();
        
        preferences.edit().putInt(prefKey, 0).apply();
        if (onAdCloseListener != null) {
            onAdCloseListener.onAdClose(false);
            onAdCloseListener = null;
        }
    }

    /**
     * The constructor does not call this, so show() can only display an ad after load() has
     * completed at least once. The previous ad is dropped before the request is made.
     */
    public void load() {
        try {
            if (!enabled || loading) return;
            interstitialAd = null;
            loading = true;
            InterstitialAdManager manager = this;
            InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdClosed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clears the reference as soon as the ad appears, so a later show()
                            // cannot display the same ad twice.
                            manager.interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            onAdClosed();
                        }
                    });
                    manager.interstitialAd = interstitialAd;
                    loading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    manager.interstitialAd = null;
                    loading = false;
                }
            });
        } catch (Exception e) {
            loading = false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The listener is always called with false, either now or when the ad closes. While the
     * manager is disabled the counter is not touched and the listener fires immediately. If the
     * limit is reached but no ad is loaded yet, the counter keeps rising, and the next call that
     * finds an ad shows it.
     */
    public InterstitialAdManager show(String context, int maxShowCount, OnAdCloseListener onAdCloseListener) {
        String prefKey = context + "_ad_show_count";
        this.prefKey = prefKey;
        this.onAdCloseListener = onAdCloseListener;

        try {
            if (enabled) {
                int count = preferences.getInt(prefKey, 0);
                if (interstitialAd != null && count >= maxShowCount) {
                    interstitialAd.show(activity);
                    return this;
                }

                preferences.edit().putInt(prefKey, count + 1).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (onAdCloseListener != null) {
            onAdCloseListener.onAdClose(false);
            this.onAdCloseListener = null;
        }

        return this;
    }
}
