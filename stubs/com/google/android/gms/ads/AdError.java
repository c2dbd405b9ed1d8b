// Stand-in for Google Mobile Ads' AdError: what a failed ad reports. No caller reads its details.
package com.google.android.gms.ads;

public class AdError {
}
