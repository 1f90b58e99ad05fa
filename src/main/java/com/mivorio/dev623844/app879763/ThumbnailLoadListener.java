package com.mivorio.dev623844.app879763;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Fills an image view with a photo that arrives late, but only while the view's tag still holds
 * that photo's name, so a recycled view keeps its newer photo.
 */
final class ThumbnailLoadListener {
    private final ImageView imageView;
    private final String name;

    ThumbnailLoadListener(ImageView imageView, String name) {
        this.imageView = imageView;
        this.name = name;
    }

    void onBitmapLoaded(BitmapDrawable bitmap) {
        if (name.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
            imageView.setTag(null);
        }
    }
}
