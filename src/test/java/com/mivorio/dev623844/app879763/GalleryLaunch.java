/*
 * Boots the launcher activity as a real launch would, finding its class through the manifest
 * instead of naming it, and renders the finished screen to an image for inspection.
 */
package com.mivorio.dev623844.app879763;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the launcher activity from the manifest's launcher intent, prints its title and
 * how many photos it shows, and writes the screen to target/gallery-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryLaunch {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException when the launcher activity is not a Gallery181614.
        Gallery181614 gallery = (Gallery181614) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Gallery181614.class), launch).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Glide decodes off the main thread, so the screen is drawn only after every visible cell
        // has a drawable; an empty grid passes at once.
        TestSteps.waitFor(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Title: " + gallery.getTitle());
        System.out.println("Photos shown: " + recycler.getChildCount());
        View screen = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the write fails if the target folder
        // does not exist.
        File png = new File("target/gallery-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
