/*
 * Pairs two Enable_State values, both FALSE by default, and carries them through a Parcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class DualEnableSettings implements Parcelable {

    public DualEnableSettings(){
        firstState = Enable_State.FALSE;
        secondState = Enable_State.FALSE;
    }

    public DualEnableSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * firstState is read before secondState, matching writeToParcel; swapping the order on one
     * side only swaps the two values on arrival.
     */
    public void readFromParcel(Parcel in) {
        firstState = (Enable_State) in.readSerializable();
        secondState = (Enable_State) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(firstState);
        dest.writeSerializable(secondState);
    }

    /**
     * createFromParcel goes through the Parcel constructor, so a rebuilt object skips the FALSE
     * defaults.
     */
    public static final Parcelable.Creator<DualEnableSettings> CREATOR
            = new Parcelable.Creator<DualEnableSettings>() {
        public DualEnableSettings createFromParcel(Parcel in) {
            return new DualEnableSettings(in);
        }

        public DualEnableSettings[] newArray(int size) {
            return new DualEnableSettings[size];
        }
    };

    public Enable_State firstState;
    public Enable_State secondState;
}
