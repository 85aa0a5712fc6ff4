/*
 * Holds one packet rebuilt from a Parcel and turns it into wire bytes. The only constructor is
 * private and reads a Parcel, so instances come from CREATOR, and writeToParcel must keep the same
 * field order.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Packet implements  Parcelable {
    public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel source) {
            return new Packet(source);
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };

    private final int type;
    private final int group;
    private final int index;
    private final int mode;
    private final int checksum;
    private final int format;

    private final byte[] payload;

    private Packet(Parcel parcel) {
        type = parcel.readInt();
        group = parcel.readInt();
        index = parcel.readInt();
        mode = parcel.readInt();
        payload = parcel.createByteArray();
        checksum = parcel.readInt();
        format = parcel.readInt();
    }

    /**
     * Writes type, group, index and mode, then acts on format: 3 or 4 adds a length byte and the
     * payload, 2 or 4 adds the checksum, and any other value adds nothing. For example, format 4
     * with a 3-byte payload gives 4+1+3+1 = 9 bytes.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so each field goes out as one byte.
        out.write(type);
        out.write(group);
        out.write(index);
        out.write(mode);
        if (format == 3 || format == 4) {
            out.write(getPayloadLength());
            // The byte[] overload still declares IOException, although a ByteArrayOutputStream
            // does not fail on write.
            try {
                out.write(payload);
            } catch (IOException ignored) {
            }
        }
        if (format == 2 || format == 4) {
            out.write(checksum);
        }
        return out.toByteArray();
    }

    // A full 256-byte payload is encoded with a length byte of 0.
    public int getPayloadLength() {
        return payload.length == 256 ? 0 : payload.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return HexUtil.toHexString(toBytes());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(group);
        out.writeInt(index);
        out.writeInt(mode);
        out.writeByteArray(payload);
        out.writeInt(checksum);
        out.writeInt(format);
    }
}
