/*
 * Carries nine options (enable flag, digit bounds, start/stop handling, check flag, digit
 * algorithm, editing type and an extra integer) as a Parcelable so Android can pass them between
 * components. Defaults come from the no-argument constructor. writeToParcel and readFromParcel
 * form one fixed sequence of seven serialized enums and two ints, with the ints in positions two,
 * three and nine. The Parcel constructor and CREATOR both end in readFromParcel, so any field
 * added, removed or reordered must change both methods in step.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.CodabarDigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.NOTISEditingType;

public class CodabarSettings implements Parcelable {
    public Enable_State enabled;
    public int minDigits;
    public int maxDigits;
    public Enable_State startStopEnabled;
    public Enable_State transmitStartStop;
    public Enable_State checkEnabled;
    public CodabarDigitAlgorithm digitAlgorithm;
    public NOTISEditingType editingType;
    public int extraValue;

    public CodabarSettings() {
        enabled = Enable_State.TRUE;
        minDigits = 4;
        maxDigits = 55;
        startStopEnabled = Enable_State.FALSE;
        // Enable_State has a NotSupport value besides TRUE and FALSE, and this default uses it, so
        // code reading this field cannot treat it as a plain boolean.
        transmitStartStop = Enable_State.NotSupport;
        checkEnabled = Enable_State.TRUE;
        digitAlgorithm = CodabarDigitAlgorithm.None;
        editingType = NOTISEditingType.None;
        extraValue = -1;
    }

    public CodabarSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Reads in exactly the order writeToParcel writes. startStopEnabled, transmitStartStop and
     * checkEnabled are all Enable_State, so swapping any two of them on one side fails no cast; it
     * silently swaps their values.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.minDigits = parcel.readInt();
        this.maxDigits = parcel.readInt();
        this.startStopEnabled = (Enable_State) parcel.readSerializable();
        this.transmitStartStop = (Enable_State) parcel.readSerializable();
        this.checkEnabled = (Enable_State) parcel.readSerializable();
        this.digitAlgorithm = (CodabarDigitAlgorithm) parcel.readSerializable();
        this.editingType = (NOTISEditingType) parcel.readSerializable();
        this.extraValue = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is not used; the output is the same for every flag value.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeInt(this.minDigits);
        dest.writeInt(this.maxDigits);
        dest.writeSerializable(this.startStopEnabled);
        dest.writeSerializable(this.transmitStartStop);
        dest.writeSerializable(this.checkEnabled);
        dest.writeSerializable(this.digitAlgorithm);
        dest.writeSerializable(this.editingType);
        dest.writeInt(this.extraValue);
    }

    /**
     * Android finds this static field when unmarshalling; createFromParcel and newArray forward to
     * the typed helpers fromParcel and arrayOf.
     */
    public static final Creator<CodabarSettings> CREATOR = new Creator() {
        public CodabarSettings fromParcel(Parcel in) {
            return new CodabarSettings(in);
        }

        public CodabarSettings[] arrayOf(int size) {
            return new CodabarSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
