/*
 * Parcelable holder of one Enable_State, three ints and two more Enable_State fields, with
 * defaults TRUE, 4, 55, -1, NotSupport and NotSupport. The Parcel constructor used by CREATOR
 * calls readFromParcel, so every default is replaced by the parceled value.
 */
package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class w implements Parcelable {
    public w () {}
        
    public w (Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;
    public int b = 4;
    public int c = 55;
    public int d = -1;
    public Enable_State e = Enable_State.NotSupport;
    public Enable_State f = Enable_State.NotSupport;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is one enum, three ints, then two enums. Reading an int where an enum was written
     * misaligns every later field, so keep readFromParcel in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(a);
        dest.writeInt(b);
        dest.writeInt(c);
        dest.writeInt(d);
        dest.writeSerializable(e);
        dest.writeSerializable(f);
    }

    public void readFromParcel(Parcel in) {
        // Each readSerializable result is cast straight to Enable_State; a null written value
        // comes back as null.
        a = (Enable_State)in.readSerializable();
        b = in.readInt();
        c = in.readInt();
        d = in.readInt();
        e = (Enable_State)in.readSerializable();
        f = (Enable_State)in.readSerializable();
    }

    /**
     * Required by Parcelable for unparceling; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<w> CREATOR = new Parcelable.Creator<w>() {
        @Override
        public w createFromParcel(Parcel source) {
            return new w(source);
        }

        @Override
        public w[] newArray(int size) {
            return new w[size];
        }
    };
}
