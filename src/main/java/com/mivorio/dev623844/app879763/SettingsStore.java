package com.mivorio.dev623844.app879763;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the gallery's photos from the assets through Glide and keeps each one by asset path.
 */
public final class SettingsStore {
    private static SettingsStore instance;
    private final Context context;
    private final Map<String, BitmapDrawable> bitmaps = new HashMap<String, BitmapDrawable>();

    private SettingsStore(Context context) {
        this.context = context;
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the photo when it is already decoded. Otherwise returns null, decodes it, and hands
     * it to the listener.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ThumbnailLoadListener listener) {
        final BitmapDrawable cached = bitmaps.get(assetPath);
        if (cached == null) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    bitmaps.put(assetPath, drawable);
                    listener.onBitmapLoaded(drawable);
                }
            });
        }
        return cached;
    }
}
