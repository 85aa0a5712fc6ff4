/*
 * The start command: starts the app as Android does (see Phone) and plays the page and the world
 * around it from a script file given as -Dscript=FILE, one action a line, printing each result and
 * every script that the app sends to the page. Kept out of the normal test run (see pom.xml).
 *
 *   Name.method(args)   calls the bridge object registered under Name and prints what it returns
 *   wait N              lets the app run for N ms
 *   pause | resume | rotate | focus on|off
 *   broadcast ACTION [key=value...]   a broadcast arrives
 *   scan emdk|urovo|scansku|eltalia TEXT   that built-in scanner reads a barcode holding TEXT
 *   card ID TYPE        a proxcard (id: the bytes of ID, tag type code TYPE) lies on the Pritanex reader
 *   trigger press|release   the Pritanex trigger button
 * Set-up words, only on the first lines (before the app starts; see Devices):
 *   no pritanex         the device has no Pritanex driver (service app)
 *   emdk scanners A,*B  the EMDK device's scanners by friendly name, * marking the default
 *   pref KEY VALUE      a preference the app saved earlier, e.g. pref scantype emdk
 *   # text              a comment
 */
package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

    @Test
    public void run() throws Exception {
        String file = System.getProperty("script");
        List<String> lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        String data = System.getProperty("data");
        int first = Devices.setUp(lines);
        Phone phone = Phone.start(data);
        System.out.println("started " + phone.activity.getClass().getName() + ", page " + phone.loadedUrl());
        print(phone);
        for (String raw : lines.subList(first, lines.size())) {
            String line = raw.trim();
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
            } else if (words[0].equals("broadcast")) {
                String[] parts = rest.split("\\s+");
                phone.broadcast(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
            } else {
                System.out.println("? unknown action");
            }
            print(phone);
        }
    }

    private static void print(Phone phone) throws Exception {
        for (String script : phone.pageScripts()) {
            System.out.println("page: " + script);
        }
    }
}
