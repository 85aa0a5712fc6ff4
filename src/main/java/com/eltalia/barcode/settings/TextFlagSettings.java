/*
 * Holds a prefix string, a suffix string and a plain boolean switch, all empty or false by
 * default. Each is parceled as a Serializable value: the two strings first, then the boolean boxed
 * as a Boolean. readFromParcel reads them back in that order, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class TextFlagSettings implements Parcelable {
    public String prefix;
    public String suffix;
    public boolean enabled;

    public TextFlagSettings() {
        this.prefix = "";
        this.suffix = "";
        this.enabled = false;
    }

    public TextFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel dest) {
        // Strings are written with writeSerializable here, so they must be read the same way and
        // cast back, not with readString.
        this.prefix = (String)dest.readSerializable();
        this.suffix = (String)dest.readSerializable();
        // writeToParcel always writes a non-null Boolean, so a parcel produced by this class
        // always unboxes here.
        this.enabled = ((Boolean)dest.readSerializable()).booleanValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.prefix);
        dest.writeSerializable(this.suffix);
        // Boxed because writeSerializable takes an object, not a primitive boolean.
        dest.writeSerializable(Boolean.valueOf(this.enabled));
    }

    public static final Creator<TextFlagSettings> CREATOR = new Creator<TextFlagSettings>() {
        public TextFlagSettings parseParcel(Parcel in) {
            return new TextFlagSettings(in);
        }

        public TextFlagSettings[] createArray(int size) {
            return new TextFlagSettings[size];
        }

        @Override
        public TextFlagSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public TextFlagSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
