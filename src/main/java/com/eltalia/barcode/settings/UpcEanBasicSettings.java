/*
 * Holds UPC/EAN options: an on/off switch, two AddonsType choices, an add-on switch, a Preamble
 * choice and a check-character switch. All six are parceled as Serializable values in declaration
 * order. By default the code is disabled, both add-on types are IgnoresAddons, add-ons are
 * enabled, the preamble is SysNumOnly and the check character is off. The fields and parcel layout
 * are the same as UpcEanSettings below, and only the default of enabled differs.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public class UpcEanBasicSettings implements Parcelable {
    public Enable_State enabled;
    public AddonsType addonsType;
    public AddonsType addons2Type;
    public Enable_State addonsEnabled;
    public Preamble preamble;
    public Enable_State checkCharEnabled;

    public UpcEanBasicSettings() {
        this.enabled = Enable_State.FALSE;
        this.addonsType = AddonsType.IgnoresAddons;
        this.addons2Type = AddonsType.IgnoresAddons;
        this.addonsEnabled = Enable_State.TRUE;
        this.preamble = Preamble.SysNumOnly;
        // Defaults differ from UpcEanSettings only in enabled, which starts as FALSE here.
        this.checkCharEnabled = Enable_State.FALSE;
    }

    public UpcEanBasicSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * addonsType and addons2Type share a type, as do the three Enable_State fields. A read order
     * that differs from writeToParcel would trade those values without any error.
     */
    public void readFromParcel(Parcel dest) {
        this.enabled = (Enable_State)dest.readSerializable();
        this.addonsType = (AddonsType)dest.readSerializable();
        this.addons2Type = (AddonsType)dest.readSerializable();
        this.addonsEnabled = (Enable_State)dest.readSerializable();
        this.preamble = (Preamble)dest.readSerializable();
        this.checkCharEnabled = (Enable_State)dest.readSerializable();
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
    }

    /**
     * Android locates this field by the name CREATOR; its two overrides forward to parseParcel and
     * createArray.
     */
    public static final Creator<UpcEanBasicSettings> CREATOR = new Creator<UpcEanBasicSettings>() {
        public UpcEanBasicSettings parseParcel(Parcel in) {
            return new UpcEanBasicSettings(in);
        }

        public UpcEanBasicSettings[] createArray(int size) {
            return new UpcEanBasicSettings[size];
        }

        @Override
        public UpcEanBasicSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public UpcEanBasicSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
