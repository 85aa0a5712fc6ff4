/*
 * Holds three Enable_State flags, a length range and a mode, and moves all six through a Parcel in
 * one fixed order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class ExtendedSettings implements Parcelable {

    /**
     * Defaults are all three flags FALSE, lengths 4 to 55, and mode NotSupport, a value of the
     * same Enable_State type as the flags.
     */
    public ExtendedSettings() {
        state = Enable_State.FALSE;
        secondState = Enable_State.FALSE;
        thirdState = Enable_State.FALSE;
        minLength = 4;
        maxLength = 55;
        mode = Enable_State.NotSupport;
    }

    public ExtendedSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The sequence is three enums, two ints and one enum, exactly as writeToParcel writes them; a
     * new field has to be added at the same place in both methods.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        secondState = (Enable_State) in.readSerializable();
        thirdState = (Enable_State) in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        mode = (Enable_State) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
        dest.writeSerializable(secondState);
        dest.writeSerializable(thirdState);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(mode);
    }

    public static final Parcelable.Creator<ExtendedSettings> CREATOR
            = new Parcelable.Creator<ExtendedSettings>() {
        public ExtendedSettings createFromParcel(Parcel in) {
            return new ExtendedSettings(in);
        }

        public ExtendedSettings[] newArray(int size) {
            return new ExtendedSettings[size];
        }
    };

    public Enable_State state;
    public Enable_State secondState;
    public Enable_State thirdState;
    public int minLength;
    public int maxLength;
    public Enable_State mode;
}
