/*
 * Shows a scrollable grid (or list) of photos that ship as app assets, and lets the user open,
 * share or set any one of them as the wallpaper. PhotoAdapter binds each entry of one string array
 * to a square thumbnail loaded through SettingsStore, while the activity's actions look up the
 * same position in a second array through getPhotoPath. A tap starts the content activity for that
 * position. A long press builds a context menu whose item id is the position and whose group id
 * picks the action. Setting a wallpaper first needs storage permission, which may take a round
 * trip through onRequestPermissionsResult. It then copies the asset to public storage, registers
 * it with MediaStore and offers a chooser, with WallpaperManager as a fallback. The
 * wallpaperPending flag links that flow to WallpaperSetReceiver, which shows the success toast.
 */
package com.mivorio.dev623844.app879763;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery181614 extends MivorioActivity implements PhotoClickListener
{
    /**
     * Static flags read both by the view holders and by the activity; together they decide whether
     * a long press opens a menu and which items it holds.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once, when the class is initialised, from FeatureFlags; every instance of the
     * activity sees the same value.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * One AdManager shared by every instance; it is consulted only in shouldShowAds.
     */
    private static MivorioActivity.AdManager adManager = new MivorioActivity.AdManager();
    /**
     * Supplies one thumbnail cell per entry of photoFiles; a cell's position is the index that
     * clicks and menu items carry back to the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        /** Loads and caches the thumbnails */
        private SettingsStore thumbnailLoader = null;
        /** Which photo array are we using (resource id) */
        int photoArrayId = R.array.Gallery181614_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /** Size to use for the thumbnails */
        private int thumbnailSize;
        /** Where to fire events when an item is clicked */
        private PhotoClickListener clickListener;

        public PhotoAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener)
        {
            this.inflater = LayoutInflater.from(context);
            this.thumbnailLoader = SettingsStore.getInstance(context);
            this.resources = context.getResources();
            // The array is read once, here, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            // The count comes straight from the index array; an empty array gives an empty grid.
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
        {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            if (holder != null && holder.thumbnail != null)
            {
                // The asset path prefix matches the one getPhotoPath uses, so thumbnails and
                // actions read from the same asset folder.
                final String name = "Gallery181614/gallery_879763_623844_181614/" + this.photoFiles[position];
                ThumbnailLoadListener listener = new ThumbnailLoadListener(holder.thumbnail, name);

                // The tag is set before loadBitmap so the view is already marked with the asset it
                // is waiting for; a recycled view gets a new tag on its next bind.
                holder.thumbnail.setTag(name);
                final BitmapDrawable cachedBitmap = this.thumbnailLoader.loadBitmap(name, listener);

                // A non-null result means the bitmap was available at once, so it is shown now and
                // the tag is cleared because nothing is left pending for this view.
                if (cachedBitmap != null)
                {
                    holder.thumbnail.setImageDrawable(cachedBitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            // The view is inflated against the parent for its layout params but not attached,
            // because RecyclerView attaches item views itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Turns taps into onPhotoClicked calls and long presses into a context menu, both keyed by
         * the adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener)
            {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // With both flags off, no menu listener is set, so a long press opens nothing.
                if (Gallery181614.wallpaperEnabled || Gallery181614.shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null)
                {
                    // Forces each thumbnail to a square of thumbnailSize pixels, the size onCreate
                    // computed to tile the screen width.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (this.clickListener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                    // removed or moved, and that value is passed on unchanged.
                    this.clickListener.onPhotoClicked(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id, and onContextItemSelected reads it back
                // with getItemId.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery181614.wallpaperEnabled)
                {
                    // Group 1 is decoded as the wallpaper action in onContextItemSelected.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (Gallery181614.shareEnabled)
                {
                    // Group 3 is decoded as the share action; group 2 is never added here.
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }

        }

    }

    Gallery181614.PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /** Id of this photo index */
    int photoIndexId = -1;
    /**
     * Sizes computed in onCreate from the display; thumbnailSize is passed to the adapter and
     * spanCount to the grid layout manager.
     */
    private int unusedIndex = -1;
    /** If we have started the process of the wallpaper being set, wait for
     * completion */
    private boolean wallpaperPending = false;
    /** Listens for wallpaper changes so that success can be reported to the
     * user */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /** 0 = linear list, 1 = grid */
    private int layoutType = 1;

    private Uri buildWallpaperUri(final int position, final boolean asWallpaper)
    {
        final String assetName = getPhotoPath(position);
        File f = null;

        // The identity test matches here because getPhotoPath returns the literal "" for an empty
        // entry, and Java string literals are interned.
        if (assetName == "")
        {
            return null;
        }

        Uri uriImage = Uri.parse(assetName);

        if (uriImage == null)
        {
            return null;
        }

        String filename = uriImage.getLastPathSegment();
        String ending = filename.substring(filename.lastIndexOf("."));
        String newFilename = filename;

        // As a wallpaper, the copy keeps the asset's extension but is named wallpaper; otherwise
        // it keeps its own name, with image.jpg used when there is no name.
        if (asWallpaper)
        {
            if (filename != null && !"".equals(filename))
            {
                ending = filename.substring(filename.lastIndexOf("."));
                newFilename = "wallpaper";
            }
            else
            {
                ending = ".jpg";
                newFilename = "wallpaper";
            }
        }
        else
        {
            if (filename == null || "".equals(filename))
            {
                newFilename = "image";
                ending = ".jpg";
            }
        }

        // create a directory for these files if necessary
        File wallpaperDirectory = null;

        // Both branches point at the same Pictures/Fractal Wallpaper folder; Froyo and later ask
        // the platform for the public Pictures directory, and older builds build the path from the
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Fractal Wallpaper");
        }
        else
        {
            wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                    + "Fractal Wallpaper");
        }

        if (!wallpaperDirectory.exists())
        {
            wallpaperDirectory.mkdirs();
        }

        // Need to create a public image here, copy from the assets folder
        String fullPath = wallpaperDirectory.getAbsolutePath();

        // Scan the folder for a file that doesn't exist
        if (fullPath != null)
        {
            fullPath = uniqueFileUri(fullPath, newFilename, ending);
        }

        Uri result = null;

        if (fullPath != null)
        {
            result = Uri.parse(fullPath);

            if (result != null)
            {
                String resultPath = result.getPath();
                f = new File(resultPath);
            }
        }

        // f is null only when no path could be built, and then nothing is copied and the returned
        // Uri is null.
        if (f != null)
        {
            try
            {
                // openFd works only for assets stored uncompressed in the package. A compressed
                // asset makes it throw IOException: the failure is shown, and the Uri is still
                // returned.
                copyAsset(this.getResources().getAssets().openFd(assetName), f);
                // Asks the media scanner to index the new file; setWallpaper does not wait for
                // this and inserts a MediaStore row itself when its query finds none.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    private static String uniqueFileUri(final String path, final String file, final String extension)
    {
        int counter = 0;
        String fullFileName = file + extension;
        File nextFile = new File(path, fullFileName);

        while (nextFile.exists())
        {
            counter++;
            fullFileName = file + counter + extension;
            nextFile = new File(path, fullFileName);
        }

        return "file://" + path + File.separator + fullFileName;
    }

    /**
     * Streams the asset into targetFile in 8 KB chunks; any IOException is printed and rethrown to
     * the caller, which reports the failure.
     */
    private static void copyAsset(final AssetFileDescriptor assetFd, final File targetFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int bytesRead = 0;

            // read returns -1 only at end of stream, and only bytesRead bytes of each chunk are
            // written, so a short last chunk is copied exactly.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            throw e1;
        }
        finally
        {
            try
            {
                // The input is closed first; closing the buffered output flushes its last partial
                // buffer, so the file is complete only once this finally block has run.
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                throw e1;
            }
        }
    }

    /** For a given position, get the path and filename for the image */
    private String getPhotoPath(final int position)
    {
        // The array is re-read on each call, and position indexes it directly, so it must lie
        // within the array's bounds.
        final String[] photoNames = getResources().getStringArray(R.array.Gallery181614_photo_files);

        if (!"".equals(photoNames[position]))
        {
            return "Gallery181614/gallery_879763_623844_181614/" + photoNames[position];
        }
        else
        {
            return "";
        }
    }

    /** Request code used when asking for the storage permission */
    int permissionRequestCode;
    /**
     * Holds the chosen position across the permission request, so setWallpaper can run on it once
     * onRequestPermissionsResult reports a grant.
     */
    private int pendingPosition;

    /** Set the contents of position to the wallpaper
     *
     * @param position */
    private void setWallpaper(final int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.canUseWallpaperChooser())
            {
                String assetName = getPhotoPath(position);

                if (assetName != "")
                {
                    // wallpaperEnabled is true inside this branch, so the copy is always named
                    // wallpaper plus the asset's extension.
                    Uri resolvedUri = buildWallpaperUri(position, wallpaperEnabled);

                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = null;

                    File wallpaperFile = new File(resolvedUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();
                    // Looks for an existing MediaStore image whose DATA column equals the copy's
                    // absolute path, so a file that is already indexed gets its existing id.
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                    { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]
                        { filePath }, null);

                    Uri imageUri = null;

                    if (cursor != null && cursor.moveToFirst())
                    {
                        final int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        final int id = cursor.getInt(idColumn);
                        // A content Uri built from the row id, such as EXTERNAL_CONTENT_URI/42,
                        // lets receiving apps read the image without direct file access.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    // If the image doesn't exist yet, create the appropriate
                    // meta-data for it
                    else if (wallpaperFile.exists())
                    {
                        // With no row yet, a minimal row holding only the file path is inserted
                        // and its returned Uri is used.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (imageUri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type offers the picture to apps that
                        // can use it, for example as a wallpaper or a contact photo; the read and
                        // write flags let the chosen app open the content Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // With no activity to handle the chooser, an available fallback picker
                            // is used before setting the wallpaper directly.
                            if (WallpaperHelper.hasFallbackPicker())
                            {
                                WallpaperHelper.openFallbackPicker(this);
                            }
                            else
                            {
                                try
                                {
                                    if (assetName != "")
                                    {
                                        // The flag is set before setStream so that the
                                        // ACTION_WALLPAPER_CHANGED broadcast it causes finds it
                                        // and shows the success toast.
                                        wallpaperPending = true;
                                        try (InputStream stream = this.getResources().getAssets().open(assetName))
                                        {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }
                                    }
                                }
                                catch (IOException e1)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                                catch (final NullPointerException e1)
                                {
                                    // The wallpaper manager may fail here; reported like an
                                    // IOException, so no later change shows the success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Older builds without a usable chooser set the wallpaper directly from the asset
                // stream, with the same pending flag and failure toast as the fallback above.
                String assetName = getPhotoPath(position);

                if (assetName != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        try (InputStream stream = this.getResources().getAssets().open(assetName))
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(final int position)
    {

        try
        {
            // The target activity is loaded by name; if the class cannot be found, the tap does
            // nothing.
            String contentClassName = "com.mivorio.dev623844.app879763.Gallery181614_Content";

            Class<?> target = Class.forName(contentClassName);
            Intent i = new Intent(this, target);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP brings back an existing instance of the content activity instead of
            // stacking another, and index_position tells it which photo to show.
            i.putExtra("index_position", position);
            ActivityLauncher.start(this, i);
        }
        catch (ClassNotFoundException e)
        {

        }
    }

    @Override
    protected final boolean isTitleBarHidden()
    {
        return false;
    }

    @Override
    public final String[] getContentClassNames()
    {
        // The activity classes this index can lead to come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getAnalyticsName()
    {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery181614_activity_title);
    }

    /** Check whether or not to show ads on this index */
    @Override
    protected final boolean shouldShowAds()
    {
        // Ad visibility is left to the shared AdManager, with none passed as the placement
        // argument.
        return adManager.shouldShowAds(this, "none");
    }

    @Override
    protected final void setLayout()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // Adds the content banner into contentAdLayout once the base class has loaded its own ads.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position and the group id picks the action: 1 wallpaper, 2 no
     * action, 3 share. Any handled group returns true, even when its flag is off; other groups go
     * to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        int position = item.getItemId();

        if (position != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1:
                {
                    if (wallpaperEnabled)
                    {
                        // Matches the literal request code used below and in
                        // onRequestPermissionsResult; PermissionRationaleListener reads this field
                        // when the user accepts the rationale.
                        permissionRequestCode = 2;
                        // Cache the position in case we have to ask for
                        // permission
                        pendingPosition = position;

                        // Storage write permission is needed because buildWallpaperUri writes the
                        // copy into public external storage.
                        if (ContextCompat.checkSelfPermission(Gallery181614.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // See if the system thinks we need to explain what
                            // we're doing
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery181614.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                final String message = getString(R.string.file_save_permission_request);
                                final PermissionRationaleListener listener = new PermissionRationaleListener(Gallery181614.this);

                                // Both buttons share one listener, and only the positive button
                                // goes on to request the permission.
                                new android.support.v7.app.AlertDialog.Builder(Gallery181614.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                            else
                            {
                                ActivityCompat.requestPermissions(Gallery181614.this, new String[]
                                { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        }
                        else
                        {
                            // Allow wallpaper
                            setWallpaper(pendingPosition);
                        }

                        // The event counts as handled whether the wallpaper was set now or is
                        // waiting for the permission result.
                        return true;
                    }

                    break;
                }

                case 2:
                {

                    break;
                }

                case 3:
                {
                    if (shareEnabled)
                    {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");

                        // Share the asset through the app's asset provider
                        String assetUri = getPhotoPath(position);

                        if (assetUri != "")
                        {
                            // The asset path is appended to a content Uri whose authority names
                            // the app's FileAssetProvider, so the receiving app reads the image
                            // through that provider and not from a file.
                            assetUri = "content://com.mivorio.dev623844.app879763.provider.FileAssetProvider/" + assetUri;

                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(assetUri));
                            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            // An empty entry leaves nothing to share, so no chooser starts, and
                            // the event is still reported as handled below.
                            sendIntent = null;
                        }

                        if (sendIntent != null)
                        {
                            startActivity(sendIntent);
                            return true;
                        }
                    }

                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }

            // Reached after a break from any handled group, including a disabled action or group
            // 2, so the menu event is always treated as consumed.
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }

    }

    /**
     * Registers the wallpaper receiver, sizes the thumbnails from the display, then builds the
     * layout manager and adapter. The receiver registered here is unregistered in onDestroy, so
     * the two must stay paired.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (photoIndexId == -1)
        {
            // The index id is fetched only while it is still the -1 default.
            photoIndexId = IndexIdProvider.getIndexId(this);
        }

        initLayout();

        this.recyclerView = findViewById(R.id.recycler);

        if (this.recyclerView != null)
        {
            // Size the thumbnails to be visible within the view port
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter screen side, then rounds the column count up so
            // whole cells fill the width. For example, 1000x1900 gives 333, then 1000/333 = 3
            // columns, but 3 < 3.003 so 4 columns of 1000/4 = 250 px. On 1080x1920 the division is
            // exact: 3 columns of 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;

            if (spanCount < display.getWidth() / (double) thumbnailSize)
            {
                ++spanCount;
            }

            thumbnailSize = display.getWidth() / spanCount;

            this.recyclerView.setHasFixedSize(true);

            // layoutType starts at 1, so a grid is used; 0 and any other value give a vertical
            // list.
            switch (this.layoutType)
            {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new Gallery181614.PhotoAdapter(this, thumbnailSize, this);

            if (this.layoutType == 1)
            {
                // Spacing is added only for the grid, with 4.0F passed to the decoration.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            this.recyclerView.setAdapter(this.adapter);

        }

        // The banner is requested here in onCreate as well as in loadAds.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; without this the activity would leak
        // it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for pendingPosition when request code 2 is granted; a denial or
     * a cancelled request with empty results does nothing. Other request codes go to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // pendingPosition is the position of the capture that we
                    // were wanting a wallpaper for
                    // so we can just set it off again now that we have
                    // permissions
                    setWallpaper(pendingPosition);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /** Receive the wallpaper set event to verify that the wallpaper was indeed
     * set
     *
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        /**
         * Toasts success only while a direct set is pending, then clears the flag, so wallpaper
         * changes from elsewhere produce no toast.
         */
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
