/*
 * Holds an enable flag, prefix, suffix and terminator strings, a mirror-image mode, an inverse
 * flag and an inverse type, and moves them through an Android Parcel. Strings and serialized enums
 * alternate in a fixed order (enum, string, enum, enum, string, string, enum) that writeToParcel
 * and readFromParcel must share. The Parcel constructor and CREATOR both rebuild instances through
 * readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.InverseType;
import com.eltalia.barcode.decoder.MatrixMirrorImage;

public class DataMatrixSettings implements Parcelable {
    public Enable_State enabled;
    public String prefix;
    public MatrixMirrorImage mirrorImage;
    public Enable_State inverseEnabled;
    public String suffix;
    public String terminator;
    public InverseType inverseType;

    public DataMatrixSettings() {
        enabled = Enable_State.TRUE;
        // All three strings start empty rather than null, so a default instance carries no null
        // text.
        prefix = "";
        mirrorImage = MatrixMirrorImage.Never;
        inverseEnabled = Enable_State.FALSE;
        suffix = "";
        terminator = "";
        // InverseType also has a NotSupport value, so this enum is separate from the Enable_State
        // inverseEnabled flag above.
        inverseType = InverseType.NotSupport;
    }

    public DataMatrixSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * prefix, suffix and terminator are read at the second, fifth and sixth slots; swapping suffix
     * and terminator on one side only would silently exchange their text.
     */
    public void readFromParcel(Parcel parcel) {
        this.enabled = (Enable_State) parcel.readSerializable();
        this.prefix = parcel.readString();
        this.mirrorImage = (MatrixMirrorImage) parcel.readSerializable();
        this.inverseEnabled = (Enable_State) parcel.readSerializable();
        this.suffix = parcel.readString();
        this.terminator = parcel.readString();
        this.inverseType = (InverseType) parcel.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeSerializable(this.enabled);
        dest.writeString(this.prefix);
        dest.writeSerializable(this.mirrorImage);
        dest.writeSerializable(this.inverseEnabled);
        dest.writeString(this.suffix);
        dest.writeString(this.terminator);
        dest.writeSerializable(this.inverseType);
    }

    /**
     * Android looks up this static field when unmarshalling; the Object-returning methods delegate
     * to the typed fromParcel and arrayOf.
     */
    public static final Creator<DataMatrixSettings> CREATOR = new Creator() {
        public DataMatrixSettings fromParcel(Parcel in) {
            return new DataMatrixSettings(in);
        }

        public DataMatrixSettings[] arrayOf(int size) {
            return new DataMatrixSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
