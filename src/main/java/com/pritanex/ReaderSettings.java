/*
 * Package-private bundle of reader configuration values with defaults, carried between processes
 * as a Parcelable. The creator builds a default instance and then overwrites every field from the
 * parcel, so the defaults below only matter for instances built in this package.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReaderSettings implements Parcelable {
    public static final Creator<ReaderSettings> CREATOR = new Creator<ReaderSettings>() {
        public ReaderSettings createFromParcel(Parcel in) {
            return read(in);
        }

        public ReaderSettings read(Parcel in) {
            ReaderSettings settings = new ReaderSettings();
            settings.readFromParcel(in);
            return settings;
        }

        public ReaderSettings[] newArray(int size) {
            return newArrayOf(size);
        }

        public ReaderSettings[] newArrayOf(int size) {
            return new ReaderSettings[size];
        }
    };
    boolean enabled;
    byte[] data = new byte[0];
    int frequency = 0;
    int minPower = 0;
    int mode = 0;
    int power = 91;
    int rowEnd = 0;
    int rowStart = 0;
    int sensitivity = 32;
    int threshold = 32;
    int timeout = 605;

    ReaderSettings() {
    }

    void readFromParcel(Parcel in) {
        // Field order must match writeToParcel exactly: data, timeout, minPower, power, frequency,
        // mode, rowEnd, rowStart, threshold, sensitivity, enabled. Note that rowEnd comes before
        // rowStart on both sides, so swapping either side alone exchanges the two values.
        this.data = in.createByteArray();
        this.timeout = in.readInt();
        this.minPower = in.readInt();
        this.power = in.readInt();
        this.frequency = in.readInt();
        this.mode = in.readInt();
        this.rowEnd = in.readInt();
        this.rowStart = in.readInt();
        this.threshold = in.readInt();
        this.sensitivity = in.readInt();
        // The boolean travels as an int: only 1 reads as true and any other value reads as false,
        // matching the 1/0 written below.
        this.enabled = in.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.data);
        dest.writeInt(this.timeout);
        dest.writeInt(this.minPower);
        dest.writeInt(this.power);
        dest.writeInt(this.frequency);
        dest.writeInt(this.mode);
        dest.writeInt(this.rowEnd);
        dest.writeInt(this.rowStart);
        dest.writeInt(this.threshold);
        dest.writeInt(this.sensitivity);
        dest.writeInt(this.enabled ? 1 : 0);
    }
}
