/*
 * Holds two Enable_State switches, both starting as TRUE, and carries them across an Android
 * Parcel. writeToParcel writes firstEnabled then secondEnabled, and readFromParcel reads them in
 * that same order. That shared order is all that keeps each value in its own field. CREATOR builds
 * instances from a parcel through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class DualFlagSettings implements Parcelable {
    public Enable_State firstEnabled;
    public Enable_State secondEnabled;

    public DualFlagSettings() {
        this.firstEnabled = Enable_State.TRUE;
        this.secondEnabled = Enable_State.TRUE;
    }

    public DualFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel reads are positional and both values have the same type, so reordering these lines
     * against writeToParcel would swap the two flags without any error.
     */
    public void readFromParcel(Parcel dest) {
        this.firstEnabled = (Enable_State)dest.readSerializable();
        this.secondEnabled = (Enable_State)dest.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.firstEnabled);
        dest.writeSerializable(this.secondEnabled);
    }

    public static final Creator<DualFlagSettings> CREATOR = new Creator<DualFlagSettings>() {
        public DualFlagSettings parseParcel(Parcel in) {
            return new DualFlagSettings(in);
        }

        // Returns an array of the requested size with every slot null; the framework fills it.
        public DualFlagSettings[] createArray(int size) {
            return new DualFlagSettings[size];
        }

        @Override
        public DualFlagSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public DualFlagSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
