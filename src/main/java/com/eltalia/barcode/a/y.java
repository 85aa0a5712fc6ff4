/*
 * Parcelable wrapper of one Enable_State field defaulting to TRUE, written and read as a single
 * serializable value; CREATOR builds instances from a Parcel.
 */
package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class y implements Parcelable {
    public y() {}
    
    public y(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;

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
        // A parceled null comes back as null, so the TRUE default does not survive unparceling.
        a = (Enable_State)in.readSerializable();
    }

    /**
     * Android finds this static field by name when it unparcels the class.
     */
    public static final Parcelable.Creator<y> CREATOR = new Parcelable.Creator<y>() {
        @Override
        public y createFromParcel(Parcel source) {
            return new y(source);
        }

        @Override
        public y[] newArray(int size) {
            return new y[size];
        }
    };
}
