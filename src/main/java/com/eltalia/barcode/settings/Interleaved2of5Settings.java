/*
 * Holds a set of decoder settings with their defaults and carries them across a Parcel.
 * writeToParcel writes all eight fields in declaration order. CREATOR builds a new instance
 * through the Parcel constructor, which reads them back with readFromParcel. Enums travel as
 * Serializable objects and ints as plain ints.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.I20f5CheckDigitVerification;
import com.eltalia.barcode.decoder.SecurityLevel;

public class Interleaved2of5Settings implements Parcelable {
    public Interleaved2of5Settings () {}
    
    /**
     * Field initializers run before this body, so the defaults are set first and then all eight
     * are replaced by the parcel's values.
     */
    public Interleaved2of5Settings (Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State enabled = Enable_State.TRUE;
    /**
     * These are defaults only, and nothing here checks that minLength is at most maxLength.
     */
    public int minLength = 4;
    public int maxLength = 55;
    public I20f5CheckDigitVerification checkDigitVerification = I20f5CheckDigitVerification.Disable;
    public Enable_State flagOne = Enable_State.FALSE;
    public Enable_State flagTwo = Enable_State.FALSE;
    public SecurityLevel securityLevel = SecurityLevel.One;
    public int extraValue = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is enum, int, int, then four enums, then int. readFromParcel must read the same
     * types in the same order. Each enum cast fails with ClassCastException if the positions drift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(checkDigitVerification);
        dest.writeSerializable(flagOne);
        dest.writeSerializable(flagTwo);
        dest.writeSerializable(securityLevel);
        dest.writeInt(extraValue);
    }

    /**
     * Overwrites every field, so a reused instance keeps nothing from an earlier parcel.
     */
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        checkDigitVerification = (I20f5CheckDigitVerification)in.readSerializable();
        flagOne = (Enable_State)in.readSerializable();
        flagTwo = (Enable_State)in.readSerializable();
        securityLevel = (SecurityLevel)in.readSerializable();
        extraValue = in.readInt();
    }

    public static final Parcelable.Creator<Interleaved2of5Settings> CREATOR
            = new Parcelable.Creator<Interleaved2of5Settings>() {
        @Override
        public Interleaved2of5Settings createFromParcel(Parcel source) {
            return new Interleaved2of5Settings(source);
        }

        @Override
        public Interleaved2of5Settings[] newArray(int size) {
            // The array holds size nulls, which the caller fills.
            return new Interleaved2of5Settings[size];
        }
    };
}
