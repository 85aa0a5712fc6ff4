package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The region passed with onFrame. Nothing in the SDK reads a field of it, so it carries none; it
 * is the last argument of its call, so anything the service writes after the presence marker is
 * left unread without shifting another value.
 */
public class RegionConfig implements Parcelable {
    public static final Creator<RegionConfig> CREATOR = new Creator<RegionConfig>() {
        public RegionConfig createFromParcel(Parcel in) {
            return new RegionConfig();
        }

        public RegionConfig[] newArray(int size) {
            return new RegionConfig[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
