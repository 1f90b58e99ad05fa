package com.mivorio.dev623844.app879763;

/**
 * When an interstitial flow runs its action: before the show, after it, on close, or on close or
 * error.
 */
final class AdState {
    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_CLOSE = 2;
    static final int ON_CLOSE_OR_ERROR = 3;
}
