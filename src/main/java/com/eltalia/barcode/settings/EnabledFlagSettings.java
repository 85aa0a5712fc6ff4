/*
 * Holds one Enable_State switch that starts as TRUE and parcels it as a single Serializable value.
 * The Parcel constructor and CREATOR restore it through readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class EnabledFlagSettings implements Parcelable {
    public Enable_State enabled;

    public EnabledFlagSettings() {
        this.enabled = Enable_State.TRUE;
    }

    public EnabledFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the one value written by writeToParcel and casts it back, so the parcel must hold an
     * Enable_State at this position.
     */
    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.enabled);
    }

    public static final Creator<EnabledFlagSettings> CREATOR = new Creator<EnabledFlagSettings>() {
        public EnabledFlagSettings parseParcel(Parcel in) {
            return new EnabledFlagSettings(in);
        }

        // Returns an array of the given size with every element null.
        public EnabledFlagSettings[] createArray(int size) {
            return new EnabledFlagSettings[size];
        }

        @Override
        public EnabledFlagSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public EnabledFlagSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
