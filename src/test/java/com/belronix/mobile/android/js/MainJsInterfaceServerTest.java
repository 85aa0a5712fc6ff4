/*
 * Runs ItgTpt against a local BackEnd server that serves a test user's data, chats and files.
 * Before each test a server, a phone and an Outside start, and after each the session is logged
 * out and the app's background threads are joined so static state does not carry into the next
 * test. await polls the phone, adding every page script to the shared page list until a condition
 * holds, and fails with both the page's and the server's history on timeout.
 */
package com.belronix.mobile.android.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.belronix.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.BackEnd;
import phone.Outside;
import phone.Phone;

/** ItgTpt's jobs on what the server delivered (backend.json, user ann): the data kept, chats, files. */
@RunWith(RobolectricTestRunner.class)
public class MainJsInterfaceServerTest {
    private BackEnd server;
    private Phone phone;
    private Outside outside;
    /**
     * Every page script seen so far in the test, filled by await; conditions search it rather than
     * only the latest batch.
     */
    private final List<String> page = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = BackEnd.start(null);
        phone = Phone.start(null);
        outside = new Outside(phone);
    }

    /** Logs out as onDestroy does and lets the app's threads end (static state outlives a test). */
    @After
    public void stop() throws Exception {
        Session.logout(false);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches the app's worker threads by class name in a service package and waits up to
            // 40 s for each to end.
            if (t.getClass().getName().matches(".*\\.service\\.(MsgProcessThread|SendLogThread)")) {
                t.join(40000);
            }
        }
        // Closed after the joins, so threads still ending can finish their requests.
        server.close();
    }

    private Object call(String method, Object... args) throws Exception {
        // Every call goes to the ItgTpt bridge.
        return phone.call("ItgTpt", method, args);
    }

    /** Logs in as ann and lets the first update (2 tasks, 1 chat) reach the page. */
    private void loginAndUpdate() throws Exception {
        // Arguments are the server URL, the user name and the password.
        call("userLogin", server.url(), "ann", "ann-pass");
        // the receipt follows the update's event and notification
        await(() -> page.contains("nativeDataReceived(\"itg\",\"update\",\"2\",\"1\")")
                && !server.requests("TaskMng/receive").isEmpty(), 8000);
    }

    /**
     * Checks the condition after each batch of page scripts, idling 20 ms between checks until ms
     * have passed.
     */
    private void await(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            page.addAll(phone.pageScripts());
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; page got " + page + "; server got " + server.requests());
            }
            phone.idle(20);
        }
    }

    /** The next activities started (or permissions asked for) from the app's background tasks. */
    private List<String> started() throws Exception {
        List<String> found = new ArrayList<>();
        // addAll is true only when it added something, so the wait ends once any intent has been
        // collected.
        await(() -> found.addAll(outside.intents()) || !found.isEmpty(), 5000);
        return found;
    }

    @Test
    public void whatThePageKeeps() throws Exception {
        call("setAppParameter", "notify", "true");
        assertEquals("true", call("getAppParameter", "notify"));
        assertEquals("[\"dark\",\"default\"]", call("getCssFileList"));
        assertEquals("1.0 (2025-05-28 01:00)", call("getAppVersion"));
        assertEquals(false, call("isAppInstalled", "com.google.android.apps.maps"));
        // After install, the same package query returns true.
        outside.install("com.google.android.apps.maps");
        assertEquals(true, call("isAppInstalled", "com.google.android.apps.maps"));

        loginAndUpdate();
        // The update of 2 tasks and 1 chat gives one notification on the new_jobs channel.
        assertEquals(List.of("channel new_jobs number 2: 2 jobs 1 chats"), outside.notifications());
        assertEquals(true, call("isNetworkConnected"));
        assertEquals("VAN-07", new JSONObject((String) call("getRefData", "userInfo")).get("vehicleCode"));
        assertEquals(true, call("hasPermission", "mobile.home.chat"));
        assertEquals(false, call("hasPermission", "mobile.home.manifests"));
        // Battery status read from the simulated device.
        assertEquals("80% discharging", new JSONObject((String) call("getDeviceStatus")).get("batteryStatus"));

        // updateWip and updateTaskStage change task 101 and removeTask drops 102, leaving only 101
        // with its new stage and wip.
        call("updateWip", 101, "W-77");
        call("updateTaskStage", 101, 3);
        call("removeTask", 102);
        JSONArray tasks = new JSONArray((String) call("getJobData", "task"));
        // The replaceAll cuts from the first "customer" field to the closing quote and brace, so
        // only the fields checked here are compared.
        assertEquals("[{\"id\":101,\"stage\":3,\"wip\":\"W-77\",\"manDocNo\":5001}]",
                tasks.toString().replaceAll(",\"customer.*\"}", "}"));
        // Task 101 carries manDocNo 5001, so removing that manifest also empties the task list.
        call("removeManifest", 5001);
        assertEquals("[]", call("getJobData", "task"));
        assertEquals("[]", call("getJobData", "man"));
    }

    @Test
    public void chatsFromTheServerAreCountedAndMarkedReadOnceShown() throws Exception {
        loginAndUpdate();
        // Before the chat is shown, one message is unread.
        assertEquals(1, call("getChatMsgNewTotal"));
        JSONObject contact = new JSONArray((String) call("getChatMsgCount")).getJSONObject(0);
        assertEquals("despatch 1 1 Today", contact.get("contact") + " " + contact.get("unread") + " "
                + contact.get("total") + " " + contact.get("subject"));
        JSONArray chat = new JSONArray((String) call("getChatMsgFor", "despatch"));
        assertEquals(1, chat.length());
        assertEquals("11 despatch 0", chat.getJSONObject(0).get("id") + " " + chat.getJSONObject(0).get("sender")
                + " " + chat.getJSONObject(0).get("status"));
        // Showing the chat with getChatMsgFor marked it read: the new total drops to 0 and the
        // message status goes from 0 to 1.
        assertEquals(0, call("getChatMsgNewTotal"));
        assertEquals(0, new JSONArray((String) call("getChatMsgCount")).getJSONObject(0).get("unread"));
        assertEquals(1, new JSONArray((String) call("getChatMsgFor", "despatch")).getJSONObject(0).get("status"));
    }

    @Test
    public void webRequestWithoutBodyIsAGetAndItsAnswerIsReadAsUtf8() throws Exception {
        // An empty body makes the request a GET; the expected answer holds non-ASCII letters and a
        // currency sign, which survive only because the answer is read as UTF-8.
        assertEquals("Caf\u00e9 M\u00fcller, Stra\u00dfe 5: 2 \u20ac\n",
                call("sendWebRequest", server.url() + "files/route-note.txt", ""));
    }

    @Test
    public void pickedFileIsAttachedAndAnApkIsDownloadedAndHandedToTheInstaller() throws Exception {
        File picked = File.createTempFile("report", ".pdf");
        Files.write(picked.toPath(), "hello attachment".getBytes("UTF-8"));
        loginAndUpdate();
        call("pickupFile");
        assertEquals(List.of("for result 30: android.intent.action.GET_CONTENT type */*"), outside.intents());
        outside.result("pick", picked.getPath());
        // The attached name comes from the picked path: leading slash dropped, slashes and dots
        // turned into dashes, ".pdf" appended and "primary-" prefixed; "/tmp/report1.pdf" becomes
        // "primary-tmp-report1-pdf.pdf".
        String name = picked.getPath().substring(1).replaceAll("[/.]", "-") + ".pdf";
        await(() -> page.contains("nativeDataReceived(\"itg\",\"pickupFile\",\"primary-" + name + "\",\"\")"), 1000);
        // The attachFile request is sent through the message queue, so the test waits up to 15 s
        // for the server to get it.
        call("sendRequest", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"attachFile\",\"taskId\":101}");
        await(() -> server.requests("Job/attachFile").size() == 1, 15000);
        JSONObject sent = server.requests("Job/attachFile").get(0).json;
        // The server gets the name, the size of 16 bytes for "hello attachment", and the content
        // in Base64.
        assertEquals("primary-" + name + " 16 aGVsbG8gYXR0YWNobWVudA==",
                sent.get("fileName") + " " + sent.get("fileSize") + " " + sent.get("file"));

        // {user} in the URL is replaced by the logged-in user name.
        call("openUrl", server.url() + "help?user={user}");
        assertEquals(List.of("android.intent.action.VIEW " + server.url() + "help?user=ann"), outside.intents());

        String apk = server.url() + "files/mobile-2.0.apk";
        // The first call returns null and only asks for storage permission.
        assertEquals(null, call("installAppFromUrl", apk));
        assertEquals(List.of("asks permission android.permission.WRITE_EXTERNAL_STORAGE"), started());
        phone.grant("WRITE_EXTERNAL_STORAGE");
        // Once allowed, the file is downloaded to Download/test.apk and handed to the installer
        // through a content URI with the NOT_UNKNOWN_SOURCE extra.
        call("installAppFromUrl", apk);
        assertEquals(List.of("android.intent.action.VIEW type application/vnd.android.package-archive"
                + " content://com.belronix.mobile.android.provider/download/test.apk"
                + " extras [android.intent.extra.NOT_UNKNOWN_SOURCE]"), started());
        // The downloaded file holds the bytes the server served.
        assertEquals("PK stand-in for a newer build of the app", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "Download/test.apk").toPath()), "UTF-8"));
    }
}
