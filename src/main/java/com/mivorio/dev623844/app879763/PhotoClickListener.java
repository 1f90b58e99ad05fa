package com.mivorio.dev623844.app879763;

/**
 * Told which photo of an index was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClicked(int position);
}
