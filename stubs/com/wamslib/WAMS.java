/*
 * Stand-in for the WAMS ad-mediation SDK, which is an ad service and is not served here. It serves
 * no ad: no banner, no native ad and no interstitial, and it fires no callback, so every screen
 * takes its no-ad path.
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.manager.ProviderManager;

public class WAMS {
    private static final WAMS instance = new WAMS();

    public static WAMS getInstance() {
        return instance;
    }

    public void init(Activity activity, Context context, WAMSActivity listener) {
    }

    public void setShowLog(boolean showLog) {
    }

    /** No banner is served. */
    public View addBanner(Activity activity, String actionId) {
        return null;
    }

    /** No native ad is served. */
    public NativeAd getNativeAd(Activity activity, String actionId) {
        return null;
    }

    /** No interstitial is shown, so the caller goes on at once. */
    public boolean showInterstitial(Activity activity, String actionId, WAMSActivity listener) {
        return false;
    }

    public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
    }

    public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager providerManager) {
    }

    public void finish() {
    }
}
