// Stand-in for the school's enrolment server (enrol.school.example:81), which cannot be had here.
// A small HTTPS server on loopback (its key: the setting enrol.keystore, which the build makes), seeded from stubs/server/seed.json, keeping its state in memory:
// the JSON shapes are those the app's data classes read. Run on its own:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=enrol.EnrolServer [-Denrol.port=8081]
package enrol;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EnrolServer {

    private static final Gson GSON = new Gson();
    private static final String RUNNING_KEY = "enrol.server.reset";

    private final HttpServer mServer;
    private JsonObject mSeed;
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Set<String> mUniqueIds = new HashSet<>();
    private int mNextId = 1;

    private EnrolServer(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mServer = server;
        mServer.createContext("/enrol/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "enrol-server");
            thread.setDaemon(true);
            return thread;
        }));
        reset();
        mServer.start();
    }

    private static SSLContext tls() throws IOException {
        char[] password = "enrol-server".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("enrol.keystore", "target/enrol-server.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts the server on the port of the setting enrol.port once per process; each later call reloads the seed.
     * The running server is found through the system properties, so that test sandboxes with their own class
     * loaders share it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void startFresh() throws IOException {
        Object running = System.getProperties().get(RUNNING_KEY);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
            return;
        }
        EnrolServer server = new EnrolServer(Integer.parseInt(System.getProperty("enrol.port", "8081")));
        System.getProperties().put(RUNNING_KEY, (Runnable) () -> {
            try {
                server.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        startFresh();
        System.out.println("enrolment server stand-in on https://127.0.0.1:" + System.getProperty("enrol.port", "8081") + "/enrol/");
        Thread.currentThread().join();
    }

    public synchronized void reset() throws IOException {
        String path = System.getProperty("enrol.seed", "stubs/server/seed.json");
        mSeed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mSessions.clear();
        mUploads.clear();
        mUniqueIds.clear();
    }

    // ------------------------------------------------------------------ http

    private static class Request {
        String action;
        String base;
        String userId;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String cookieToSet;

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the setting enrol.offline makes the server unreachable, as when the phone's network is off
        if (Boolean.getBoolean("enrol.offline")) {
            exchange.close();
            return;
        }
        Reply reply;
        try {
            Request request = parse(exchange);
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath(), request);
            }
            if (request.cookieToSet != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.cookieToSet + "; Path=/enrol");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
        }
        if (reply.body == null) {
            reply.body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.base = "https://" + (host != null ? host : "127.0.0.1:" + mServer.getAddress().getPort()) + "/enrol/";
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("JSESSIONID=")) {
                    synchronized (this) {
                        request.userId = mSessions.get(cookie.substring(11));
                    }
                }
            }
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=\"")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private Reply route(String path, Request request) {
        if (path.startsWith("/enrol/client/")) {
            request.action = path.substring("/enrol/client/".length());
            Object data = client(request);
            Reply reply = new Reply();
            if (data == FORBIDDEN) {
                reply.status = 403;
            } else if (data == NOT_FOUND) {
                reply.status = 404;
            } else {
                reply.body = GSON.toJson(data instanceof Envelope ? ((Envelope) data).json : ok(data))
                        .getBytes(StandardCharsets.UTF_8);
            }
            return reply;
        }
        Reply reply = new Reply();
        if (path.startsWith("/enrol/webview/")) {
            String page = webPage(path.substring("/enrol/webview/".length()), request);
            reply.type = "text/html; charset=UTF-8";
            reply.body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/enrol/serv/appdownload") && app().get("pkgName").getAsString().equals(request.get("pkgName"))) {
            reply.type = "application/vnd.android.package-archive";
            reply.body = apk();
        } else if (mUploads.containsKey(path.substring("/enrol/".length()))) {
            reply.type = "image/jpeg";
            reply.body = mUploads.get(path.substring("/enrol/".length()));
        } else if (path.startsWith("/enrol/images/")) {
            reply.type = "image/png";
            reply.body = placeholder(path.substring("/enrol/images/".length()));
        }
        if (reply.body == null) {
            reply.status = 404;
        }
        return reply;
    }

    private static final Object FORBIDDEN = new Object();
    private static final Object NOT_FOUND = new Object();

    private static class Envelope {
        JsonObject json;
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", code);
        json.addProperty("resultMsg", message);
        json.addProperty("statusCode", code == 1);
        json.addProperty("requestTime", now());
        json.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json;
    }

    private static JsonObject ok(Object data) {
        return envelope(1, "success", data);
    }

    private static Envelope fail(int code, String message) {
        Envelope envelope = new Envelope();
        envelope.json = envelope(code, message, null);
        return envelope;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ------------------------------------------------------------------ endpoints

    private static final Set<String> NEEDS_SESSION = new HashSet<>(List.of("user!initInstallationsId",
            "user!getMyInfoById", "user!updateMyInfo", "user!uploadLogo",
            "comment!addArticleComment", "comment!removeArticleComment", "topic!addTopicPraise",
            "comment!addTopicComment", "task!queryStudentTaskList", "task!getTaskInfo", "task!checkStudentTask",
            "task!queryTaskMapList"));

    private Object client(Request r) {
        if (NEEDS_SESSION.contains(r.action) && r.userId == null) {
            return FORBIDDEN;
        }
        switch (r.action) {
            case "login!login": return login(r);
            case "login!loginOut":
                mSessions.values().remove(r.userId);
                return "";
            case "user!initInstallationsId":
                return "";
            case "app!getLastAppInfo":
                return app().get("pkgName").getAsString().equals(r.get("pkgName")) ? app() : fail(112, "no such app");
            case "common!queryAdvertList": return ads(r);
            case "common!getUnreadContentCount": return unread(r);
            case "user!getMyInfoById": return userDetail(user(r.userId), r, true);
            case "user!updateMyInfo": return updateMyInfo(r);
            case "user!getUserProfileByUserId": {
                JsonObject user = user(r.get("userId"));
                return user == null ? fail(112, "no such user") : userDetail(user, r, false);
            }
            case "user!uploadLogo": return uploadLogo(r);
            case "common!queryDict": {
                JsonElement dict = mSeed.getAsJsonObject("dicts").get(r.get("category"));
                return list(dict == null ? new JsonArray() : dict.getAsJsonArray(), dict == null ? 0 : dict.getAsJsonArray().size());
            }
            case "news!queryNewsList":
                return page(news(r, n -> true), r);
            case "news!querySlideNewsList":
                return limit(news(r, n -> n.get("slide").getAsBoolean()), r.getInt("number", 0));
            case "news!updateNewsHits":
                return hit(find("news", r.get("newsId")));
            case "article!queryArticleList":
                return page(articles(r, a -> true), r);
            case "article!querySlideArticleList":
                return limit(articles(r, a -> a.get("slide").getAsBoolean()), r.getInt("number", 0));
            case "article!updateArticleHits":
                return hit(find("articles", r.get("articleId")));
            case "common!queryCommentList": return comments(r);
            case "comment!addArticleComment": return addComment(r, "2", "articleId");
            case "comment!addTopicComment": return addComment(r, "3", "topicId");
            case "comment!removeArticleComment": return removeComment(r);
            case "common!queryTopicList": return topics(r);
            case "common!getTopicById": {
                JsonObject topic = find("topics", r.get("topicId"));
                return topic == null ? fail(112, "no such topic") : topic(topic, r);
            }
            case "topic!addTopicPraise": return praise(r);
            case "task!queryStudentTaskList": return tasks(user(r.userId).get("testNo").getAsString());
            case "task!queryTaskMapList": return tasks(null);
            case "task!getTaskInfo": return taskInfo(r);
            case "task!checkStudentTask": return checkTask(r);
            default: return NOT_FOUND;
        }
    }

    private Object login(Request r) {
        JsonObject user = null;
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userName").getAsString().equals(r.get("userName"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            return fail(112, "user does not exist");
        }
        if (!user.get("password").getAsString().equals(r.get("password"))) {
            return fail(101, "wrong password");
        }
        String session = UUID.randomUUID().toString();
        mSessions.put(session, user.get("userId").getAsString());
        r.cookieToSet = session;
        JsonObject data = new JsonObject();
        for (String key : new String[]{"userId", "userName", "name", "nickName", "phone", "description", "email", "qq",
                "userType", "height", "weight", "sizeCode", "urgencyPhone", "testNo", "depts"}) {
            data.add(key, user.get(key));
        }
        data.addProperty("sizeName", sizeName(user.get("sizeCode").getAsString()));
        data.addProperty("logoPath", r.base + user.get("logo").getAsString());
        return data;
    }

    private JsonObject app() {
        return mSeed.getAsJsonObject("app");
    }

    private Object ads(Request r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            String image = r.base + ad.remove("image").getAsString();
            for (int i = 1; i <= 3; i++) {
                ad.addProperty("imageUrl" + i, image + "_" + i + ".png");
            }
            if (ad.get("adType").getAsInt() == 1) {
                ad.addProperty("gotoUrl", r.base + ad.get("gotoUrl").getAsString());
            }
            result.add(ad);
        }
        return list(result, result.size());
    }

    private Object unread(Request r) {
        JsonObject count = new JsonObject();
        count.addProperty("bulletin", newer("news", "publishTime", r.get("bulletinTime")));
        count.addProperty("article", newer("articles", "updateTime", r.get("articleTime")));
        count.addProperty("topic", newer("topics", "insertTime", r.get("topicTime")));
        count.addProperty("contact", 0);
        return count;
    }

    private int newer(String table, String timeKey, String since) {
        int count = 0;
        for (JsonElement e : mSeed.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(timeKey).getAsString().compareTo(since) > 0) {
                count++;
            }
        }
        return count;
    }

    private JsonObject user(String userId) {
        return find("users", userId);
    }

    private String faculty(String id) {
        for (JsonElement e : mSeed.getAsJsonArray("faculties")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private String sizeName(String code) {
        for (JsonElement e : mSeed.getAsJsonObject("dicts").getAsJsonArray("size")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private JsonObject userDetail(JsonObject user, Request r, boolean self) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"userName", "name", "nickName", "phone", "sex", "description", "email", "qq",
                "stuNo", "enterYear", "idCard", "schoolName", "majorsName", "className", "height", "weight",
                "sizeCode", "urgencyPhone", "teacherName", "teacherPhone", "bedNum", "viewPhonePermissions"}) {
            data.add(key, user.get(key));
        }
        data.addProperty("stuId", user.get("userId").getAsString());
        data.addProperty("fullName", user.get("name").getAsString());
        data.addProperty("facultiesName", faculty(user.get("facultiesId").getAsString()));
        data.addProperty("sizeName", sizeName(user.get("sizeCode").getAsString()));
        data.addProperty("logoPath", r.base + user.get("logo").getAsString());
        if (!self) {
            data.remove("idCard");
            data.remove("urgencyPhone");
            if (!"1".equals(user.get("viewPhonePermissions").getAsString())) {
                data.addProperty("phone", "");
            }
        }
        return data;
    }

    private boolean illegal(String text) {
        for (JsonElement word : mSeed.getAsJsonArray("illegalWords")) {
            if (text.toLowerCase().contains(word.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private Object updateMyInfo(Request r) {
        JsonObject user = user(r.userId);
        String[][] keys = {{"phone", "phone"}, {"urgencyPhone", "urgencyPhone"}, {"email", "email"}, {"qq", "qq"},
                {"height", "height"}, {"weight", "weight"}, {"sizeCode", "sizeCode"}, {"logoPath", "logo"},
                {"nickName", "nickName"}, {"description", "description"}};
        for (String[] key : keys) {
            if (r.params.containsKey(key[0]) && illegal(r.get(key[0]))) {
                return fail(99, "illegal keywords");
            }
        }
        for (String[] key : keys) {
            if (r.params.containsKey(key[0])) {
                user.addProperty(key[1], r.get(key[0]));
            }
        }
        return "";
    }

    private Object uploadLogo(Request r) {
        byte[] image = r.files.get("logoUpload");
        if (image == null || image.length == 0) {
            return fail(2, "no file");
        }
        String path = "upload/head/" + r.userId + "_" + (mNextId++) + ".jpg";
        mUploads.put(path, image);
        JsonObject data = new JsonObject();
        data.addProperty("logo", r.base + path);
        data.addProperty("logoPath", path);
        return data;
    }

    private JsonObject find(String table, String id) {
        for (JsonElement e : mSeed.getAsJsonArray(table)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get(table.equals("users") ? "userId" : "id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private Object hit(JsonObject item) {
        if (item == null) {
            return fail(112, "not found");
        }
        item.addProperty("hits", item.has("hits") ? item.get("hits").getAsInt() + 1 : 1);
        return "";
    }

    private static JsonObject list(JsonArray data, int count) {
        JsonObject list = new JsonObject();
        list.addProperty("count", count);
        list.add("data", data);
        return list;
    }

    private static JsonObject page(List<JsonObject> items, Request r) {
        int page = Math.max(1, r.getInt("page", 1));
        int rows = Math.max(1, r.getInt("rows", 20));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(items.size(), page * rows); i++) {
            data.add(items.get(i));
        }
        return list(data, items.size());
    }

    /** number 0 or less: no limit */
    private static JsonObject limit(List<JsonObject> items, int number) {
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            if (number <= 0 || data.size() < number) {
                data.add(item);
            }
        }
        return list(data, data.size());
    }

    private List<JsonObject> select(String table, String categoryKey, String category, String timeKey,
                                    Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray(table)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get(categoryKey).getAsString().equals(category) && filter.test(item)) {
                result.add(0, item); // the later added first among equal times
            }
        }
        result.sort(Comparator.comparing((JsonObject o) -> o.get(timeKey).getAsString()).reversed());
        return result;
    }

    private List<JsonObject> news(Request r, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject n : select("news", "categoryCode", r.get("categoryCode"), "publishTime", filter)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "subTitle", "categoryCode", "publishTime", "hits"}) {
                item.add(key, n.get(key));
            }
            item.addProperty("updateTime", n.get("publishTime").getAsString());
            item.addProperty("thumbnail", r.base + n.get("thumbnail").getAsString());
            result.add(item);
        }
        return result;
    }

    private List<JsonObject> articles(Request r, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject a : select("articles", "typeCode", r.get("typeCode"), "updateTime", filter)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "subTitle", "author", "updateTime", "hits"}) {
                item.add(key, a.get(key));
            }
            item.addProperty("thumbnail", r.base + a.get("thumbnail").getAsString());
            item.addProperty("commentCount", commentCount("2", a.get("id").getAsString()));
            result.add(item);
        }
        return result;
    }

    private int commentCount(String objId, String dataId) {
        int count = 0;
        for (JsonElement e : mSeed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("objId").getAsString().equals(objId) && c.get("dataId").getAsString().equals(dataId)) {
                count += 1 + c.getAsJsonArray("replys").size();
            }
        }
        return count;
    }

    private String nickName(String userId) {
        JsonObject user = user(userId);
        return user == null ? "" : user.get("nickName").getAsString();
    }

    private Object comments(Request r) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject c : select("comments", "objId", r.get("objId"), "insertTime",
                c -> c.get("dataId").getAsString().equals(r.get("dataId")))) {
            boolean anonymous = c.get("isAnonym").getAsInt() == 1;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "userId", "content", "insertTime"}) {
                item.add(key, c.get(key));
            }
            item.addProperty("nickName", anonymous ? "Anonymous" : nickName(c.get("userId").getAsString()));
            item.addProperty("logoPath", anonymous ? "" : r.base + user(c.get("userId").getAsString()).get("logo").getAsString());
            JsonArray replys = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("replys")) {
                JsonObject reply = e.getAsJsonObject();
                JsonObject replyItem = new JsonObject();
                for (String key : new String[]{"id", "userId", "content", "insertTime"}) {
                    replyItem.add(key, reply.get(key));
                }
                replyItem.addProperty("nickName", nickName(reply.get("userId").getAsString()));
                replyItem.addProperty("replyNickName", nickName(reply.get("replyUserId").getAsString()));
                replys.add(replyItem);
            }
            item.add("replys", replys);
            result.add(item);
        }
        return page(result, r);
    }

    private Object addComment(Request r, String objId, String dataKey) {
        String content = r.get("content");
        JsonObject target = find(objId.equals("2") ? "articles" : "topics", r.get(dataKey));
        if (target == null || content.trim().isEmpty()) {
            return fail(2, "parameters");
        }
        if (illegal(content)) {
            return fail(99, "illegal keywords");
        }
        String uniqueId = r.get("uniqueId");
        if (!uniqueId.isEmpty() && !mUniqueIds.add(uniqueId)) {
            return "";
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "m" + (mNextId++));
        comment.addProperty("userId", r.userId);
        comment.addProperty("content", content);
        comment.addProperty("insertTime", now());
        String commentId = r.get("commentId");
        if (!commentId.isEmpty()) {
            JsonObject parent = commentHolding(commentId);
            if (parent == null) {
                return fail(112, "no such comment");
            }
            comment.addProperty("replyUserId", r.params.containsKey("replyUserId") ? r.get("replyUserId")
                    : parent.get("userId").getAsString());
            parent.getAsJsonArray("replys").add(comment);
        } else {
            comment.addProperty("objId", objId);
            comment.addProperty("dataId", r.get(dataKey));
            comment.addProperty("isAnonym", "1".equals(r.get("isAnonym")) ? 1 : 0);
            comment.add("replys", new JsonArray());
            mSeed.getAsJsonArray("comments").add(comment);
        }
        return "";
    }

    /** The comment with this id, or the comment that holds the reply with this id. */
    private JsonObject commentHolding(String id) {
        for (JsonElement e : mSeed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
            for (JsonElement reply : c.getAsJsonArray("replys")) {
                if (reply.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private Object removeComment(Request r) {
        String id = r.get("commentId");
        JsonArray comments = mSeed.getAsJsonArray("comments");
        for (int i = 0; i < comments.size(); i++) {
            JsonObject c = comments.get(i).getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                if (!c.get("userId").getAsString().equals(r.userId)) {
                    return fail(0, "not your comment");
                }
                comments.remove(i);
                return "";
            }
            JsonArray replys = c.getAsJsonArray("replys");
            for (int j = 0; j < replys.size(); j++) {
                JsonObject reply = replys.get(j).getAsJsonObject();
                if (reply.get("id").getAsString().equals(id)) {
                    if (!reply.get("userId").getAsString().equals(r.userId)) {
                        return fail(0, "not your comment");
                    }
                    replys.remove(j);
                    return "";
                }
            }
        }
        return fail(112, "no such comment");
    }

    private JsonObject topic(JsonObject t, Request r) {
        JsonObject author = user(t.get("userId").getAsString());
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "userId", "content", "insertTime"}) {
            item.add(key, t.get(key));
        }
        item.addProperty("nickName", author.get("nickName").getAsString());
        item.addProperty("sex", author.get("sex").getAsString());
        item.addProperty("facultiesId", author.get("facultiesId").getAsString());
        item.addProperty("facultiesName", faculty(author.get("facultiesId").getAsString()));
        item.addProperty("logoPath", r.base + author.get("logo").getAsString());
        item.addProperty("praise", String.valueOf(t.getAsJsonArray("praisedBy").size()));
        item.addProperty("commentNum", commentCount("3", t.get("id").getAsString()));
        JsonArray images = new JsonArray();
        for (JsonElement image : t.getAsJsonArray("images")) {
            JsonObject path = new JsonObject();
            path.addProperty("imagePath", r.base + image.getAsString());
            images.add(path);
        }
        item.add("images", images);
        if (images.size() > 0) {
            item.add("thumbnail", images.get(0).getAsJsonObject().get("imagePath"));
        }
        return item;
    }

    private Object topics(Request r) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray("topics")) {
            JsonObject item = topic(e.getAsJsonObject(), r);
            if ((r.get("facultiesId").isEmpty() || r.get("facultiesId").equals(item.get("facultiesId").getAsString()))
                    && (r.get("sex").isEmpty() || r.get("sex").equals(item.get("sex").getAsString()))) {
                result.add(item);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject o) -> o.get("insertTime").getAsString()).reversed();
        switch (r.get("sortRule")) {
            case "praise":
                result.sort(Comparator.comparing((JsonObject o) -> -o.get("praise").getAsInt()).thenComparing(newest));
                break;
            case "comment":
                result.sort(Comparator.comparing((JsonObject o) -> -o.get("commentNum").getAsInt()).thenComparing(newest));
                break;
            default:
                result.sort(newest);
        }
        return page(result, r);
    }

    private Object praise(Request r) {
        JsonObject topic = find("topics", r.get("topicId"));
        if (topic == null) {
            return fail(112, "no such topic");
        }
        JsonArray praisedBy = topic.getAsJsonArray("praisedBy");
        JsonElement me = GSON.toJsonTree(r.userId);
        praisedBy.remove(me);
        if ("1".equals(r.get("isPraise"))) {
            praisedBy.add(me);
        }
        return "";
    }

    private boolean done(String testNo, String taskId) {
        for (JsonElement e : mSeed.getAsJsonArray("tasksDone")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("testNo").getAsString().equals(testNo) && d.get("taskId").getAsString().equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    /** The tasks, with each one's state for the student with this test number (none for the teacher's list). */
    private Object tasks(String testNo) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            if (testNo != null) {
                task.addProperty("status", done(testNo, task.get("id").getAsString()) ? 1 : 0);
            }
            result.add(task);
        }
        return list(result, result.size());
    }

    private JsonObject student(String testNo) {
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!testNo.isEmpty() && user.get("testNo").getAsString().equals(testNo)) {
                return user;
            }
        }
        return null;
    }

    private Object taskInfo(Request r) {
        JsonObject student = student(r.get("testNo"));
        JsonObject task = find("tasks", r.get("taskId"));
        if (student == null || task == null) {
            return fail(112, "no such student or task");
        }
        JsonObject data = new JsonObject();
        data.add("taskName", task.get("matterName"));
        data.add("fullName", student.get("name"));
        data.add("testNo", student.get("testNo"));
        data.add("idCard", student.get("idCard"));
        data.add("majors", student.get("majorsName"));
        data.add("className", student.get("className"));
        data.addProperty("status", done(r.get("testNo"), r.get("taskId")) ? 1 : 0);
        return data;
    }

    private Object checkTask(Request r) {
        if (student(r.get("testNo")) == null || find("tasks", r.get("taskId")) == null) {
            return fail(112, "no such student or task");
        }
        if (!done(r.get("testNo"), r.get("taskId"))) {
            JsonObject d = new JsonObject();
            d.addProperty("testNo", r.get("testNo"));
            d.addProperty("taskId", r.get("taskId"));
            mSeed.getAsJsonArray("tasksDone").add(d);
        }
        return "";
    }

    // ------------------------------------------------------------------ pages and files

    private String webPage(String page, Request r) {
        JsonObject item = page.equals("news.html") ? find("news", r.get("newsId"))
                : page.equals("discover.html") ? find("articles", r.get("newsId")) : null;
        if (item == null) {
            return null;
        }
        String comments = page.equals("discover.html")
                ? "<p><a href=\"#\" onclick=\"window.newsCommentInterface.showComment();return false;\">Comments</a></p>" : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.get("title").getAsString()
                + "</title></head><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                + item.get("content").getAsString() + "</p>" + comments + "</body></html>";
    }

    private byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // The archive holds one entry, a plain-text AndroidManifest.xml naming the package
                // and version. It is not a valid Android package, which needs a compiled binary
                // manifest, code and a signature, so it can be downloaded and read but Android
                // cannot install it.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("package " + app().get("pkgName").getAsString() + " version "
                        + app().get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid PNG whose colour comes from its name: heads square, ads and banners wide, others 4:3. */
    static byte[] placeholder(String name) {
        int width = name.startsWith("head") ? 120 : name.startsWith("ad") ? 720 : 160;
        int height = name.startsWith("head") ? 120 : name.startsWith("ad") ? 300 : 120;
        int hash = name.replaceAll("\\.png$", "").hashCode();
        byte[] raw = new byte[height * (width * 3 + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (width * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (64 + (hash & 0x7f));
                raw[at + 1] = (byte) (64 + ((hash >> 8) & 0x7f));
                raw[at + 2] = (byte) (64 + ((hash >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (width >> 8);
        header[3] = (byte) width;
        header[6] = (byte) (height >> 8);
        header[7] = (byte) height;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
