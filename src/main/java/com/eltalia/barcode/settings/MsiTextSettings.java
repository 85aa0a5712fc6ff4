/*
 * Holds an enable flag, a check flag and prefix, suffix and terminator strings, and moves them
 * through an Android Parcel in the fixed order enum, string, enum, string, string. The Parcel
 * constructor and CREATOR rebuild an instance through readFromParcel, which must follow the same
 * sequence as writeToParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class MsiTextSettings implements Parcelable {
    public Enable_State enabled;
    public String prefix;
    public Enable_State checkEnabled;
    public String suffix;
    public String terminator;

    public MsiTextSettings() {
        enabled = Enable_State.TRUE;
        // The three strings default to empty rather than null.
        prefix = "";
        checkEnabled = Enable_State.FALSE;
        suffix = "";
        terminator = "";
    }

    public MsiTextSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * suffix and terminator are adjacent string slots, so swapping them on one side silently
     * exchanges their text; moving a string read onto an enum slot misaligns the rest of the
     * stream.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.prefix = parcel.readString();
        this.checkEnabled = (Enable_State) parcel.readSerializable();
        this.suffix = parcel.readString();
        this.terminator = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeString(this.prefix);
        dest.writeSerializable(this.checkEnabled);
        dest.writeString(this.suffix);
        dest.writeString(this.terminator);
    }

    /**
     * Android reads this static field to unmarshal; createFromParcel and newArray delegate to
     * fromParcel and arrayOf.
     */
    public static final Creator<MsiTextSettings> CREATOR = new Creator() {
        public MsiTextSettings fromParcel(Parcel in) {
            return new MsiTextSettings(in);
        }

        public MsiTextSettings[] arrayOf(int size) {
            return new MsiTextSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
