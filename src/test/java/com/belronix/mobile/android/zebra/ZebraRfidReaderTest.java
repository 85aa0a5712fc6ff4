/*
 * Checks the RFID reader through the ZebraScanner bridge: connecting, inventory and finding a
 * single tag on the trigger, battery reports and disconnecting. RfidDevice holds the tags and
 * their signal strengths and fires the trigger and battery events. page shortens each page script
 * so whole sequences can be compared as one string.
 */
package com.belronix.mobile.android.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zebra.rfid.api3.RfidDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import phone.Phone;
import phone.ZebraDevices;

@RunWith(RobolectricTestRunner.class)
public class ZebraRfidReaderTest {
    private static final String ADDRESS = "00:11:22:AA:BB:DD";
    private static final String TAG1 = "E2801160600002084A1B0001";
    private static final String TAG2 = "E2801160600002084A1B0002";

    @Test
    public void inventoryOnTheTriggerThenFindsTheTargetTagReportsBatteryAndDisconnects() throws Exception {
        Phone phone = Phone.start(null);
        ZebraDevices.pairReader("RFD8500 123", ADDRESS);
        RfidDevice.putTag(TAG1, "0A0B", -52);
        RfidDevice.putTag(TAG2, "1111", -60);
        // Connecting returns null, and its progress arrives as status scripts ending in 100 reader
        // config ok.
        assertNull(phone.call("ZebraScanner", "rfidConnect", ADDRESS, "inv"));
        assertEquals("[3 connect reader:[" + ADDRESS + "], 3 start connect ..., 4 connected ok, 6 reader config ok,"
                + " 100 reader config ok]", page(phone).toString());

        RfidDevice.pressTrigger();
        RfidDevice.releaseTrigger();
        // An inventory lists each tag's epc and usr data, followed by "7 start reading".
        assertEquals("[{\"epc\":\"" + TAG1 + "\",\"usr\":\"0A0B\"}, {\"epc\":\"" + TAG2 + "\",\"usr\":\"1111\"},"
                + " 7 start reading]", page(phone).toString());

        assertEquals("", phone.call("ZebraScanner", "rfidFindTagByEpc", TAG2));
        RfidDevice.pressTrigger();
        RfidDevice.putTag(TAG2, "1111", -41);
        RfidDevice.putTag(TAG1, "0A0B", -40);
        RfidDevice.releaseTrigger();
        RfidDevice.battery(80, true);
        // Finding reports only the target tag: TAG1 is closer, at -40, yet is never listed, while
        // TAG2 appears at -60 and then at -41.
        assertEquals("[{\"epc\":\"" + TAG2 + "\",\"rsi\":-60}, 7 start finding, {\"epc\":\"" + TAG2 + "\",\"rsi\":-41},"
                + " battery 80% charging]", page(phone).toString());

        phone.call("ZebraScanner", "rfidDisconnect");
        RfidDevice.pressTrigger();
        RfidDevice.battery(79, false);
        // Once disconnected, trigger and battery events reach the page no more.
        assertEquals("[]", page(phone).toString());
    }

    @Test
    public void aReaderAddressThatNoBondedReaderHasFails() throws Exception {
        Phone phone = Phone.start(null);
        // An empty address is refused in the return value; an unknown one is accepted and then
        // fails with status 100.
        assertEquals("Reader's mac address is empty", phone.call("ZebraScanner", "rfidConnect", "", "inv"));
        assertNull(phone.call("ZebraScanner", "rfidConnect", "00:11:22:00:00:09", "inv"));
        assertEquals("[3 connect reader:[00:11:22:00:00:09], 100 Invalid reader address]", page(phone).toString());
    }

    /** What reached the page as zebra data since the last call: tags as their JSON, the rest as "tag text". */
    private static List<String> page(Phone phone) throws Exception {
        // Idles 200 ms first so the reader's callbacks reach the page.
        phone.idle(200);
        // For example nativeDataReceived("zebra","status","4","connected ok") becomes "4 connected
        // ok"; a tag script matches the rfidtag branch, leaves $2 empty and, after the trim,
        // becomes its JSON alone.
        return phone.pageScripts().stream()
                .map(s -> s.replaceAll("^nativeDataReceived\\(\"zebra\",\"(rfidtag\",\"20\",|status\",\"(\\w+)\",\"?)(.*?)\"?\\)$", "$2 $3").trim())
                .collect(Collectors.toList());
    }
}
