// Replacement for the app's central server (MainMenu.KOMUTTA_CENTRAL_URL and the KomuttaCentral picture
// hosts): a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) doing the work of each KcService
// call over its own in-memory store. Start: `java -cp <classes> central.CentralServer [port]` (the
// build's classes, as it uses the app's TransportCategory, and gson), or start(port)/stop() from a
// test; point the app at it with the system properties
// komutta.central.url=http://127.0.0.1:<port>/ and komutta.picture.url=http://127.0.0.1:<port>/KomuttaCentral/.
package central;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.pelnonor.komutta.model.enums.UciStatus;
import net.pelnonor.komutta.util.DataEndChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CentralServer {

    public static final int PAGE_SIZE = 5;
    /** Pictures live under this prefix of the picture hosts; API calls may come with or without it. */
    static final String PICTURE_ROOT = "/KomuttaCentral";

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private HttpServer server;
    private final Store store = new Store();

    public static void main(String[] args) throws IOException {
        CentralServer central = new CentralServer();
        int port = central.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("central server on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The store, for a test to look at what a call left behind. */
    public Store getStore() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PICTURE_ROOT + "/")) {
                path = path.substring(PICTURE_ROOT.length());
            }
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/image/")) {
                sendPicture(exchange, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            byte[] camera = store.cameraPicture(exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            if (camera != null) {
                send(exchange, 200, "image/jpeg", camera);
                return;
            }
            if (path.equals("/sync/unreg/FullPictureSP")) {
                sendPicture(exchange, query.get("name"));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Answer answer = dispatch(path, body, query);
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer dispatch(String path, byte[] body, Map<String, String> query) {
        if (path.equals("/checkin/upload")) {
            return store.uploadPicture(query, body);
        }
        // check-in calls are forms, the others JSON
        Map<String, String> form = path.startsWith("/checkin/") ? parseForm(new String(body, StandardCharsets.UTF_8)) : null;
        JsonObject json = form == null && body.length > 0
                ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/news": return store.news(json);
            case "/signin": return store.signIn(json);
            case "/token": return store.uploadToken(json);
            case "/dupo/get": return store.getDupo(json);
            case "/dupo/add": return store.addDupo(json);
            case "/dupo/consume": return store.consumeDupo(json);
            case "/checkin/node": return store.nodeInfo(form);
            case "/checkin/in": return store.checkIn(form);
            case "/checkin/out": return store.checkOut(form);
            case "/checkin/vote": return store.vote(form);
            case "/checkin/pictures": return store.pictures(form);
            case "/checkin/history": return store.history(form);
            default: return null;
        }
    }

    private void sendPicture(HttpExchange exchange, String name) throws IOException {
        byte[] picture = name == null ? null : store.picture(name);
        if (picture == null) {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, isPng(picture) ? "image/png" : "image/jpeg", picture);
        }
    }

    /** Whether the bytes start with PNG's signature (0x89 'P' 'N' 'G'); other pictures are JPEG. */
    private static boolean isPng(byte[] data) {
        return data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** The envelope of every answer (the app's ServerResponse): payload is JSON text. */
    static class Answer {
        final String status;
        final String message;
        final String response;

        Answer(String status, String message, String response) {
            this.status = status;
            this.message = message;
            this.response = response;
        }

        static Answer ok(Object payload) {
            return new Answer("OK", null, GSON.toJson(payload));
        }

        static Answer fail(String message) {
            return new Answer("FAIL", message, null);
        }
    }

    /** The server's data: news, users, DuPO ledgers, check-in nodes and camera pictures. Calls are serialised. */
    public static class Store {
        private final List<News> news = new ArrayList<>();
        /** Signed-in users by the Firebase ID token's user id. */
        private final Map<String, User> users = new HashMap<>();
        private final Map<String, Node> nodes = new HashMap<>();
        private final Map<String, byte[]> pictures = new HashMap<>();
        /** Camera pictures by the path and query the CCTV screens ask for ("cctv_host" setting). */
        private final Map<String, byte[]> cameras = new HashMap<>();

        Store() {
            NewsSeed.load(news);
        }

        /** A camera's latest picture, served at pathAndQuery until the camera sends the next. */
        public synchronized void putCameraPicture(String pathAndQuery, byte[] picture) {
            cameras.put(pathAndQuery, picture);
        }

        synchronized byte[] cameraPicture(String pathAndQuery) {
            return cameras.get(pathAndQuery);
        }

        // ---- news

        synchronized Answer news(JsonObject req) {
            String city = str(req, "city");
            int category = req.has("category") ? req.get("category").getAsInt() : 0;
            List<News> matching = new ArrayList<>();
            for (News item : news) {
                if (item.city.equalsIgnoreCase(city == null ? "" : city) && item.category == category) {
                    matching.add(item);
                }
            }
            matching.sort((a, b) -> b.date.compareTo(a.date));
            Map<String, Object> payload = new LinkedHashMap<>();
            List<Map<String, Object>> page = new ArrayList<>();
            String sinceDate = str(req, "since_date");
            if (sinceDate != null) {
                for (News item : matching) {
                    if (item.date.compareTo(sinceDate) > 0) {
                        page.add(item.toJson());
                    }
                }
                payload.put("since_date", matching.isEmpty() ? sinceDate : matching.get(0).date);
            } else {
                int from = req.has("last_index") ? req.get("last_index").getAsInt() : 0;
                for (int i = Math.max(from, 0); i < matching.size() && page.size() < PAGE_SIZE; i++) {
                    page.add(matching.get(i).toJson());
                }
                if (page.isEmpty()) {
                    return Answer.fail(DataEndChecker.END_OF_DATA);
                }
            }
            payload.put("news", page);
            return Answer.ok(payload);
        }

        // ---- users

        synchronized Answer signIn(JsonObject req) {
            String uid = IdTokens.userId(str(req, "firebase_id_token"));
            String googleIdToken = str(req, "google_id_token");
            // the Firebase ID token names the user; a Google ID token sent with it must name the same one
            if (uid == null || (googleIdToken != null && !uid.equals(IdTokens.userId(googleIdToken)))) {
                return Answer.fail("Invalid token");
            }
            User user = users.get(uid);
            if (user == null) {
                user = new User(uid);
                users.put(uid, user);
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("uid", uid);
            return Answer.ok(payload);
        }

        /** The signed-in user the token names, or null. */
        private User user(String idToken) {
            String uid = IdTokens.userId(idToken);
            return uid == null ? null : users.get(uid);
        }

        public synchronized boolean isSignedIn(String uid) {
            return users.containsKey(uid);
        }

        public synchronized String messagingToken(String uid) {
            User user = users.get(uid);
            return user == null ? null : user.messagingToken;
        }

        synchronized Answer uploadToken(JsonObject req) {
            User user = user(str(req, "firebase_id_token"));
            String token = str(req, "token");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (token == null || token.isEmpty()) {
                return Answer.fail("Missing token");
            }
            user.messagingToken = token;
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("token", token);
            return Answer.ok(payload);
        }

        // ---- DuPO points

        synchronized Answer getDupo(JsonObject req) {
            User user = user(str(req, "firebase_id_token"));
            return user == null ? Answer.fail("Unknown user") : Answer.ok(user.balance(null));
        }

        /** Credits the points of a purchase (SKU komutta.dupoN gives N points) once per idempotent key. */
        synchronized Answer addDupo(JsonObject req) {
            User user = user(str(req, "firebase_id_token"));
            String key = str(req, "idempotent_key");
            String sku = str(req, "sku_id");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (key == null || key.isEmpty()) {
                return Answer.fail("Missing idempotent key");
            }
            if (!user.credited.containsKey(key)) {
                int points = pointsOf(sku);
                if (points <= 0) {
                    return Answer.fail("Unknown sku " + sku);
                }
                user.credited.put(key, points);
                user.total += points;
            }
            Map<String, Object> payload = user.balance(null);
            payload.put("idempotent_key", key);
            return Answer.ok(payload);
        }

        static int pointsOf(String sku) {
            if (sku != null && sku.matches("komutta\\.dupo[1-9][0-9]*")) {
                return Integer.parseInt(sku.substring("komutta.dupo".length()));
            }
            return 0;
        }

        /** Spends one point on a feature; the consume code is base64(md5("C:" + feature code)). */
        synchronized Answer consumeDupo(JsonObject req) {
            User user = user(str(req, "firebase_id_token"));
            String feature = str(req, "feature_code");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (feature == null || feature.isEmpty()) {
                return Answer.fail("Missing feature code");
            }
            if (user.total - user.consumed < 1) {
                return Answer.fail(DataEndChecker.END_OF_DATA);
            }
            user.consumed += 1;
            Map<String, Object> payload = user.balance(1);
            payload.put("consume_code", consumeCode(feature));
            return Answer.ok(payload);
        }

        static String consumeCode(String featureCode) {
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(("C:" + featureCode).getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(md5);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        // ---- check-in

        private Node node(String name) {
            Node node = nodes.get(name);
            if (node == null) {
                node = new Node(name);
                nodes.put(name, node);
            }
            return node;
        }

        synchronized Answer nodeInfo(Map<String, String> req) {
            String name = req.get("node_name");
            if (name == null || name.isEmpty()) {
                return Answer.fail("Missing node name");
            }
            Node node = node(name);
            User user = user(req.get("firebase_id_token"));
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("node_name", name);
            payload.put("checkin_count", String.valueOf(node.checkedIn.size()));
            payload.put("density", node.density());
            // the asking user's UciStatus here (none without a user)
            payload.put("checkin_status", (user == null ? UciStatus.NO_STATUS
                    : node.checkedIn.contains(user.uid) ? UciStatus.CHECKED_IN
                    : node.checkedOut.contains(user.uid) ? UciStatus.CHECKED_OUT : UciStatus.NO_STATUS).getValue());
            Picture latest = node.pictures.isEmpty() ? null : node.pictures.get(0);
            payload.put("picture_link", latest == null ? "" : latest.link);
            payload.put("date", latest == null ? "" : latest.date);
            payload.put("more_pic_flag", node.pictures.size() > 1);
            return Answer.ok(payload);
        }

        synchronized Answer checkIn(Map<String, String> req) {
            User user = user(req.get("firebase_id_token"));
            String name = req.get("node_name");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (name == null || name.isEmpty()) {
                return Answer.fail("Missing node name");
            }
            Node node = node(name);
            node.checkedIn.add(user.uid);
            node.checkedOut.remove(user.uid);
            String now = now();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("date_label", now.substring(0, 10));
            entry.put("node_name", name);
            entry.put("date", now);
            user.checkIns.add(0, entry);
            return countAnswer(node);
        }

        synchronized Answer checkOut(Map<String, String> req) {
            User user = user(req.get("firebase_id_token"));
            String name = req.get("node_name");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            Node node = nodes.get(name);
            if (node == null || !node.checkedIn.remove(user.uid)) {
                return Answer.fail("Not checked in at " + name);
            }
            node.checkedOut.add(user.uid);
            return countAnswer(node);
        }

        private static Answer countAnswer(Node node) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("node_name", node.name);
            payload.put("checkin_count", String.valueOf(node.checkedIn.size()));
            return Answer.ok(payload);
        }

        /** A density vote 1..3 (RARE, MODERATE, CROWDED); a user's newer vote replaces the older. */
        synchronized Answer vote(Map<String, String> req) {
            User user = user(req.get("firebase_id_token"));
            String name = req.get("node_name");
            int density = req.containsKey("density") ? Integer.parseInt(req.get("density")) : 0;
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (name == null || name.isEmpty() || density < 1 || density > 3) {
                return Answer.fail("Invalid vote");
            }
            Node node = node(name);
            node.votes.put(user.uid, density);
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("node_name", name);
            payload.put("density", node.density());
            return Answer.ok(payload);
        }

        synchronized Answer pictures(Map<String, String> req) {
            String name = req.get("node_name");
            if (name == null || name.isEmpty()) {
                return Answer.fail("Missing node name");
            }
            List<Map<String, Object>> links = new ArrayList<>();
            for (Picture picture : node(name).pictures) {
                Map<String, Object> link = new LinkedHashMap<>();
                link.put("date", picture.date);
                link.put("picture_link", picture.link);
                links.add(link);
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("node_name", name);
            payload.put("picture_links", links);
            return Answer.ok(payload);
        }

        synchronized Answer history(Map<String, String> req) {
            User user = user(req.get("firebase_id_token"));
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("checkins", user.checkIns);
            return Answer.ok(payload);
        }

        synchronized Answer uploadPicture(Map<String, String> query, byte[] body) {
            User user = user(query.get("firebase_id_token"));
            String name = query.get("node_name");
            if (user == null) {
                return Answer.fail("Unknown user");
            }
            if (name == null || name.isEmpty() || body.length == 0) {
                return Answer.fail("Missing node name or picture");
            }
            String file = "p" + (pictures.size() + 1) + (isPng(body) ? ".png" : ".jpg");
            pictures.put(file, body);
            Picture picture = new Picture("image/thumbnail/sml/" + file, now());
            node(name).pictures.add(0, picture);
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("node_name", name);
            payload.put("picture_link", picture.link);
            payload.put("date", picture.date);
            return Answer.ok(payload);
        }

        synchronized byte[] picture(String file) {
            return pictures.get(file);
        }

        private static String str(JsonObject json, String key) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        private static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    static class News {
        final String city;
        final int category;
        final String content;
        final String date;
        final String sourceType;

        News(String city, int category, String content, String date, String sourceType) {
            this.city = city;
            this.category = category;
            this.content = content;
            this.date = date;
            this.sourceType = sourceType;
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("content", content);
            json.put("date", date);
            json.put("category", NewsSeed.categoryName(category));
            json.put("source_type", sourceType);
            return json;
        }
    }

    static class User {
        final String uid;
        String messagingToken;
        int total;
        int consumed;
        final Map<String, Integer> credited = new HashMap<>();
        final List<Map<String, Object>> checkIns = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }

        /** {total, consumed, remains}; consumedNow (when given) replaces the lifetime count. */
        Map<String, Object> balance(Integer consumedNow) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("total", total);
            json.put("consumed", consumedNow != null ? consumedNow : consumed);
            json.put("remains", total - consumed);
            return json;
        }
    }

    static class Node {
        final String name;
        final Set<String> checkedIn = new LinkedHashSet<>();
        final Set<String> checkedOut = new LinkedHashSet<>();
        final Map<String, Integer> votes = new HashMap<>();
        final List<Picture> pictures = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        /** The rounded mean of the users' latest votes; 0 (NO_DATA) without votes. */
        int density() {
            if (votes.isEmpty()) {
                return 0;
            }
            int sum = 0;
            for (int vote : votes.values()) {
                sum += vote;
            }
            return Math.round((float) sum / votes.size());
        }
    }

    static class Picture {
        final String link;
        final String date;

        Picture(String link, String date) {
            this.link = link;
            this.date = date;
        }
    }
}
