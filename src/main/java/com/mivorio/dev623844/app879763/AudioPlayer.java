package com.mivorio.dev623844.app879763;

/**
 * The playback states that the audio service broadcasts.
 */
final class AudioPlayer {
    enum AudioState {
        Preparing, Playing, Paused, Stopped
    }
}
