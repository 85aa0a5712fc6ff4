/*
 * Holds a single Enable_State switch that starts as FALSE and carries it across an Android Parcel.
 * writeToParcel writes the one value, readFromParcel reads it back, and CREATOR rebuilds an
 * instance through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class DisabledFlagSettings implements Parcelable {
    public Enable_State enabled;

    public DisabledFlagSettings() {
        this.enabled = Enable_State.FALSE;
    }

    /**
     * Sets the flag only from the parcel, so the FALSE default never applies here; the parcel must
     * be positioned at a value written by writeToParcel.
     */
    public DisabledFlagSettings(Parcel in) {
        readFromParcel(in);
    }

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

    /**
     * Android looks up this field by the name CREATOR when unparceling; createFromParcel and
     * newArray only forward to parseParcel and createArray.
     */
    public static final Creator<DisabledFlagSettings> CREATOR = new Creator<DisabledFlagSettings>() {
        public DisabledFlagSettings parseParcel(Parcel in) {
            return new DisabledFlagSettings(in);
        }

        public DisabledFlagSettings[] createArray(int size) {
            return new DisabledFlagSettings[size];
        }

        @Override
        public DisabledFlagSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public DisabledFlagSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
