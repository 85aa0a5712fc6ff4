/*
 * Wraps one Enable_State, TRUE by default, in a Parcelable.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class ToggleSettings implements Parcelable {

    public ToggleSettings(){
        state = Enable_State.TRUE;
    }

    public ToggleSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * One readSerializable call matching the one writeSerializable call in writeToParcel.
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

    /**
     * Rebuilds through the Parcel constructor, so the TRUE default applies only to objects made
     * with the no-argument constructor.
     */
    public static final Parcelable.Creator<ToggleSettings> CREATOR
            = new Parcelable.Creator<ToggleSettings>() {
        public ToggleSettings createFromParcel(Parcel in) {
            return new ToggleSettings(in);
        }

        public ToggleSettings[] newArray(int size) {
            return new ToggleSettings[size];
        }
    };

    public Enable_State state;
}
