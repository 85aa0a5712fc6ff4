/*
 * Stand-in for the Zebra devices around the phone, for the start command and the tests: Bluetooth
 * barcode scanners (StubSsiScanner, SSI over the serial-port socket) and RFID readers (the
 * com.zebra.rfid.api3 stand-in, worked through RfidDevice), bonded to Robolectric's adapter.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.zebra.bluetooth.StubSsiScanner;
import com.zebra.rfid.api3.RfidDevice;


public class ZebraDevices {
    /** The SSI barcode type of the scans sent (Code 128). */
    private static final int CODE_128 = 3;
    private static StubSsiScanner scanner;

    /**
     * Bonds a barcode scanner (its model is the name's first word, its serial the address's digits)
     * and has it answer the driver; a later scan comes from it.
     */
    public static void pairScanner(String name, String address) {
        scanner = new StubSsiScanner(name, address, name.split(" ")[0], address.replace(":", ""));
        scanner.pair();
    }

    /** The paired scanner reads a barcode; false when no session has enabled scanning. */
    public static boolean scan(String text) {
        return scanner != null && scanner.sendBarcode(CODE_128, text);
    }

    /** Bonds an RFID reader by name and address. */
    public static void pairReader(String name, String address) {
        BluetoothDevice device = BluetoothDevices.bond(address, name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
    }

    /**
     * A start-command word: "zebra pair NAME MAC", "zebra barcode TEXT", "rfid pair NAME MAC",
     * "rfid tag EPC USR RSSI", "rfid trigger press|release", "rfid battery LEVEL charging|discharging".
     * Returns what it did.
     */
    public static String act(String device, String rest) {
        String[] w = rest.split("\\s+");
        String last = w[w.length - 1];
        String name = rest.substring(w[0].length(), rest.length() - last.length()).trim();
        switch (device + " " + w[0]) {
            case "zebra pair":
                pairScanner(name, last);
                return "paired";
            case "zebra barcode":
                return scan(rest.substring(w[0].length()).trim()) ? "sent" : "not sent";
            case "rfid pair":
                pairReader(name, last);
                return "paired";
            case "rfid tag":
                RfidDevice.putTag(w[1], w[2], Integer.parseInt(w[3]));
                return "in the field";
            case "rfid trigger":
                if ("press".equals(w[1])) {
                    RfidDevice.pressTrigger();
                } else {
                    RfidDevice.releaseTrigger();
                }
                return "trigger " + w[1];
            case "rfid battery":
                RfidDevice.battery(Integer.parseInt(w[1]), "charging".equals(w[2]));
                return "reported";
            default:
                return "? unknown action";
        }
    }
}
