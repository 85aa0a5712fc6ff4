/*
 * Holds an enable flag, a security level, two integers and a text string, and moves them through
 * an Android Parcel. writeToParcel writes two serialized enums, two ints and a string in that
 * order, and readFromParcel, reached from the Parcel constructor and CREATOR, reads them back in
 * the same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Code128SecurityLevel;
import com.eltalia.barcode.decoder.Enable_State;

public class Code128Settings implements Parcelable {
    public Enable_State enabled;
    public Code128SecurityLevel securityLevel;
    public int intValue;
    public int lengthValue;
    public String text;

    public Code128Settings() {
        enabled = Enable_State.TRUE;
        securityLevel = Code128SecurityLevel.High;
        intValue = 0;
        lengthValue = 55;
        // The text starts as an empty string rather than null, so a default instance round-trips a
        // non-null value.
        text = "";
    }

    public Code128Settings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.securityLevel = (Code128SecurityLevel) parcel.readSerializable();
        this.intValue = parcel.readInt();
        this.lengthValue = parcel.readInt();
        // Must pair with the writeString call in writeToParcel; mixing string and serializable
        // reads at this slot would misalign the stream.
        this.text = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.securityLevel);
        dest.writeInt(this.intValue);
        dest.writeInt(this.lengthValue);
        dest.writeString(this.text);
    }

    /**
     * Android's unmarshalling locates this static field; both Object-returning methods delegate to
     * the typed helpers.
     */
    public static final Creator<Code128Settings> CREATOR = new Creator() {
        public Code128Settings fromParcel(Parcel in) {
            return new Code128Settings(in);
        }

        public Code128Settings[] arrayOf(int size) {
            return new Code128Settings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
