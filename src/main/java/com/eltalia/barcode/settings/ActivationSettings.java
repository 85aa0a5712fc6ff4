/*
 * Holds one Enable_State, TRUE by default, that can be written to and rebuilt from a Parcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class ActivationSettings implements Parcelable {

    public ActivationSettings(){
        state = Enable_State.TRUE;
    }

    /**
     * Used by CREATOR; fills the field from the Parcel instead of using the default.
     */
    public ActivationSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the enum back with readSerializable, matching the single writeSerializable call in
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
    }

    public static final Parcelable.Creator<ActivationSettings> CREATOR
            = new Parcelable.Creator<ActivationSettings>() {
        public ActivationSettings createFromParcel(Parcel in) {
            return new ActivationSettings(in);
        }

        public ActivationSettings[] newArray(int size) {
            return new ActivationSettings[size];
        }
    };

    public Enable_State state;
}
