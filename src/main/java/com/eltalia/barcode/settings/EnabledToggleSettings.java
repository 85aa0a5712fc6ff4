/*
 * Holds one Enable_State switch, TRUE by default, and moves it through an Android Parcel as a
 * single Serializable value. CREATOR restores instances by calling the Parcel constructor, which
 * reads that value back.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class EnabledToggleSettings implements Parcelable {
    public Enable_State enabled;

    public EnabledToggleSettings() {
        this.enabled = Enable_State.TRUE;
    }

    /**
     * Skips the TRUE default; the field is set only by what readFromParcel finds in the parcel.
     */
    public EnabledToggleSettings(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.enabled);
    }

    public static final Creator<EnabledToggleSettings> CREATOR = new Creator<EnabledToggleSettings>() {
        public EnabledToggleSettings parseParcel(Parcel in) {
            return new EnabledToggleSettings(in);
        }

        public EnabledToggleSettings[] createArray(int size) {
            return new EnabledToggleSettings[size];
        }

        @Override
        public EnabledToggleSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public EnabledToggleSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
