package com.mivorio.dev623844.app879763;

/**
 * Switches for the app's optional features.
 */
final class FeatureFlags {
    private static final boolean WALLPAPER_DISABLED = false;

    static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
