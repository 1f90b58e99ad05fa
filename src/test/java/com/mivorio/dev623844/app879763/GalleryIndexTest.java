/*
 * Robolectric tests that open the gallery index and check its grid, thumbnail decoding and
 * caching, the tap through to the detail screen, and the long-press wallpaper and share actions.
 * openIndex starts a fresh index activity for each test. Wallpaper tests grant storage and install
 * the test media store before acting, then read the results from the activities the screen
 * started.
 */
package com.mivorio.dev623844.app879763;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
    private Application app;
    private Gallery181614 gallery;
    private RecyclerView recycler;

    @Before
    public void openIndex() {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.setupActivity(Gallery181614.class);
        recycler = gallery.findViewById(R.id.recycler);
    }

    private ImageView thumbnail(int position) {
        // Uses the adapter position as the child index, which holds while every cell is laid out.
        return recycler.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void indexShowsEveryPhotoAsSquareThumbnailsInSpacedGrid() {
        assertEquals(4, recycler.getChildCount());
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        int size = thumbnail(0).getLayoutParams().width;
        assertEquals(size, thumbnail(0).getLayoutParams().height);
        // Each thumbnail is square and one span wide; for example, a 1080 px display with three
        // spans gives 360 px cells.
        assertEquals(gallery.getWindowManager().getDefaultDisplay().getWidth() / grid.getSpanCount(), size);
        Rect gap = new Rect();
        recycler.getDecoratedBoundsWithMargins(recycler.getChildAt(1), gap);
        // Decorated bounds wider than the cell show that the spacing decoration adds offsets.
        assertTrue(gap.width() > recycler.getChildAt(1).getWidth());
    }

    @Test
    public void thumbnailsDecodeThroughGlideAsArgb8888AndAreCached() throws Exception {
        // Glide decodes asynchronously, so the test waits until the fourth cell has a drawable.
        TestSteps.waitFor(() -> thumbnail(3).getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) thumbnail(3).getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        int pixel = bitmap.getPixel(1, 1);
        // The sampled pixel must lie within a summed channel distance of 16 from the expected
        // colour, which allows for JPEG rounding.
        assertTrue(Math.abs(Color.red(pixel) - 0xFB) + Math.abs(Color.green(pixel) - 0xC0) + Math.abs(Color.blue(pixel) - 0x2D) < 16);
        // A null tag shows that the listener filled the cell.
        assertNull(thumbnail(3).getTag());
        String name = TestSteps.FOLDER + "yellow.jpg";
        // Loading the same asset again returns the very drawable the cell holds, so it came from
        // the store's cache and not from a new decode.
        assertEquals(thumbnail(3).getDrawable(), SettingsStore.getInstance(app).loadBitmap(name, new ThumbnailLoadListener(new ImageView(app), name)));
    }

    @Test
    public void lateThumbnailLeavesCellThatMovedOnToAnotherPhoto() throws Exception {
        ImageView cell = new ImageView(app);
        cell.setTag("another photo");
        // The listener's name differs from the cell's tag, so the decoded bitmap must be dropped.
        new ThumbnailLoadListener(cell, TestSteps.FOLDER + "red.jpg").onBitmapLoaded(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        assertNull(cell.getDrawable());
        assertEquals("another photo", cell.getTag());
    }

    @Test
    public void tapOpensDetailAtThatPositionThroughTheInterstitialFlow() {
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery181614_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position reaches the detail screen as the index_position extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
        // A null receiver shows that the interstitial flow ran to its end and let the audio
        // receiver go.
        assertNull(InterstitialHelperBase.audioReceiver);
    }

    @Test
    public void longPressWallpaperOffersNewCopyOfPhotoInSetAsChooser() throws Exception {
        grantStorage();
        TestSteps.MediaStoreByPath mediaStore = TestSteps.MediaStoreByPath.install();
        // An earlier one-byte copy sits at the first name, so the new copy must take the next
        // name, wallpaper1.jpg, and leave the earlier file alone.
        File earlier = TestSteps.wallpaperCopy("wallpaper.jpg");
        earlier.getParentFile().mkdirs();
        java.nio.file.Files.write(earlier.toPath(), new byte[] { 1 });

        TestSteps.longPressAndChoose(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser wraps an ATTACH_DATA intent whose data is the media store URI of the new
        // copy, the first path the test store recorded.
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());
        assertEquals(TestSteps.wallpaperCopy("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(0));
        assertArrayEquals(TestSteps.asset("green.jpg"), TestSteps.readAll(new FileInputStream(TestSteps.wallpaperCopy("wallpaper1.jpg"))));
        assertArrayEquals(new byte[] { 1 }, TestSteps.readAll(new FileInputStream(earlier)));
    }

    @Test
    public void wallpaperWithoutPermissionExplainsThenAsksWithCode2AndSetsOnlyOnGrant() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TestSteps.longPressAndChoose(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        // While a rationale is due, no permission is requested until the dialog's positive button
        // is pressed.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the click finish before the request code
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();

        String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // A denial and an empty result, which the framework sends when a request is interrupted,
        // must both start nothing.
        gallery.onRequestPermissionsResult(2, storage, new int[] { PackageManager.PERMISSION_DENIED });
        gallery.onRequestPermissionsResult(2, storage, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        TestSteps.MediaStoreByPath mediaStore = TestSteps.MediaStoreByPath.install();
        // The store already lists the copy's path before the grant.
        mediaStore.paths.add(TestSteps.wallpaperCopy("wallpaper.jpg").getAbsolutePath());
        gallery.onRequestPermissionsResult(2, storage, new int[] { PackageManager.PERMISSION_GRANTED });
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());
        // The store still holds one path after the grant, so the copy matched the existing row
        // instead of adding one.
        assertEquals(1, mediaStore.paths.size());
    }

    @Test
    public void withNoAppForTheChooserWallpaperFallsBackToSystemPicker() {
        grantStorage();
        TestSteps.MediaStoreByPath.install();
        // With activity checking on, starting an intent that nothing resolves fails, so only the
        // registered system picker can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system.wallpaper.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        TestSteps.longPressAndChoose(recycler.getChildAt(0), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressShareSendsProviderUriThatServesThePhoto() throws Exception {
        TestSteps.longPressAndChoose(recycler.getChildAt(2), R.string.photo_context_menu_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider's authority followed by the asset path.
        assertEquals("content://com.mivorio.dev623844.app879763.provider.FileAssetProvider/" + TestSteps.FOLDER + "blue.jpg", photo.toString());
        // Reading the URI back through the content resolver goes through FileAssetProvider and
        // must yield the asset's exact bytes.
        assertArrayEquals(TestSteps.asset("blue.jpg"), TestSteps.readAll(app.getContentResolver().openInputStream(photo)));
    }
}
