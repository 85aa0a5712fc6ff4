/*
 * Parcelable holder of four Enable_State fields and two ints, with defaults set by the field
 * initializers and round-tripped through a Parcel in a fixed order. CREATOR rebuilds instances
 * through the Parcel constructor, which lets readFromParcel overwrite every default.
 */
package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class t implements Parcelable {
    public t() {}
    
    public t(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;
    public Enable_State b = Enable_State.FALSE;
    public int c = 3;
    public int d = -1;
    public Enable_State e = Enable_State.NotSupport;
    public Enable_State f = Enable_State.NotSupport;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly. Reordering or adding a field on only one
     * side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(a);
        dest.writeSerializable(b);
        dest.writeInt(c);
        dest.writeInt(d);
        dest.writeSerializable(e);
        dest.writeSerializable(f);
    }

    public void readFromParcel(Parcel in) {
        // A null written for an enum field reads back as null, replacing its default rather than
        // keeping it.
        a = (Enable_State)in.readSerializable();
        b = (Enable_State)in.readSerializable();
        c = in.readInt();
        d = in.readInt();
        e = (Enable_State)in.readSerializable();
        f = (Enable_State)in.readSerializable();
    }

    /**
     * Android uses this static field to unparcel the class; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<t> CREATOR = new Parcelable.Creator<t>() {
        @Override
        public t createFromParcel(Parcel source) {
            return new t(source);
        }

        @Override
        public t[] newArray(int size) {
            return new t[size];
        }
    };
}
