/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not served here). The
 * camera screen names it only as a field type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
