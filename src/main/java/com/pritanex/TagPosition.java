/*
 * Parcelable 2D point for a tag: two floats, read and written x first, then y.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public class TagPosition implements Parcelable {
    public static final Creator<TagPosition> CREATOR = new Creator<TagPosition>() {
        public TagPosition createFromParcel(Parcel in) {
            return read(in);
        }

        public TagPosition read(Parcel in) {
            return new TagPosition(in);
        }

        public TagPosition[] newArray(int size) {
            return newArrayOf(size);
        }

        public TagPosition[] newArrayOf(int size) {
            return new TagPosition[size];
        }
    };
    public float positionX = 0.0f;
    public float positionY = 0.0f;

    /**
     * The only constructor reads from a parcel, so the zero defaults are overwritten at once and
     * instances come only from parcels.
     */
    public TagPosition(Parcel in) {
        this.positionX = in.readFloat();
        this.positionY = in.readFloat();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.positionX);
        dest.writeFloat(this.positionY);
    }
}
