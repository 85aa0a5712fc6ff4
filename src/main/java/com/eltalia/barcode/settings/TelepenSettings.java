/*
 * Holds Telepen decoding settings: an on/off switch, a TelepenFormat, a minimum and maximum
 * length, and a TelepenEncoding. By default the switch is FALSE, the format ASCII, the lengths 4
 * and 55, and the encoding AIM. All five are parceled in declaration order, with the two lengths
 * as ints between Serializable values. readFromParcel mirrors that order exactly, and CREATOR
 * rebuilds an instance through the Parcel constructor. The lengths are copied as they are, with no
 * range applied.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.TelepenEncoding;
import com.eltalia.barcode.decoder.TelepenFormat;

public class TelepenSettings implements Parcelable {
    public Enable_State enabled;
    public TelepenFormat format;
    public int minLength;
    public int maxLength;
    public TelepenEncoding encoding;

    public TelepenSettings() {
        this.enabled = Enable_State.FALSE;
        this.format = TelepenFormat.ASCII;
        this.minLength = 4;
        this.maxLength = 55;
        this.encoding = TelepenEncoding.AIM;
    }

    public TelepenSettings(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
        this.format = (TelepenFormat)dest.readSerializable();
        // Both lengths are ints, so swapping these reads would run but invert the range: 4 and 55
        // would come back as 55 and 4.
        this.minLength = dest.readInt();
        this.maxLength = dest.readInt();
        this.encoding = (TelepenEncoding)dest.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.format);
        dest.writeInt(this.minLength);
        dest.writeInt(this.maxLength);
        dest.writeSerializable(this.encoding);
    }

    public static final Creator<TelepenSettings> CREATOR = new Creator<TelepenSettings>() {
        public TelepenSettings parseParcel(Parcel in) {
            return new TelepenSettings(in);
        }

        public TelepenSettings[] createArray(int size) {
            return new TelepenSettings[size];
        }

        @Override
        public TelepenSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public TelepenSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
