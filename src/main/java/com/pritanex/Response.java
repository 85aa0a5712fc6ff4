/*
 * Holds a service reply (flags, codes, byte arrays and nested child replies) rebuilt from a
 * Parcel. The constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public final class Response implements Parcelable {
    public static final Parcelable.Creator<Response> CREATOR = new Creator<Response>() {

        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    private boolean success = false;
    private byte[] data = null;
    private int code = 0;
    private int status = 0;
    private boolean complete = false;
    private byte[] extra = null;
    /**
     * Stays null when no children were written, since createTypedArray returns null for a null
     * array.
     */
    private Response[] children = null;

    public Response(Parcel parcel) {
        // Booleans travel as one byte, and any byte other than 1 reads as false.
        success = parcel.readByte() == 1;
        data = parcel.createByteArray();
        code = parcel.readInt();
        status = parcel.readInt();
        complete = parcel.readByte() == 1;
        extra = parcel.createByteArray();
        // Children are read with this class's own CREATOR, so replies can nest to any depth.
        children = parcel.createTypedArray(CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (success ? 1 : 0));
        out.writeByteArray(data);
        out.writeInt(code);
        out.writeInt(status);
        out.writeByte((byte) (complete ? 1 : 0));
        out.writeByteArray(extra);
        // The flag is passed on to each child's writeToParcel.
        out.writeTypedArray(children, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
