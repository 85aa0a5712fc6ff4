/*
 * Callback for reader events: id 10 carries received text, 11 an exception.
 */
package com.belronix.mobile.android.bluetooth;

public interface ReaderListener {

    String getLineEnd();

    void onEvent(int eventId, Object data);
}
