/*
 * Carries an enabled state, a mirror-image setting and an inverse setting through a Parcel; by
 * default the state is TRUE and the other two are NotSupport.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.InverseType;
import com.eltalia.barcode.decoder.MirrorImage;

public class MirrorSettings implements Parcelable {

    public MirrorSettings(){
        state = Enable_State.TRUE;
        mirrorImage = MirrorImage.NotSupport;
        inverseType = InverseType.NotSupport;
    }

    public MirrorSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Three readSerializable calls in the order state, mirrorImage, inverseType, matching
     * writeToParcel; the casts throw ClassCastException if the order drifts.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        mirrorImage = (MirrorImage)in.readSerializable();
        inverseType = (InverseType)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
        dest.writeSerializable(mirrorImage);
        dest.writeSerializable(inverseType);
    }

    /**
     * Rebuilds through the Parcel constructor, so the values read replace the defaults.
     */
    public static final Parcelable.Creator<MirrorSettings> CREATOR
            = new Parcelable.Creator<MirrorSettings>() {
        public MirrorSettings createFromParcel(Parcel in) {
            return new MirrorSettings(in);
        }

        public MirrorSettings[] newArray(int size) {
            return new MirrorSettings[size];
        }
    };

    public Enable_State state;
    public MirrorImage mirrorImage;
    public InverseType inverseType;
}
