/*
 * Each request is parsed into a Req: the path with its outer slashes trimmed, the query, and form
 * fields, multipart files or JSON. Any fault that failNext or delayNext queued for that path is
 * taken off, and the delay is slept before the lock. route then picks a handler while holding the
 * instance's lock, so the handlers read and change the shared in-memory maps one request at a
 * time. Media paths and the seven sign-in and recovery paths are answered without a token. Every
 * other path needs an Authorization header whose token, after a leading "Token " is removed, names
 * a live session, and that session's account is handed to the handler. A bad number, bad JSON or
 * IllegalStateException becomes a 400 with a detail message, and any other exception becomes a
 * 500. start sets the getebooks.server and getebooks.proxy properties on every call and reuses a
 * base already held in getebooks.backend, so one JVM starts at most one server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's REST backend (both Net/Connector bases, SERVER_URL_DEVELOP and PROXY_APP,
 * on one loopback host), written from what the app's callers send and read. It runs in-process on
 * the JDK's com.sun.net.httpserver and answers from data it keeps in memory, seeded from
 * /backend/seed.json: accounts and sessions, profile and settings, catalogue, pages, bookmarks,
 * favourites, scores, follows, annotations, notifications, feedback, page stats and purchases.
 * Codes it "sends" (password reset, SMS PIN) are printed to System.out. Every image URL is served
 * as one small plain PNG, except uploaded avatars, which are served back as stored.
 */
public final class BackendServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] PLACEHOLDER = png(64, 64, 0x5B7C99);
    private static String baseUrl;
    /** Tests' faults, by path: the next request's answer code (0 cuts its body short) or its delay. */
    private static final Map<String, Integer> NEXT_CODE = new ConcurrentHashMap<>(), NEXT_DELAY = new ConcurrentHashMap<>();

    /** The next request to the path (as "api/showcases") gets an error with the code; 0 a 200 cut short, as a broken link leaves it. */
    public static void failNext(String path, int code) {
        NEXT_CODE.put(path, code);
    }

    /** The next request to the path is answered after the delay, while later ones go on. */
    public static void delayNext(String path, int millis) {
        NEXT_DELAY.put(path, millis);
    }

    /** Starts the server once per JVM and points the app's two bases at it. Returns the base URL. */
    public static synchronized String start() {
        if (baseUrl == null) baseUrl = System.getProperty("getebooks.backend");
        if (baseUrl == null) {
            final HttpServer[] server = new HttpServer[1];
            final Exception[] failure = new Exception[1];
            // Started from a daemon thread so the server's dispatcher thread is a daemon too.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                        String base = "http://127.0.0.1:" + server[0].getAddress().getPort() + "/";
                        server[0].createContext("/", new BackendServer(base));
                        server[0].setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r, "backend");
                                t.setDaemon(true);
                                return t;
                            }
                        }));
                        server[0].start();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) throw new IllegalStateException("backend did not start", failure[0]);
            baseUrl = "http://127.0.0.1:" + server[0].getAddress().getPort() + "/";
            System.setProperty("getebooks.backend", baseUrl);
        }
        System.setProperty("getebooks.server", baseUrl);
        System.setProperty("getebooks.proxy", baseUrl);
        return baseUrl;
    }

    // ---- stored data ----
    private static final class Account {
        int id;
        String email, passHash, fb, name, avatar, msisdn, resetCode;
        String background = "000000", status = "inactive", expiration;
        boolean rotation, notifications = true, fixedWidth;
        final Map<Integer, Long> favs = new LinkedHashMap<>();       // publication -> order
        final Map<Integer, long[]> marks = new HashMap<>();          // publication -> {page, child, order}
        final Map<Integer, Integer> childMarks = new HashMap<>();    // collection child -> page
        final Map<Integer, Integer> scores = new HashMap<>();
        final Set<Integer> follows = new HashSet<>();
        final List<JsonObject> notifs = new ArrayList<>();
    }

    private static final class Session {
        int id;
        String token, device, hardwareId, pushToken;
        Account acc;
    }

    private static final class Note {
        int id, page;
        Account acc;
        String comment;
    }

    private static final class Pending {
        String code, device;
        Account acc;
    }

    private final String base;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> cats = new LinkedHashMap<>(), authors = new LinkedHashMap<>(),
            pubs = new LinkedHashMap<>();
    private final Set<Integer> children = new HashSet<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Pending> pendingPhones = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>(), stats = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long order;
    private int nextId = 1000;

    private BackendServer(String base) throws IOException {
        this.base = base;
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) throw new IOException("/backend/seed.json is not on the classpath");
        try {
            seed = new JsonParser().parse(new InputStreamReader(in, UTF8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) cats.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("authors")) authors.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("publications")) pubs.put(id(e), e.getAsJsonObject());
        for (JsonObject p : pubs.values()) {
            if (!p.has("children")) continue;
            for (JsonElement c : p.getAsJsonArray("children")) {
                JsonObject child = pubs.get(c.getAsInt());
                children.add(c.getAsInt());
                if (!child.has("authors")) child.add("authors", p.get("authors"));
                if (!child.has("categories")) child.add("categories", p.get("categories"));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = newAccount(str(a, "name"));
            acc.email = str(a, "email");
            acc.passHash = hash(str(a, "password"));
        }
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.name = name;
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("image", img("notification-" + id(n)));
            n.addProperty("url_image", img("notification-" + id(n)));
            a.notifs.add(n);
        }
        accounts.add(a);
        return a;
    }

    // ---- HTTP plumbing ----
    private static final class Req {
        String method, path, contentType;
        String authorization;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonElement json;

        String param(String k) {
            if (form.containsKey(k)) return form.get(k);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(k)
                    && !json.getAsJsonObject().get(k).isJsonNull()) {
                return json.getAsJsonObject().get(k).getAsString();
            }
            return null;
        }
    }

    private static final class Resp {
        final int code;
        final byte[] body;
        final String type;

        Resp(int code, JsonObject json) {
            this(code, json == null ? null : GSON.toJson(json).getBytes(UTF8), "application/json; charset=utf-8");
        }

        Resp(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            r.path = dec(path).replaceAll("^/+|/+$", "");
            parsePairs(ex.getRequestURI().getRawQuery(), r.query);
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            parseBody(r, readAll(ex.getRequestBody()));
            Integer code = NEXT_CODE.remove(r.path), delay = NEXT_DELAY.remove(r.path);
            if (delay != null) Thread.sleep(delay);
            synchronized (this) {
                resp = code == null ? route(r) : code == 0 ? new Resp(200, "{\"results\":[".getBytes(UTF8), "application/json")
                        : error(code, "Test fault.");
            }
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            resp = error(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (resp.body == null) {
            ex.sendResponseHeaders(resp.code, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(resp.body);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseBody(Req r, byte[] body) {
        if (body.length == 0) return;
        String ct = r.contentType == null ? "" : r.contentType.toLowerCase();
        String text = new String(body, LATIN1);
        if (ct.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
            if (!b.find()) throw new IllegalStateException("multipart without boundary");
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) r.files.put(name.group(1), data.getBytes(LATIN1));
                else r.form.put(name.group(1), new String(data.getBytes(LATIN1), UTF8));
            }
        } else if (ct.startsWith("application/json")) {
            r.json = new JsonParser().parse(new String(body, UTF8));
        } else {
            parsePairs(text, r.form);
        }
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    /** Decodes text that may arrive percent-encoded (the app encodes its search text) or as raw UTF-8. */
    private static String dec(String s) {
        s = new String(s.getBytes(LATIN1), UTF8);
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- routing ----
    private Resp route(Req r) throws Exception {
        String p = r.path, m = r.method;
        if (p.startsWith("media/")) return media(p.substring(6));
        switch (p) {
            case "api/v2/login/email": return only(m, "POST") ? loginMail(r) : notAllowed();
            case "api/register/facebook": return only(m, "POST") ? loginFacebook(r) : notAllowed();
            case "api/recover_password": return only(m, "POST") ? recover(r) : notAllowed();
            case "api/recover_password/confirm": return only(m, "POST") ? resetPassword(r) : notAllowed();
            case "api/login": return only(m, "POST") ? phone(r) : notAllowed();
            case "api/login/confirm": return only(m, "POST") ? phoneConfirm(r) : notAllowed();
            case "api/account/status": return only(m, "POST") ? status(r) : notAllowed();
            default: break;
        }
        Session s = r.authorization == null ? null : sessions.get(r.authorization.replaceFirst("^Token\\s+", ""));
        if (s == null) return error(401, "Invalid token.");
        Account a = s.acc;
        switch (p) {
            case "api/profile": return only(m, "GET") ? ok(profile(a)) : only(m, "PATCH") ? patchProfile(r, a) : notAllowed();
            case "api/profile/settings": return only(m, "PATCH") ? patchSettings(r, a) : notAllowed();
            case "api/change_password": return only(m, "POST") ? changePassword(r, a) : notAllowed();
            case "api/session": return only(m, "GET") ? sessionList(a) : notAllowed();
            case "api/send_feedback": return only(m, "POST") ? sendFeedback(r, a) : notAllowed();
            case "api/showcases": return only(m, "GET") ? showcase(a) : notAllowed();
            case "api/categories": return only(m, "GET") ? ok(results(categoryList())) : notAllowed();
            case "api/publications": return only(m, "GET") ? publicationList(r, a) : notAllowed();
            case "api/search": return only(m, "GET") ? search(r, a) : notAllowed();
            case "api/pages": return only(m, "GET") ? pages(r, a) : notAllowed();
            case "api/favorites": return only(m, "POST") ? addFavorite(r, a) : notAllowed();
            case "api/profile/favorite": return only(m, "GET") ? favorites(a) : notAllowed();
            case "api/profile/reading": return only(m, "GET") ? reading(a) : notAllowed();
            case "api/annotations": return only(m, "GET") ? annotations(r, a) : only(m, "POST") ? addNote(r, a) : notAllowed();
            case "api/annotations/bulk": return only(m, "POST") ? bulkAdd(r, a) : only(m, "DELETE") ? bulkDelete(r, a) : notAllowed();
            case "api/notifications": return only(m, "GET") ? ok(results(new ArrayList<JsonElement>(a.notifs))) : notAllowed();
            case "api/follow": return only(m, "POST") ? follow(r, a) : notAllowed();
            case "api/stats/rb": return only(m, "POST") ? pageStats(r, a) : notAllowed();
            case "api/google/subscription/process": return only(m, "POST") ? processPurchase(r, a) : notAllowed();
            default: break;
        }
        Integer id;
        if ((id = idIn(p, "api/publications/(\\d+)")) != null) return only(m, "GET") ? publication(id, a) : notAllowed();
        if ((id = idIn(p, "api/publications/(\\d+)/related")) != null) return only(m, "GET") ? related(id, a) : notAllowed();
        if ((id = idIn(p, "api/authors/(\\d+)")) != null) return only(m, "GET") ? author(id, a) : notAllowed();
        if ((id = idIn(p, "api/follow/author_(\\d+)")) != null) return only(m, "DELETE") ? unfollow(id, a) : notAllowed();
        if ((id = idIn(p, "api/favorites/(\\d+)")) != null) return only(m, "DELETE") ? removeFavorite(id, a) : notAllowed();
        if ((id = idIn(p, "api/bookmark/(\\d+)")) != null) return only(m, "PUT") ? bookmark(r, id, a) : only(m, "DELETE") ? removeBookmark(id, a) : notAllowed();
        if ((id = idIn(p, "api/scores/(\\d+)")) != null) return only(m, "POST", "PUT", "PATCH") ? score(r, id, a) : notAllowed();
        if ((id = idIn(p, "api/annotations/(\\d+)")) != null) return only(m, "DELETE") ? deleteNote(id, a) : notAllowed();
        if ((id = idIn(p, "api/notifications/(\\d+)")) != null) return notification(r, id, a);
        if ((id = idIn(p, "api/session/(\\d+)")) != null) return only(m, "DELETE") ? deleteSession(id, a) : notAllowed();
        return error(404, "Not found.");
    }

    // ---- accounts and sessions ----
    private Resp loginMail(Req r) {
        String email = r.param("email"), password = r.param("password");
        for (Account a : accounts) {
            if (a.email != null && a.email.equalsIgnoreCase(email) && a.passHash.equals(hash(password))) {
                return ok(token(newSession(a, r.param("device_name"), r)));
            }
        }
        return error(401, "Wrong e-mail or password.");
    }

    private Resp loginFacebook(Req r) {
        String fb = r.param("fb_access_token");
        if (fb == null || fb.isEmpty()) return error(400, "fb_access_token is required.");
        Account found = null;
        for (Account a : accounts) if (fb.equals(a.fb)) found = a;
        if (found == null) {
            found = newAccount(null);
            found.fb = fb;
        }
        return ok(token(newSession(found, r.param("device_name"), r)));
    }

    private Session newSession(Account a, String device, Req r) {
        Session s = new Session();
        s.id = ++nextId;
        s.token = randomHex(20);
        s.acc = a;
        s.device = device;
        s.hardwareId = r.param("hardware_id");
        s.pushToken = r.param("push_token");
        sessions.put(s.token, s);
        return s;
    }

    private static JsonObject token(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.token);
        return o;
    }

    private Resp sessionList(Account a) {
        List<JsonElement> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.acc != a) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.device);
            o.addProperty("device_name", s.device);
            list.add(o);
        }
        return ok(results(list));
    }

    private Resp deleteSession(int id, Account a) {
        for (Session s : sessions.values()) {
            if (s.id == id && s.acc == a) {
                sessions.remove(s.token);
                return noContent();
            }
        }
        return error(404, "No such session.");
    }

    private Resp changePassword(Req r, Account a) {
        if (a.passHash == null || !a.passHash.equals(hash(r.param("current_password")))) {
            return error(403, "Wrong current password.");
        }
        String next = r.param("new_password");
        if (next == null || next.isEmpty()) return error(400, "new_password is required.");
        a.passHash = hash(next);
        return ok(detail("Password changed."));
    }

    private Resp recover(Req r) {
        Account a = byEmail(r.param("email"));
        if (a == null) return error(404, "E-mail not registered.");
        a.resetCode = digits(6);
        System.out.println("[backend] password reset code for " + a.email + ": " + a.resetCode);
        return new Resp(202, detail("Code sent."));
    }

    private Resp resetPassword(Req r) {
        Account a = byEmail(r.param("email"));
        String code = r.param("confirmation_code"), password = r.param("password");
        if (a == null || a.resetCode == null || !a.resetCode.equals(code) || password == null || password.isEmpty()) {
            return error(404, "Invalid e-mail or code.");
        }
        a.resetCode = null;
        a.passHash = hash(password);
        return ok(detail("Password changed."));
    }

    private Account byEmail(String email) {
        for (Account a : accounts) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private Resp phone(Req r) {
        Session s = sessions.get(String.valueOf(r.param("current_access_token")));
        String msisdn = r.param("msisdn");
        if (s == null) return error(401, "Invalid token.");
        if (msisdn == null || msisdn.isEmpty()) return error(400, "msisdn is required.");
        Pending p = new Pending();
        p.acc = s.acc;
        p.device = s.device;
        p.code = digits(4);
        pendingPhones.put(msisdn, p);
        System.out.println("[backend] SMS code for " + msisdn + ": " + p.code);
        return ok(detail("SMS sent."));
    }

    private Resp phoneConfirm(Req r) {
        String msisdn = r.param("msisdn");
        Pending p = msisdn == null ? null : pendingPhones.get(msisdn);
        if (p == null || !p.code.equals(r.param("sms_code"))) return error(401, "Invalid PIN.");
        pendingPhones.remove(msisdn);
        p.acc.msisdn = msisdn;
        return ok(token(newSession(p.acc, p.device, r)));
    }

    // ---- profile ----
    private JsonObject profile(Account a) {
        JsonObject o = new JsonObject(), profile = new JsonObject(), sub = new JsonObject(), n = new JsonObject();
        profile.addProperty("name", a.name);
        profile.addProperty("avatar_url", a.avatar);
        profile.addProperty("email", a.email);
        o.add("profile", profile);
        o.add("settings", settings(a));
        sub.addProperty("status", a.status);
        sub.addProperty("expiration", a.expiration);
        o.add("subscription_v2", sub);
        boolean unread = false;
        for (JsonObject x : a.notifs) unread |= !x.get("is_readed").getAsBoolean();
        n.addProperty("has_new", unread);
        o.add("notifications", n);
        return o;
    }

    private static JsonObject settings(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("reader_background", a.background);
        o.addProperty("reader_rotation", a.rotation);
        o.addProperty("notifications", a.notifications);
        o.addProperty("reader_fixed_width", a.fixedWidth);
        return o;
    }

    private Resp patchProfile(Req r, Account a) {
        if (r.param("name") != null) a.name = r.param("name");
        byte[] avatar = r.files.get("avatar");
        if (avatar != null && avatar.length > 0) {
            String name = "avatar-" + a.id + "-" + (++nextId) + ".png";
            uploads.put(name, avatar);
            a.avatar = base + "media/" + name;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name);
        o.addProperty("avatar_url", a.avatar);
        return ok(o);
    }

    private Resp patchSettings(Req r, Account a) {
        if (r.param("reader_background") != null) a.background = r.param("reader_background");
        if (r.param("reader_rotation") != null) a.rotation = Boolean.parseBoolean(r.param("reader_rotation"));
        if (r.param("notifications") != null) a.notifications = Boolean.parseBoolean(r.param("notifications"));
        if (r.param("reader_fixed_width") != null) a.fixedWidth = Boolean.parseBoolean(r.param("reader_fixed_width"));
        return ok(settings(a));
    }

    private Resp sendFeedback(Req r, Account a) {
        String message = r.param("message");
        if (message == null || message.trim().isEmpty()) return error(400, "message is required.");
        JsonObject f = new JsonObject();
        f.addProperty("id", feedback.size() + 1);
        f.addProperty("account", a.id);
        f.addProperty("message", message);
        feedback.add(f);
        return ok(f);
    }

    // ---- catalogue ----
    private String img(String name) {
        return base + "media/" + name + ".png";
    }

    private JsonObject category(int id) {
        JsonObject c = cats.get(id), o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(c, "name"));
        o.addProperty("icon", img("category-" + id + "-icon"));
        o.addProperty("banner", img("category-" + id + "-banner"));
        return o;
    }

    private List<JsonElement> categoryList() {
        List<JsonElement> list = new ArrayList<>();
        for (int id : cats.keySet()) list.add(category(id));
        return list;
    }

    private JsonObject authorJson(int id, Account a, boolean detail) {
        JsonObject au = authors.get(id), o = new JsonObject();
        int followers = 0;
        for (Account x : accounts) if (x.follows.contains(id)) followers++;
        o.addProperty("id", id);
        o.addProperty("name", str(au, "name"));
        o.addProperty("full_name", str(au, "full_name"));
        o.addProperty("biography", str(au, "biography"));
        o.addProperty("banner", img("author-" + id + "-banner"));
        o.addProperty("avatar", img("author-" + id));
        o.addProperty("url_image", img("author-" + id));
        o.addProperty("followers_count", followers);
        o.addProperty("following", a.follows.contains(id));
        o.addProperty("is_following", a.follows.contains(id));
        if (detail) o.add("bibliography", array(byAuthor(id, a)));
        return o;
    }

    private int pageCount(JsonObject p, Account a) {
        if (!p.has("children")) return num(p, "pages");
        long[] mark = a.marks.get(id(p));
        int child = mark != null && mark[1] != 0 ? (int) mark[1] : p.getAsJsonArray("children").get(0).getAsInt();
        return num(pubs.get(child), "pages");
    }

    private JsonObject pub(JsonObject p, Account a, boolean detail) {
        int id = id(p);
        boolean collection = "collection".equals(str(p, "kind"));
        JsonObject o = new JsonObject();
        o.addProperty("share_url", base + "es/" + str(p, "kind") + "/" + slug(str(p, "name")) + "-" + id);
        JsonArray categories = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("categories")) categories.add(category(c.getAsInt()));
        o.add("categories", categories);
        o.addProperty("views_count", num(p, "views_count"));
        o.addProperty("download_size", num(p, "pages") * PLACEHOLDER.length);
        o.addProperty("kind", str(p, "kind"));
        if (collection) o.addProperty("banner", img("publication-" + id + "-banner"));
        o.addProperty("id", id);
        o.addProperty("name", str(p, "name"));
        o.addProperty("synopsis", str(p, "synopsis"));
        o.addProperty("page_count", pageCount(p, a));
        o.addProperty("rating", rating(id));
        o.addProperty("demo_pages", num(p, "demo_pages"));
        o.addProperty("cover", img("publication-" + id + "-cover"));
        o.addProperty("cover_large", img("publication-" + id + "-cover-large"));
        o.addProperty("publication_id", String.valueOf(id));
        o.addProperty("is_demo", p.has("is_demo") && p.get("is_demo").getAsBoolean());
        o.addProperty("demo_message", str(p, "demo_message"));
        o.addProperty("is_downlodable", !collection);
        o.addProperty("published_at", str(p, "published_at"));
        o.addProperty("is_free", p.has("is_free") && p.get("is_free").getAsBoolean());
        if (collection) {
            JsonArray kids = new JsonArray();
            for (JsonElement c : p.getAsJsonArray("children")) {
                JsonObject child = pub(pubs.get(c.getAsInt()), a, false);
                child.addProperty("book_mark", a.childMarks.get(c.getAsInt()));
                kids.add(child);
            }
            o.add("publications", kids);
        }
        JsonArray au = new JsonArray();
        for (JsonElement x : p.getAsJsonArray("authors")) au.add(authorJson(x.getAsInt(), a, false));
        o.add("authors", au);
        JsonObject account = new JsonObject();
        account.addProperty("score", a.scores.get(id));
        long[] mark = a.marks.get(id);
        if (collection && detail) {
            JsonObject bm = new JsonObject();
            bm.addProperty("comic", mark == null || mark[1] == 0 ? null : (int) mark[1]);
            bm.addProperty("page", mark == null ? 0 : (int) mark[0]);
            account.add("book_mark", bm);
        } else {
            account.addProperty("book_mark", mark == null ? null : (int) mark[0]);
        }
        account.addProperty("favorite", a.favs.containsKey(id));
        o.add("account", account);
        return o;
    }

    private int rating(int id) {
        int sum = 0, n = 0;
        for (Account x : accounts) {
            if (x.scores.containsKey(id)) {
                sum += x.scores.get(id);
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private boolean has(JsonObject p, String key, int id) {
        for (JsonElement e : p.getAsJsonArray(key)) if (e.getAsInt() == id) return true;
        return false;
    }

    /** Top-level publications (collection children are listed inside their collection). */
    private List<JsonObject> listed() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : pubs.values()) if (!children.contains(id(p))) list.add(p);
        return list;
    }

    private List<JsonElement> byAuthor(int authorId, Account a) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : listed()) if (has(p, "authors", authorId)) list.add(pub(p, a, false));
        return list;
    }

    private Resp publicationList(Req r, final Account a) {
        List<JsonObject> list = listed();
        if (r.query.containsKey("author")) return ok(results(byAuthor(Integer.parseInt(r.query.get("author")), a)));
        if (r.query.containsKey("category")) {
            int cat = Integer.parseInt(r.query.get("category"));
            for (int i = list.size() - 1; i >= 0; i--) if (!has(list.get(i), "categories", cat)) list.remove(i);
        }
        String sort = r.query.get("sort");
        if ("az".equals(sort)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return fold(str(x, "name")).compareTo(fold(str(y, "name")));
                }
            });
        } else if ("author".equals(sort)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    int c = fold(firstAuthor(x)).compareTo(fold(firstAuthor(y)));
                    return c != 0 ? c : fold(str(x, "name")).compareTo(fold(str(y, "name")));
                }
            });
        } else if ("date".equals(sort)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return str(y, "published_at").compareTo(str(x, "published_at"));
                }
            });
        }
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : list) out.add(pub(p, a, false));
        return ok(results(out));
    }

    private String firstAuthor(JsonObject p) {
        JsonArray au = p.getAsJsonArray("authors");
        return au.size() == 0 ? "" : str(authors.get(au.get(0).getAsInt()), "full_name");
    }

    private Resp publication(int id, Account a) {
        JsonObject p = pubs.get(id);
        return p == null ? error(404, "No such publication.") : ok(pub(p, a, true));
    }

    private Resp related(int id, Account a) {
        JsonObject p = pubs.get(id);
        if (p == null) return error(404, "No such publication.");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject q : listed()) {
            if (id(q) == id) continue;
            boolean near = false;
            for (JsonElement c : p.getAsJsonArray("categories")) near |= has(q, "categories", c.getAsInt());
            for (JsonElement x : p.getAsJsonArray("authors")) near |= has(q, "authors", x.getAsInt());
            if (near) list.add(pub(q, a, false));
        }
        return ok(results(list));
    }

    private Resp author(int id, Account a) {
        return authors.containsKey(id) ? ok(authorJson(id, a, true)) : error(404, "No such author.");
    }

    private Resp follow(Req r, Account a) {
        int id = Integer.parseInt(String.valueOf(r.param("object_id")));
        if (!"author".equals(r.param("content_type")) || !authors.containsKey(id)) return error(404, "No such author.");
        boolean added = a.follows.add(id);
        return new Resp(added ? 201 : 200, authorJson(id, a, false));
    }

    private Resp unfollow(int id, Account a) {
        return a.follows.remove(id) ? noContent() : error(404, "Not following.");
    }

    private Resp search(Req r, Account a) {
        String q = fold(r.query.containsKey("q") ? r.query.get("q").trim() : "");
        JsonArray found = new JsonArray(), au = new JsonArray(), ca = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject p : listed()) if (fold(str(p, "name")).contains(q)) found.add(pub(p, a, false));
            for (JsonObject x : authors.values()) {
                if (fold(str(x, "name")).contains(q) || fold(str(x, "full_name")).contains(q)) au.add(authorJson(id(x), a, false));
            }
            for (JsonObject c : cats.values()) if (fold(str(c, "name")).contains(q)) ca.add(category(id(c)));
        }
        JsonObject o = new JsonObject();
        o.add("publications", found);
        o.add("authors", au);
        o.add("categories", ca);
        return ok(o);
    }

    private Resp showcase(Account a) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("showcase")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            if (s.has("ads")) {
                JsonArray ads = new JsonArray();
                for (JsonElement b : s.getAsJsonArray("ads")) {
                    JsonObject ad = new JsonObject();
                    ad.addProperty("id", id(b));
                    ad.addProperty("banner_url", img("banner-" + id(b)));
                    // An ad the seed gives its own banner_url (null: no image) is served with it.
                    if (b.getAsJsonObject().has("banner_url")) ad.add("banner_url", b.getAsJsonObject().get("banner_url"));
                    ad.addProperty("target", str(b.getAsJsonObject(), "target"));
                    ads.add(ad);
                }
                o.add("ads", ads);
            } else {
                JsonArray items = new JsonArray();
                for (JsonElement p : s.getAsJsonArray("publications")) items.add(pub(pubs.get(p.getAsInt()), a, false));
                o.addProperty("title", str(s, "title"));
                o.add("publications", items);
            }
            list.add(o);
        }
        return ok(results(list));
    }

    // ---- reading ----
    private Resp pages(Req r, Account a) {
        JsonObject p = pubs.get(Integer.parseInt(String.valueOf(r.query.get("publication_version"))));
        if (p == null || p.has("children")) return error(404, "No such comic.");
        int id = id(p), count = num(p, "pages"), demo = num(p, "demo_pages");
        boolean locked = "inactive".equals(a.status) && !p.get("is_free").getAsBoolean();
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject page = new JsonObject();
            page.addProperty("id", id * 100 + i);
            page.addProperty("index", i);
            page.addProperty("image_url", locked && i >= demo ? "" : img("page-" + (id * 100 + i)));
            page.addProperty("thumbnail_url", img("thumb-" + (id * 100 + i)));
            page.addProperty("demo_message", locked && i >= demo ? str(p, "demo_message") : null);
            list.add(page);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("results", list);
        return ok(o);
    }

    /** Page ids are publicationId * 100 + index. */
    private boolean pageExists(int pageId) {
        JsonObject p = pubs.get(pageId / 100);
        return p != null && !p.has("children") && pageId % 100 < num(p, "pages");
    }

    private Resp bookmark(Req r, int id, Account a) {
        JsonObject p = pubs.get(id);
        if (p == null) return error(404, "No such publication.");
        int page = Integer.parseInt(String.valueOf(r.param("page")));
        int child = r.param("comic") == null || r.param("comic").isEmpty() ? 0 : Integer.parseInt(r.param("comic"));
        if (child != 0 && !(p.has("children") && has(p, "children", child))) return error(400, "comic is not in this collection.");
        a.marks.put(id, new long[]{page, child, ++order});
        if (child != 0) a.childMarks.put(child, page);
        JsonObject o = new JsonObject();
        o.addProperty("publication", id);
        o.addProperty("page", page);
        o.addProperty("comic", child == 0 ? null : child);
        return ok(o);
    }

    private Resp removeBookmark(int id, Account a) {
        if (a.marks.remove(id) == null) return error(404, "No bookmark.");
        JsonObject p = pubs.get(id);
        if (p != null && p.has("children")) for (JsonElement c : p.getAsJsonArray("children")) a.childMarks.remove(c.getAsInt());
        return noContent();
    }

    private Resp reading(final Account a) {
        List<Integer> ids = new ArrayList<>(a.marks.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return Long.compare(a.marks.get(y)[2], a.marks.get(x)[2]);
            }
        });
        List<JsonElement> list = new ArrayList<>();
        for (int id : ids) list.add(pub(pubs.get(id), a, false));
        return ok(results(list));
    }

    private Resp addFavorite(Req r, Account a) {
        int id = Integer.parseInt(String.valueOf(r.param("publication")));
        if (!pubs.containsKey(id)) return error(404, "No such publication.");
        a.favs.remove(id);
        a.favs.put(id, ++order);
        JsonObject o = new JsonObject();
        o.addProperty("publication", id);
        o.addProperty("favorite", true);
        return new Resp(201, o);
    }

    private Resp removeFavorite(int id, Account a) {
        return a.favs.remove(id) != null ? noContent() : error(404, "Not a favourite.");
    }

    private Resp favorites(Account a) {
        List<JsonElement> list = new ArrayList<>();
        for (int id : a.favs.keySet()) list.add(0, pub(pubs.get(id), a, false));
        return ok(results(list));
    }

    private Resp score(Req r, int id, Account a) {
        if (!pubs.containsKey(id)) return error(404, "No such publication.");
        int score = Integer.parseInt(String.valueOf(r.param("score")));
        if (score < 1 || score > 5) return error(400, "score must be 1 to 5.");
        a.scores.put(id, score);
        JsonObject o = new JsonObject();
        o.addProperty("score", a.scores.get(id));
        o.addProperty("rating", rating(id));
        return ok(o);
    }

    // ---- annotations ----
    private Resp annotations(Req r, Account a) {
        int pub = Integer.parseInt(String.valueOf(r.query.get("publication")));
        TreeMap<Integer, JsonArray> byPage = new TreeMap<>();
        for (Note n : notes) {
            if (n.acc != a || n.page / 100 != pub) continue;
            if (!byPage.containsKey(n.page)) byPage.put(n.page, new JsonArray());
            byPage.get(n.page).add(noteJson(n));
        }
        List<JsonElement> list = new ArrayList<>();
        for (Map.Entry<Integer, JsonArray> e : byPage.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("page", e.getKey());
            o.add("annotations", e.getValue());
            list.add(o);
        }
        return ok(results(list));
    }

    private static JsonObject noteJson(Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("page", n.page);
        o.addProperty("comment", n.comment);
        return o;
    }

    private Note note(Account a, String page, String comment) {
        int pageId = Integer.parseInt(String.valueOf(page));
        if (!pageExists(pageId)) throw new IllegalStateException("no such page " + pageId);
        Note n = new Note();
        n.id = ++nextId;
        n.acc = a;
        n.page = pageId;
        n.comment = comment;
        notes.add(n);
        return n;
    }

    private Resp addNote(Req r, Account a) {
        String comment = r.param("comment");
        if (comment == null || comment.isEmpty()) throw new IllegalStateException("comment is required");
        return new Resp(201, noteJson(note(a, r.param("page"), comment)));
    }

    private Resp bulkAdd(Req r, Account a) {
        if (r.json == null || !r.json.isJsonArray()) return error(400, "A JSON array is required.");
        List<JsonElement> list = new ArrayList<>();
        // Every note queued offline is stored as the app sends it, an empty one too.
        for (JsonElement e : r.json.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            list.add(noteJson(note(a, o.get("page").getAsString(), str(o, "comment"))));
        }
        return new Resp(201, results(list));
    }

    private Resp deleteNote(int id, Account a) {
        for (Note n : notes) {
            if (n.id == id && n.acc == a) {
                notes.remove(n);
                return noContent();
            }
        }
        return error(404, "No such annotation.");
    }

    private Resp bulkDelete(Req r, Account a) {
        Set<Integer> ids = new HashSet<>();
        for (String s : String.valueOf(r.query.get("ids")).split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        for (int i = notes.size() - 1; i >= 0; i--) if (notes.get(i).acc == a && ids.contains(notes.get(i).id)) notes.remove(i);
        return noContent();
    }

    // ---- notifications, stats, subscription ----
    private Resp notification(Req r, int id, Account a) {
        for (JsonObject n : a.notifs) {
            if (id(n) != id) continue;
            if (only(r.method, "DELETE")) {
                a.notifs.remove(n);
                return noContent();
            }
            if (!only(r.method, "PUT", "PATCH")) return notAllowed();
            String read = r.param("is_readed");
            n.addProperty("is_readed", read == null || Boolean.parseBoolean(read));
            return ok(n);
        }
        return error(404, "No such notification.");
    }

    private Resp pageStats(Req r, Account a) {
        if (r.json == null || !r.json.isJsonObject() || !r.json.getAsJsonObject().has("pages")) return error(400, "pages is required.");
        JsonObject s = r.json.getAsJsonObject().deepCopy();
        s.addProperty("account", a.id);
        stats.add(s);
        return new Resp(201, new JsonObject());
    }

    private Resp status(Req r) {
        Session s = sessions.get(String.valueOf(r.param("access_token")));
        if (s == null) return error(404, "Unknown account.");
        JsonObject o = new JsonObject();
        o.addProperty("is_active", true);
        o.addProperty("subscription", s.acc.status);
        o.addProperty("expiration", s.acc.expiration);
        return ok(o);
    }

    /**
     * The real server verifies the token with Google Play, which can't be reached here, so no token
     * passes: only a test's own check, a Predicate put in the system properties as "backend.play"
     * (shared by every test's class loader), answers for Play.
     */
    @SuppressWarnings("unchecked")
    private Resp processPurchase(Req r, Account a) {
        String token = r.param("token"), product = String.valueOf(r.param("subscription_id"));
        if (token == null || token.isEmpty()) return error(400, "token is required.");
        Object play = System.getProperties().get("backend.play");
        if (!(play instanceof Predicate && ((Predicate<String>) play).test(token))) {
            return error(500, "The purchase could not be verified with Google Play.");
        }
        a.status = "active";
        Calendar until = Calendar.getInstance();
        until.add(product.toLowerCase().contains("anual") ? Calendar.YEAR : Calendar.MONTH, 1);
        a.expiration = new SimpleDateFormat("yyyy-MM-dd").format(until.getTime());
        return ok(subscription(a));
    }

    private static JsonObject subscription(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("status", a.status);
        o.addProperty("expiration", a.expiration);
        return o;
    }

    private Resp media(String name) {
        byte[] upload = uploads.get(name);
        if (upload == null) return new Resp(200, PLACEHOLDER, "image/png");
        boolean isPng = upload.length > 3 && upload[1] == 'P' && upload[2] == 'N' && upload[3] == 'G';
        return new Resp(200, upload, isPng ? "image/png" : "image/jpeg");
    }

    // ---- helpers ----
    private static boolean only(String method, String... allowed) {
        for (String m : allowed) if (m.equals(method)) return true;
        return false;
    }

    private static Integer idIn(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? Integer.valueOf(m.group(1)) : null;
    }

    private static Resp ok(JsonObject o) {
        return new Resp(200, o);
    }

    private static Resp noContent() {
        return new Resp(204, null, null);
    }

    private static Resp notAllowed() {
        return error(405, "Method not allowed.");
    }

    private static Resp error(int code, String message) {
        return new Resp(code, detail(message));
    }

    private static JsonObject detail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return o;
    }

    private static JsonObject results(List<JsonElement> list) {
        JsonObject o = new JsonObject();
        o.add("results", array(list));
        return o;
    }

    private static JsonArray array(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** Lower case without accents, for search and sorting. */
    private static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static String slug(String s) {
        return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String hash(String password) {
        if (password == null) return "";
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** A solid-colour RGB PNG, written by hand (no AWT needed). */
    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(LATIN1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
