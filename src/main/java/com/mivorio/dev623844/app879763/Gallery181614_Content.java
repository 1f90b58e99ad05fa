/*
 * Shows the bundled asset photos in a swipeable pager, one PhotoViewerFragment per page, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. Page data comes from
 * three parallel string arrays indexed by pager position, and getItem and getPhotoPath prefix file
 * names with the same asset folder. Caption visibility lives in captionState, survives recreation
 * under the "CaptionState" key, and reaches live pages through updateFragment and the adapter's
 * weak reference map. Wallpaper requests go through requestWritePermission, then setAsWallpaper.
 * That method either streams the asset to WallpaperManager or copies it to shared storage through
 * buildWallpaperUri and offers a media store URI to a "set as" chooser, while wallpaperReceiver
 * reports success when wallpaperPending is set.
 */
package com.mivorio.dev623844.app879763;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery181614_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the change
     * broadcast arrives, so the success toast follows a write started here.
     */
    private boolean wallpaperPending = false;
    /**
     * True means captions are shown; onCreate replaces it with the saved value or with
     * captionsEnabled.
     */
    private boolean captionState = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * requestWritePermission sets this to 2, and onRequestPermissionsResult matches the literal 2,
     * so both must change together.
     */
    private int permissionRequestCode;
    private SettingsStore viewSettings = null;
    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static MivorioActivity.AdManager adHelper = new MivorioActivity.AdManager();
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra.
     */
    private boolean useExtraIndex = true;
    /**
     * Evaluated once per instance; it hides the menu items and gates both context menu handling
     * and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    @Override
    protected final void setLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast for a wallpaper change only while wallpaperPending is set, then
     * clears the flag so a later change from elsewhere stays silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to the last fragment instantiated there. The references are weak so
         * the map does not keep destroyed pages alive. The caption toggle reads this map to reach
         * cached off-screen pages without creating new ones.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when resources or any array is missing. The three arrays share one
            // index, so titles and captions need at least as many entries as files, or this throws
            // ArrayIndexOutOfBoundsException.
            Resources r = Gallery181614_Content.this.getResources();
            if (r != null) {
                final String[] files = r.getStringArray(R.array.Gallery181614_photo_files);
                final String[] titles = r.getStringArray(R.array.Gallery181614_photo_titles);
                final String[] captions = r.getStringArray(R.array.Gallery181614_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // A page takes the caption state at the moment it is created, so pages built
                    // after a toggle already match it.
                    // This folder prefix must match the one in getPhotoPath. Sharing and wallpaper
                    // resolve the same photo through that method.
                    return PhotoViewerFragment.newInstance("Gallery181614/gallery_879763_623844_181614/" + files[position], titles[position], captions[position], captionState, viewSettings);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, which is read from resources on
            // every call.
            String[] imgs = Gallery181614_Content.this.getResources().getStringArray(R.array.Gallery181614_photo_files);
            return imgs.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter hands back its existing fragment for the position if it
            // has one and calls getItem otherwise. updateFragment depends on this to reach the
            // live page.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    // Clears the previous reference before replacing it, so an old weak entry
                    // cannot return a stale fragment.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
            }
            return object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {
            // The map entry stays in place after destroy, so later lookups get a reference whose
            // get() returns null, and the caption loop skips it.
            super.destroyItem(container, position, obj);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the two visible pages (position and position + 1) get the current
        // caption state without animation. updateFragment ignores position + 1 on the last page.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pendingItem = null;
        updateFragment(position, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Bounds-checks the position, fetches that page's fragment through instantiateItem (creating
     * it if needed) and applies the caption state. Only the caption menu toggle passes transition
     * as true.
     */
    private void updateFragment(int selectedPosition, boolean captionState, boolean transition) {
        if (selectedPosition >= 0 && selectedPosition < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, selectedPosition);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, transition);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // A saved value wins over captionsEnabled, and a saved bundle missing the key yields true.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        viewSettings = SettingsStore.getInstance(this);
        // Listen for Wallpaper changes
        IntentFilter filters = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the pager is built, so a wallpaper change during setup is still
        // received.
        registerReceiver(wallpaperReceiver, filters);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px, and the cast truncates any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // An absent extra gives -1, which leaves the pager on page 0. ViewPager clamps a too-large
        // index to the last page.
        if (useExtraIndex) {
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }
        // loadAds loads the same banner again into the same layout.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, so recreation through either path
            // restores the same caption state.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final boolean isOverlayEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Removes menu resource items that the flags disable. The share item is added in code so
        // it can be shown as an always-visible icon action.
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        // Add share as an action shown with an icon
        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the state, animates the change on the current page, then updates the other
                // cached pages instantly.
                captionState = !captionState;
                final int currentItem = pager.getCurrentItem();
                updateFragment(currentItem, captionState, true);
                // Make sure other fragments cached by the ViewPager are up to date
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment f = ref != null ? (PhotoViewerFragment) ref.get() : null;
                    if (i != currentItem && f != null) {
                        f.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Setting the wallpaper always starts with the storage permission check. The
                // actual work happens in setAsWallpaper once permission is held.
                requestWritePermission();
                return true;
            case R.id.share:
                // Shares the photo of the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final String[] getContentClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (out != null) {
            out.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        // Works on the current page, because the context menu items carry no position.
        if (position != -1) {
            // Switches on the group ids that onCreateContextMenu assigns: 1 is wallpaper and 3 is
            // share. Group 2 is consumed without doing anything.
            switch (item.getGroupId()) {
                case 1: // set wallpaper image
                    if (wallpaperEnabled)
                        requestWritePermission();
                    break;
                case 2:
                    break;
                case 3: // share image
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a content URI under the app's FileAssetProvider
     * authority, with the asset path appended. It wraps the intent in a chooser and returns null
     * when sharing is off or the position has no photo. The MIME type is image/jpeg whatever the
     * file extension.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            final String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app879763.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns the asset path for a position, or "" when the position is out of range or the file
     * name is blank. For example, an entry "a.jpg" gives
     * "Gallery181614/gallery_879763_623844_181614/a.jpg".
     */
    private String getPhotoPath(int position) {
        final String[] photoNames = getResources().getStringArray(R.array.Gallery181614_photo_files);
        String assetPath = "";
        if (position >= 0 && position < photoNames.length && !"".equals(photoNames[position])) {
            assetPath = "Gallery181614/gallery_879763_623844_181614/" + photoNames[position];
        }
        return assetPath;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are what onContextItemSelected switches on. All item ids are Menu.NONE.
        if (wallpaperEnabled)
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery181614_activity_title);
    }

    @Override
    protected final String getAnalyticsName() {
        return "Photo";
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.shouldShowAds(this, "none");
    }

    @Override
    public final int getThemeResId() {
        // Swaps each unpinned detail theme for its pinned counterpart and leaves any other theme
        // unchanged.
        int current = super.getThemeResId();
        if (current == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (current == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return current;
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Below API 9 without a chooser, it streams the asset straight into WallpaperManager.
     * Otherwise it copies the asset to shared storage and finds or inserts its media store row. It
     * then offers an ACTION_ATTACH_DATA chooser. If no app handles that intent, it opens the
     * fallback picker or, failing that, makes a direct WallpaperManager write.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // From API 9 on, this condition is false, so the copy-and-chooser branch runs whatever
            // canUseWallpaperChooser returns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.canUseWallpaperChooser()) {
                final String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the change broadcast that the write causes finds
                        // the flag and shows the success toast.
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager wm = WallpaperManager.getInstance(Gallery181614_Content.this);
                            wm.setStream(inputStream);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery181614_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                final String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    Uri photoUri = buildWallpaperUri(position, wallpaperEnabled);
                    // Find newly created file using MediaStore
                    File file = new File(photoUri.getPath());
                    String filePath = file.getAbsolutePath();

                    Uri intentUri = null;

                    // Looks up the copy's media store _ID by its absolute path in the DATA column.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // File exists but is not tracked by the media store, so add it
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // The scanner broadcast in buildWallpaperUri works asynchronously, so
                            // the row may not exist yet. Inserting it here gives a content URI at
                            // once; insert returns null on failure, and then no chooser is shown.
                            intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (intentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(intentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the chosen app open the media store URI, which it could not
                        // otherwise access.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Nothing handles the intent, so try the fallback
                            if (WallpaperHelper.hasFallbackPicker()) {
                                WallpaperHelper.openFallbackPicker(this);
                            } else {
                                // Still nothing? So try good old fashioned WallpaperManager
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager wm = WallpaperManager.getInstance(Gallery181614_Content.this);
                                                wm.setStream(inputStream);
                                            }
                                        } catch (IOException ioException) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery181614_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {
                                    // Reported like an IOException, so no later change shows
                                    // the success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery181614_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFileUri(String path, String fileName, String extension) {
        String name = fileName + extension;
        File file = new File(path, name);
        int index = 0;
        while (file.exists()) {
            index++;
            name = fileName + index + extension;
            file = new File(path, name);
        }
        return "file://" + path + File.separator + name;
    }

    /**
     * Copies the photo at position into Pictures/Fractal Wallpaper under a new unique name and
     * asks the media scanner to index it. When asWallpaper is true, the base name becomes
     * "wallpaper" and the asset's extension is kept; for example, cat.png becomes wallpaper.png.
     * Returns null when the position has no photo. A failed copy is logged and shown, and the
     * destination URI is still returned.
     */
    private Uri buildWallpaperUri(int position, boolean asWallpaper) {
        String fileName = "image";
        String extension = ".jpg";
        Uri photoUri = null;
        String filepath = getPhotoPath(position);
        if (filepath != "") {
            photoUri = Uri.parse(filepath);
            if (photoUri != null) {
                fileName = photoUri.getLastPathSegment();
                // Takes the extension from the last dot, so cat.png gives ".png". A name without a
                // dot makes lastIndexOf return -1, and substring(-1) throws.
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }

                File dir;
                // getExternalStoragePublicDirectory exists from API 8; older versions build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Fractal Wallpaper");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fractal Wallpaper");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String absolutePath = dir.getAbsolutePath();
                String destination = null;
                if (absolutePath != null) {
                    destination = uniqueFileUri(absolutePath, fileName, extension);
                }
                if (destination != null) {
                    photoUri = Uri.parse(destination);
                } else {
                    photoUri = null;
                }
                File file = null;
                if (photoUri != null) {
                    file = new File(photoUri.getPath());
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd only opens assets stored uncompressed in the APK.
                        // Otherwise it throws, the copy is skipped and the failure is shown.
                        copyAsset(getResources().getAssets().openFd(filepath), file);
                        // Asks the media scanner to index the new file so galleries and the media
                        // store lookup in setAsWallpaper can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return photoUri;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer. Errors are printed and rethrown to
     * the caller, and the finally block closes both streams.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE and, if it is already granted, sets the current page as
     * wallpaper at once. Otherwise it requests the permission, first showing an explanation dialog
     * when the system says one is due; the result arrives in onRequestPermissionsResult.
     */
    private void requestWritePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user asynchronously
                String prompt = getString(R.string.file_save_permission_request);
                // The OK and Cancel buttons share this listener, and any button but OK returns
                // without requesting.
                DialogInterface.OnClickListener clickListener = (dialogInterface, i) -> {
                    if (i != DialogInterface.BUTTON_POSITIVE)
                        return;
                    ActivityCompat.requestPermissions(Gallery181614_Content.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(prompt)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request is cancelled, so the length check
                // prevents an index error. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
