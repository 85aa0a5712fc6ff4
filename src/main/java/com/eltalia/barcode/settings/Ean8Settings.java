/*
 * Holds an enable flag, two add-on types and check and transmit-check flags, and moves them
 * through an Android Parcel as five serialized enums in one fixed order. writeToParcel and
 * readFromParcel must keep that order, and the Parcel constructor and CREATOR both go through
 * readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;

public class Ean8Settings implements Parcelable {
    public Enable_State enabled;
    public AddonsType addonsTypeOne;
    public AddonsType addonsTypeTwo;
    public Enable_State checkEnabled;
    public Enable_State transmitCheck;

    public Ean8Settings() {
        enabled = Enable_State.TRUE;
        addonsTypeOne = AddonsType.IgnoresAddons;
        addonsTypeTwo = AddonsType.IgnoresAddons;
        // Unlike the Ean13Settings default, checkEnabled starts TRUE here.
        checkEnabled = Enable_State.TRUE;
        transmitCheck = Enable_State.FALSE;
    }

    public Ean8Settings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * All five reads are serializable, so a reordering relative to writeToParcel fails no cast
     * when the swapped fields share a type; it only exchanges values, for example the two add-on
     * types.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.addonsTypeOne = (AddonsType) parcel.readSerializable();
        this.addonsTypeTwo = (AddonsType) parcel.readSerializable();
        this.checkEnabled = (Enable_State) parcel.readSerializable();
        this.transmitCheck = (Enable_State) parcel.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.addonsTypeOne);
        dest.writeSerializable(this.addonsTypeTwo);
        dest.writeSerializable(this.checkEnabled);
        dest.writeSerializable(this.transmitCheck);
    }

    /**
     * Android locates this static field during unmarshalling; the Object-returning methods forward
     * to the typed helpers.
     */
    public static final Creator<Ean8Settings> CREATOR = new Creator() {
        public Ean8Settings fromParcel(Parcel in) {
            return new Ean8Settings(in);
        }

        public Ean8Settings[] arrayOf(int size) {
            return new Ean8Settings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
