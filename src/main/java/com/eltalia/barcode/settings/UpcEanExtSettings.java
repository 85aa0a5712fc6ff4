/*
 * Extends the UPC/EAN option set with an int extendedLength. The other six fields are the enabled
 * switch, two AddonsType choices, an add-on switch, a Preamble and a check-character switch. By
 * default the code is enabled, add-ons are IgnoresAddons and enabled, the preamble is SysNumOnly,
 * the check character is off and extendedLength is -1. The six options are parceled as
 * Serializable values in declaration order, then extendedLength as an int. readFromParcel reads
 * them back in that order, and CREATOR rebuilds an instance from it.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public class UpcEanExtSettings implements Parcelable {
    public Enable_State enabled;
    public AddonsType addonsType;
    public AddonsType addons2Type;
    public Enable_State addonsEnabled;
    public Preamble preamble;
    public Enable_State checkCharEnabled;
    /**
     * The only int in this class; it is parceled after all six Serializable values.
     */
    public int extendedLength;

    public UpcEanExtSettings() {
        this.enabled = Enable_State.TRUE;
        this.addonsType = AddonsType.IgnoresAddons;
        this.addons2Type = AddonsType.IgnoresAddons;
        this.addonsEnabled = Enable_State.TRUE;
        this.preamble = Preamble.SysNumOnly;
        this.checkCharEnabled = Enable_State.FALSE;
        // Starts at -1, and the same value is kept through a parcel round trip.
        this.extendedLength = -1;
    }

    public UpcEanExtSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The first six reads mirror UpcEanSettings exactly. The int comes last, so reading it earlier
     * would misread every value after it.
     */
    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
        this.addonsType = (AddonsType)dest.readSerializable();
        this.addons2Type = (AddonsType)dest.readSerializable();
        this.addonsEnabled = (Enable_State)dest.readSerializable();
        this.preamble = (Preamble)dest.readSerializable();
        this.checkCharEnabled = (Enable_State)dest.readSerializable();
        this.extendedLength = dest.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.enabled);
        dest.writeSerializable(this.addonsType);
        dest.writeSerializable(this.addons2Type);
        dest.writeSerializable(this.addonsEnabled);
        dest.writeSerializable(this.preamble);
        dest.writeSerializable(this.checkCharEnabled);
        dest.writeInt(this.extendedLength);
    }

    public static final Creator<UpcEanExtSettings> CREATOR = new Creator<UpcEanExtSettings>() {
        public UpcEanExtSettings parseParcel(Parcel in) {
            return new UpcEanExtSettings(in);
        }

        public UpcEanExtSettings[] createArray(int size) {
            return new UpcEanExtSettings[size];
        }

        @Override
        public UpcEanExtSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public UpcEanExtSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
