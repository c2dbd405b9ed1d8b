// Stand-in for Google Mobile Ads' FullScreenContentCallback: events of a shown full-screen ad.
// No ad is ever shown here, so none of these is called; each does nothing by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
