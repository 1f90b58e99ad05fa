/*
 * Stand-in for the ad network's interstitial helper. The ad network is not rebuilt: there is never
 * an ad to show, so every flow ends at once and its action runs.
 */
package com.mivorio.dev623844.app879763;

import android.app.Activity;

final class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean isAvailableFor(Activity activity) {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected int getState() {
        return AdState.ON_CLOSE;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected boolean attemptShow() {
        return false;
    }

    @Override
    protected void loadAd() {
    }
}
