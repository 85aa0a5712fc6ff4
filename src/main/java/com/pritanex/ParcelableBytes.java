/*
 * Parcelable holder for two byte arrays and a status code. The fields are written and read in one
 * fixed order: payload length and bytes, status, then signature length and bytes.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBytes implements Parcelable {
    public static final Creator<ParcelableBytes> CREATOR = new Creator<ParcelableBytes>() {
        public ParcelableBytes createFromParcel(Parcel in) {
            return read(in);
        }

        public ParcelableBytes read(Parcel in) {
            return new ParcelableBytes(in);
        }

        public ParcelableBytes[] newArray(int size) {
            return newArrayOf(size);
        }

        public ParcelableBytes[] newArrayOf(int size) {
            return new ParcelableBytes[size];
        }
    };
    public byte[] payload = new byte[0];
    public byte[] signature = new byte[0];
    /**
     * Stays -1 until set; a default-constructed instance has empty arrays, not null.
     */
    public int status = -1;

    public ParcelableBytes() {
    }

    public ParcelableBytes(Parcel in) {
        // Must mirror writeToParcel's order. Each array is sized from the int before it, and
        // readByteArray requires that size to match the length it reads, so any reordering
        // misreads every later field.
        this.payload = new byte[in.readInt()];
        in.readByteArray(this.payload);
        this.status = in.readInt();
        this.signature = new byte[in.readInt()];
        in.readByteArray(this.signature);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.payload.length);
        dest.writeByteArray(this.payload);
        dest.writeInt(this.status);
        dest.writeInt(this.signature.length);
        dest.writeByteArray(this.signature);
    }
}
