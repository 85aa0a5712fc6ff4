/*
 * Wraps one Enable_State, FALSE by default, in a Parcelable.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class EnableSettings implements Parcelable {

    public EnableSettings(){
        state = Enable_State.FALSE;
    }

    public EnableSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must stay paired with writeToParcel: one serializable read for the one serializable write.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
    }

    /**
     * 0 tells Android the Parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
    }

    public static final Parcelable.Creator<EnableSettings> CREATOR
            = new Parcelable.Creator<EnableSettings>() {
        public EnableSettings createFromParcel(Parcel in) {
            return new EnableSettings(in);
        }

        public EnableSettings[] newArray(int size) {
            return new EnableSettings[size];
        }
    };

    public Enable_State state;
}
