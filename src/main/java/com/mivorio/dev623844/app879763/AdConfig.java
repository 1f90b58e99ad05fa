package com.mivorio.dev623844.app879763;

/**
 * Where an ad is placed.
 */
final class AdConfig {
    enum AdPlacement {
        CONTENT
    }
}
