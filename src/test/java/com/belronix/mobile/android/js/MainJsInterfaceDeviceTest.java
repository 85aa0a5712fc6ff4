/*
 * Calls ItgTpt bridge methods that act on the device and reads their effects through Outside. The
 * tests cover screen orientation and keep-on flags, orientation and focus events sent to the page,
 * sound playback, exit, a camera barcode scan behind a permission request, and navigation opened
 * as a VIEW intent.
 */
package com.belronix.mobile.android.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Outside;
import phone.Phone;

/** ItgTpt's jobs on the phone itself: screen and sound, camera barcode, navigation. */
@RunWith(RobolectricTestRunner.class)
public class MainJsInterfaceDeviceTest {

    @Test
    public void screenAndSound() throws Exception {
        Phone phone = Phone.start(null);
        Outside outside = new Outside(phone);
        // Code 2 gives the landscape orientation the check below expects.
        phone.call("ItgTpt", "setScreenOrientation", 2);
        phone.call("ItgTpt", "keepScreenOn", true);
        assertEquals("requested orientation " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                + ", keep screen on true, finishing false", outside.screen());
        // The two rotations send orientation 2 then 1, and losing focus sends a focus event with
        // "false".
        phone.rotate();
        phone.rotate();
        phone.focus(false);
        assertEquals("[nativeDataReceived(\"window\",\"orientation\",\"2\",\"\"), "
                + "nativeDataReceived(\"window\",\"orientation\",\"1\",\"\"), "
                + "nativeDataReceived(\"window\",\"focus\",\"false\",\"\")]", phone.pageScripts().toString());

        phone.call("ItgTpt", "playAudio", "beep_ok", 1.0, 0.2, 0);
        phone.call("ItgTpt", "playAudio", "beep_fail", 0.5, 0.5, 2);
        // This third call leaves no recorded sound; only the first two appear below.
        phone.call("ItgTpt", "playAudio", "beep_none", 1, 1, 0);
        // Each sound is recorded with its left and right volume, loop count and a rate of 1.0.
        assertEquals("[beep_ok left 1.0 right 0.2 loop 0 rate 1.0, beep_fail left 0.5 right 0.5 loop 2 rate 1.0]",
                outside.sounds().toString());

        phone.call("ItgTpt", "exit");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void cameraBarcodeReachesThePageCallbackOnceAllowed() throws Exception {
        Phone phone = Phone.start(null);
        Outside outside = new Outside(phone);
        // Without camera permission the call only asks for it.
        phone.call("ItgTpt", "photoBarcode", "onScan");
        assertEquals(List.of("asks permission android.permission.CAMERA"), outside.intents());

        phone.grant("CAMERA");
        phone.call("ItgTpt", "photoBarcode", "onScan");
        // Once allowed, the scan activity is started for result with request code 20 and a
        // SCAN_FORMATS extra.
        assertEquals(List.of("for result 20: com.google.zxing.client.android.SCAN extras [SCAN_FORMATS]"),
                outside.intents());
        outside.result("scan", "ab\"12");
        // The scanned text is upper-cased and its quote escaped before the callback named in
        // photoBarcode runs.
        assertEquals(List.of("onScan(\"AB\\\"12\")"), phone.pageScripts());

        phone.call("ItgTpt", "photoBarcode", "onScan");
        outside.result("cancel", "");
        // A cancelled scan calls nothing on the page.
        assertEquals(List.of(), phone.pageScripts());
    }

    @Test
    public void navigationOpensTheMapsAppAtThePlace() throws Exception {
        Phone phone = Phone.start(null);
        Outside outside = new Outside(phone);
        // The arguments are name, longitude and latitude; the intent puts latitude first:
        // q=51.5072,-0.1276, in driving mode, for the maps app package.
        phone.call("ItgTpt", "startNavigation", "Depot", -0.1276, 51.5072);
        assertEquals(List.of("android.intent.action.VIEW google.navigation:q=51.5072,-0.1276&mode=d"
                + " package com.google.android.apps.maps"), outside.intents());
    }
}
