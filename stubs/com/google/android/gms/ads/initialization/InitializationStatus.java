// Stand-in for Google Mobile Ads' InitializationStatus: no ad adapters exist here, so the status
// carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
