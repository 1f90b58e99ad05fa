/*
 * Robolectric tests for the photo detail activity Gallery181614_Content, which the setup method
 * opens at position 2. Each test drives the activity through its options menu, the photo's
 * long-press menu, the storage permission dialog or a recreation. It then checks page text and
 * caption visibility, the intents started, or the theme resource the activity reports. Pages are
 * read through the fragment references the pager adapter keeps in fragmentRefs, so only pages the
 * pager currently holds can be inspected.
 */
package com.mivorio.dev623844.app879763;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.WindowCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private ActivityController<Gallery181614_Content> controller;
    private Gallery181614_Content content;

    /**
     * setup() takes the activity through create, start, resume and visible, so every test begins
     * with the third page current and its views inflated.
     */
    @Before
    public void openSecondPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery181614_Content.class).putExtra("index_position", 2);
        controller = Robolectric.buildActivity(Gallery181614_Content.class, intent).setup();
        content = controller.get();
    }

    /**
     * Fails with an exception when the adapter keeps no live fragment for position; the tests only
     * read the current page 2 and its neighbours 1 and 3.
     */
    private View page(int position) {
        return content.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private int captionVisibility(int position) {
        return page(position).findViewById(R.id.caption).getVisibility();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The started activity is a chooser, so the intent under test is unwrapped from EXTRA_INTENT;
     * getNextStartedActivity consumes the entry, so a second call sees the next activity started.
     */
    private Intent sentIntent() {
        return shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pagerOpensAtTheTappedPhotoWithItsTitleAndCaption() throws Exception {
        assertEquals(2, content.pager.getCurrentItem());
        assertEquals("Blue", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
        assertEquals("A placeholder in solid blue", ((TextView) page(2).findViewById(R.id.caption)).getText().toString());
        ImageView photo = page(2).findViewById(R.id.photo);
        // The photo is decoded off the main thread, so the test polls for up to about five seconds
        // before asserting that a drawable is set.
        TestSteps.waitFor(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void captionsToggleReachesEveryLivePageAndSurvivesRecreation() {
        // Pages 1 and 3 sit beside the current page, so checking all three shows the toggle
        // reaches every live page and not just the visible one.
        assertEquals(View.VISIBLE, captionVisibility(1));
        shadowOf(content).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(1));
        assertEquals(View.GONE, captionVisibility(2));
        assertEquals(View.GONE, captionVisibility(3));

        // After recreation the looper is idled so the new pager attaches its pages before the
        // caption state is read; GONE here shows the hidden setting carried over.
        content = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(2));
        shadowOf(content).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(2));
    }

    @Test
    public void wallpaperFromOptionsMenuAndPhotoLongPressOffersCurrentPhoto() throws Exception {
        // With the permission granted, the wallpaper action runs straight away; paths.get(0) is
        // the first file registered in the fake media store and must match the blue.jpg asset byte
        // for byte.
        grantStorage();
        TestSteps.MediaStoreByPath mediaStore = TestSteps.MediaStoreByPath.install();
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, sentIntent().getAction());
        assertArrayEquals(TestSteps.asset("blue.jpg"), TestSteps.readAll(new java.io.FileInputStream(mediaStore.paths.get(0))));

        TestSteps.longPressAndChoose(page(2).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        // Id 2 is the second row of MediaStoreByPath, whether it comes from query (index 1 plus
        // one) or from insert (list size 2).
        assertEquals(Uri.parse("content://media/external/images/media/2"), sentIntent().getData());
    }

    @Test
    public void wallpaperRationaleAsksWithCode2OnlyOnPositiveButton() {
        // No permission is granted and a rationale is forced, so the menu action shows the
        // rationale dialog rather than requesting at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing with the negative button must leave no permission request behind.
        assertNull(shadowOf(content).getLastRequestedPermission());

        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(content).getLastRequestedPermission().requestCode);
        // Queued activities are cleared so the null check below only sees what the denied result
        // starts.
        shadowOf(content).clearNextStartedActivities();

        // A denial delivered under request code 2 must start no activity.
        content.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(content).getNextStartedActivity());
    }

    @Test
    public void shareFromActionAndPhotoLongPressSendsCurrentPhoto() {
        // Expected stream URI: the FileAssetProvider authority followed by the asset folder and
        // the current photo's file name.
        String blue = "content://com.mivorio.dev623844.app879763.provider.FileAssetProvider/" + TestSteps.FOLDER + "blue.jpg";
        shadowOf(content).clickMenuItem(R.id.share);
        assertEquals(blue, sentIntent().getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertNotNull(shadowOf(content).getOptionsMenu().findItem(R.id.share).getIcon());

        TestSteps.longPressAndChoose(page(2).findViewById(R.id.photo), R.string.photo_context_menu_share);
        assertEquals(blue, sentIntent().getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void baseAppliesPinnedThemeOverlayTitleAndScreenNameAndHidesEmptyBanner() {
        // The activity must report the pinned theme with background image, use the overlaid action
        // bar, hide the empty banner layout and log its screen name under tag MivorioActivity.
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, content.getThemeResId());
        assertTrue(content.getDelegate().hasWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY));
        assertEquals("Photo Gallery", content.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, content.findViewById(R.id.contentAdLayout).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("MivorioActivity").stream().anyMatch(log -> log.msg.equals("Screen: Photo")));
        // The gallery list activity, by contrast, keeps the unpinned theme.
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, Robolectric.setupActivity(Gallery181614.class).getThemeResId());
    }

    @Test
    public void detailThemeSwapsEachUnpinnedThemeForItsPinnedOneOnly() {
        // Manifest info for the content activity is rewritten between launches, and each
        // setupActivity reads the current entry. An unpinned theme must come out as its pinned
        // counterpart, and a theme that is already pinned must stay as it is.
        ActivityInfo info = new ActivityInfo();
        info.name = Gallery181614_Content.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.theme = R.style.DetailOverrides_UnpinnedNoImage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        assertEquals(R.style.DetailOverrides_PinnedNoImage, Robolectric.setupActivity(Gallery181614_Content.class).getThemeResId());
        info.theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, Robolectric.setupActivity(Gallery181614_Content.class).getThemeResId());
    }
}
