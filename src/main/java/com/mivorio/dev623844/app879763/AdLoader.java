package com.mivorio.dev623844.app879763;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The app's side of the ads. There is no ad network, so a banner area stays hidden.
 */
final class AdLoader {
    static void loadBanner(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Every interstitial flow ends here, and the audio receiver registered for it is let go.
     */
    static void onInterstitialFinished() {
        InterstitialHelperBase.unregisterAudioReceiver();
    }
}
