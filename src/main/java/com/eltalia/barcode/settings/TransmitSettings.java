/*
 * Carries an enabled state, a transmit mode and two more Enable_State flags through a Parcel in
 * one fixed order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.TransmitMode;

public class TransmitSettings implements Parcelable {

    /**
     * Defaults are enabled TRUE, PassthroughAllSymbols, and checkState and sendState FALSE.
     */
    public TransmitSettings() {
        state = Enable_State.TRUE;
        transmitMode = TransmitMode.PassthroughAllSymbols;
        checkState = Enable_State.FALSE;
        sendState = Enable_State.FALSE;
    }

    public TransmitSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order is state, transmitMode, checkState, sendState, as in writeToParcel; checkState and
     * sendState share a type, so swapping them in only one method would not throw but would
     * exchange their values.
     */
    public void readFromParcel(Parcel in) {
        state = (Enable_State) in.readSerializable();
        transmitMode = (TransmitMode) in.readSerializable();
        checkState = (Enable_State) in.readSerializable();
        sendState = (Enable_State) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(state);
        dest.writeSerializable(transmitMode);
        dest.writeSerializable(checkState);
        dest.writeSerializable(sendState);
    }

    /**
     * Creator resolves to Parcelable.Creator, inherited as a member type of the implemented
     * interface.
     */
    public static final Creator<TransmitSettings> CREATOR
            = new Creator<TransmitSettings>() {
        public TransmitSettings createFromParcel(Parcel in) {
            return new TransmitSettings(in);
        }

        public TransmitSettings[] newArray(int size) {
            return new TransmitSettings[size];
        }
    };

    public Enable_State state;
    public TransmitMode transmitMode;
    public Enable_State checkState;
    public Enable_State sendState;
}
