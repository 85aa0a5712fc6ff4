/*
 * Carries the same settings as BarcodeSettings, but with growable lists instead of fixed arrays,
 * and also sends them through a Parcel. Reading and writing follow the same field order, so
 * changing only one side shifts every later value.
 */
package com.eltalia.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BarcodeSettingsList implements Parcelable {

    /**
     * Here the capacity only sets the default maxLength; the lists below start empty and are not
     * bounded by it.
     */
    private static int defaultCapacity = 100;

    public static final Parcelable.Creator<BarcodeSettingsList> CREATOR = new Creator<BarcodeSettingsList>() {
        public BarcodeSettingsList createFromParcel(Parcel source) {
            return new BarcodeSettingsList(source);
        }

        public BarcodeSettingsList[] newArray(int size) {
            return new BarcodeSettingsList[size];
        }
    };

    private String barcodeData;
    private Symbology symbology;
    private int dataLength;
    private String prefix;
    private int mode;
    private List<EditAction> actions = new ArrayList<EditAction>() ;
    private List<String> dataValues = new ArrayList<String>();
    private List<String> dataLabels = new ArrayList<String>();
    private List<String> dataExtras = new ArrayList<String>();
    private int startIndex;
    private int maxLength;

    public BarcodeSettingsList() {
        barcodeData = "";
        symbology = Symbology.None;
        dataLength = 0;
        prefix = "";
        mode = 0;
        maxLength = defaultCapacity;
        startIndex = 0;
    }

    public BarcodeSettingsList(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        barcodeData = in.readString();
        symbology = (Symbology)in.readSerializable();
        dataLength = in.readInt();
        prefix = in.readString();
        mode = in.readInt();
        // readList adds the decoded items to the existing list, using EditAction's class loader to
        // restore each one. From the Parcel constructor the list starts empty, so it ends up with
        // exactly the written items.
        in.readList(actions, EditAction.class.getClassLoader());
        // readStringList reuses the given list, so lists of any length can be read, unlike the
        // fixed arrays of BarcodeSettings.
        in.readStringList(dataValues);
        in.readStringList(dataLabels);
        in.readStringList(dataExtras);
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
        dest.writeList(actions);
        dest.writeStringList(dataValues);
        dest.writeStringList(dataLabels);
        dest.writeStringList(dataExtras);
        dest.writeInt(startIndex);
        dest.writeInt(maxLength);
    }
}
