/*
 * Holds three Enable_State switches, all TRUE by default, and carries them through an Android
 * Parcel. writeToParcel writes first, second and third in that order. readFromParcel reads them
 * back in the same order, and CREATOR uses it through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class TripleFlagSettings implements Parcelable {
    public Enable_State firstEnabled;
    public Enable_State secondEnabled;
    public Enable_State thirdEnabled;

    /**
     * All three switches start as TRUE; an instance built from a parcel ignores these defaults.
     */
    public TripleFlagSettings() {
        this.firstEnabled = Enable_State.TRUE;
        this.secondEnabled = Enable_State.TRUE;
        this.thirdEnabled = Enable_State.TRUE;
    }

    public TripleFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * All three values share one type, so only this order keeps each in its field; a mismatch
     * against writeToParcel would go unnoticed.
     */
    public void readFromParcel(Parcel dest) {
        this.firstEnabled = (Enable_State)dest.readSerializable();
        this.secondEnabled = (Enable_State)dest.readSerializable();
        this.thirdEnabled = (Enable_State)dest.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.firstEnabled);
        dest.writeSerializable(this.secondEnabled);
        dest.writeSerializable(this.thirdEnabled);
    }

    public static final Creator<TripleFlagSettings> CREATOR = new Creator<TripleFlagSettings>() {
        public TripleFlagSettings parseParcel(Parcel in) {
            return new TripleFlagSettings(in);
        }

        // Returns an array of the given length with every element null.
        public TripleFlagSettings[] createArray(int size) {
            return new TripleFlagSettings[size];
        }

        @Override
        public TripleFlagSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public TripleFlagSettings[] newArray(int size) {
            return createArray(size);
        }
    };
}
