/*
 * Holds an enabled state, a length range, a digit option, a check state and a check algorithm, and
 * moves these six fields through a Parcel in one fixed order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.DigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.MsiDigitOption;

public class MsiSettings implements Parcelable {

    /**
     * Defaults are enabled TRUE, lengths 4 to 55, OneDigit, check FALSE and DoubleModulo_10.
     */
    public MsiSettings(){
        state = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        digitOption = MsiDigitOption.OneDigit;
        checkState = Enable_State.FALSE;
        algorithm = DigitAlgorithm.DoubleModulo_10;
    }

    public MsiSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads enum, int, int, enum, enum, enum, the same order writeToParcel uses; the two ints sit
     * between the first and second enum, so moving the int calls in only one method misaligns the
     * rest.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        digitOption = (MsiDigitOption) in.readSerializable();
        checkState = (Enable_State) in.readSerializable();
        algorithm = (DigitAlgorithm) in.readSerializable();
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
        dest.writeSerializable(digitOption);
        dest.writeSerializable(checkState);
        dest.writeSerializable(algorithm);
    }

    /**
     * Creates instances through the Parcel constructor, which skips the defaults above.
     */
    public static final Parcelable.Creator<MsiSettings> CREATOR
            = new Parcelable.Creator<MsiSettings>() {
        public MsiSettings createFromParcel(Parcel in) {
            return new MsiSettings(in);
        }

        public MsiSettings[] newArray(int size) {
            return new MsiSettings[size];
        }
    };

    public Enable_State state;
    public int minLength;
    public int maxLength;
    public MsiDigitOption digitOption;
    public Enable_State checkState;
    public DigitAlgorithm algorithm;
}
