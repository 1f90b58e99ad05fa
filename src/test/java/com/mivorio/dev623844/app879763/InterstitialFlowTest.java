/*
 * Tests the interstitial flow of InterstitialHelperBase with a scripted ad network that records
 * the order of the ad show and the held action, and checks the audio receiver's part in that flow.
 * listenForAudio registers a fresh receiver before each case and again wherever a case starts a
 * second flow, because a finished flow lets the receiver go. reported() becomes true once it has.
 */
package com.mivorio.dev623844.app879763;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialFlowTest {
    /**
     * The order in which the fake show and the action ran, shared by every scripted instance in
     * one test.
     */
    private final List<String> steps = new ArrayList<>();

    /** An ad network whose state and show result each case sets. */
    private final class ScriptedInterstitial extends InterstitialHelperBase {
        final int state;
        final boolean shows;

        ScriptedInterstitial(int state, boolean shows) {
            this.state = state;
            this.shows = shows;
        }

        @Override protected boolean isAvailableFor(Activity activity) { return true; }
        @Override protected boolean isAvailable() { return true; }
        @Override protected int getState() { return state; }
        @Override protected boolean isLoading() { return false; }
        @Override protected void loadAd() { }

        @Override
        protected boolean attemptShow() {
            steps.add("show");
            // Returning false makes the flow behave as if no ad could be shown.
            return shows;
        }

        boolean show() {
            return showWithCallback(() -> steps.add("action"));
        }
    }

    /** A screen that, like a playing audio service, pauses when another screen starts. */
    public static class PausingActivity extends Activity {
        @Override
        public void startActivity(Intent intent) {
            super.startActivity(intent);
            // The broadcast is synchronous, so the receiver has handled the pause before
            // startActivity returns.
            send(AudioPlayer.AudioState.Paused);
        }
    }

    /** The extra names are hidden as "" in the receiver, so only the state can be sent. */
    private static void send(AudioPlayer.AudioState state) {
        // sendBroadcastSync delivers to the receiver on this thread before returning, so each
        // assertion sees its effect.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("").putExtra("", state.name()));
    }

    @Before
    public void listenForAudio() {
        // Mirrors the setup in ActivityLauncher.start, so flows started directly find the receiver
        // listening.
        InterstitialHelperBase.awaitingAudio = true;
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }

    private boolean reported() {
        return InterstitialHelperBase.audioReceiver == null;
    }

    @Test
    public void launcherRunsFlowWithAudioReceiverListeningAndLetsItGoAtTheEnd() {
        // ActivityLauncher registers its own receiver, so the one from setup is dropped first.
        InterstitialHelperBase.unregisterAudioReceiver();
        PausingActivity screen = Robolectric.setupActivity(PausingActivity.class);
        Intent detail = new Intent(screen, Gallery181614_Content.class);
        ActivityLauncher.start(screen, detail);
        assertSame(detail, shadowOf(screen).getNextStartedActivity());
        // The pause sent while the detail screen started was taken during the flow.
        assertFalse(InterstitialHelperBase.awaitingAudio);
        assertTrue(reported());
        InterstitialHelperBase.awaitingAudio = true;
        send(AudioPlayer.AudioState.Paused);
        // Once the flow has ended, a pause no longer reaches any receiver.
        assertTrue(InterstitialHelperBase.awaitingAudio);
    }

    @Test
    public void actionRunsAtOnceUnlessAShownAdHoldsItUntilClose() {
        // With no ad shown, an ON_CLOSE action runs straight after the attempt and show returns
        // false.
        assertFalse(new ScriptedInterstitial(AdState.ON_CLOSE, false).show());
        assertEquals(List.of("show", "action"), steps);
        assertTrue(reported());

        steps.clear();
        // The first flow released the receiver, so the next flow needs a new one.
        listenForAudio();
        new ScriptedInterstitial(AdState.BEFORE_SHOW, true).show();
        assertEquals(List.of("action", "show"), steps);
        assertTrue(reported());

        steps.clear();
        assertTrue(new ScriptedInterstitial(AdState.AFTER_SHOW, true).show());
        assertEquals(List.of("show", "action"), steps);
    }

    @Test
    public void closeRunsHeldActionInCloseStatesAndErrorOnlyInCloseOrError() {
        ScriptedInterstitial onClose = new ScriptedInterstitial(AdState.ON_CLOSE, true);
        // ON_CLOSE with a shown ad holds the action, and keeps the receiver registered, until
        // finishShow.
        assertTrue(onClose.show());
        assertEquals(List.of("show"), steps);
        assertFalse(reported());
        onClose.finishShow();
        assertEquals(List.of("show", "action"), steps);
        assertTrue(reported());

        steps.clear();
        listenForAudio();
        ScriptedInterstitial closeOnly = new ScriptedInterstitial(AdState.ON_CLOSE, true);
        closeOnly.show();
        // An error under plain ON_CLOSE ends the flow without ever running the action.
        closeOnly.handleAdError();
        assertEquals(List.of("show"), steps);
        assertTrue(reported());

        steps.clear();
        ScriptedInterstitial closeOrError = new ScriptedInterstitial(AdState.ON_CLOSE_OR_ERROR, true);
        closeOrError.show();
        closeOrError.handleAdError();
        // Under ON_CLOSE_OR_ERROR the error runs the action, and the later close does not run it a
        // second time.
        closeOrError.finishShow();
        assertEquals(List.of("show", "action"), steps);
    }

    @Test
    public void audioReceiverTakesOnlyTheFirstPauseUntilUnregistered() {
        // States other than Paused leave the flag set.
        send(AudioPlayer.AudioState.Playing);
        assertTrue(InterstitialHelperBase.awaitingAudio);
        send(AudioPlayer.AudioState.Paused);
        assertFalse(InterstitialHelperBase.awaitingAudio);

        InterstitialHelperBase.awaitingAudio = true;
        InterstitialHelperBase.unregisterAudioReceiver();
        // A second unregister must do no harm, and afterwards a pause changes nothing.
        InterstitialHelperBase.unregisterAudioReceiver();
        send(AudioPlayer.AudioState.Paused);
        assertTrue(InterstitialHelperBase.awaitingAudio);
    }
}
