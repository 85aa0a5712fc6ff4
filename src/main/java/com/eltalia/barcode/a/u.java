/*
 * Parcelable wrapper of one Enable_State field defaulting to FALSE, written and read as a single
 * serializable value; CREATOR builds instances from a Parcel.
 */
package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class u implements Parcelable {
    public u() {}
    
    public u(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.FALSE;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written with writeSerializable, so readFromParcel must read it with readSerializable to stay
     * aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(a);
    }

    public void readFromParcel(Parcel in) {
        // Reads back null if null was written, so the FALSE default is not kept after unparceling.
        a = (Enable_State)in.readSerializable();
    }

    /**
     * Android looks up this static field by name to unparcel the class.
     */
    public static final Parcelable.Creator<u> CREATOR = new Parcelable.Creator<u>() {
        @Override
        public u createFromParcel(Parcel source) {
            return new u(source);
        }

        @Override
        public u[] newArray(int size) {
            return new u[size];
        }
    };
}
