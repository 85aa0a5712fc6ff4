/*
 * Holds an enable flag and minimum and maximum lengths, defaulting to TRUE, 4 and 55, and moves
 * them through a Parcel as one serialized enum followed by two ints. writeToParcel and
 * readFromParcel must keep that order in step.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class Code11Settings implements Parcelable {
    public Enable_State enabled;
    public int minLength;
    public int maxLength;

    public Code11Settings() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
    }

    public Code11Settings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Overwrites all three fields. minLength is read before maxLength, matching the write order;
     * reversing one side would swap the two bounds without any error.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.minLength = parcel.readInt();
        this.maxLength = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeInt(this.minLength);
        dest.writeInt(this.maxLength);
    }

    public static final Creator<Code11Settings> CREATOR = new Creator() {
        public Code11Settings fromParcel(Parcel in) {
            return new Code11Settings(in);
        }

        public Code11Settings[] arrayOf(int size) {
            return new Code11Settings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
