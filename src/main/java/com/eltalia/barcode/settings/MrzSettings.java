/*
 * Pairs an Enable_State with an MRZMode and passes both through a Parcel; the defaults are FALSE
 * and ICAO_TravelDocuments.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.MRZMode;

public class MrzSettings implements Parcelable {

    public MrzSettings(){
        state = Enable_State.FALSE;
        mode = MRZMode.ICAO_TravelDocuments;
    }

    public MrzSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * state comes first, then mode, as writeToParcel writes them; the casts rely on that order.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        mode = (MRZMode)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
        dest.writeSerializable(mode);
    }

    /**
     * Used to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<MrzSettings> CREATOR
            = new Parcelable.Creator<MrzSettings>() {
        public MrzSettings createFromParcel(Parcel in) {
            return new MrzSettings(in);
        }

        public MrzSettings[] newArray(int size) {
            return new MrzSettings[size];
        }
    };

    public Enable_State state;
    public MRZMode mode;
}
