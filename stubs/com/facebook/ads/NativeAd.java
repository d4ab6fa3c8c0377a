/*
 * Stand-in for the Audience Network SDK's native ad (an ad service, not served here). The stand-in
 * WAMS never hands one out, so it carries no ad.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd {

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Does nothing here, unlike the SDK, which registers the view for the ad's clicks.
     */
    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
