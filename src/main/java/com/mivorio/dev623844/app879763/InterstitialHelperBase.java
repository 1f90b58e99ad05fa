/*
 * Base for interstitial ad helpers: subclasses report ad state and show the ad, while this class
 * holds one pending Runnable. It runs that action immediately or after the ad closes, depending on
 * getState, and clears it after running. Subclasses call finishShow or handleAdError when the ad
 * ends, and these decide whether the held action runs. The static fields keep audio receiver state
 * shared by every helper.
 */
package com.mivorio.dev623844.app879763;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class InterstitialHelperBase {
    /**
     * Static, so these values are shared by all subclasses and instances.
     */
    static Context appContext;
    static LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver = null;
    static boolean awaitingAudio = false;
    static AudioItem pendingAudioItem = null;

    /**
     * Detaches audioReceiver from the local broadcast manager. Does nothing when no receiver is
     * set.
     */
    static void unregisterAudioReceiver() {
        // An IllegalArgumentException, for example from a receiver that was never registered, is
        // logged. The field is reset either way, so a second call does nothing.
        if (audioReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(audioReceiver);
            } catch(IllegalArgumentException e) {
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
                e.printStackTrace();
            }
            audioReceiver = null;
        }
    }

    private Runnable pendingAction;

    boolean enabled = true;

    protected abstract boolean isAvailableFor(Activity activity);

    protected abstract boolean isAvailable();

    /**
     * Stores the action, runs it first when the state is BEFORE_SHOW, and then tries to show the
     * ad. Returns whether attemptShow reported success.
     */
    public final boolean showWithCallback(Runnable runnable) {
        pendingAction = runnable;
        if (getState() == AdState.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        boolean shown = attemptShow();

        // An ad is on screen and not yet past showing, so the action waits for finishShow or
        // handleAdError.
        if (shown && getState() != AdState.AFTER_SHOW) {
            return true;
        }

        runPendingAction();
        AdLoader.onInterstitialFinished();
        return shown;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so that no later path runs the same action again.
            pendingAction = null;
        }
    }

    protected abstract int getState();

    protected abstract boolean isLoading();

    protected abstract boolean attemptShow();

    protected abstract void loadAd();

    protected void onAdClosed() {
    }

    protected final void finishShow() {
        // The action runs on close only in the ON_CLOSE and ON_CLOSE_OR_ERROR states;
        // handleAdError runs it only in ON_CLOSE_OR_ERROR.
        if (getState() == AdState.ON_CLOSE || getState() == AdState.ON_CLOSE_OR_ERROR) {
            runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }

    protected final void handleAdError() {
        if (getState() == AdState.ON_CLOSE_OR_ERROR) {
            runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                // valueOf throws IllegalArgumentException when the extra names no AudioState
                // constant.
                AudioPlayer.AudioState audioState = AudioPlayer.AudioState.valueOf(intent.getStringExtra(""));
                switch (audioState) {
                    case Preparing:
                        break;
                    case Playing:
                        break;
                    case Paused:
                        // Records the paused item only while awaitingAudio is set, then clears the
                        // flag so that one item is kept per wait.
                        if (awaitingAudio) {
                            // Remember the paused item
                            pendingAudioItem = intent.getParcelableExtra("");
                            awaitingAudio = false;
                        }
                        break;
                    case Stopped:
                        break;
                }
            }
        }

    }
}
