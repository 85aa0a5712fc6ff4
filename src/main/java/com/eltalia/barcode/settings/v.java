package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.ISBTConcatenationType;

/**
 * Defaults apply only to the no-argument constructor. The Parcel constructor replaces all three
 * fields.
 */
public class v implements Parcelable {
    public v() {}
    
    public v(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;
    public ISBTConcatenationType b = ISBTConcatenationType.Auto;
    public int c = 10;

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
        dest.writeSerializable(a);
        dest.writeSerializable(b);
        dest.writeInt(c);
    }

    public void readFromParcel(Parcel in) {
        a = (Enable_State)in.readSerializable();
        // The cast needs an ISBTConcatenationType at this position. Any other serialized type
        // throws ClassCastException.
        b = (ISBTConcatenationType)in.readSerializable();
        c = in.readInt();
    }

    public static final Parcelable.Creator<v> CREATOR = new Parcelable.Creator<v>() {
        @Override
        public v createFromParcel(Parcel source) {
            return new v(source);
        }

        @Override
        public v[] newArray(int size) {
            return new v[size];
        }
    };
}
