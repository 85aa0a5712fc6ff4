/*
 * Parcelable wrapper of one Enable_State field defaulting to FALSE, written and read as a single
 * serializable value; CREATOR builds instances from a Parcel.
 */
package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class z implements Parcelable {
    public z() {}
    
    public z(Parcel in) {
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
        // If null was parceled the field becomes null, so the FALSE default is lost after
        // unparceling.
        a = (Enable_State)in.readSerializable();
    }

    /**
     * Android reads this static field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<z> CREATOR = new Parcelable.Creator<z>() {
        @Override
        public z createFromParcel(Parcel source) {
            return new z(source);
        }

        @Override
        public z[] newArray(int size) {
            return new z[size];
        }
    };
}
