/*
 * Bundles keyboard output options into one Parcelable. These are an emulation type, enter
 * handling, prefix and suffix strings, delays, a separator character, a charset, a transmit mode
 * and several Enable_State switches. The no-arg constructor gives every field a default: empty
 * strings, zero numbers, FALSE switches and a "utf-8" charset. The Parcel constructor instead
 * fills every field from the parcel. writeToParcel and readFromParcel walk all 21 fields in one
 * fixed order, so adding, removing or moving a field means changing both methods the same way.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.decoder.OutputEnterChar;
import com.eltalia.barcode.decoder.OutputEnterWay;

public class KeyboardSettings implements Parcelable {
    public KeyboardEmulationType emulationType;
    public OutputEnterWay enterWay;
    public OutputEnterChar enterChar;
    public Enable_State keyboardEnabled;
    public Enable_State numpadEnabled;
    public String prefixData;
    public String suffixData;
    /**
     * Kept as a char in memory but parceled as an int.
     */
    public char separatorChar;
    public String charset;
    public Enable_State capsLockEnabled;
    public String prefixText;
    public String suffixText;
    public int keyDelay;
    public int charDelay;
    public Enable_State functionKeysEnabled;
    public int transmitMode;
    public Enable_State altCodeEnabled;
    public Enable_State ctrlCodeEnabled;
    public String prefixLabel;
    public String suffixLabel;
    public Enable_State unicodeEnabled;

    public KeyboardSettings() {
        this.emulationType = KeyboardEmulationType.InputMethod;
        this.enterWay = OutputEnterWay.SuffixData;
        this.enterChar = OutputEnterChar.Return;
        this.keyboardEnabled = Enable_State.FALSE;
        this.numpadEnabled = Enable_State.FALSE;
        this.prefixData = "";
        this.suffixData = "";
        // '\000' is the character with code 0, so it is written to the parcel as the int 0.
        this.separatorChar = '\000';
        // The charset default is the string "utf-8".
        this.charset = "utf-8";
        this.capsLockEnabled = Enable_State.FALSE;
        this.prefixText = "";
        this.suffixText = "";
        this.keyDelay = 0;
        this.charDelay = 0;
        this.functionKeysEnabled = Enable_State.FALSE;
        this.transmitMode = 0;
        this.altCodeEnabled = Enable_State.FALSE;
        this.ctrlCodeEnabled = Enable_State.FALSE;
        this.prefixLabel = "";
        this.suffixLabel = "";
        this.unicodeEnabled = Enable_State.FALSE;
    }

    /**
     * Applies none of the defaults above; every field comes from the parcel in the order
     * writeToParcel used.
     */
    public KeyboardSettings(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.emulationType = (KeyboardEmulationType)in.readSerializable();
        this.enterWay = (OutputEnterWay)in.readSerializable();
        this.enterChar = (OutputEnterChar)in.readSerializable();
        this.keyboardEnabled = (Enable_State)in.readSerializable();
        this.numpadEnabled = (Enable_State)in.readSerializable();
        this.prefixData = in.readString();
        this.suffixData = in.readString();
        // A char written as an int is always in 0..65535, so the cast restores it exactly: ';'
        // leaves as 59 and comes back as ';'.
        this.separatorChar = (char)in.readInt();
        this.charset = in.readString();
        this.capsLockEnabled = (Enable_State)in.readSerializable();
        this.prefixText = in.readString();
        this.suffixText = in.readString();
        // keyDelay and charDelay are adjacent ints. Exchanging these two reads would still run,
        // but it would swap the delays.
        this.keyDelay = in.readInt();
        this.charDelay = in.readInt();
        this.functionKeysEnabled = (Enable_State)in.readSerializable();
        this.transmitMode = in.readInt();
        this.altCodeEnabled = (Enable_State)in.readSerializable();
        this.ctrlCodeEnabled = (Enable_State)in.readSerializable();
        this.prefixLabel = in.readString();
        this.suffixLabel = in.readString();
        this.unicodeEnabled = (Enable_State)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.emulationType);
        dest.writeSerializable(this.enterWay);
        dest.writeSerializable(this.enterChar);
        dest.writeSerializable(this.keyboardEnabled);
        dest.writeSerializable(this.numpadEnabled);
        dest.writeString(this.prefixData);
        dest.writeString(this.suffixData);
        dest.writeInt(this.separatorChar);
        dest.writeString(this.charset);
        dest.writeSerializable(this.capsLockEnabled);
        dest.writeString(this.prefixText);
        dest.writeString(this.suffixText);
        dest.writeInt(this.keyDelay);
        dest.writeInt(this.charDelay);
        dest.writeSerializable(this.functionKeysEnabled);
        dest.writeInt(this.transmitMode);
        dest.writeSerializable(this.altCodeEnabled);
        dest.writeSerializable(this.ctrlCodeEnabled);
        dest.writeString(this.prefixLabel);
        dest.writeString(this.suffixLabel);
        dest.writeSerializable(this.unicodeEnabled);
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel builds through the Parcel
     * constructor, and newArray returns a null-filled array.
     */
    public static final Creator<KeyboardSettings> CREATOR = new Creator<KeyboardSettings>() {
        public KeyboardSettings parseParcel(Parcel in) {
            return new KeyboardSettings(in);
        }

        public KeyboardSettings[] createArray(int size) {
            return new KeyboardSettings[size];
        }

        @Override
        public KeyboardSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public KeyboardSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
