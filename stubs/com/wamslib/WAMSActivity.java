/*
 * Stand-in for the WAMS ad-mediation SDK's base activity (an ad service, not served here). It is a
 * plain Activity with the SDK's callbacks; the stand-in WAMS never calls them.
 */
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public class WAMSActivity extends Activity {

    public void onWAMSReady(boolean status) {
    }

    public void onWAMSBannerReady(String providerName) {
    }

    public void onWAMSNativeReady(String providerName) {
    }

    public void onAppStartReady(boolean status) {
    }

    public void onAppStartLoaded(int slotId, ProviderManager providerManager) {
    }

    public void onAppStartAllFailed() {
    }

    public void onInterstitialClose(String actionId) {
    }
}
