/*
 * Drives a simulated Pritanex card reader through its bridge. A reconnect returns "Ok" and reports
 * the connected model and serial. Each trigger press sends a "button pressed" status, and the read
 * then ends in a "Proxcard Timeout" status, or, with a card presented, in a card-type status plus
 * the card id as a barcode. Pausing removes the listeners and stops the reader, so presses reach
 * nothing, and resuming connects it again.
 */
package com.belronix.mobile.android.barcode.pritanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PritanexJobTest {
    private static final String PRESSED = "nativeDataReceived(\"pritanex\",\"status\",\"2\",\"Pritanex button pressed:true\")";

    /**
     * Presses the trigger and waits up to 5000 ms for the given number of page scripts; fewer come
     * back if the wait ends first.
     */
    private static List<String> press(Phone phone, int events) throws Exception {
        Devices.pritanex.pressTrigger();
        return Devices.pageScripts(phone, events, 5000);
    }

    @Test
    public void triggerPressReadsTheProxcardAndItsIdAndTagTypeReachThePage() throws Exception {
        Devices.setUp("pref scantype pritanex");
        Phone phone = Phone.start(null);
        assertEquals("Ok", phone.call("Pritanex", "reconnectScanner"));
        assertEquals("", phone.call("Pritanex", "getInitStatus"));
        assertEquals("[nativeDataReceived(\"pritanex\",\"status\",\"2\",\"Pritanex scanner connected:PX-7:PX0001\")]",
                Devices.pageScripts(phone, 1, 5000).toString());

        // With no card presented, a press gives two scripts: the pressed status and the timeout.
        List<String> none = press(phone, 2);
        assertTrue(none.toString(), none.contains(PRESSED)
                && none.contains("nativeDataReceived(\"pritanex\",\"status\",\"2\",\"Proxcard Timeout\")"));
        Devices.pritanex.presentCard("0012345678".getBytes(), 26);
        // With a card presented, a press gives three scripts: the pressed status, a status with
        // type HIDPROX, and the card bytes as barcode text.
        List<String> card = press(phone, 3);
        assertTrue(card.toString(), card.contains(PRESSED)
                && card.contains("nativeDataReceived(\"pritanex\",\"status\",\"5\",\"Proxcard scanned:HIDPROX\")")
                && card.contains("nativeDataReceived(\"pritanex\",\"barcode\",\"\",\"0012345678\")"));

        phone.pause(); // the listeners go and the reader stops
        assertEquals(0, press(phone, 1).size());
        phone.resume();
        assertEquals(1, Devices.pageScripts(phone, 1, 5000).size()); // connected again
        assertEquals(3, press(phone, 3).size());
    }
}
