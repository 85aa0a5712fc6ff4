package com.belronix.mobile.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.BackEnd;
import phone.Phone;

/** The back-end jobs through the page's ItgTpt bridge, against the back-end stand-in (backend.json). */
@RunWith(RobolectricTestRunner.class)
public class BackEndJobsTest {
    private BackEnd server;
    private Phone phone;
    private final List<String> page = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackEnd.start(null);
    }

    /** Logs out as the app's onDestroy does, lets its threads end (static state outlives the test), stops the server. */
    @After
    public void stop() throws Exception {
        Session.logout(false);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MsgProcessThread || t instanceof SendLogThread) {
                t.join(20000);
            }
        }
        server.close();
    }

    private Object call(String method, Object... args) throws Exception {
        return phone.call("ItgTpt", method, args);
    }

    private void login(String user, String password) throws Exception {
        call("userLogin", server.url(), user, password);
        await(() -> has("\"itg\",\"login\""), 5000);
    }

    /** Lets the app run until the condition holds (or ms pass), collecting what the page receives. */
    private boolean await(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            page.addAll(phone.pageScripts());
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            phone.idle(20);
        }
    }

    /** Whether the page got a script containing text; removes the scripts up to it. */
    private boolean has(String text) {
        for (int i = 0; i < page.size(); i++) {
            if (page.get(i).contains(text)) {
                page.subList(0, i + 1).clear();
                return true;
            }
        }
        return false;
    }

    private String lastPage(String text) {
        String found = null;
        for (String script : page) {
            found = script.contains(text) ? script : found;
        }
        return found;
    }

    private boolean running(Class<?> service) {
        return phone.serviceRunning(service.getName());
    }

    @Test
    public void loginChecksUserAndPasswordAndStartsTheServices() throws Exception {
        phone = Phone.start(null);
        call("userLogin", "", "bob", "bob-pass");
        assertTrue(await(() -> has("\"itg\",\"login\",\"error\",\"no protocol"), 5000));
        call("userLogin", server.url(), "", "");
        assertTrue(await(() -> has("\"itg\",\"login\",\"error\",\"Invalid user name or password\""), 5000));
        login("bob", "wrong");
        assertTrue(lastPage("login").contains("\"error\",\"Invalid user name or password\""));
        assertFalse(running(MsgQueueService.class));

        login("bob", "bob-pass");
        assertTrue(lastPage("login").contains("\"itg\",\"login\",\"ok\",\"login ok\""));
        assertTrue(running(MsgQueueService.class) && running(LocationMonitorService.class));
        assertTrue(await(() -> server.requests("Update/list").size() == 1, 5000));
        assertEquals("Demo Transport", call("getRefData", "companyName"));
    }

    @Test
    public void securityCodeIsAskedForAndAValidOneStartsTheServices() throws Exception {
        phone = Phone.start(null);
        login("sam", "sam-pass");
        assertTrue(lastPage("login").contains("\"itg\",\"login\",\"checkCode\",\"input security code after login\""));
        assertFalse(running(MsgQueueService.class));
        String check = "{\"reqClass\":\"TwoFactorAuth\",\"reqMethod\":\"check\",\"code\":\"%s\"}";
        assertFalse(new JSONObject((String) call("sendSyncRequest", "v6", String.format(check, "1234"))).getBoolean("isValidCode"));
        phone.idle(0);
        assertFalse(running(MsgQueueService.class));
        assertTrue(new JSONObject((String) call("sendSyncRequest", "v6", String.format(check, "4711"))).getBoolean("isValidCode"));
        phone.idle(0);
        assertTrue(running(MsgQueueService.class) && running(LocationMonitorService.class));
    }

    @Test
    public void deepLinkSetsTheServerUrl() throws Exception {
        phone = Phone.start("itgmobile://" + server.host() + "/?secure=no");
        String url = (String) call("getAppParameter", "serverUrl");
        assertEquals(server.url(), url);
        call("userLogin", url, "bob", "bob-pass");
        assertTrue(await(() -> has("\"itg\",\"login\",\"ok\""), 5000));
    }

    @Test
    public void queueSendsRequestsAndUpdatesBringJobsChatsAndCommands() throws Exception {
        phone = Phone.start(null);
        call("addLogs", "written before the update");
        login("ann", "ann-pass");
        // first poll: 2 tasks, 1 chat, and deleteAllLogs
        assertTrue(await(() -> has("\"itg\",\"update\",\"2\",\"1\""), 5000));
        assertEquals(2, new org.json.JSONArray((String) call("getJobData", "task")).length());
        assertEquals(1, new org.json.JSONArray((String) call("getChatMsgFor", "despatch")).length());
        assertFalse(((String) call("getLogs", 0)).contains("written before the update"));

        call("sendRequest", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"done\",\"taskId\":101}");
        call("sendRequest", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"busy\"}");
        JSONObject queue = new JSONObject((String) call("getMessageQueueStatus", 5));
        assertEquals(2, queue.getInt("waiting"));
        assertTrue(queue.getJSONArray("list").getJSONObject(0).getString("msg").contains("\"taskId\":101"));
        // next poll: "done" is sent and removed, "busy" stays until the server's deleteMessage names it
        assertTrue(await(() -> server.requests("Update/list").size() == 2, 15000));
        assertEquals(1, server.requests("Job/done").size());
        assertEquals(1, server.requests("Job/busy").size());
        queue = new JSONObject((String) call("getMessageQueueStatus", 5));
        assertEquals(0, queue.getInt("waiting"));
        assertEquals(1, queue.getInt("sent"));
    }

    @Test
    public void logoutCommandFinishesTheApp() throws Exception {
        phone = Phone.start(null);
        login("lou", "lou-pass");
        assertTrue(await(() -> phone.activity.isFinishing(), 5000));
    }

    @Test
    public void upgradeCommandLogsOutAndShowsTheVersionPage() throws Exception {
        phone = Phone.start(null);
        login("upton", "upton-pass");
        assertTrue(await(() -> phone.loadedUrl().endsWith("www/app-version-error.html"), 5000));
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void syncAndWebRequestsReturnTheServersAnswer() throws Exception {
        phone = Phone.start(null);
        login("bob", "bob-pass");
        JSONObject answer = new JSONObject((String) call("sendSyncRequest", "v6",
                "{\"reqClass\":\"Job\",\"reqMethod\":\"downloadFile\",\"fileId\":7}"));
        assertEquals("delivery-note.txt", answer.getString("name"));
        assertEquals("{\"resultCode\":-2,\"msg\":\"server busy, try later\"}",
                call("sendWebRequest", server.url() + "service.itg", "{\"reqClass\":\"Job\",\"reqMethod\":\"busy\"}"));
        assertEquals("not found", call("sendWebRequest", server.url() + "nothing", "{}"));
    }

    @Test
    public void longTasksQueueARequestAndOpenADownloadedFile() throws Exception {
        phone = Phone.start(null);
        phone.grant("WRITE_EXTERNAL_STORAGE");
        login("bob", "bob-pass");
        call("startLongTask", "addRequestToQueue", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"done\"}", "");
        assertTrue(await(() -> has("\"itg\",\"addRequestToQueue\",\"result\",\"add request ok : 1\""), 5000));
        assertEquals(1, new JSONObject((String) call("getMessageQueueStatus", 5)).getInt("waiting"));

        call("startLongTask", "downloadFileAndOpen", "7", "", "");
        assertTrue(await(() -> has("\"itg\",\"downloadFileAndOpen\",\"result\",\"\""), 5000));
        Intent view = Shadows.shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Download/file-7.txt");
        assertEquals("Delivery note 7: 2 pallets for Harbour Stores\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void locationFixesAreQueuedAndSummarised() throws Exception {
        phone = Phone.start(null);
        phone.grant("ACCESS_FINE_LOCATION");
        assertEquals("location data not available", call("getTravelSummary"));
        login("bob", "bob-pass");
        phone.fix(51.5007, -0.1246, 10);
        Thread.sleep(20);
        phone.fix(51.5014, -0.1419, 10);
        JSONObject here = new JSONObject((String) call("getCurrentLocation"));
        assertEquals(51.5014, here.getDouble("latitude"), 1e-9);
        assertEquals(19.44, here.getDouble("speed"), 0.01);
        assertTrue(((String) call("getTravelSummary")).startsWith("travelled 1."));
        assertTrue(await(() -> server.requests("Position/update").size() == 2, 15000));
        assertEquals(-0.1419, server.requests("Position/update").get(1).json.getDouble("longitude"), 1e-9);
    }

    @Test
    public void logsAreKeptAndUploaded() throws Exception {
        phone = Phone.start(null);
        call("addLogs", "hello before login");
        JSONObject logs = new JSONObject((String) call("getLogs", 1));
        assertTrue(logs.getInt("total") > 1);
        String newest = logs.getJSONArray("list").getString(0);
        assertTrue(newest, newest.contains("[TptService.") && newest.endsWith("]hello before login"));
        login("bob", "bob-pass");
        call("addLogs", "hello after login");
        assertTrue(await(() -> !server.requests("/ClientLogService?userId=bob_").isEmpty()
                && server.requests("/ClientLogService").stream().anyMatch(r -> r.body.contains("hello after login")), 5000));
        assertTrue(server.requests("/ClientLogService").stream().anyMatch(r -> r.body.contains("hello before login")));
    }
}
