/*
 * The phone's built-in scanners for the start command and the tests: installs the vendor services
 * the app binds (stand-ins: the EltaLia barcode service, the Pritanex reader service) as Phone.start
 * begins, takes the set-up words of a script's first lines, and acts as the devices on its words.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.device.ScanSkuDevice;
import android.device.UrovoDevice;

import com.eltalia.clbarcodeservice.BarcodeServiceStandIn;
import com.pritanex.PritanexService;
import com.symbol.emdk.barcode.EmdkDevice;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Devices {
    public static final String PRITANEX_ACTION = "com.pritanex.android.IPritanexService";
    public static BarcodeServiceStandIn eltalia;
    public static PritanexService pritanex;
    private static final Set<String> missing = new HashSet<>();

    /** Called by Phone.start before the app starts: the device's service apps are there. */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        eltalia = new BarcodeServiceStandIn(app, "1.0");
        ComponentName eltaliaService = new ComponentName("com.eltalia.clbarcodeservice", "com.eltalia.clbarcodeservice.MainService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(eltaliaService), eltaliaService, eltalia);
        pritanex = new PritanexService("PX0001", "PX-7", "1.0");
        if (missing.contains("pritanex")) {
            shadowOf(app).declareActionUnbindable(PRITANEX_ACTION);
        } else {
            ComponentName pritanexService = new ComponentName("com.pritanex", "com.pritanex.PritanexService");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(PRITANEX_ACTION).setComponent(pritanexService), pritanexService, pritanex);
        }
    }

    /** Takes the set-up words (and comments) of the script's first lines; returns where the rest begins. */
    static int setUp(List<String> lines) {
        int first = 0;
        for (String line; first < lines.size(); first++) {
            line = lines.get(first).trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                if (!setUp(line)) {
                    break;
                }
                System.out.println("> " + line);
            }
        }
        return first;
    }

    /** A set-up word, before the app starts; false when the line is none. */
    public static boolean setUp(String line) {
        String[] words = line.split("\\s+", 3);
        if (words.length == 2 && words[0].equals("no")) {
            missing.add(words[1]);
        } else if (words.length == 3 && words[0].equals("emdk") && words[1].equals("scanners")) {
            String[] names = words[2].split(",");
            int defaultIndex = -1;
            for (int i = 0; i < names.length; i++) {
                if (names[i].startsWith("*")) {
                    names[i] = names[i].substring(1);
                    defaultIndex = i;
                }
            }
            EmdkDevice.setScanners(defaultIndex, names);
        } else if (words.length == 3 && words[0].equals("pref")) {
            RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .edit().putString(words[1], words[2]).commit();
        } else {
            return false;
        }
        return true;
    }

    /** A device word once the app runs; null when the line is none, else what the device did. */
    static Object act(Phone phone, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        Object done;
        if (words[0].equals("scan") && words.length == 3 && List.of("emdk", "urovo", "scansku", "eltalia").contains(words[1])) {
            done = scan(words[1], words[2]);
        } else if (words[0].equals("card") && words.length == 3) {
            pritanex.presentCard(words[1].getBytes(), Integer.parseInt(words[2]));
            done = true;
        } else if (line.equals("trigger press")) {
            pritanex.pressTrigger();
            done = true;
        } else if (line.equals("trigger release")) {
            pritanex.releaseTrigger();
            done = true;
        } else {
            return null;
        }
        phone.idle(0);
        return done;
    }

    /** The scripts sent to the page until there are count of them, or ms have passed. */
    public static List<String> pageScripts(Phone phone, int count, long ms) throws Exception {
        List<String> scripts = new ArrayList<>(phone.pageScripts());
        for (long end = System.currentTimeMillis() + ms; scripts.size() < count && System.currentTimeMillis() < end; ) {
            phone.idle(20);
            scripts.addAll(phone.pageScripts());
        }
        return scripts;
    }

    /** The scanner of the device reads a barcode holding text; whether it went out to the app. */
    public static boolean scan(String scanner, String text) {
        switch (scanner) {
            case "emdk": return EmdkDevice.scan(text);
            case "urovo": return UrovoDevice.scan(text);
            case "scansku": return ScanSkuDevice.scan(text);
            case "eltalia": return eltalia.scan(text);
            default: throw new IllegalArgumentException("no scanner " + scanner);
        }
    }
}
