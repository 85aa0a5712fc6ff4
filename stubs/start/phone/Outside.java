/*
 * Stand-in for what lies outside the page on a phone: the apps the app starts (scanner, file
 * picker, browser, maps, installer) and the results they give back, the permissions asked for,
 * other apps installed, the speaker, the notification shade and the screen.
 */
package phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Outside {
    /** The documents provider a file picker hands out its files from. */
    public static final String DOCUMENTS = "com.android.externalstorage.documents";
    private final Phone phone;
    private final List<ShadowActivity.IntentForResult> waiting = new ArrayList<>();
    private ShadowActivity.PermissionsRequest lastAsked;
    private int shownNotifications;

    public Outside(Phone phone) {
        this.phone = phone;
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
    }

    /** The activities the app started since the last call, and any permission it asked for. */
    public List<String> intents() {
        List<String> lines = new ArrayList<>();
        ShadowActivity activity = Shadows.shadowOf(phone.activity);
        ShadowActivity.IntentForResult next;
        while ((next = activity.getNextStartedActivityForResult()) != null) {
            Intent i = next.intent;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                continue;
            }
            if (next.requestCode >= 0) {
                waiting.add(next);
            }
            lines.add((next.requestCode >= 0 ? "for result " + next.requestCode + ": " : "") + i.getAction()
                    + (i.getType() != null ? " type " + i.getType() : "") + (i.getData() != null ? " " + i.getData() : "")
                    + (i.getPackage() != null ? " package " + i.getPackage() : "")
                    + (i.getExtras() != null ? " extras " + new java.util.TreeSet<>(i.getExtras().keySet()) : ""));
        }
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        if (asked != null && asked != lastAsked) {
            lines.add("asks permission " + String.join(",", asked.requestedPermissions));
            lastAsked = asked;
        }
        return lines;
    }

    /** Another app is installed on the phone. */
    public void install(String pkg) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(pkg);
    }

    /**
     * The app started for a result ends: "scan TEXT" (a barcode scanner read TEXT), "pick FILE" (the
     * user picked the local FILE in a file picker), "cancel" (the last started one was cancelled).
     */
    public void result(String kind, String value) {
        intents();
        String action = kind.equals("scan") ? "com.google.zxing.client.android.SCAN"
                : kind.equals("pick") ? Intent.ACTION_GET_CONTENT : null;
        for (int i = waiting.size() - 1; i >= 0; i--) {
            ShadowActivity.IntentForResult started = waiting.get(i);
            if (action == null || action.equals(started.intent.getAction())) {
                waiting.remove(i);
                Intent data = new Intent();
                if (kind.equals("scan")) {
                    data.putExtra("SCAN_RESULT", value).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
                } else if (kind.equals("pick")) {
                    File file = new File(value).getAbsoluteFile();
                    data.setData(Uri.parse("content://" + DOCUMENTS + "/document/"
                            + Uri.encode("primary:" + file.getPath().substring(1))));
                    Shadows.shadowOf(phone.activity.getContentResolver()).registerInputStreamSupplier(data.getData(), () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
                Shadows.shadowOf(phone.activity).receiveResult(started.intent,
                        action == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                phone.idle(0);
                return;
            }
        }
        throw new IllegalStateException("no activity started for " + kind);
    }

    /** Sounds the app's sound pool played since the last call. */
    public List<String> sounds() throws Exception {
        List<String> lines = new ArrayList<>();
        java.lang.reflect.Field pool = Class.forName(phone.activity.getPackageName() + ".util.SoundPlayer")
                .getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool shadow = Shadows.shadowOf((SoundPool) pool.get(null));
        for (String name : new String[] {"beep_ok", "beep_fail"}) {
            int id = phone.activity.getResources().getIdentifier(name, "raw", phone.activity.getPackageName());
            for (ShadowSoundPool.Playback p : shadow.getResourcePlaybacks(id)) {
                lines.add(name + " left " + p.leftVolume + " right " + p.rightVolume + " loop " + p.loop + " rate " + p.rate);
            }
        }
        shadow.clearPlayed();
        return lines;
    }

    /** Notifications posted since the last call: id, channel and text. */
    public List<String> notifications() {
        List<String> lines = new ArrayList<>();
        NotificationManager nm = (NotificationManager) phone.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = Shadows.shadowOf(nm).getAllNotifications();
        for (Notification n : all.subList(Math.min(shownNotifications, all.size()), all.size())) {
            lines.add("channel " + n.getChannelId() + " number " + n.number + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        shownNotifications = all.size();
        return lines;
    }

    /** The screen: orientation asked for, whether it is kept on, whether the app has ended. */
    public String screen() {
        Activity a = phone.activity;
        boolean on = (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        return "requested orientation " + a.getRequestedOrientation() + ", keep screen on " + on
                + ", finishing " + a.isFinishing();
    }

    /** The documents provider of a picker: types local files by their extension (their bytes: see result). */
    public static class Documents extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
