// Stand-in for Facebook Audience Network's native ad (com.facebook.ads.NativeAd), which is not used here.
// It loads nothing: an ad that never loaded counts as invalidated and has no content.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {

    public boolean isAdInvalidated() {
        return true;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    /**
     * Ignores its arguments; Audience Network would make the clickable views open the ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
