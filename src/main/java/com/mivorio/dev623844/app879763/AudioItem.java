/*
 * A parcelable item that carries no fields, so writing one adds nothing to the parcel and reading
 * one back builds a fresh, empty item.
 */
package com.mivorio.dev623844.app879763;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item that the audio service hands on in its broadcasts.
 */
public final class AudioItem implements Parcelable {
    /**
     * The framework uses this to rebuild items taken out of a parcel.
     */
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
