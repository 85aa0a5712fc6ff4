/*
 * Holds one barcode-editing setup (data, symbology, prefix, mode, edit actions and three parallel
 * string arrays) and moves it between processes as a Parcelable. writeToParcel and readFromParcel
 * must keep the same field order, because Parcel data carries no field names.
 */
package com.eltalia.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeSettings implements Parcelable {

    /**
     * Sizes the four arrays below and is the default maxLength, so a new object has 20 slots per
     * array.
     */
    private static int defaultCapacity = 20;

    public static final Parcelable.Creator<BarcodeSettings> CREATOR = new Creator<BarcodeSettings>() {
        public BarcodeSettings createFromParcel(Parcel source) {
            return new BarcodeSettings(source);
        }

        public BarcodeSettings[] newArray(int size) {
            return new BarcodeSettings[size];
        }
    };

    private String barcodeData;
    private Symbology symbology;
    private int dataLength;
    private String prefix;
    private int mode;
    private EditAction[] actions = new EditAction[defaultCapacity];
    private String[] dataValues = new String[defaultCapacity];
    private String[] dataLabels = new String[defaultCapacity];
    private String[] dataExtras = new String[defaultCapacity];
    private int startIndex;
    private int maxLength;

    public BarcodeSettings() {
        barcodeData = "";
        symbology = Symbology.None;
        dataLength = 0;
        prefix = "";
        mode = 0;
        maxLength = defaultCapacity;
        startIndex = 0;
    }

    public BarcodeSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Called from the Parcel constructor after the field initializers have built the arrays.
     * readStringArray fills those arrays in place and throws if the written length differs from
     * theirs, so any array sent must keep its 20 slots.
     */
    public void readFromParcel(Parcel in) {
        barcodeData = in.readString();
        symbology = (Symbology)in.readSerializable();
        dataLength = in.readInt();
        prefix = in.readString();
        mode = in.readInt();
        // The whole EditAction array travels as one Serializable, replacing the array made by the
        // initializer.
        actions = (EditAction[])in.readSerializable();
        in.readStringArray(dataValues);
        in.readStringArray(dataLabels);
        in.readStringArray(dataExtras);
        startIndex = in.readInt();
        maxLength = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcodeData);
        dest.writeSerializable(symbology);
        dest.writeInt(dataLength);
        dest.writeString(prefix);
        dest.writeInt(mode);
        dest.writeSerializable(actions);
        dest.writeStringArray(dataValues);
        dest.writeStringArray(dataLabels);
        dest.writeStringArray(dataExtras);
        dest.writeInt(startIndex);
        dest.writeInt(maxLength);
    }
}
