/*
 * Drives the app's back-end jobs the way the web page does, through the ItgTpt bridge, and checks
 * both what the page receives and what the back end records. Each test starts a back end in
 * startServer and then a phone, logs in as a user whose data decides what the polls return, and
 * waits with await. await keeps adding the phone's page scripts to the shared page list, so count,
 * has and lastPage look at everything the page has received since the test began. stop logs out
 * and waits for the queue and log threads before closing the server.
 */
package com.belronix.mobile.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.json.JSONArray;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import phone.BackEnd;
import phone.Phone;

/** The back-end jobs through the page's ItgTpt bridge, against the back-end stand-in (backend.json). */
@RunWith(RobolectricTestRunner.class)
public class BackEndJobsTest {
    /**
     * Started anew before each test and closed in stop; its requests(...) lists what the app sent,
     * optionally filtered by a path part such as "Job/done".
     */
    private BackEnd server;
    /**
     * Set by each test through Phone.start, because some tests start it with a deep link.
     */
    private Phone phone;
    /**
     * Every script the page has received so far, in arrival order; only await fills it.
     */
    private final List<String> page = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackEnd.start(null);
    }

    /** Logs out as onDestroy does (without its 3 s waits) and lets the app threads end: static state outlives a test. */
    @After
    public void stop() throws Exception {
        Session.logout(false);
        // Each app thread gets at most 40 s to end, and the server is closed only after these
        // joins.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MsgProcessThread || t instanceof SendLogThread) {
                t.join(40000);
            }
        }
        server.close();
    }

    private Object call(String method, Object... args) throws Exception {
        return phone.call("ItgTpt", method, args);
    }

    /** Logs in as the page does; returns the login event the page gets. */
    private String login(String user, String password) throws Exception {
        // page keeps earlier login events, so the count taken before the call tells this login's
        // event apart from older ones.
        int before = count("\"itg\",\"login\"");
        call("userLogin", server.url(), user, password);
        await(() -> count("\"itg\",\"login\"") > before, 5000);
        // Returns the newest matching script; the wait above guarantees there is at least one.
        return lastPage("\"itg\",\"login\"");
    }

    /** Lets the app run until the condition holds (or ms pass), collecting what the page receives. */
    private void await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Scripts are collected before the check, so a condition built on count or has sees
            // the latest ones.
            page.addAll(phone.pageScripts());
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists everything the page and the server got, which shows how far
                // the flow went before it stopped.
                throw new AssertionError("timed out; page got " + page + "; server got " + server.requests());
            }
            // Lets the app's loopers run for 20 ms between checks; without this the app would make
            // no progress.
            phone.idle(20);
        }
    }

    private int count(String text) {
        // Counts scripts and not occurrences: one script that holds the text twice counts once.
        return (int) page.stream().filter(script -> script.contains(text)).count();
    }

    private boolean has(String text) {
        return count(text) > 0;
    }

    private String lastPage(String text) {
        String found = null;
        for (String script : page) {
            // Keeps overwriting, so the result is the last match, or null if no script matches.
            found = script.contains(text) ? script : found;
        }
        return found;
    }

    private boolean running(Class<?> service) {
        return phone.serviceRunning(service.getName());
    }

    /**
     * Returns the queue threads that are alive at this moment, so two calls can be compared to
     * find threads started in between.
     */
    private static Set<Thread> queueThreads() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MsgProcessThread && t.isAlive()) {
                found.add(t);
            }
        }
        return found;
    }

    @Test
    public void loginChecksUserAndPasswordAndStartsTheServices() throws Exception {
        phone = Phone.start(null);
        // An empty server url makes the login fail with a "no protocol" error before any user
        // check.
        call("userLogin", "", "bob", "bob-pass");
        await(() -> has("\"itg\",\"login\",\"error\",\"no protocol"), 5000);
        assertTrue(login("", "").contains("\"itg\",\"login\",\"error\",\"Invalid user name or password\""));
        assertTrue(login("bob", "wrong").contains("\"error\",\"Invalid user name or password\""));
        // Failed logins must not start the queue service.
        assertFalse(running(MsgQueueService.class));

        assertTrue(login("bob", "bob-pass").contains("\"itg\",\"login\",\"ok\",\"login ok\""));
        assertTrue(running(MsgQueueService.class) && running(LocationMonitorService.class));
        // A good login makes exactly one update poll within 5 s; the company name it checks next
        // comes from the back end's reference data.
        await(() -> server.requests("Update/list").size() == 1, 5000);
        assertEquals("Demo Transport", call("getRefData", "companyName"));
    }

    @Test
    public void securityCodeIsAskedForAndAValidOneStartsTheServices() throws Exception {
        phone = Phone.start(null);
        // sam's login ends in checkCode rather than ok, and the services stay stopped until a code
        // is accepted.
        assertTrue(login("sam", "sam-pass").contains("\"itg\",\"login\",\"checkCode\",\"input security code after login\""));
        assertFalse(running(MsgQueueService.class));
        String check = "{\"reqClass\":\"TwoFactorAuth\",\"reqMethod\":\"check\",\"code\":\"%s\"}";
        // The back end rejects 1234 and accepts 4711, as the two calls show.
        assertFalse(new JSONObject((String) call("sendSyncRequest", "v6", String.format(check, "1234"))).getBoolean("isValidCode"));
        assertFalse(running(MsgQueueService.class));
        assertTrue(new JSONObject((String) call("sendSyncRequest", "v6", String.format(check, "4711"))).getBoolean("isValidCode"));
        assertTrue(running(MsgQueueService.class) && running(LocationMonitorService.class));
        // a second valid code starts the services again: the queue keeps its one thread
        Set<Thread> queue = queueThreads();
        assertTrue(new JSONObject((String) call("sendSyncRequest", "v6", String.format(check, "4711"))).getBoolean("isValidCode"));
        Set<Thread> added = queueThreads();
        added.removeAll(queue);
        // Comparing thread sets, not counts, would also catch a thread that was replaced.
        assertEquals(new HashSet<Thread>(), added);
    }

    @Test
    public void deepLinkSetsTheServerUrl() throws Exception {
        // A deep link with secure=no gives the plain server url; the asserts show its host
        // becoming LoginTask.serverHost.
        phone = Phone.start("itgmobile://" + server.host() + "/?secure=no");
        String url = (String) call("getAppParameter", "serverUrl");
        assertEquals(server.url(), url);
        assertEquals("127.0.0.1", LoginTask.serverHost);
        call("userLogin", url, "bob", "bob-pass");
        await(() -> has("\"itg\",\"login\",\"ok\""), 5000);
        // a link without a path names the same server
        phone = Phone.start("itgmobile://" + server.host() + "?secure=no");
        assertEquals(server.url(), call("getAppParameter", "serverUrl"));
        // LoginTask.serviceUrl is the server url with "service.itg" appended.
        assertEquals(server.url() + "service.itg", LoginTask.serviceUrl);
    }

    @Test
    public void queueSendsRequestsAndUpdatesBringJobsChatsAndCommands() throws Exception {
        phone = Phone.start(null);
        // A log line written before login is deleted by the deleteAllLogs command in the first
        // poll.
        call("addLogs", "written before the update");
        assertTrue(((String) call("getLogs", 0)).contains("written before the update"));
        login("ann", "ann-pass");
        // first poll: 2 tasks, 1 chat, and deleteAllLogs
        await(() -> has("\"itg\",\"update\",\"2\",\"1\""), 5000);
        assertEquals(2, new JSONArray((String) call("getJobData", "task")).length());
        assertEquals("Two drops on the north route.", new JSONArray((String) call("getChatMsgFor", "despatch")).getJSONObject(0).get("message"));
        assertFalse(((String) call("getLogs", 0)).contains("written before the update"));

        call("sendRequest", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"done\",\"taskId\":101}");
        call("sendRequest", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"busy\"}");
        // Both requests wait in the queue, the "done" one first.
        JSONObject queue = new JSONObject((String) call("getMessageQueueStatus", 5));
        assertEquals(2, queue.getInt("waiting"));
        assertTrue(queue.getJSONArray("list").getJSONObject(0).getString("msg").contains("\"taskId\":101"));
        // next poll: "done" is sent and removed; "busy" stays until the server's deleteMessage names it
        await(() -> new JSONObject((String) call("getMessageQueueStatus", 5)).getInt("waiting") == 0, 15000);
        assertEquals(1, server.requests("Job/done").size());
        assertEquals(1, server.requests("Job/busy").size());
        // Once waiting is 0, the status counts 1 sent message.
        assertEquals(1, new JSONObject((String) call("getMessageQueueStatus", 5)).getInt("sent"));
    }

    /** cy's one chat fills a page (rowCount 1); the next page has no chat object. */
    @Test
    public void fullChatPageWithoutANextOneStillEndsTheUpdate() throws Exception {
        phone = Phone.start(null);
        login("cy", "cy-pass");
        // The update still ends with one TaskMng/receive; the second Update/list request is the
        // one for the next, chat-less page.
        await(() -> has("\"itg\",\"update\",\"1\",\"1\"") && server.requests("TaskMng/receive").size() == 1, 5000);
        assertEquals(2, server.requests("Update/list").size());
    }

    @Test
    public void logoutCommandFinishesTheApp() throws Exception {
        phone = Phone.start(null);
        login("lou", "lou-pass");
        // lou's poll carries a logout command, and the test passes once the activity is finishing.
        await(() -> phone.activity.isFinishing(), 5000);
    }

    @Test
    public void upgradeCommandLogsOutAndShowsTheVersionPage() throws Exception {
        phone = Phone.start(null);
        login("upton", "upton-pass");
        await(() -> phone.loadedUrl().endsWith("www/app-version-error.html"), 5000);
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void syncAndWebRequestsReturnTheServersAnswer() throws Exception {
        phone = Phone.start(null);
        login("bob", "bob-pass");
        JSONObject answer = new JSONObject((String) call("sendSyncRequest", "v6",
                "{\"reqClass\":\"Job\",\"reqMethod\":\"downloadFile\",\"fileId\":7}"));
        assertEquals("delivery-note.txt", answer.getString("name"));
        // The web request returns the server's answer body unchanged, and a path the server does
        // not know returns its "not found" text.
        assertEquals("{\"resultCode\":-2,\"msg\":\"server busy, try later\"}",
                call("sendWebRequest", server.url() + "service.itg", "{\"reqClass\":\"Job\",\"reqMethod\":\"busy\"}"));
        assertEquals("not found", call("sendWebRequest", server.url() + "nothing", "{}"));
    }

    @Test
    public void longTasksQueueARequestAndOpenADownloadedFile() throws Exception {
        phone = Phone.start(null);
        // Granted before downloading, since the downloaded file is saved in external storage.
        phone.grant("WRITE_EXTERNAL_STORAGE");
        login("bob", "bob-pass");
        call("startLongTask", "addRequestToQueue", "v6", "{\"reqClass\":\"Job\",\"reqMethod\":\"done\"}", "");
        await(() -> has("\"itg\",\"addRequestToQueue\",\"result\",\"add request ok : "), 5000);
        assertEquals(1, new JSONObject((String) call("getMessageQueueStatus", 5)).getInt("waiting"));

        call("startLongTask", "downloadFileAndOpen", "7", "", "");
        await(() -> has("\"itg\",\"downloadFileAndOpen\",\"result\""), 5000);
        // An empty result means the download and the open both succeeded.
        assertTrue(lastPage("downloadFileAndOpen").endsWith("\"result\",\"\")"));
        Intent view = Shadows.shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/file-7.txt");
        // Checks the saved file's content, not only that the file exists.
        assertEquals("Delivery note 7: 2 pallets for Harbour Stores\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void locationFixesAreQueuedAndSummarised() throws Exception {
        phone = Phone.start(null);
        phone.grant("ACCESS_FINE_LOCATION");
        login("bob", "bob-pass");
        // Before any fix, the summary says the journey has just started.
        assertEquals("journey is just started", call("getTravelSummary"));
        phone.fix(51.5007, -0.1246, 10);
        // Gives the two fixes different times; with a gap this short the summary reports 0
        // seconds.
        Thread.sleep(20);
        phone.fix(51.5014, -0.1419, 10);
        JSONObject here = new JSONObject((String) call("getCurrentLocation"));
        assertEquals(51.5014, here.getDouble("latitude"), 1e-9);
        assertEquals(19.44, here.getDouble("speed"), 0.01);
        assertEquals("travelled 1.2 km in 0 seconds", call("getTravelSummary"));
        // Both fixes are queued and sent; the second request is compared with the current
        // location's time.
        await(() -> server.requests("Position/update").size() == 2, 15000);
        JSONObject sent = server.requests("Position/update").get(1).json;
        assertEquals(-0.1419, sent.getDouble("longitude"), 1e-9);
        assertEquals(here.getLong("time"), sent.getLong("time"));
    }

    @Test
    public void logsAreKeptAndUploaded() throws Exception {
        phone = Phone.start(null);
        call("addLogs", "hello before login");
        JSONObject logs = new JSONObject((String) call("getLogs", 1));
        // More than one entry means the app had logged lines of its own before the page's line.
        assertTrue(logs.getInt("total") > 1);
        String newest = logs.getJSONArray("list").getString(0);
        // The list starts with the newest entry, which has a "[TptService." prefix followed by the
        // page's text.
        assertTrue(newest, newest.contains("[TptService.") && newest.endsWith("]hello before login"));
        login("bob", "bob-pass");
        call("addLogs", "hello after login");
        // Logs are uploaded with a userId made of the user name, an underscore and the device id.
        String logUrl = "/ClientLogService?userId=bob_" + call("getDeviceId");
        await(() -> server.requests(logUrl).stream()
                .anyMatch(r -> r.body.endsWith("]hello after login\r\n")), 5000);
        // A line written before login is still uploaded after login.
        assertTrue(server.requests("/ClientLogService").stream().anyMatch(r -> r.body.contains("]hello before login")));
    }
}
