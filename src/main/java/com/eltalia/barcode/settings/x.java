package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.I20f5CheckDigitVerification;
import com.eltalia.barcode.decoder.SecurityLevel;

/**
 * Parcelable with eight fields. The defaults hold only for the no-argument constructor, and the
 * Parcel constructor overwrites every one.
 */
public class x implements Parcelable {
    public x () {}
    
    public x (Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;
    public int b = 4;
    public int c = 55;
    public I20f5CheckDigitVerification d = I20f5CheckDigitVerification.Disable;
    public Enable_State e = Enable_State.FALSE;
    public Enable_State f = Enable_State.FALSE;
    public SecurityLevel g = SecurityLevel.One;
    public int h = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is enum, int, int, then four enums, then int. readFromParcel must read the same types
     * in the same order. Each enum cast fails with ClassCastException if the positions drift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(a);
        dest.writeInt(b);
        dest.writeInt(c);
        dest.writeSerializable(d);
        dest.writeSerializable(e);
        dest.writeSerializable(f);
        dest.writeSerializable(g);
        dest.writeInt(h);
    }

    public void readFromParcel(Parcel in) {
        a = (Enable_State)in.readSerializable();
        b = in.readInt();
        c = in.readInt();
        d = (I20f5CheckDigitVerification)in.readSerializable();
        e = (Enable_State)in.readSerializable();
        f = (Enable_State)in.readSerializable();
        g = (SecurityLevel)in.readSerializable();
        h = in.readInt();
    }

    public static final Parcelable.Creator<x> CREATOR = new Parcelable.Creator<x>() {
        @Override
        public x createFromParcel(Parcel source) {
            return new x(source);
        }

        @Override
        public x[] newArray(int size) {
            return new x[size];
        }
    };
}
