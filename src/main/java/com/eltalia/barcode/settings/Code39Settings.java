/*
 * Holds seven options, namely an enabled state, minimum and maximum lengths, start, stop and check
 * states and an extra integer, and copies them to and from a Parcel in one fixed order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class Code39Settings implements Parcelable {

    /**
     * Defaults are enabled TRUE, lengths 4 to 55, start, stop and check FALSE, and extraValue -1;
     * minLength is not compared with maxLength, so any ints pass through the Parcel unchanged.
     */
    public Code39Settings(){
        state = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        startState = Enable_State.FALSE;
        stopState = Enable_State.FALSE;
        checkState = Enable_State.FALSE;
        extraValue = -1;
    }

    public Code39Settings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in the write order of enum, two ints, three enums and one int; reordering only one of
     * the two methods shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        startState = (Enable_State) in.readSerializable();
        stopState = (Enable_State) in.readSerializable();
        checkState = (Enable_State) in.readSerializable();
        extraValue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(startState);
        dest.writeSerializable(stopState);
        dest.writeSerializable(checkState);
        dest.writeInt(extraValue);
    }

    public static final Parcelable.Creator<Code39Settings> CREATOR
            = new Parcelable.Creator<Code39Settings>() {
        public Code39Settings createFromParcel(Parcel in) {
            return new Code39Settings(in);
        }

        public Code39Settings[] newArray(int size) {
            return new Code39Settings[size];
        }
    };

    public Enable_State state;
    public int minLength;
    public int maxLength;
    public Enable_State startState;
    public Enable_State stopState;
    public Enable_State checkState;
    /**
     * Defaults to -1 and travels as a plain int.
     */
    public int extraValue;
}
