package com.eltalia.barcode.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public class r implements Parcelable {
    public r() {}
    
    public r(Parcel in) {
        readFromParcel(in);
    }
    
    public Enable_State a = Enable_State.TRUE;
    public Enable_State b = Enable_State.FALSE;
    public int c = 1;
    public int d = -1;
    public Enable_State e = Enable_State.NotSupport;
    public Enable_State f = Enable_State.NotSupport;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(a);
        dest.writeSerializable(b);
        dest.writeInt(c);
        dest.writeInt(d);
        dest.writeSerializable(e);
        dest.writeSerializable(f);
    }

    public void readFromParcel(Parcel in) {
        a = (Enable_State)in.readSerializable();
        b = (Enable_State)in.readSerializable();
        c = in.readInt();
        d = in.readInt();
        e = (Enable_State)in.readSerializable();
        f = (Enable_State)in.readSerializable();
    }

    public static final Parcelable.Creator<r> CREATOR = new Parcelable.Creator<r>() {
        @Override
        public r createFromParcel(Parcel source) {
            return new r(source);
        }

        @Override
        public r[] newArray(int size) {
            return new r[size];
        }
    };
}
