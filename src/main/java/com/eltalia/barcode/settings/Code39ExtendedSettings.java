/*
 * Holds thirteen options: an enable flag, full-ASCII, check, transmit, start/stop and append
 * flags, length bounds, a security level and four more Enable_State flags. They travel through an
 * Android Parcel as a fixed sequence of six enums, two ints and five enums. The no-argument
 * constructor supplies defaults, and the Parcel constructor and CREATOR rebuild an instance
 * through readFromParcel, so that method and writeToParcel must list fields in identical order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.SecurityLevel;

public class Code39ExtendedSettings implements Parcelable {
    public Enable_State enabled;
    public Enable_State fullAscii;
    public Enable_State checkEnabled;
    public Enable_State checkTransmit;
    public Enable_State startStopTransmit;
    public Enable_State appendEnabled;
    public int minLength;
    public int maxLength;
    public SecurityLevel securityLevel;
    public Enable_State flagOne;
    public Enable_State flagTwo;
    public Enable_State flagThree;
    public Enable_State flagFour;

    public Code39ExtendedSettings() {
        enabled = Enable_State.TRUE;
        fullAscii = Enable_State.FALSE;
        checkEnabled = Enable_State.FALSE;
        checkTransmit = Enable_State.FALSE;
        startStopTransmit = Enable_State.FALSE;
        appendEnabled = Enable_State.FALSE;
        minLength = 4;
        maxLength = 55;
        securityLevel = SecurityLevel.One;
        // flagOne to flagThree default to NotSupport while flagFour defaults to FALSE, so the four
        // flags are not interchangeable even though they share a type.
        flagOne = Enable_State.NotSupport;
        flagTwo = Enable_State.NotSupport;
        flagThree = Enable_State.NotSupport;
        flagFour = Enable_State.FALSE;
    }

    public Code39ExtendedSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Eleven of the thirteen fields are Enable_State. A reordering on only one side therefore
     * usually fails no cast; it silently moves values between flags. Only a mismatch at the two
     * int slots or the SecurityLevel slot would be noticed.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.fullAscii = (Enable_State) parcel.readSerializable();
        this.checkEnabled = (Enable_State) parcel.readSerializable();
        this.checkTransmit = (Enable_State) parcel.readSerializable();
        this.startStopTransmit = (Enable_State) parcel.readSerializable();
        this.appendEnabled = (Enable_State) parcel.readSerializable();
        this.minLength = parcel.readInt();
        this.maxLength = parcel.readInt();
        this.securityLevel = (SecurityLevel) parcel.readSerializable();
        this.flagOne = (Enable_State) parcel.readSerializable();
        this.flagTwo = (Enable_State) parcel.readSerializable();
        this.flagThree = (Enable_State) parcel.readSerializable();
        this.flagFour = (Enable_State) parcel.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes minLength and maxLength as raw ints between the enum blocks; readFromParcel expects
     * them at the seventh and eighth positions.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.fullAscii);
        dest.writeSerializable(this.checkEnabled);
        dest.writeSerializable(this.checkTransmit);
        dest.writeSerializable(this.startStopTransmit);
        dest.writeSerializable(this.appendEnabled);
        dest.writeInt(this.minLength);
        dest.writeInt(this.maxLength);
        dest.writeSerializable(this.securityLevel);
        dest.writeSerializable(this.flagOne);
        dest.writeSerializable(this.flagTwo);
        dest.writeSerializable(this.flagThree);
        dest.writeSerializable(this.flagFour);
    }

    /**
     * The raw Creator needs the Object-typed overrides, which forward to fromParcel and arrayOf
     * for the typed result.
     */
    public static final Creator<Code39ExtendedSettings> CREATOR = new Creator() {
        public Code39ExtendedSettings fromParcel(Parcel in) {
            return new Code39ExtendedSettings(in);
        }

        public Code39ExtendedSettings[] arrayOf(int size) {
            return new Code39ExtendedSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
