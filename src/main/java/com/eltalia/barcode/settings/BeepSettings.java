/*
 * Bundles beep options, namely a type, an on/off state, a volume, a duration and an off type, with
 * defaults and Parcel support; writeToParcel and readFromParcel move the five fields in one fixed
 * order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.BeepType;
import com.eltalia.barcode.decoder.Enable_State;

public class BeepSettings implements Parcelable {

    /**
     * Defaults are the Default beep type, state FALSE, volume 1, duration 0 and Mute as the off
     * type.
     */
    public BeepSettings(){
        beepType = BeepType.Default;
        state = Enable_State.FALSE;
        volume = 1;
        duration = 0;
        offType = BeepType.Mute;
    }

    public BeepSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order must match writeToParcel exactly: enum, enum, int, int, enum; a mismatch casts the
     * wrong object or reads the wrong ints.
     */
    public void readFromParcel(Parcel in) {
        beepType = (BeepType) in.readSerializable();
        state = (Enable_State) in.readSerializable();
        volume = in.readInt();
        duration = in.readInt();
        offType = (BeepType) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(beepType);
        dest.writeSerializable(state);
        dest.writeInt(volume);
        dest.writeInt(duration);
        dest.writeSerializable(offType);
    }

    /**
     * Parcel readers use this to rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<BeepSettings> CREATOR
            = new Parcelable.Creator<BeepSettings>() {
        public BeepSettings createFromParcel(Parcel in) {
            return new BeepSettings(in);
        }

        public BeepSettings[] newArray(int size) {
            return new BeepSettings[size];
        }
    };

    public BeepType beepType;
    public Enable_State state;
    public int volume;
    public int duration;
    public BeepType offType;
}
