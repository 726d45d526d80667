// A stand-in for the app's PHP backend, which can't be had here: one HTTPS server on 127.0.0.1
// answering the app's paths from real state in memory, loaded from the data file. The state is the
// parsed data file itself (users, their notifications and history, matches with seats and results),
// changed in place under one lock.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static final String[] MATCH_TEXT = {"id", "title", "category", "match_info",
            "start_time", "status", "room_id", "player1_id", "player2_id"};

    private final Object lock = new Object();
    private final JSONObject data;
    private final JSONArray users;
    private final HttpsServer server;
    private final ExecutorService executor;

    public static BackendServer start() {
        return start(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")));
    }

    public static BackendServer start(Path dataFile) {
        try {
            String json = Files.readString(dataFile, StandardCharsets.UTF_8);
            return new BackendServer(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in failed to start: " + e, e);
        }
    }

    private BackendServer(JSONObject data) throws Exception {
        this.data = data;
        this.users = data.getJSONArray("users");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        try (InputStream in = Files.newInputStream(
                Paths.get(System.getProperty("backend.keystore", "target/stub-tls/backend.p12")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // The JDK's own provider: Robolectric may put Conscrypt first in the list.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("backend.port", "443"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The push token stored for a user, or "", so a run can see that the app sent it. */
    public String pushToken(String userId) {
        synchronized (lock) {
            JSONObject user = user(userId);
            return user == null ? "" : user.optString("fcm_token");
        }
    }

    // ---------------- HTTP ----------------

    /** Parameters from the query and the body, and the file parts of a multipart body. */
    private static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), req);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, headerValue(contentType, "boundary"), req);
            } else if (contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), req);
            }

            Object reply;
            synchronized (lock) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), req);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "Not Found");
            } else {
                String type = reply instanceof String ? "text/plain" : "application/json";
                send(ex, 200, type, reply.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Backend stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Req req) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            req.params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        // ISO-8859-1 maps every byte to one char, so the file bytes survive the text search.
        String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
            int headersEnd = all.indexOf("\r\n\r\n", at);
            int next = headersEnd < 0 ? -1 : all.indexOf(delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = all.substring(at + delimiter.length(), headersEnd);
            byte[] content =
                    all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            if (headerValue(headers, "filename") != null) {
                req.files.put(name, content);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    /** The value of key="value" or key=value in a header, e.g. a part's name or the boundary. */
    private static String headerValue(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=(\"([^\"]*)\"|[^\\s;\"]+)",
                Pattern.CASE_INSENSITIVE).matcher(header);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    // ---------------- ROUTES ----------------

    /** The reply for one request: a JSONObject or JSONArray, a plain String, or null for 404. */
    private Object route(String file, Req r) throws JSONException {
        JSONObject user = user(r.get("user_id"));
        switch (file) {
            case "server_check.php":
                return pick(data.getJSONObject("settings"),
                        "maintenance", "latest_version", "force_update");
            case "setting_contact_api.php":
                return pick(data.getJSONObject("links"),
                        "telegram", "whatsapp", "howtoplay", "support", "terms", "developer",
                        "update");
            case "signup.php": return signup(r);
            case "login.php": return login(r);
            case "get_unread_count.php":
                return reply("unread", list(user, "notifications").stream()
                        .filter(n -> !n.optBoolean("read")).count());
            case "get_notification.php":
                JSONArray notifications = rows(user, "notifications", "title", "message", "date");
                for (JSONObject n : list(user, "notifications")) n.put("read", true);
                return notifications;
            case "save_token.php":
                if (user == null || r.get("fcm_token").isEmpty()) {
                    return error("User or token missing");
                }
                user.put("fcm_token", r.get("fcm_token"));
                return ok("Token saved");
            case "logout.php":
                if (user == null) return error("User not found");
                user.remove("fcm_token");
                return ok("Logged out");
            case "get_matches.php": return matches("ludo", r, false);
            case "carrom_get_matches.php": return matches("carrom", r, false);
            case "get_my_match.php": return matches("ludo", r, true);
            case "carrom_get_my_match.php": return matches("carrom", r, true);
            case "join_match.php": return join(match("ludo", r), user);
            case "carrom_join_match.php": return join(match("carrom", r), user);
            case "submit_room_code.php":
                JSONObject m = match("carrom", r);
                if (m == null || r.get("room_id").isEmpty()) {
                    return error("Match or room code missing");
                }
                m.put("room_id", r.get("room_id"));
                return ok("Room code saved");
            case "upload_result.php": return uploadResult(match("ludo", r), r, r.get("ludo_name"));
            case "carrom_upload_result.php":
                return uploadResult(match("carrom", r), r, r.get("carrom_name"));
            case "get_wallet.php":
                return user == null ? error("User not found") : pick(user, "balance", "winning");
            case "get_user_deposit_history.php":
                return rows(user, "history", "amount", "method", "status", "date", "time", "type");
            case "get_payment_settings.php":
                JSONObject method = payment(r.get("method"));
                return method == null ? error("Unknown payment method")
                        : pick(method, "number", "rule1", "rule2", "rule4", "rule5", "rule6");
            case "deposit_request.php": return deposit(user, r);
            case "withdraw_request.php": return withdraw(user, r);
            case "profile_stats.php": return profileStats(user, r);
            case "gift_money.php":
                return gift(user(r.get("sender_id")), user(r.get("receiver_id")), r);
            case "claim_referral.php": return claimReferral(user, r.get("ref_code"));
            default: return null;
        }
    }

    private Object signup(Req r) throws JSONException {
        if (r.get("name").isEmpty() || r.get("phone").isEmpty() || r.get("password").isEmpty()) {
            return reply("status", "error").put("message", "All fields are required");
        }
        if (find(users, "phone", r.get("phone")) != null) return reply("status", "exists");

        int id = 0;
        for (JSONObject u : list(users)) id = Math.max(id, Integer.parseInt(u.optString("id")));
        id++;
        String code = "LC" + (1000 + id);
        while (find(users, "referral_code", code) != null) code += "X";
        JSONObject user = new JSONObject().put("id", String.valueOf(id)).put("name", r.get("name"))
                .put("phone", r.get("phone")).put("password", r.get("password"))
                .put("balance", 0).put("winning", 0).put("referral_code", code);
        users.put(user);
        return account(user);
    }

    private Object login(Req r) throws JSONException {
        JSONObject user = find(users, "phone", r.get("phone"));
        if (user == null || !user.optString("password").equals(r.get("password"))) {
            return reply("status", "error").put("message", "Invalid phone or password");
        }
        return account(user);
    }

    private static JSONObject account(JSONObject user) throws JSONException {
        return reply("status", "success").put("id", user.optString("id"))
                .put("username", user.optString("name")).put("phone", user.optString("phone"));
    }

    private JSONArray matches(String game, Req r, boolean mineOnly) throws JSONException {
        String userId = r.get("user_id");
        String type = r.get("type");
        JSONArray out = new JSONArray();
        for (JSONObject m : list(data.getJSONObject("matches"), game)) {
            boolean wanted = mineOnly ? sits(m, userId)
                    : type.isEmpty() || type.equalsIgnoreCase("all")
                            || type.equalsIgnoreCase(m.optString("category"));
            if (!wanted) continue;
            JSONObject o = new JSONObject();
            for (String key : MATCH_TEXT) o.put(key, m.optString(key));
            o.put("prize", m.optInt("prize"));
            o.put("entry_fee", m.optInt("entry_fee"));
            o.put("players", (m.optString("player1_id").isEmpty() ? 0 : 1)
                    + (m.optString("player2_id").isEmpty() ? 0 : 1));
            JSONObject result = result(m, userId);
            o.put("result_status", result == null ? "" : result.optString("status"));
            out.put(o);
        }
        return out;
    }

    private Object join(JSONObject m, JSONObject user) throws JSONException {
        if (user == null) return error("User not found");
        if (m == null) return error("Match not found");
        if (sits(m, user.optString("id"))) return error("Already Joined");
        String seat = m.optString("player1_id").isEmpty() ? "player1_id"
                : m.optString("player2_id").isEmpty() ? "player2_id" : null;
        if (seat == null) return error("Match Full");
        int fee = m.optInt("entry_fee");
        if (!canPay(user, fee)) return error("Insufficient Balance");

        m.put(seat, user.optString("id"));
        charge(user, fee);
        addHistory(user, fee, "Joined " + m.optString("title"), "approved", "entry");
        return ok("Joined Successfully");
    }

    private Object uploadResult(JSONObject m, Req r, String gameName) throws JSONException {
        String userId = r.get("user_id");
        if (m == null) return error("Match not found");
        if (!sits(m, userId)) return error("You are not in this match");
        JSONObject old = result(m, userId);
        if (old != null && !old.optString("status").equalsIgnoreCase("rejected")) {
            return error("Already Submitted");
        }
        byte[] screenshot = r.files.get("screenshot");
        if (screenshot == null || screenshot.length == 0) return error("Screenshot missing");

        if (m.optJSONObject("results") == null) m.put("results", new JSONObject());
        m.getJSONObject("results").put(userId, new JSONObject().put("status", "pending")
                .put("name", gameName).put("room_id", r.get("room_id"))
                .put("size", screenshot.length));
        return ok("Submitted");
    }

    private Object deposit(JSONObject user, Req r) throws JSONException {
        String method = r.get("method").toLowerCase();
        int amount = amount(r.get("amount"));
        if (user == null) return "User not found";
        if (amount < 20) return "Invalid amount";
        if (payment(method) == null) return "Invalid payment method";
        if (r.get("sender").isEmpty() || r.get("trx_id").isEmpty()) {
            return "Sender and Transaction ID required";
        }
        for (JSONObject u : list(users)) {
            if (find(u.optJSONArray("history"), "trx_id", r.get("trx_id")) != null) {
                return "Transaction ID already used";
            }
        }

        addHistory(user, amount, method, "pending", "deposit")
                .put("sender", r.get("sender")).put("trx_id", r.get("trx_id"));
        return "success";
    }

    private Object withdraw(JSONObject user, Req r) throws JSONException {
        int amount = amount(r.get("amount"));
        if (user == null) return error("User not found");
        if (amount < 100) return error("Minimum Withdraw 100 BDT");
        if (amount > user.optInt("winning")) return error("Insufficient Winning Balance");
        if (r.get("account").isEmpty()) return error("Enter account number");

        user.put("winning", user.optInt("winning") - amount);
        String to = (r.get("method") + " " + r.get("account")).trim();
        addHistory(user, amount, to, "pending", "withdraw");
        return ok("Withdraw request submitted");
    }

    private Object profileStats(JSONObject user, Req r) throws JSONException {
        if (user == null) return error("User not found");
        int played = matches("ludo", r, true).length() + matches("carrom", r, true).length();
        int winnings = 0;
        int wins = 0;
        for (JSONObject h : list(user, "history")) {
            if (h.optString("type").equals("prize")) {
                winnings += h.optInt("amount");
                wins++;
            }
        }
        return new JSONObject().put("balance", user.optInt("balance"))
                .put("winning", user.optInt("winning"))
                .put("referral_code", user.optString("referral_code"))
                .put("total_refers", user.optInt("total_refers"))
                .put("total_refer_earning", user.optInt("total_refer_earning"))
                .put("total_matches", played)
                .put("total_winnings", winnings)
                .put("total_wins", wins);
    }

    private Object gift(JSONObject sender, JSONObject receiver, Req r) throws JSONException {
        int amount = amount(r.get("amount"));
        if (sender == null || receiver == null) return error("User not found");
        if (sender == receiver) return error("Cannot gift yourself");
        if (amount < 20) return error("Minimum 20 BDT");
        if (!canPay(sender, amount)) return error("Insufficient Balance");

        charge(sender, amount);
        receiver.put("balance", receiver.optInt("balance") + amount);
        addHistory(sender, amount, "Gift to UID " + receiver.optString("id"), "approved", "gift");
        addHistory(receiver, amount, "Gift from UID " + sender.optString("id"), "approved", "gift");
        return ok("Gift sent");
    }

    private Object claimReferral(JSONObject user, String code) throws JSONException {
        JSONObject referrer = find(users, "referral_code", code.toUpperCase());
        if (user == null) return error("User not found");
        if (referrer == null) return error("Invalid referral code");
        if (referrer == user) return error("You cannot use your own code");
        if (!user.optString("referred_by").isEmpty()) return error("Referral already claimed");

        int bonus = data.optInt("referral_bonus");
        user.put("referred_by", referrer.optString("id"));
        user.put("balance", user.optInt("balance") + bonus);
        referrer.put("total_refers", referrer.optInt("total_refers") + 1);
        referrer.put("total_refer_earning", referrer.optInt("total_refer_earning") + bonus);
        addHistory(user, bonus, "Referral bonus", "approved", "bonus");
        return ok("Referral bonus added");
    }

    // ---------------- STATE HELPERS ----------------

    private JSONObject user(String id) {
        return id.isEmpty() ? null : find(users, "id", id);
    }

    private JSONObject payment(String method) throws JSONException {
        return data.getJSONObject("payments").optJSONObject(method.toLowerCase());
    }

    private JSONObject match(String game, Req r) throws JSONException {
        String id = r.get("match_id");
        JSONArray matches = data.getJSONObject("matches").optJSONArray(game);
        return id.isEmpty() ? null : find(matches, "id", id);
    }

    private static boolean sits(JSONObject m, String userId) {
        return !userId.isEmpty() && (userId.equals(m.optString("player1_id"))
                || userId.equals(m.optString("player2_id")));
    }

    private static JSONObject result(JSONObject m, String userId) {
        JSONObject results = m.optJSONObject("results");
        return results == null || userId.isEmpty() ? null : results.optJSONObject(userId);
    }

    private static boolean canPay(JSONObject user, int amount) {
        return user.optInt("balance") + user.optInt("winning") >= amount;
    }

    /** Takes an amount from the balance first and the rest from the winning balance. */
    private static void charge(JSONObject user, int amount) throws JSONException {
        int fromBalance = Math.min(user.optInt("balance"), amount);
        user.put("balance", user.optInt("balance") - fromBalance);
        user.put("winning", user.optInt("winning") - (amount - fromBalance));
    }

    private static JSONObject addHistory(JSONObject user, int amount, String method, String status,
            String type) throws JSONException {
        LocalDateTime now = LocalDateTime.now();
        JSONObject row = new JSONObject().put("amount", amount).put("method", method)
                .put("status", status).put("type", type)
                .put("date", String.format("%tF", now)).put("time", String.format("%tR", now));
        if (user.optJSONArray("history") == null) user.put("history", new JSONArray());
        user.getJSONArray("history").put(row);
        return row;
    }

    /** Whole numbers only; anything else is -1, which every minimum rejects. */
    private static int amount(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : list(array)) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static List<JSONObject> list(JSONObject owner, String key) {
        return list(owner == null ? null : owner.optJSONArray(key));
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) out.add(array.optJSONObject(i));
        }
        return out;
    }

    /** A user's rows of one list with the given fields, newest first (by date, then time). */
    private static JSONArray rows(JSONObject user, String key, String... fields)
            throws JSONException {
        List<JSONObject> rows = list(user, key);
        // Reversed first, so of rows with the same time the later added comes first.
        Collections.reverse(rows);
        rows.sort(Comparator.comparing(
                (JSONObject o) -> o.optString("date") + " " + o.optString("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.put(pick(row, fields));
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.opt(key));
        return out;
    }

    private static JSONObject reply(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    private static JSONObject ok(String message) throws JSONException {
        return reply("success", message);
    }

    private static JSONObject error(String message) throws JSONException {
        return reply("error", message);
    }
}
