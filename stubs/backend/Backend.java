/*
 * Stand-in for the SDK's backend (its sign-in and game server, which is outside this project).
 * Not the real server: a small HTTP server on this machine, 127.0.0.1 on the port given, doing the
 * work that the SDK's calls need. Its data (login dialog configuration, seeded users, test
 * accounts, messages, banner offer) comes from data.json. SMS codes are printed on its console in
 * place of an SMS. Answers are {"code", "message", "result"}; code 0 is success.
 *
 * Run: java -cp <android-all jar, for org.json> stubs/backend/Backend.java [port] [data file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Backend {
    public static final int WRONG_PASSWORD = 1001;
    public static final int UNKNOWN_ACCOUNT = 1002;
    public static final int VERIFY_DEVICE = 1003;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONArray events = new JSONArray();
    private int nextUid = 10001;

    public Backend(int port, Path dataFile) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = new JSONObject(Files.readString(dataFile).replace("{base}", base));
        data.getJSONObject("login_config").put("protocol_url", base + "protocol");
        JSONArray seeded = data.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject json = seeded.getJSONObject(i);
            User user = register(json.getString("phone"));
            user.nick = json.getString("nick");
            user.password = json.getString("password");
            JSONArray devices = json.getJSONArray("devices");
            for (int j = 0; j < devices.length(); j++) {
                user.devices.add(devices.getString(j));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8731,
                Path.of(args.length > 1 ? args[1] : "stubs/backend/data.json"));
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.start() + "/");
    }

    /** Starts serving; returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to the phone for the scene and not yet used: what the SMS would carry. */
    public synchronized String sentCode(String phone, String scene) {
        return codes.get(phone + "|" + scene);
    }

    /** The events reported so far. */
    public synchronized JSONArray events() {
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        String type = "application/json";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String page = data.getJSONObject("pages").optString(path, null);
                if (page == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                answer = page.getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                synchronized (this) {
                    answer = route(path, body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            answer = ("{\"code\":400,\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject route(String path, JSONObject in) throws JSONException {
        String device = in.optString("device");
        switch (path) {
            case "login/config":
                return ok(data.getJSONObject("login_config"));
            case "sms/send":
                return sendCode(in.optString("phone"), in.optString("scene"));
            case "sms/verify": {
                String key = in.optString("phone") + "|" + in.optString("scene");
                if (!useCode(key, in.optString("code"))) {
                    return answer(2, "Wrong code", null);
                }
                String token = randomHex();
                tokens.put(token, key);
                return ok(new JSONObject().put("token", token));
            }
            case "login/phone": {
                String phone = in.optString("phone");
                if (!useCode(phone + "|login", in.optString("code"))) {
                    return answer(2, "Wrong code", null);
                }
                User user = users.containsKey(phone) ? users.get(phone) : register(phone);
                user.devices.add(device);
                return ok(session(user));
            }
            case "login/password": {
                User user = users.get(in.optString("account"));
                if (user == null) {
                    return answer(UNKNOWN_ACCOUNT, "This account is not registered", null);
                }
                if (user.password == null || !user.password.equals(in.optString("password"))) {
                    return answer(WRONG_PASSWORD, "Wrong account or password", null);
                }
                if (!user.devices.contains(device)) {
                    return answer(VERIFY_DEVICE, "Please verify this device", new JSONObject().put("phone", user.phone));
                }
                return ok(session(user));
            }
            case "login/token": {
                String key = tokens.remove(in.optString("token"));
                User user = key == null || !key.endsWith("|login") ? null : users.get(key.substring(0, key.indexOf('|')));
                if (user == null) {
                    return answer(3, "Invalid token", null);
                }
                user.devices.add(device);
                return ok(session(user));
            }
            case "login/test": {
                String account = in.optString("account");
                String password = data.getJSONObject("test_accounts").optString(account, null);
                if (password == null || !password.equals(in.optString("password"))) {
                    return answer(WRONG_PASSWORD, "Wrong test account or password", null);
                }
                return ok(session(users.containsKey("test:" + account) ? users.get("test:" + account) : register("test:" + account)));
            }
            case "login/app": {
                String key = "app:" + in.optString("auth_code");
                return ok(session(users.containsKey(key) ? users.get(key) : register(key)));
            }
            case "password/reset": {
                String phone = in.optString("phone");
                String key = tokens.get(in.optString("token"));
                if (!(phone + "|resetPwd").equals(key) || !users.containsKey(phone)) {
                    return answer(3, "Invalid token", null);
                }
                if (in.optString("password").length() < 6) {
                    return answer(4, "The password needs at least 6 characters", null);
                }
                tokens.remove(in.optString("token"));
                users.get(phone).password = in.optString("password");
                return ok(new JSONObject());
            }
            case "platform/code": {
                String uid = sessions.get(in.optString("auth_key"));
                if (uid == null || !uid.equals(in.optString("uid"))) {
                    return answer(401, "Not logged in", null);
                }
                return ok(new JSONObject().put("a_code", randomHex()));
            }
            case "event/report":
                events.put(in);
                return ok(new JSONObject());
            case "message/list": {
                JSONArray messages = new JSONArray();
                JSONArray all = data.getJSONArray("messages");
                for (int i = 0; !in.optString("uid").isEmpty() && i < all.length(); i++) {
                    JSONObject message = all.getJSONObject(i);
                    messages.put(new JSONObject().put("type", message.getInt("type")).put("data", timed(message.getJSONObject("data"))));
                }
                return ok(new JSONObject().put("messages", messages));
            }
            case "recall/banner": {
                JSONObject result = new JSONObject().put("next_time", now() + 3600);
                if (!in.optString("uid").isEmpty()) {
                    result.put("data", timed(data.getJSONObject("banner")));
                }
                return ok(result);
            }
            default:
                return answer(404, "Unknown path " + path, null);
        }
    }

    private JSONObject sendCode(String phone, String scene) throws JSONException {
        if (!phone.matches("1\\d{10}")) {
            return answer(1, "Invalid phone number", null);
        }
        if ("resetPwd".equals(scene) && !users.containsKey(phone)) {
            return answer(UNKNOWN_ACCOUNT, "This phone is not registered", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + scene, code);
        System.out.println("SMS to " + phone + " (" + scene + "): " + code);
        return ok(new JSONObject());
    }

    private boolean useCode(String key, String code) {
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private User register(String phone) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.phone = phone;
        user.nick = "Player" + user.uid;
        users.put(phone, user);
        return user;
    }

    private JSONObject session(User user) throws JSONException {
        String authKey = randomHex();
        sessions.put(authKey, user.uid);
        String shown = user.phone.matches("\\d{11}") ? user.phone.substring(0, 3) + "****" + user.phone.substring(7) : "";
        return new JSONObject().put("uid", user.uid).put("nick", user.nick).put("icon", "").put("auth_key", authKey).put("show_phone", shown);
    }

    /** A copy of the offer whose "duration" becomes curTime (this clock, in seconds) and endTime. */
    private JSONObject timed(JSONObject offer) throws JSONException {
        JSONObject copy = new JSONObject(offer.toString());
        if (copy.has("duration")) {
            copy.put("curTime", now()).put("endTime", now() + copy.getLong("duration"));
        }
        return copy;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return answer(0, "", result);
    }

    private static JSONObject answer(int code, String message, JSONObject result) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("result", result == null ? JSONObject.NULL : result);
    }

    private static class User {
        String uid;
        String phone;
        String nick;
        String password;
        final Set<String> devices = new HashSet<>();
    }
}
