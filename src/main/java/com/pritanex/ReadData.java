/*
 * Immutable parcelable record of a byte array plus two ints, flags and count, whose toString
 * renders all three as hex.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReadData implements Parcelable {
    public static final Creator<ReadData> CREATOR = new Creator<ReadData>() {
        public ReadData createFromParcel(Parcel in) {
            return read(in);
        }

        public ReadData read(Parcel in) {
            return new ReadData(in);
        }

        public ReadData[] newArray(int size) {
            return newArrayOf(size);
        }

        public ReadData[] newArrayOf(int size) {
            return new ReadData[size];
        }
    };
    private final int count;
    private final byte[] data;
    private final int flags;

    /**
     * Package-private empty record with no data and zero flags and count.
     */
    ReadData() {
        this.data = new byte[0];
        this.flags = 0;
        this.count = 0;
    }

    private ReadData(Parcel in) {
        // Order must mirror writeToParcel: array, then flags, then count.
        this.data = in.createByteArray();
        this.flags = in.readInt();
        this.count = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        // Both ints are cast to byte, so only their low eight bits print. For example, data {1, 2}
        // with flags 1 and count 3 gives "01 02 01 03", and a count of 300 (0x12C) would show as
        // 2C.
        return HexUtil.toHexString(this.data) + " " + HexUtil.toHexString((byte) this.flags, (byte) this.count);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.data);
        dest.writeInt(this.flags);
        dest.writeInt(this.count);
    }
}
