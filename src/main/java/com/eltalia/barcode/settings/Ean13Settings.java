/*
 * Holds an enable flag, two add-on types, check and transmit-check flags, an ISBN format, an extra
 * flag and an extra integer. It moves them through an Android Parcel as seven serialized enums
 * followed by one int. The no-argument constructor gives defaults, and the Parcel constructor and
 * CREATOR rebuild instances through readFromParcel, which must mirror writeToParcel field for
 * field.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.ISBNFormat;

public class Ean13Settings implements Parcelable {
    public Enable_State enabled;
    public AddonsType addonsTypeOne;
    public AddonsType addonsTypeTwo;
    public Enable_State checkEnabled;
    public Enable_State transmitCheck;
    public ISBNFormat isbnFormat;
    public Enable_State extraEnabled;
    public int extraValue;

    public Ean13Settings() {
        enabled = Enable_State.TRUE;
        // Both add-on types start as IgnoresAddons.
        addonsTypeOne = AddonsType.IgnoresAddons;
        addonsTypeTwo = AddonsType.IgnoresAddons;
        checkEnabled = Enable_State.FALSE;
        transmitCheck = Enable_State.FALSE;
        isbnFormat = ISBNFormat.ISBN_10;
        extraEnabled = Enable_State.TRUE;
        extraValue = -1;
    }

    public Ean13Settings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * addonsTypeOne and addonsTypeTwo share a type, as do the four Enable_State flags, so a
     * one-sided reordering among them changes which field gets which value without any error.
     * extraValue is the only int and must stay last to match the write.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.addonsTypeOne = (AddonsType) parcel.readSerializable();
        this.addonsTypeTwo = (AddonsType) parcel.readSerializable();
        this.checkEnabled = (Enable_State) parcel.readSerializable();
        this.transmitCheck = (Enable_State) parcel.readSerializable();
        this.isbnFormat = (ISBNFormat) parcel.readSerializable();
        this.extraEnabled = (Enable_State) parcel.readSerializable();
        this.extraValue = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is unused, and the eight writes follow the declaration order of the
     * fields.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.addonsTypeOne);
        dest.writeSerializable(this.addonsTypeTwo);
        dest.writeSerializable(this.checkEnabled);
        dest.writeSerializable(this.transmitCheck);
        dest.writeSerializable(this.isbnFormat);
        dest.writeSerializable(this.extraEnabled);
        dest.writeInt(this.extraValue);
    }

    /**
     * The raw Creator's Object-typed methods delegate to fromParcel and arrayOf, which give the
     * typed instance and array.
     */
    public static final Creator<Ean13Settings> CREATOR = new Creator() {
        public Ean13Settings fromParcel(Parcel in) {
            return new Ean13Settings(in);
        }

        public Ean13Settings[] arrayOf(int size) {
            return new Ean13Settings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
