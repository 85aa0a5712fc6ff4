/*
 * Holds three decoder settings with defaults (enabled TRUE, concatenation Auto, extraValue 10) and
 * copies them through a Parcel. CREATOR builds a new instance with the Parcel constructor, which
 * reads the fields back with readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.ISBTConcatenationType;

public class Isbt128Settings implements Parcelable {
    public Isbt128Settings() {}
    
    /**
     * Field initializers run before this body, so the defaults are set and then replaced by the
     * parcel's values.
     */
    public Isbt128Settings(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State enabled = Enable_State.TRUE;
    public ISBTConcatenationType concatenationType = ISBTConcatenationType.Auto;
    public int extraValue = 10;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is enum, enum, int. readFromParcel mirrors it position by position, so change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(concatenationType);
        dest.writeInt(extraValue);
    }

    /**
     * Overwrites all three fields, so nothing from an earlier state survives a reuse.
     */
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        concatenationType = (ISBTConcatenationType)in.readSerializable();
        extraValue = in.readInt();
    }

    public static final Parcelable.Creator<Isbt128Settings> CREATOR
            = new Parcelable.Creator<Isbt128Settings>() {
        @Override
        public Isbt128Settings createFromParcel(Parcel source) {
            return new Isbt128Settings(source);
        }

        @Override
        public Isbt128Settings[] newArray(int size) {
            return new Isbt128Settings[size];
        }
    };
}
