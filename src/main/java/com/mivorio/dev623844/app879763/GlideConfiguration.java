/*
 * Configures Glide to prefer 32-bit ARGB_8888 bitmaps when decoding, which trades memory per pixel
 * for full color and alpha; registerComponents adds nothing.
 */
package com.mivorio.dev623844.app879763;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
