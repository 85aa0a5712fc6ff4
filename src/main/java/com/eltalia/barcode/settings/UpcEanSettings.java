/*
 * Holds UPC/EAN options: an on/off switch, two AddonsType choices, an add-on switch, a Preamble
 * and a check-character switch. All six are parceled as Serializable values in declaration order
 * and read back in the same order. By default the code is enabled, both add-on types are
 * IgnoresAddons, add-ons are enabled, the preamble is SysNumOnly and the check character is off.
 * CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public class UpcEanSettings implements Parcelable {
    public Enable_State enabled;
    public AddonsType addonsType;
    public AddonsType addons2Type;
    public Enable_State addonsEnabled;
    public Preamble preamble;
    public Enable_State checkCharEnabled;

    /**
     * Same defaults as UpcEanBasicSettings except that enabled starts as TRUE.
     */
    public UpcEanSettings() {
        this.enabled = Enable_State.TRUE;
        this.addonsType = AddonsType.IgnoresAddons;
        this.addons2Type = AddonsType.IgnoresAddons;
        this.addonsEnabled = Enable_State.TRUE;
        this.preamble = Preamble.SysNumOnly;
        this.checkCharEnabled = Enable_State.FALSE;
    }

    public UpcEanSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Several fields share a type: two AddonsType and three Enable_State. This order must match
     * writeToParcel or those values would silently change places.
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
     * Android requires this field to be named CREATOR; createFromParcel uses the Parcel
     * constructor, and newArray returns a null-filled array.
     */
    public static final Creator<UpcEanSettings> CREATOR = new Creator<UpcEanSettings>() {
        public UpcEanSettings parseParcel(Parcel in) {
            return new UpcEanSettings(in);
        }

        public UpcEanSettings[] createArray(int size) {
            return new UpcEanSettings[size];
        }

        @Override
        public UpcEanSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public UpcEanSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
