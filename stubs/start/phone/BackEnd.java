/*
 * Stand-in for the app's back-end server (login.itg, service.itg, the barlinka service and the
 * client log server), on 127.0.0.1 at a free port. Users, their login replies, tasks, chats,
 * device commands and files come from a small data file (backend.json beside this file).
 *
 *   POST login.itg          Admin/login: checks username and password; a user with a securityCode
 *                           is asked for it (needConfirmSecurityCode); sets a session cookie
 *   POST service.itg        Update/list: the user's whole task list (opt "all", lastId.task >= 0),
 *                           the chats above lastId.chat (no chat object when none; rowCount the
 *                           user's chatRowCount, else 50), and the next device command, each once; a
 *                           deleteMessage without messageId waits for a poll that reports a stuck
 *                           message (lastIssue.messageId) and names it
 *                           Job/downloadFile: a file of the data file as name and base64 text
 *                           TwoFactorAuth: isValidCode when "code" is the user's securityCode
 *                           "replies" of the data file by "reqClass/reqMethod"; else resultCode 0
 *   POST barlinka/service.itg  as service.itg
 *   GET files/NAME          a file of the data file by its name, as it is (e.g. an APK to install);
 *                           other methods: 404
 *   POST ClientLogService   a log line: answers "ok" (a user's login reply may name another path,
 *                           where uploads fail); any other path: 404
 * Every request is kept (requests()) and printed to the given stream.
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackEnd implements AutoCloseable {
    public static final String DATA = "stubs/start/phone/backend.json";

    /** One request as received: path with query, body text, and the body as JSON when it is JSON. */
    public static class Request {
        public final String path;
        public final String body;
        public final JSONObject json;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
            JSONObject parsed = null;
            try {
                parsed = body.startsWith("{") ? new JSONObject(body) : null;
            } catch (JSONException ignored) {
            }
            json = parsed;
        }

        public String kind() {
            return json == null ? path : json.optString("reqClass") + "/" + json.optString("reqMethod");
        }

        @Override
        public String toString() {
            return path + " " + body.trim();
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final PrintStream out;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<JSONObject, Set<Integer>> commandsGiven = new HashMap<>();
    private int sessionCount;

    /** Starts the server with the data file given by -Dbackend, or backend.json; prints to out (or not, if null). */
    public static BackEnd start(PrintStream out) throws IOException, JSONException {
        return new BackEnd(Paths.get(System.getProperty("backend", DATA)), out);
    }

    public BackEnd(Path dataFile, PrintStream out) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in "/", e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://" + host() + "/";
    }

    /** host:port, for a deep link */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The text with ${server} and ${host} replaced. */
    public String fill(String text) {
        return text.replace("${server}", url()).replace("${host}", host());
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests of one kind ("reqClass/reqMethod", or the path of a non-JSON request) so far. */
    public synchronized List<Request> requests(String kind) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.kind().equals(kind) || (r.json == null && r.path.startsWith(kind))) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().toString();
            String body = read(exchange.getRequestBody());
            Request request = new Request(path, body);
            synchronized (this) {
                requests.add(request);
                if (out != null) {
                    out.println("server got: " + request);
                }
                answer = answer(exchange, request);
            }
            if (answer == null) {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            answer = "{\"resultCode\":-101,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private String answer(HttpExchange exchange, Request request) throws JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/ClientLogService")) {
            return "ok";
        }
        if (path.startsWith("/files/") && exchange.getRequestMethod().equals("GET")) {
            JSONObject files = data.optJSONObject("files");
            for (String id : files == null ? new HashSet<String>() : keys(files)) {
                if (files.getJSONObject(id).getString("name").equals(path.substring("/files/".length()))) {
                    return files.getJSONObject(id).getString("text");
                }
            }
            return null;
        }
        JSONObject json = request.json == null ? new JSONObject() : request.json;
        if (path.endsWith("/login.itg")) {
            return login(exchange, json).toString();
        }
        if (!path.endsWith("/service.itg")) {
            return null;
        }
        JSONObject reply = new JSONObject().put("resultCode", 0);
        String kind = request.kind();
        JSONObject user = user(exchange, json);
        if (kind.equals("Update/list")) {
            update(user, json, reply);
        } else if (kind.equals("Job/downloadFile")) {
            JSONObject file = data.optJSONObject("files").optJSONObject(json.optString("fileId"));
            if (file == null) {
                return reply.put("resultCode", -101).put("msg", "file not found").toString();
            }
            reply.put("name", file.getString("name")).put("file",
                    Base64.getEncoder().encodeToString(file.getString("text").getBytes(StandardCharsets.UTF_8)));
        } else if (kind.startsWith("TwoFactorAuth/")) {
            reply.put("isValidCode", user != null && json.optString("code").equals(user.optString("securityCode", null)));
        } else if (data.optJSONObject("replies") != null && data.getJSONObject("replies").has(kind)) {
            return data.getJSONObject("replies").getJSONObject(kind).toString();
        }
        return reply.toString();
    }

    private JSONObject login(HttpExchange exchange, JSONObject json) throws JSONException {
        String name = json.optString("username");
        JSONObject user = data.getJSONObject("users").optJSONObject(name);
        if (user == null || !user.optString("password").equals(json.optString("password"))) {
            return new JSONObject().put("resultCode", 1).put("msg", "Invalid user name or password");
        }
        JSONObject reply = new JSONObject(data.optJSONObject("login").toString());
        JSONObject own = user.optJSONObject("login");
        for (String key : own == null ? new HashSet<String>() : keys(own)) {
            reply.put(key, own.get(key));
        }
        reply.put("resultCode", 0);
        reply.put("userInfo", user.getJSONObject("userInfo"));
        reply.put("clientLogServer", url() + reply.optString("clientLogServer", "ClientLogService"));
        reply.put("barlinkaServer", url() + "barlinka/service.itg");
        if (user.has("securityCode")) {
            reply.put("needConfirmSecurityCode", true);
        }
        String sid = "s" + (++sessionCount);
        sessions.put(sid, name);
        devices.put(json.optString("deviceId"), name);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return reply;
    }

    private static Set<String> keys(JSONObject object) {
        Set<String> keys = new HashSet<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    /** The user of the session cookie, else the user last logged in from the request's device. */
    private JSONObject user(HttpExchange exchange, JSONObject json) throws JSONException {
        String name = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split("[;,]")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("sid")) {
                    name = sessions.get(pair[1].replace("\"", ""));
                }
            }
        }
        if (name == null) {
            name = devices.get(json.optString("deviceId"));
        }
        return name == null ? null : data.getJSONObject("users").optJSONObject(name);
    }

    private void update(JSONObject user, JSONObject json, JSONObject reply) throws JSONException {
        if (user == null) {
            return;
        }
        JSONObject lastId = json.optJSONObject("lastId");
        if (lastId == null) {
            lastId = new JSONObject();
        }
        if ("all".equals(json.optString("opt")) && lastId.optInt("task", -1) >= 0 && user.has("tasks")) {
            reply.put("task", user.getJSONObject("tasks"));
        }
        int lastChat = lastId.optInt("chat", -1);
        if (lastChat >= 0) {
            JSONArray messages = new JSONArray();
            JSONArray chats = user.optJSONArray("chats");
            for (int i = 0; chats != null && i < chats.length(); i++) {
                if (chats.getJSONObject(i).getInt("id") > lastChat) {
                    messages.put(chats.getJSONObject(i));
                }
            }
            if (messages.length() > 0) {
                reply.put("chat", new JSONObject().put("message", messages).put("rowCount", user.optInt("chatRowCount", 50)));
            }
        }
        JSONArray commands = user.optJSONArray("commands");
        Set<Integer> given = commandsGiven.computeIfAbsent(user, k -> new HashSet<>());
        long stuck = json.optJSONObject("lastIssue") == null ? -1 : json.getJSONObject("lastIssue").optLong("messageId", -1);
        for (int i = 0; commands != null && i < commands.length(); i++) {
            JSONObject command = new JSONObject(commands.getJSONObject(i).toString());
            boolean waits = command.optString("command").equals("deleteMessage") && !command.has("messageId");
            if (given.contains(i) || (waits && stuck <= 0)) {
                continue;
            }
            if (waits) {
                command.put("messageId", stuck);
            }
            given.add(i);
            reply.put("deviceCommand", new JSONObject().put("map", command));
            break;
        }
    }
}
