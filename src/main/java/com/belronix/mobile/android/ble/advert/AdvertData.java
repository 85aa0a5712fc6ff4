/*
 * Splits a raw scan record at the marker bytes 0xFF 0x33 0x01. The header runs from the first
 * marker up to the next one, and the payload is everything after it. Bytes before the first marker
 * are discarded.
 */
package com.belronix.mobile.android.ble.advert;

public final class AdvertData {

    private final byte header[];
    private final byte payload[];

    /**
     * Example: with 20 bytes and markers at 5 and 12, the header is bytes 5–11 (7 bytes) and the
     * payload is bytes 12–19. With no marker, pos stops at 18, giving a 1-byte header and a 1-byte
     * payload.
     */
    public AdvertData(final byte[] scanRecord) {
        int pos = 0;
        while (!isMarker(pos, scanRecord)) {
            ++pos;
        }
        int nextMarkerPos = pos + 1;
        while (!isMarker(nextMarkerPos, scanRecord)) {
            ++nextMarkerPos;
        }
        // The end position can pass the length only for an empty record. Clamping it gives an
        // empty header and payload in that case.
        if (nextMarkerPos > scanRecord.length) {
            nextMarkerPos = scanRecord.length;
        }
        this.header = new byte[nextMarkerPos - pos];
        for (int i = 0; i < this.header.length; ++i) {
            this.header[i] = scanRecord[pos++];
        }
        this.payload = new byte[scanRecord.length - nextMarkerPos];
        for (int i = 0; i < payload.length; ++i) {
            this.payload[i] = scanRecord[nextMarkerPos++];
        }
    }

    /**
     * Return true if the given index to the data array is a marker (0xFF 0x33 0x01)
     * or too close to the end of the data.
     */
    private static final boolean isMarker(int pos, byte[] scanRecord) {
        // Positions within two bytes of the end count as markers, which stops both searches
        // without reading past the array.
        if (pos >= scanRecord.length - 2) {
            return true;
        }
        if ((scanRecord[pos] & 0xFF) != 0xFF) {
            return false;
        }
        if ((scanRecord[pos + 1] & 0xFF) != 0x33) {
            return false;
        }
        if ((scanRecord[pos + 2] & 0xFF) != 0x01) {
            return false;
        }
        return true;
    }

    public final byte[] getHeader() {
        return header;
    }

    public final byte[] getPayload() {
        return payload;
    }


}
