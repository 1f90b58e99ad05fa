package com.mivorio.dev623844.app879763;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Starts the app's screens as the action of an interstitial flow. While the flow runs, the audio
 * receiver listens for the first pause.
 */
final class ActivityLauncher {
    private static final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    static void start(final Activity activity, final Intent intent) {
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.awaitingAudio = true;
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        interstitialHelper.showWithCallback(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
