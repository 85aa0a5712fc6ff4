/*
 * Holds an enable flag, minimum and maximum digit counts, a check-digit count, a check-transmit
 * flag and an extra integer, and lets Android pass them between components as a Parcelable. The
 * no-argument constructor fills defaults. writeToParcel streams the six fields in a fixed order,
 * and the Parcel constructor calls readFromParcel to pull them back in that same order, so the two
 * methods must be edited together. CREATOR is the static field Android's unmarshalling looks up to
 * rebuild single instances and arrays.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.NumberOfCheck;

public class CheckDigitSettings implements Parcelable {
    public Enable_State enabled;
    public int minDigits;
    public int maxDigits;
    public NumberOfCheck numberOfCheck;
    public Enable_State checkTransmit;
    public int extraValue;

    /**
     * Every field is set to a non-null value, so a default instance can be written and read back
     * unchanged.
     */
    public CheckDigitSettings() {
        enabled = Enable_State.TRUE;
        minDigits = 4;
        maxDigits = 55;
        numberOfCheck = NumberOfCheck.None;
        checkTransmit = Enable_State.FALSE;
        extraValue = -1;
    }

    public CheckDigitSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Overwrites every field from the parcel's current read position. Each read must match the
     * type and slot of the matching write in writeToParcel, or later fields come back misaligned
     * or a cast fails.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.minDigits = parcel.readInt();
        this.maxDigits = parcel.readInt();
        this.numberOfCheck = (NumberOfCheck) parcel.readSerializable();
        this.checkTransmit = (Enable_State) parcel.readSerializable();
        this.extraValue = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeInt(this.minDigits);
        dest.writeInt(this.maxDigits);
        dest.writeSerializable(this.numberOfCheck);
        dest.writeSerializable(this.checkTransmit);
        dest.writeInt(this.extraValue);
    }

    /**
     * Uses the raw Creator type, so createFromParcel and newArray return Object and forward to the
     * typed fromParcel and arrayOf helpers.
     */
    public static final Creator<CheckDigitSettings> CREATOR = new Creator() {
        public CheckDigitSettings fromParcel(Parcel in) {
            return new CheckDigitSettings(in);
        }

        public CheckDigitSettings[] arrayOf(int size) {
            return new CheckDigitSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
