/*
 * Holds an enable flag, a supplemental flag, a check-transmit flag, a UPC mode and an extra flag,
 * and moves them through an Android Parcel as five serialized enums. writeToParcel and
 * readFromParcel must list them in the same order, and both the Parcel constructor and CREATOR
 * rely on readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.UpcMode;

public class UpcSettings implements Parcelable {
    public Enable_State enabled;
    public Enable_State supplementalEnabled;
    public Enable_State checkTransmit;
    public UpcMode upcMode;
    public Enable_State extraEnabled;

    public UpcSettings() {
        enabled = Enable_State.TRUE;
        supplementalEnabled = Enable_State.FALSE;
        checkTransmit = Enable_State.FALSE;
        // upcMode is the only non-Enable_State field and defaults to AlwaysLinksUPC.
        upcMode = UpcMode.AlwaysLinksUPC;
        extraEnabled = Enable_State.FALSE;
    }

    public UpcSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Four of the five reads are Enable_State, so reordering those on one side only gives no error
     * but shifts values between flags. Only a shift involving the upcMode slot makes a cast fail.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.supplementalEnabled = (Enable_State) parcel.readSerializable();
        this.checkTransmit = (Enable_State) parcel.readSerializable();
        this.upcMode = (UpcMode) parcel.readSerializable();
        this.extraEnabled = (Enable_State) parcel.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is ignored, so the output is the same for every flag value.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.supplementalEnabled);
        dest.writeSerializable(this.checkTransmit);
        dest.writeSerializable(this.upcMode);
        dest.writeSerializable(this.extraEnabled);
    }

    /**
     * The raw Creator's createFromParcel and newArray return Object and forward to the typed
     * fromParcel and arrayOf helpers.
     */
    public static final Creator<UpcSettings> CREATOR = new Creator() {
        public UpcSettings fromParcel(Parcel in) {
            return new UpcSettings(in);
        }

        public UpcSettings[] arrayOf(int size) {
            return new UpcSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
