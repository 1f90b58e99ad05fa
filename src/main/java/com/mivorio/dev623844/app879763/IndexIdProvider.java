package com.mivorio.dev623844.app879763;

import android.content.Context;

import java.util.Arrays;

/**
 * Gives a photo index screen its id: its place in the app's list of activity classes.
 */
final class IndexIdProvider {
    static int getIndexId(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes)).indexOf(context.getClass().getName());
    }
}
