/*
 * Shared helpers for the Robolectric tests. They poll the main looper until a condition holds,
 * long-press a view and pick a menu entry by title, and read assets or streams into byte arrays.
 * MediaStoreByPath is registered under MediaStore.AUTHORITY and keeps an in-memory list of file
 * paths, where a row's id is its list position plus one.
 */
package com.mivorio.dev623844.app879763;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do as a user would: wait for the photos, long-press and pick a menu item. */
final class TestSteps {
    /**
     * Asset subfolder holding the gallery photos; asset() prefixes names with it, and
     * PhotoPagerTest builds its expected share URI from it.
     */
    static final String FOLDER = "Gallery181614/gallery_879763_623844_181614/";

    /** Runs the main looper while Glide decodes on its own threads, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It returns without failing when done
        // never holds, so callers assert afterwards. The final idle runs work posted during the
        // last round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPressAndChoose(View view, int title) {
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press shows its menu as an alert dialog whose list items are MenuItems, so
        // entries are matched by their resolved title string.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < items.getCount(); i++) {
            if (wanted.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry's title equals the requested string.
        throw new AssertionError("no menu item " + wanted);
    }

    /**
     * The media store as an app with legacy storage (target SDK 28) sees it: rows are found and
     * added by file path, which Robolectric's own media store refuses.
     */
    public static final class MediaStoreByPath extends ContentProvider {
        /**
         * Paths from each insert's DATA value, in insertion order; index i stands for row id i +
         * 1.
         */
        final List<String> paths = new ArrayList<>();

        static MediaStoreByPath install() {
            return Robolectric.setupContentProvider(MediaStoreByPath.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[] { paths.indexOf(selectionArgs[0]) + 1 });
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the new list size, matching query's indexOf + 1; a repeated path gets a
            // fresh id here, while query keeps returning the first one.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static File wallpaperCopy(String fileName) {
        // The file a wallpaper copy is expected at: the "Fractal Wallpaper" subfolder of the
        // public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fractal Wallpaper/" + fileName);
    }

    static byte[] readAll(InputStream in) throws IOException {
        // The passed stream is closed on return, even when the copy throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    static byte[] asset(String name) throws IOException {
        // Names are relative to FOLDER inside the app's assets.
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name));
    }
}
