/*
 * Pairs an Enable_State switch, FALSE by default, with an int count that defaults to 2. Both
 * travel through an Android Parcel as a Serializable followed by an int. readFromParcel must read
 * them in that same order, and CREATOR uses it through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class FlagAndCountSettings implements Parcelable {
    public Enable_State enabled;
    public int count;

    public FlagAndCountSettings() {
        this.enabled = Enable_State.FALSE;
        // The count starts at 2; no bound is applied to it here or when it is read from a parcel.
        this.count = 2;
    }

    public FlagAndCountSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order is fixed: reading the int first would treat the serialized flag's bytes as the
     * count.
     */
    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
        this.count = dest.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.enabled);
        dest.writeInt(this.count);
    }

    public static final Creator<FlagAndCountSettings> CREATOR = new Creator<FlagAndCountSettings>() {
        public FlagAndCountSettings parseParcel(Parcel in) {
            return new FlagAndCountSettings(in);
        }

        public FlagAndCountSettings[] createArray(int size) {
            return new FlagAndCountSettings[size];
        }

        @Override
        public FlagAndCountSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public FlagAndCountSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
