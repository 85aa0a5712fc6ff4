/*
 * The start command: starts the app as Android does (see Phone) and plays the page and the world
 * around it from a script file given as -Dscript=FILE, one action a line, printing each result and
 * every script that the app sends to the page. Kept out of the normal test run (see pom.xml).
 *
 *   Name.method(args)   calls the bridge object registered under Name and prints what it returns
 *   wait N              lets the app run for N ms
 *   pause | resume | rotate | focus on|off
 *   grant PERMISSION...  the user allows these (e.g. ACCESS_FINE_LOCATION)
 *   fix LAT LON [SPEED]  a GPS fix (degrees, m/s)
 *   broadcast ACTION [key=value...]   a broadcast arrives
 *   zebra pair NAME MAC | zebra barcode TEXT   a Zebra Bluetooth scanner is bonded | reads a barcode
 *   rfid pair NAME MAC | rfid tag EPC USR RSSI   a Zebra RFID reader is bonded | a tag enters its field
 *   rfid trigger press|release | rfid battery LEVEL charging|discharging   the reader's trigger | battery
 *   intents             prints the activities the app started (and permissions it asked for)
 *   result scan TEXT | result pick FILE | result cancel   the started scanner/picker gives its result
 *   app PACKAGE         another app is installed on the phone
 *   sounds | notifications | screen   prints sounds played, notifications posted, the screen's state
 *   bluetooth on|off    the user turns Bluetooth on or off
 *   pair MAC NAME       a serial-port (SPP) Bluetooth device is bonded (see BluetoothDevices)
 *   send MAC TEXT       the bonded device sends TEXT (\r, \n written so) over its serial link
 *   advert MAC NAME HEXDATA RSSI   a Bluetooth LE device's advertisement reaches the running scans
 *   scan emdk|urovo|scansku|eltalia TEXT   that built-in scanner reads a barcode holding TEXT
 *   card ID TYPE        a proxcard (id: the bytes of ID, tag type code TYPE) lies on the Pritanex reader
 *   trigger press|release   the Pritanex trigger button
 * Set-up words, only on the first lines (before the app starts; see Devices):
 *   no pritanex         the device has no Pritanex driver (service app)
 *   emdk scanners A,*B  the EMDK device's scanners by friendly name, * marking the default
 *   pref KEY VALUE      a preference the app saved earlier, e.g. pref scantype emdk
 *   # text              a comment
 * The back-end stand-in (BackEnd) runs meanwhile; ${server} in a line or in -Ddata stands for its URL
 * (http://127.0.0.1:PORT/) and ${host} for 127.0.0.1:PORT.
 */
package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothDevices.Link.class)
public class StartApp {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

    @Test
    public void run() throws Exception {
        String file = System.getProperty("script");
        List<String> lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        BackEnd server = BackEnd.start(System.out);
        String data = System.getProperty("data");
        BluetoothDevices.leSupported();
        int first = Devices.setUp(lines);
        Phone phone = Phone.start(data == null ? null : server.fill(data));
        Outside outside = new Outside(phone);
        System.out.println("started " + phone.activity.getClass().getName() + ", page " + phone.loadedUrl());
        print(phone);
        for (String raw : lines.subList(first, lines.size())) {
            String line = server.fill(raw.trim());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            Matcher call = CALL.matcher(line);
            Object device = call.matches() ? null : Devices.act(phone, line);
            if (device != null) {
                System.out.println("= " + device);
            } else if (call.matches()) {
                Object result = phone.call(call.group(1), call.group(2), Phone.parseArgs(call.group(3)));
                System.out.println("= " + result);
            } else if (words[0].equals("wait")) {
                phone.idle(Long.parseLong(rest));
            } else if (words[0].equals("pause")) {
                phone.pause();
            } else if (words[0].equals("resume")) {
                phone.resume();
            } else if (words[0].equals("rotate")) {
                phone.rotate();
            } else if (words[0].equals("focus")) {
                phone.focus(!"off".equals(rest));
            } else if (words[0].equals("grant")) {
                phone.grant(rest.split("\\s+"));
            } else if (words[0].equals("fix")) {
                String[] v = (rest + " 0").split("\\s+");
                phone.fix(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Float.parseFloat(v[2]));
            } else if (words[0].equals("broadcast")) {
                String[] parts = rest.split("\\s+");
                phone.broadcast(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
            } else if (words[0].equals("zebra") || words[0].equals("rfid")) {
                System.out.println("= " + ZebraDevices.act(words[0], rest));
                phone.idle(100);
            } else if (words[0].equals("intents")) {
                outside.intents().forEach(System.out::println);
            } else if (words[0].equals("result")) {
                String[] parts = rest.split("\\s+", 2);
                outside.result(parts[0], parts.length > 1 ? parts[1] : "");
            } else if (words[0].equals("app")) {
                outside.install(rest);
            } else if (words[0].equals("sounds")) {
                outside.sounds().forEach(System.out::println);
            } else if (words[0].equals("notifications")) {
                outside.notifications().forEach(System.out::println);
            } else if (words[0].equals("screen")) {
                System.out.println(outside.screen());
            } else if (words[0].equals("bluetooth")) {
                BluetoothDevices.power(!"off".equals(rest));
            } else if (words[0].equals("pair")) {
                String[] parts = rest.split("\\s+", 2);
                BluetoothDevices.pair(parts[0], parts[1]);
            } else if (words[0].equals("send")) {
                String[] parts = rest.split("\\s+", 2);
                System.out.println("= " + BluetoothDevices.send(parts[0], parts[1].replace("\\r", "\r").replace("\\n", "\n")));
                phone.idle(50);
            } else if (words[0].equals("advert")) {
                String[] parts = rest.split("\\s+");
                String name = String.join(" ", java.util.Arrays.copyOfRange(parts, 1, parts.length - 2));
                BluetoothDevices.advert(parts[0], name, java.util.HexFormat.of().parseHex(parts[parts.length - 2]),
                        Integer.parseInt(parts[parts.length - 1]));
            } else {
                System.out.println("? unknown action");
            }
            print(phone);
        }
        server.close();
    }

    private static void print(Phone phone) throws Exception {
        for (String script : phone.pageScripts()) {
            System.out.println("page: " + script);
        }
        for (String line : BluetoothDevices.receivedAll()) {
            System.out.println("device " + line);
        }
    }
}
