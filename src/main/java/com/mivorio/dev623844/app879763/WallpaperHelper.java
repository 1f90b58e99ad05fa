package com.mivorio.dev623844.app879763;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

/**
 * Other ways to a wallpaper, for when the set-as chooser can't be used.
 */
final class WallpaperHelper {
    /**
     * The chooser gets a copy of the photo in the Pictures folder, so it needs mounted storage.
     */
    static boolean canUseWallpaperChooser() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The system's wallpaper picker, which lists live wallpapers and the gallery, is there from
     * API 7.
     */
    static boolean hasFallbackPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    static void openFallbackPicker(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
