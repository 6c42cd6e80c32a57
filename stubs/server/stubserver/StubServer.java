/*
 * StubServer: a small replacement for the app's server, written from and checked against the
 * app's own calls in src/main/java, for local runs
 * and tests. Plain JDK 17, no libraries: com.sun.net.httpserver plus its own JSON, form and
 * multipart parsing. It binds to 127.0.0.1 only, keeps its data in memory (optionally written to a
 * JSON file) and answers only from what it holds.
 *
 * Run:   java stubs/server/stubserver/StubServer.java --port 8000 [--seed FILE] [--data FILE]
 * Tests: StubServer s = StubServer.start(0, seedPath); ... s.baseUrl() ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String MEDIA = "/images/media/app_data/";

    /** Keys the app reads from a form; only these are sent, with these defaults. */
    private static final Map<String, Object> FORM_KEYS = obj("fid", 0, "fn", "", "ft", "A", "faid", 0, "fta", 0,
            "tav", "", "fi", "", "ff", "[]", "hf", false, "fp", 0, "form_script", "", "fh", "", "frt", "",
            "fgros", false, "frtr", list(), "fm", obj(), "lvt", "", "lvst", "", "lvs", "", "lvp", "", "lvd", "",
            "lvsf", "", "iso", false, "fclt", "", "fclst", "");

    /** Keys the app reads from an app; only these are sent, with these defaults. */
    private static final Map<String, Object> APP_KEYS = obj("a", 0, "n", "", "v", "1", "desc", "", "i", "",
            "iac", true, "avs", "P", "fau", false, "ptc", 1, "mv", obj(), "total_form_count", 0, "pc", 0,
            "mu", false, "fids", list(), "amv", "0", "o", "", "acid", 1, "vu", "", "ath", obj(),
            "widget_shortcuts", list(), "ham", obj());

    private final HttpServer http;
    private final Path dataFile;
    private final Map<String, Object> db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = 8000;
        Path seed = Path.of("stubs/server/seed.json");
        Path data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--seed": seed = Path.of(args[i + 1]); break;
                case "--data": data = Path.of(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer server = start(port, Files.exists(seed) ? seed : null, data);
        System.out.println("stub server listening on " + server.baseUrl());
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. seedFile may be null (empty server). */
    public static StubServer start(int port, Path seedFile) throws IOException {
        return start(port, seedFile, null);
    }

    /** As above; when dataFile exists it is loaded instead of the seed, and every change is written to it. */
    public static StubServer start(int port, Path seedFile, Path dataFile) throws IOException {
        return new StubServer(port, seedFile, dataFile);
    }

    private StubServer(int port, Path seedFile, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        Map<String, Object> loaded = obj();
        if (dataFile != null && Files.exists(dataFile)) {
            loaded = m(parse(Files.readString(dataFile)));
            Map<String, Object> stored = m(loaded.remove("files"));
            for (String name : stored.keySet())
                files.put(name, Base64.getDecoder().decode(s(stored, name)));
        } else if (seedFile != null) {
            loaded = m(parse(Files.readString(seedFile)));
        }
        db = loaded;
        for (String key : new String[]{"users", "apps", "forms", "workflows", "events", "logs", "resets"})
            db.putIfAbsent(key, list());
        for (String key : new String[]{"records", "sessions", "calendars", "otps"})
            db.putIfAbsent(key, obj());
        for (Object r : records().values())
            derive(m(r));
        for (Object w : l(db.get("workflows")))
            for (Object t : l(m(w).get("tasks")))
                m(t).putIfAbsent("tfoid", UUID.randomUUID().toString());
        http = bind(port);
        http.createContext("/", this::handle);
        http.start();
    }

    /** A port that a stopped server gave up is free again once its listener has closed, a moment later. */
    private static HttpServer bind(int port) throws IOException {
        for (int tries = 1; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (BindException e) {
                if (port == 0 || tries == 50) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Everything the server holds (users, records, tasks, logs, sessions, ...) as JSON text. */
    public synchronized String stateJson() {
        return toJson(db);
    }

    /** A stored upload by file name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        if (path.startsWith("/api/v2/"))
            path = path.substring(7);
        if (ex.getRequestMethod().equals("GET")) {
            serveFile(ex, path);
            return;
        }
        String name = path.substring(1);
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> upload = new LinkedHashMap<>();
        readBody(ex, form, upload);

        Map<String, Object> user = null;
        if (!name.equals("login") && !name.equals("sendForgotPasswordEmail")) {
            Map<String, Object> session = m(sessions().get(sessionId(ex)));
            user = userById(n(session.get("uid")));
            if (user == null) {
                sendJson(ex, 401, fail("401", "Session expired", null));
                return;
            }
        }
        Object reply;
        switch (name) {
            case "login": reply = login(ex, form); break;
            case "logout": sessions().remove(sessionId(ex)); reply = obj("status", "success", "logout", obj("status", "success")); break;
            case "sendForgotPasswordEmail": reply = forgotPassword(form); break;
            case "getUserStatus": reply = obj("status", "success", "user_status", n(user.getOrDefault("status", 1)), "loggings_enable", false); break;
            case "changeUserStatus": user.put("status", n(form.get("status"))); reply = obj("status", "success"); break;
            case "syncappsV4": reply = syncApps(user, form); break;
            case "forms": reply = forms(form); break;
            case "getUpdatedApp": reply = updatedApp(user, form); break;
            case "syncdata": reply = syncData(user, form, upload); break;
            case "search": reply = search(user, form); break;
            case "getSelectedAssetObject": reply = selectedAssetObject(form); break;
            case "getAssetObjectsToMakeAppOffline": reply = offlineObjects(user, form); break;
            case "getFormObjects": reply = formObjects(form); break;
            case "getAxChoices": reply = axChoices(form); break;
            case "getSelectedWorkflowInstanceUsingTask": reply = workflowOfTask(user, form); break;
            case "assignTaskToUser": reply = assignTask(user, form); break;
            case "releaseTask": reply = releaseTask(user, form); break;
            case "getTasksCount": reply = obj("status", "success", "count", openTasks(user, m(parse(form.get("search")))).size()); break;
            case "getUsersByRole": reply = usersByRole(form); break;
            case "getCalendars": reply = calendars(form); break;
            case "getAxoLogs": reply = axoLogs(user, form); break;
            case "putAxoLogs": reply = putLogs(user, form); break;
            case "generateOTP": reply = generateOtp(form); break;
            case "verifyOTP": reply = verifyOtp(form); break;
            case "echo": reply = obj("status", "success", "data", new LinkedHashMap<String, Object>(form)); break;
            default: reply = null;
        }
        if (reply == null) {
            sendJson(ex, 404, fail("404", "Not found", null));
            return;
        }
        sendJson(ex, 200, reply);
        save();
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        if (path.startsWith(MEDIA) || path.startsWith("/media/"))
            data = files.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].contains("session"))
                    return kv[1];
            }
        return "";
    }

    private static void readBody(HttpExchange ex, Map<String, String> form, Map<String, byte[]> upload) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find())
                parseMultipart(body, b.group(1), form, upload);
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Text parts go to form, file parts (those with a filename) to upload under their base name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> upload) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (file.find())
                upload.put(baseName(file.group(1)), content);
            else if (name.find())
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private void save() throws IOException {
        if (dataFile == null)
            return;
        Map<String, Object> stored = obj();
        for (Map.Entry<String, byte[]> f : files.entrySet())
            stored.put(f.getKey(), Base64.getEncoder().encodeToString(f.getValue()));
        Map<String, Object> out = new LinkedHashMap<>(db);
        out.put("files", stored);
        Path tmp = dataFile.resolveSibling(dataFile.getFileName() + ".tmp");
        Files.writeString(tmp, toJson(out));
        Files.move(tmp, dataFile, StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- auth and profile

    private Object login(HttpExchange ex, Map<String, String> form) {
        Map<String, Object> user = null;
        for (Object u : l(db.get("users")))
            if (s(m(u), "email").equalsIgnoreCase(form.getOrDefault("username", "")))
                user = m(u);
        if (user == null || !s(user, "password").equals(form.get("password")))
            return fail("AX_ERR_101", "Invalid email or password", "login");
        String device = form.getOrDefault("device_id", "");
        long uid = n(user.get("uid"));
        boolean elsewhere = sessions().values().stream().anyMatch(o -> n(m(o).get("uid")) == uid && !s(m(o), "device_id").equals(device));
        if (elsewhere && !"true".equals(form.get("force_login")))
            return fail("AX_ERR_94", "You are logged in on another device", "login");
        sessions().values().removeIf(o -> n(m(o).get("uid")) == uid && !s(m(o), "device_id").equals(device));
        String sid = UUID.randomUUID().toString().replace("-", "");
        String csrf = UUID.randomUUID().toString().replace("-", "");
        sessions().put(sid, obj("uid", user.get("uid"), "csrf", csrf, "device_id", device,
                "token", form.getOrDefault("token", ""), "created", System.currentTimeMillis()));
        ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrf + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/; HttpOnly");
        return obj("status", "success", "app_sync_resp_type", "json", "login", userDetails(user));
    }

    private static Map<String, Object> userDetails(Map<String, Object> user) {
        long uid = n(user.get("uid"));
        return obj("status", "success",
                "u", obj("uid", uid, "uname", s(user, "uname"), "uimg", s(user, "uimg"), "uorg", s(user, "uorg"), "email", s(user, "email")),
                "uud", "user-" + uid, "oud", "org-1", "acc_id", "1", "ida", false, "dfm", 1, "ifse", true, "itua", true,
                "delete_apps_on_logout", true, "isFormCachingEnable", user.getOrDefault("isFormCachingEnable", true), "lte", false, "humanize_date_time", "",
                "app_sync_resp_type", "json", "uobs", obj("eligible", false, "completed", true),
                "theme", obj("background_type", "G", "cover", "", "color1", "#3F51B5", "color2", "#303F9F", "icon", ""));
    }

    private Object forgotPassword(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        for (Object u : l(db.get("users")))
            if (s(m(u), "email").equalsIgnoreCase(email)) {
                l(db.get("resets")).add(obj("email", email, "time", System.currentTimeMillis()));
                return obj("status", "success", "pwdmail", obj("status", "success"));
            }
        return fail("AX_ERR_102", "No account with this email", "pwdmail");
    }

    // ---------------------------------------------------------------- apps and forms

    private Object syncApps(Map<String, Object> user, Map<String, String> form) {
        Map<Long, String> installed = new HashMap<>();
        Set<Long> failed = new HashSet<>();
        for (Object o : parseList(form.get("ma"))) {
            installed.put(n(m(o).get("a")), s(m(o), "v"));
            if ("failed".equals(s(m(o), "avs")))
                failed.add(n(m(o).get("a")));
        }
        List<Object> added = list(), updated = list(), deleted = list();
        for (Object o : l(db.get("apps"))) {
            Map<String, Object> app = m(o);
            if (!visible(app, user))
                continue;
            long id = n(app.get("a"));
            if (!installed.containsKey(id))
                added.add(appJson(app));
            else if (!installed.get(id).equals(s(app, "v")))
                updated.add(appJson(app));
            else if (failed.contains(id)) {
                // The device's copy failed (a hard refresh): send the app again, to be rebuilt with its forms.
                Map<String, Object> again = appJson(app);
                again.put("fau", true);
                updated.add(again);
            }
            installed.remove(id);
        }
        deleted.addAll(installed.keySet());
        return obj("status", "success", "apps_resp", obj("status", "success", "is_more_data_present", false,
                "apps", obj("a", added, "u", updated, "d", deleted, "t", list(), "f", list(), "form_shortcuts", list(),
                        "user_organization_details", userDetails(user))));
    }

    private Object forms(Map<String, String> form) {
        List<Object> found = list(), missing = list();
        for (Object id : parseList(form.get("mf"))) {
            Map<String, Object> f = formById(n(id));
            if (f == null)
                missing.add(n(id));
            else
                found.add(formJson(f));
        }
        return obj("status", "success", "form_resp", obj("f", found, "d", missing));
    }

    private Object updatedApp(Map<String, Object> user, Map<String, String> form) {
        Map<String, Object> app = appById(n(m(parse(form.get("app"))).get("a")));
        if (app == null || !visible(app, user))
            return fail("AX_ERR_117", "App not found", "app_resp");
        Map<String, Object> json = appJson(app);
        List<Object> af = list();
        for (Object fid : l(app.get("fids")))
            if (formById(n(fid)) != null)
                af.add(formJson(formById(n(fid))));
        json.put("af", af);
        boolean pending = false;
        for (TaskRef t : tasks())
            pending |= n(t.wf.get("app")) == n(app.get("a")) && n(t.task.get("ts")) == 0 && n(t.task.get("assignee")) == n(user.get("uid"));
        return obj("status", "success", "app_resp", obj("status", "success", "are_tasks_pending", pending,
                "app", json, "form_shortcuts", list()));
    }

    private static Map<String, Object> appJson(Map<String, Object> app) {
        Map<String, Object> out = pick(APP_KEYS, app);
        out.put("total_form_count", l(app.get("fids")).size());
        return out;
    }

    private static Map<String, Object> formJson(Map<String, Object> form) {
        Map<String, Object> out = pick(FORM_KEYS, form);
        if (!(out.get("ff") instanceof String))
            out.put("ff", toJson(out.get("ff")));
        return out;
    }

    // ---------------------------------------------------------------- records

    private Object syncData(Map<String, Object> user, Map<String, String> form, Map<String, byte[]> upload) {
        Map<String, Object> md = m(parse(form.get("md")));
        for (String key : new String[]{"ao", "ado", "udo"})
            for (Object o : l(md.get(key)))
                putRecord(user, m(o), key.equals("ao") ? "S" : "D");
        for (Object o : l(md.get("ddo"))) {
            Map<String, Object> rec = m(records().get(s(m(o), "afoid")));
            if ("D".equals(rec.get("status")))
                records().remove(s(m(o), "afoid"));
        }
        for (Object o : l(md.get("to"))) {
            Map<String, Object> tfo = m(m(o).get("tfo"));
            String tfoid = s(tfo, "tfoid");
            Map<String, Object> rec = putRecord(user, obj("afoid", tfoid, "fid", tfo.get("fid"), "ff", tfo.get("ff")), "S");
            if (rec != null) {
                rec.put("target", s(tfo, "afoid"));
                if (s(rec, "title").isEmpty())
                    rec.put("title", s(tfo, "fot"));
                if (s(rec, "subtitle").isEmpty())
                    rec.put("subtitle", s(tfo, "fost"));
                if (tfo.containsKey("folat")) {
                    rec.put("lat", d(tfo.get("folat")));
                    rec.put("lng", d(tfo.get("folnt")));
                }
            }
            for (Object child : l(tfo.get("childs")))
                putRecord(user, m(child), "S");
            TaskRef ref = taskById(s(m(o), "tid"));
            if (ref != null)
                finishTask(ref, user, 2, obj("tfoid", tfoid));
        }
        for (Object o : l(md.get("rto"))) {
            TaskRef ref = taskById(s(m(o), "tid"));
            if (ref != null)
                finishTask(ref, user, 3, obj("comments", s(m(o), "comments"), "rfoid", s(m(o), "rfoid")));
        }
        files.putAll(upload);
        return obj("status", "success", "data_resp", obj("status", "success", "tfo", obj("wfis", list())));
    }

    private Map<String, Object> putRecord(Map<String, Object> user, Map<String, Object> in, String status) {
        String id = s(in, "afoid");
        if (id.isEmpty())
            return null;
        Map<String, Object> rec = m(records().get(id));
        if (rec.isEmpty()) {
            rec.put("afoid", id);
            rec.put("owner", n(user.get("uid")));
            records().put(id, rec);
        }
        rec.put("fid", n(in.get("fid")));
        rec.put("status", status);
        rec.put("ud", System.currentTimeMillis());
        rec.put("ff", l(in.get("ff")));
        derive(rec);
        return rec;
    }

    /** Fills app, title, subtitle, thumbnail and location from the form's lvt/lvst/lvp/lvd widgets. */
    private void derive(Map<String, Object> rec) {
        Map<String, Object> form = m(formById(n(rec.get("fid"))));
        List<Object> ff = l(rec.get("ff"));
        Map<String, Object> app = appOfForm(n(rec.get("fid")));
        rec.put("app", app == null ? 0L : n(app.get("a")));
        rec.put("title", value(ff, s(form, "lvt")));
        rec.put("subtitle", value(ff, s(form, "lvst")));
        List<String> pics = mediaNames(widget(ff, s(form, "lvp")));
        rec.put("thumbnail", pics.isEmpty() ? "" : MEDIA + pics.get(0));
        Matcher num = Pattern.compile("-?\\d+(?:\\.\\d+)?").matcher(value(ff, s(form, "lvd")));
        rec.put("lat", num.find() ? Double.parseDouble(num.group()) : 0.0);
        rec.put("lng", num.find() ? Double.parseDouble(num.group()) : 0.0);
    }

    private Object selectedAssetObject(Map<String, String> form) {
        Map<String, Object> rec = m(records().get(form.getOrDefault("afoid", "")));
        if (rec.isEmpty())
            return fail("AX_ERR_117", "Record not found", "ao_resp");
        return obj("status", "success", "ao_resp", obj("status", "success", "afo", afoJson(rec)));
    }

    private Object offlineObjects(Map<String, Object> user, Map<String, String> form) {
        Map<String, Object> app = appById(n(form.get("appid")));
        if (app == null || !visible(app, user))
            return fail("AX_ERR_117", "App not found", "ao_resp");
        Map<String, Long> known = new HashMap<>();
        for (Object o : parseList(form.get("foid_ud")))
            if (o instanceof Map)
                known.put(s(m(o), "afoid"), n(m(o).get("ud")));
        List<Object> afo = list();
        for (Object o : records().values()) {
            Map<String, Object> rec = m(o);
            if ("S".equals(rec.get("status")) && n(rec.get("app")) == n(app.get("a"))
                    && known.getOrDefault(s(rec, "afoid"), -1L) < n(rec.get("ud")))
                afo.add(afoJson(rec));
        }
        List<Object> wfis = list();
        Set<Object> seen = new HashSet<>();
        for (TaskRef t : tasks())
            if (n(t.wf.get("app")) == n(app.get("a")) && n(t.task.get("ts")) == 0
                    && n(t.task.get("assignee")) == n(user.get("uid")) && seen.add(t.wf))
                wfis.add(workflowJson(t.wf, t.task, user));
        return obj("status", "success", "ao_resp", obj("status", "success", "afo", afo, "wfis", wfis));
    }

    private Object formObjects(Map<String, String> form) {
        List<Map<String, Object>> recs = savedRecords(n(form.get("fid")), form.getOrDefault("key", ""));
        int size = (int) n(form.get("pagesize"));
        int start = (int) Math.max(0, (n(form.get("currentPage")) - 1) * size);
        List<Object> fo = list();
        for (Map<String, Object> rec : page(recs, start, size))
            fo.add(obj("foid", rec.get("afoid"), "fot", s(rec, "title"), "fost", s(rec, "subtitle"), "pic", s(rec, "thumbnail"),
                    "loc", obj("latitude", d(rec.get("lat")), "longitude", d(rec.get("lng"))), "geofence", ""));
        return obj("status", "success", "fo_resp", obj("fo", fo));
    }

    private Object axChoices(Map<String, String> form) {
        List<Map<String, Object>> recs = savedRecords(n(form.get("fid")), form.getOrDefault("keyword", ""));
        List<Object> choices = list();
        for (Map<String, Object> rec : page(recs, (int) Math.max(0, n(form.get("offset"))), (int) n(form.get("limit"))))
            choices.add(obj("foid", rec.get("afoid"), "fot", s(rec, "title"), "fost", s(rec, "subtitle"), "pic", s(rec, "thumbnail")));
        return obj("status", "success", "choices", choices);
    }

    private List<Map<String, Object>> savedRecords(long fid, String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : records().values())
            if ("S".equals(m(o).get("status")) && n(m(o).get("fid")) == fid && matches(m(o), keyword))
                out.add(m(o));
        out.sort(Comparator.comparingLong(r -> -n(r.get("ud"))));
        return out;
    }

    private Map<String, Object> afoJson(Map<String, Object> rec) {
        return obj("foid", rec.get("afoid"), "thumbnail", s(rec, "thumbnail"), "fot", s(rec, "title"), "fost", s(rec, "subtitle"),
                "folat", d(rec.get("lat")), "folnt", d(rec.get("lng")), "fid", n(rec.get("fid")), "ud", n(rec.get("ud")),
                "status", s(rec, "status"), "ff", withMediaPaths(l(rec.get("ff"))), "children", list());
    }

    /** Copies the widget list with media values pointed at this server's download paths. */
    private static List<Object> withMediaPaths(List<Object> ff) {
        List<Object> out = l(parse(toJson(ff)));
        for (Object o : out) {
            Map<String, Object> w = m(o);
            String type = s(w, "type");
            if (type.equals("imagecapture-widget")) {
                List<Object> items = parseList(s(w, "value"));
                for (Object item : items) {
                    String name = s(m(item), "name").isEmpty() ? s(m(item), "image") : s(m(item), "name");
                    m(item).put("image", MEDIA + baseName(name));
                }
                w.put("value", toJson(items));
            } else if (type.equals("subform-widget")) {
                w.put("value", toJson(withMediaPaths(parseList(s(w, "value")))));
            } else if (type.matches("(videocapture|audiocapture|wetsignaturecapture|fileupload)-widget")) {
                List<Object> values = list();
                for (String name : mediaNames(w))
                    values.add(obj("file", MEDIA + name, "path", MEDIA + name));
                if (!values.isEmpty())
                    w.put("values", values);
            }
        }
        return out;
    }

    /** File names held by a media widget's value (JSON list of {name,...} or a comma list). */
    private static List<String> mediaNames(Map<String, Object> widget) {
        List<String> names = new ArrayList<>();
        String value = s(widget, "value").trim();
        if (value.startsWith("[")) {
            for (Object item : parseList(value))
                if (item instanceof Map && !s(m(item), "name").isEmpty())
                    names.add(baseName(s(m(item), "name")));
        } else if (value.startsWith("{")) {
            if (!s(m(parse(value)), "name").isEmpty())
                names.add(baseName(s(m(parse(value)), "name")));
        } else {
            for (String name : value.split(","))
                if (!name.isBlank())
                    names.add(baseName(name.trim()));
        }
        return names;
    }

    // ---------------------------------------------------------------- search and tasks

    private Object search(Map<String, Object> user, Map<String, String> form) {
        Map<String, Object> q = m(parse(form.get("search")));
        String kw = s(q, "kw");
        int offset = (int) n(q.get("offset")), limit = (int) n(q.get("limit"));
        List<Object> saved = list(), drafts = list(), wfi = list(), toc = list();
        long count = 0;
        if ("A".equals(q.get("srct")) || !q.containsKey("pg")) {
            boolean assets = "A".equals(q.get("srct"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Object o : records().values()) {
                Map<String, Object> rec = m(o);
                boolean mine = n(rec.get("owner")) == n(user.get("uid"));
                boolean wanted = assets ? n(rec.get("fid")) == n(q.get("afid")) && ("S".equals(rec.get("status")) || mine)
                        : "D".equals(rec.get("status")) && mine;
                if (wanted && matches(rec, kw))
                    found.add(rec);
            }
            found.sort(Comparator.comparingLong(r -> -n(r.get("ud"))));
            count = found.size();
            for (Map<String, Object> rec : page(found, offset, limit))
                ("D".equals(rec.get("status")) ? drafts : saved).add(obj("id", rec.get("afoid"), "thumbnail", s(rec, "thumbnail"),
                        "title", s(rec, "title"), "subtitle", s(rec, "subtitle"),
                        "location", obj("latitude", d(rec.get("lat")), "longitude", d(rec.get("lng"))),
                        "form_id", n(rec.get("fid")), "object_status", s(rec, "status"), "ud", n(rec.get("ud"))));
        } else {
            List<TaskRef> open = openTasks(user, q);
            count = open.size();
            Map<String, Map<String, Object>> counts = new LinkedHashMap<>();
            for (TaskRef t : open) {
                long fid = n(t.task.get("fid"));
                counts.computeIfAbsent(n(t.wf.get("app")) + "/" + fid, k -> obj("app_id", n(t.wf.get("app")), "fid", fid,
                        "afid", n(m(formById(fid)).get("fta")), "aoc", 0L)).merge("aoc", 1L, (a, b) -> n(a) + n(b));
            }
            toc.addAll(counts.values());
            for (TaskRef t : page(open, offset, limit)) {
                Map<String, Object> rec = m(records().get(s(t.wf, "afoid")));
                wfi.add(obj("fid", n(t.task.get("fid")), "wiid", s(t.wf, "wiid"), "afo", obj("afid", n(rec.get("fid")),
                        "tid", s(t.task, "tid"), "fot", s(rec, "title"), "fost", s(rec, "subtitle"), "tct", "", "tcs", "",
                        "folat", d(rec.get("lat")), "folnt", d(rec.get("lng")), "dist", 0.0, "tav", s(t.task, "tav"),
                        "tp", s(t.task, "tp").isEmpty() ? "none" : s(t.task, "tp"), "td", s(t.task, "td"),
                        "tab", s(m(formById(n(t.task.get("fid")))), "fn"), "tar", "", "cd", s(t.task, "cd"),
                        "lvpt", s(rec, "thumbnail"), "trb", "", "tas", assignStatus(t.task, user))));
            }
        }
        return obj("status", "success", "wfis_resp", obj("status", "success", "wfis", obj("count", count, "toc", toc,
                "mt", list(), "wfi", wfi, "form_objects", saved, "drafted_form_objects", drafts)));
    }

    /** Open tasks the user may see: sc "f" = assigned to the user, otherwise also unassigned ones. */
    private List<TaskRef> openTasks(Map<String, Object> user, Map<String, Object> q) {
        long uid = n(user.get("uid"));
        Set<Long> formIds = new HashSet<>();
        Matcher num = Pattern.compile("\\d+").matcher(String.valueOf(q.getOrDefault("form_ids", "")));
        while (num.find())
            formIds.add(Long.parseLong(num.group()));
        List<TaskRef> out = new ArrayList<>();
        for (TaskRef t : tasks()) {
            long assignee = n(t.task.get("assignee"));
            Map<String, Object> rec = m(records().get(s(t.wf, "afoid")));
            if (n(t.task.get("ts")) != 0 || !visible(appById(n(t.wf.get("app"))), user))
                continue;
            if ("f".equals(q.get("sc")) ? assignee != uid : assignee != 0 && assignee != uid)
                continue;
            if (!formIds.isEmpty() && !formIds.contains(n(t.task.get("fid"))) && !formIds.contains(n(rec.get("fid"))))
                continue;
            String text = (s(t.task, "tn") + " " + s(t.task, "td") + " " + s(rec, "title") + " " + s(rec, "subtitle")).toLowerCase();
            if (text.contains(s(q, "kw").toLowerCase()))
                out.add(t);
        }
        return out;
    }

    private Object workflowOfTask(Map<String, Object> user, Map<String, String> form) {
        TaskRef ref = taskById(form.getOrDefault("tid", ""));
        if (ref == null)
            return fail("AX_ERR_117", "Task not found", "wfis_resp");
        return obj("status", "success", "wfis_resp", obj("status", "success", "wfis", workflowJson(ref.wf, ref.task, user)));
    }

    private Object assignTask(Map<String, Object> user, Map<String, String> form) {
        TaskRef ref = taskById(form.getOrDefault("tid", ""));
        if (ref == null)
            return fail("AX_ERR_117", "Task not found", "wfis_resp");
        long assignee = n(ref.task.get("assignee"));
        if (assignee != 0 && assignee != n(user.get("uid")))
            return fail("AX_ERR_118", "Task is assigned to another user", "wfis_resp");
        ref.task.put("assignee", n(user.get("uid")));
        ref.task.put("picked", true);
        return obj("status", "success", "wfis_resp", obj("status", "success", "wfis", workflowJson(ref.wf, ref.task, user)));
    }

    private Object releaseTask(Map<String, Object> user, Map<String, String> form) {
        TaskRef ref = taskById(form.getOrDefault("tid", ""));
        if (ref == null || n(ref.task.get("assignee")) != n(user.get("uid")))
            return fail("AX_ERR_117", "Task not found or not assigned to you", null);
        ref.task.put("assignee", 0L);
        ref.task.put("picked", false);
        return obj("status", "success");
    }

    private void finishTask(TaskRef ref, Map<String, Object> user, int status, Map<String, Object> extra) {
        ref.task.putAll(extra);
        ref.task.put("ts", (long) status);
        ref.task.put("done_by", n(user.get("uid")));
        ref.task.put("ud", System.currentTimeMillis());
        boolean open = false;
        for (Object t : l(ref.wf.get("tasks")))
            open |= n(m(t).get("ts")) == 0;
        ref.wf.put("wis", open ? 0L : 1L);
    }

    private Map<String, Object> workflowJson(Map<String, Object> wf, Map<String, Object> current, Map<String, Object> user) {
        Map<String, Object> rec = m(records().get(s(wf, "afoid")));
        List<Object> tt = list();
        for (Object t : l(wf.get("tasks")))
            if (t != current) // the app lists the current task (wict) on top of this history
                tt.add(taskJson(m(t), user));
        return obj("wiid", s(wf, "wiid"), "wis", n(wf.get("wis")),
                "tafo", obj("foid", s(wf, "afoid"), "fot", s(rec, "title"), "fost", s(rec, "subtitle"),
                        "ff", withMediaPaths(l(rec.get("ff"))), "fid", n(rec.get("fid")), "folat", String.valueOf(d(rec.get("lat"))),
                        "folnt", String.valueOf(d(rec.get("lng"))), "thumbnail", s(rec, "thumbnail"), "children", list()),
                "tt", tt, "wict", current == null ? obj() : taskJson(current, user), "for", list(), "fod", list());
    }

    private Map<String, Object> taskJson(Map<String, Object> task, Map<String, Object> user) {
        Map<String, Object> result = m(records().get(s(task, "tfoid")));
        return obj("tid", s(task, "tid"), "fid", n(task.get("fid")),
                "ttfo", obj("foid", s(task, "tfoid"), "fot", s(result, "title"), "fost", s(result, "subtitle"),
                        "ff", withMediaPaths(l(result.get("ff"))), "cf", list()),
                "ud", String.valueOf(n(task.get("ud"))), "tn", s(task, "tn"), "tu", "", "tav", s(task, "tav"),
                "tp", s(task, "tp").isEmpty() ? "none" : s(task, "tp"), "td", s(task, "td"),
                "tab", s(m(formById(n(task.get("fid")))), "fn"), "tr", "", "trc", s(task, "comments"), "itr", Boolean.TRUE.equals(task.get("itr")),
                "cd", s(task, "cd"), "rst", s(task, "rst"), "trn", "", "tas", assignStatus(task, user), "ts", n(task.get("ts")),
                "rejection_form", n(task.get("rejection_form")), "rtfo", obj());
    }

    /** 2 = open to pick, 3 = picked by this user (can release), 1 = plainly assigned. */
    private static long assignStatus(Map<String, Object> task, Map<String, Object> user) {
        if (n(task.get("assignee")) == 0)
            return 2;
        return n(task.get("assignee")) == n(user.get("uid")) && Boolean.TRUE.equals(task.get("picked")) ? 3 : 1;
    }

    private Object usersByRole(Map<String, String> form) {
        Map<String, Object> app = appById(n(form.get("a")));
        if (app == null)
            return fail("AX_ERR_117", "App not found", "users_resp");
        List<Object> users = list();
        for (Object u : l(db.get("users")))
            if (visible(app, m(u)))
                users.add(obj("id", n(m(u).get("uid")), "name", s(m(u), "uname")));
        return obj("status", "success", "users_resp", obj("status", "success", "users", users));
    }

    // ---------------------------------------------------------------- calendars, logs, OTP

    private Object calendars(Map<String, String> form) {
        String calendar = form.getOrDefault("calendar", "");
        LocalDate from = date(form.get("from_date")), to = date(form.get("to_date"));
        Map<String, Object> byCalendar = obj();
        for (Object o : l(db.get("events"))) {
            Map<String, Object> event = new LinkedHashMap<>(m(o));
            String cal = String.valueOf(event.remove("calendar"));
            LocalDate day = date(s(event, "date"));
            if (!calendar.isEmpty() && calendars().containsKey(calendar) && !calendar.equals(cal))
                continue;
            if (day != null && (from != null && day.isBefore(from) || to != null && day.isAfter(to)))
                continue;
            l(byCalendar.computeIfAbsent(cal, k -> list())).add(event);
        }
        return obj("status", "success", "calendars", calendars(), "events", list(byCalendar));
    }

    private static LocalDate date(String text) {
        if (text == null || text.length() < 10)
            return null;
        for (String pattern : new String[]{"yyyy-MM-dd", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MM-yyyy", "dd/MM/yyyy"})
            try {
                return LocalDate.parse(text.substring(0, 10), DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
            }
        return null;
    }

    private Object axoLogs(Map<String, Object> user, Map<String, String> form) {
        Map<String, Object> q = m(parse(form.get("data")));
        long uid = n(user.get("uid")), app = n(q.get("app_id"));
        List<Object> types = l(q.get("tile_types"));
        if (types.isEmpty())
            types = list("SUBMITTED_RECORDS", "TASKS_DONE", "PENDING_TASKS", "REJECTED_TASKS");
        Map<String, Long> counts = new HashMap<>();
        for (Object o : records().values()) {
            Map<String, Object> rec = m(o);
            if ("S".equals(rec.get("status")) && !rec.containsKey("target") && n(rec.get("owner")) == uid && (app == 0 || n(rec.get("app")) == app)
                    && (!q.containsKey("form_id") || n(rec.get("fid")) == n(q.get("form_id"))))
                counts.merge("SUBMITTED_RECORDS", 1L, Long::sum);
        }
        for (TaskRef t : tasks()) {
            if (app != 0 && n(t.wf.get("app")) != app || q.containsKey("form_id") && n(t.task.get("fid")) != n(q.get("form_id")))
                continue;
            long ts = n(t.task.get("ts"));
            if (ts == 0 && n(t.task.get("assignee")) == uid)
                counts.merge("PENDING_TASKS", 1L, Long::sum);
            if (ts == 2 && n(t.task.get("done_by")) == uid)
                counts.merge("TASKS_DONE", 1L, Long::sum);
            if (ts == 3 && n(t.task.get("done_by")) == uid)
                counts.merge("REJECTED_TASKS", 1L, Long::sum);
        }
        List<Object> tiles = list();
        for (Object type : types)
            tiles.add(obj("name", type, "count", counts.getOrDefault(String.valueOf(type), 0L)));
        return obj("status", "success", "tiles", tiles);
    }

    private Object putLogs(Map<String, Object> user, Map<String, String> form) {
        for (Object o : parseList(form.get("logs"))) {
            m(o).put("uid", n(user.get("uid")));
            l(db.get("logs")).add(o);
        }
        return obj("status", "success");
    }

    private Object generateOtp(Map<String, String> form) {
        if (form.getOrDefault("device_number", "").isBlank())
            return fail("AX_ERR_106", "Phone number missing", null);
        String otp = String.format("%06d", random.nextInt(1_000_000));
        m(db.get("otps")).put(otpKey(form), otp);
        return obj("status", "success", "OTP", otp);
    }

    private Object verifyOtp(Map<String, String> form) {
        if (!s(db.get("otps"), otpKey(form)).equals(form.getOrDefault("otp", "-")))
            return fail("AX_ERR_107", "Wrong OTP", null);
        m(db.get("otps")).remove(otpKey(form));
        return obj("status", "success");
    }

    private static String otpKey(Map<String, String> form) {
        return form.get("form_id") + "|" + form.get("field_id") + "|" + form.get("device_number");
    }

    // ---------------------------------------------------------------- lookups

    private record TaskRef(Map<String, Object> wf, Map<String, Object> task) {
    }

    private List<TaskRef> tasks() {
        List<TaskRef> out = new ArrayList<>();
        for (Object w : l(db.get("workflows")))
            for (Object t : l(m(w).get("tasks")))
                out.add(new TaskRef(m(w), m(t)));
        return out;
    }

    private TaskRef taskById(String tid) {
        for (TaskRef t : tasks())
            if (s(t.task, "tid").equals(tid))
                return t;
        return null;
    }

    private Map<String, Object> records() {
        return m(db.get("records"));
    }

    private Map<String, Object> sessions() {
        return m(db.get("sessions"));
    }

    private Map<String, Object> calendars() {
        return m(db.get("calendars"));
    }

    private Map<String, Object> userById(long uid) {
        for (Object u : l(db.get("users")))
            if (n(m(u).get("uid")) == uid)
                return m(u);
        return null;
    }

    private Map<String, Object> appById(long id) {
        for (Object a : l(db.get("apps")))
            if (n(m(a).get("a")) == id)
                return m(a);
        return null;
    }

    private Map<String, Object> formById(long fid) {
        for (Object f : l(db.get("forms")))
            if (n(m(f).get("fid")) == fid)
                return m(f);
        return null;
    }

    private Map<String, Object> appOfForm(long fid) {
        for (Object a : l(db.get("apps")))
            for (Object id : l(m(a).get("fids")))
                if (n(id) == fid)
                    return m(a);
        return null;
    }

    /** An app without a "users" list is open to every user. */
    private static boolean visible(Map<String, Object> app, Map<String, Object> user) {
        if (app == null)
            return false;
        if (!app.containsKey("users"))
            return true;
        for (Object uid : l(app.get("users")))
            if (n(uid) == n(user.get("uid")))
                return true;
        return false;
    }

    private static boolean matches(Map<String, Object> rec, String keyword) {
        if (keyword == null || keyword.isBlank())
            return true;
        StringBuilder text = new StringBuilder(s(rec, "title")).append(' ').append(s(rec, "subtitle"));
        for (Object w : l(rec.get("ff")))
            text.append(' ').append(s(m(w), "value"));
        return text.toString().toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private static Map<String, Object> widget(List<Object> ff, String identifier) {
        for (Object w : ff)
            if (!identifier.isEmpty() && identifier.equals(m(w).get("identifier")))
                return m(w);
        return obj();
    }

    private static String value(List<Object> ff, String identifier) {
        return s(widget(ff, identifier), "value");
    }

    private static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.min(Math.max(0, offset), items.size());
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return items.subList(from, to);
    }

    private static Map<String, Object> fail(String code, String reason, String envelope) {
        Map<String, Object> error = obj("status", "failed", "error_code", code, "reason", reason, "title", reason, "details", "");
        if (envelope != null)
            error.put(envelope, obj("status", "failed", "error_code", code, "reason", reason, "title", reason, "details", ""));
        return error;
    }

    private static String baseName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    private static Map<String, Object> pick(Map<String, Object> defaults, Map<String, Object> source) {
        Map<String, Object> out = new LinkedHashMap<>(defaults);
        for (String key : defaults.keySet())
            if (source.containsKey(key))
                out.put(key, source.get(key));
        return out;
    }

    // ---------------------------------------------------------------- JSON values

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The map itself, or a new empty map when the value is not a map. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : obj();
    }

    /** The list itself, or a new empty list when the value is not a list. */
    @SuppressWarnings("unchecked")
    private static List<Object> l(Object value) {
        return value instanceof List ? (List<Object>) value : list();
    }

    private static String s(Object map, String key) {
        Object value = m(map).get(key);
        return value == null ? "" : value instanceof String ? (String) value : toJson(value);
    }

    private static long n(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return value == null ? 0 : (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Parses JSON text; blank or broken text gives null. */
    private static Object parse(String text) {
        if (text == null || text.isBlank())
            return null;
        try {
            JsonReader reader = new JsonReader(text);
            Object value = reader.value();
            reader.space();
            return reader.pos == text.length() ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<Object> parseList(String text) {
        return l(parse(text));
    }

    private static final class JsonReader {
        final String text;
        int pos;

        JsonReader(String text) {
            this.text = text;
        }

        void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        boolean take(char c) {
            space();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!take(c))
                throw new IllegalArgumentException("expected " + c + " at " + pos);
        }

        Object value() {
            space();
            char c = text.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (take('}'))
                    return map;
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (take(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                pos++;
                List<Object> items = new ArrayList<>();
                if (take(']'))
                    return items;
                do
                    items.add(value());
                while (take(','));
                expect(']');
                return items;
            }
            if (c == '"')
                return string();
            for (String word : new String[]{"true", "false", "null"})
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
                pos++;
            String number = text.substring(start, pos);
            if (number.isEmpty())
                throw new IllegalArgumentException("bad value at " + start);
            try {
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                return Double.parseDouble(number);
            }
        }

        String string() {
            if (text.charAt(pos++) != '"')
                throw new IllegalArgumentException("expected string at " + (pos - 1));
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = text.charAt(pos++);
                if (c == '"')
                    return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: out.append(e);
                }
            }
        }
    }

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\')
                    out.append('\\').append(c);
                else if (c == '\n')
                    out.append("\\n");
                else if (c == '\r')
                    out.append("\\r");
                else if (c == '\t')
                    out.append("\\t");
                else if (c < 0x20)
                    out.append(String.format("\\u%04x", (int) c));
                else
                    out.append(c);
            }
            out.append('"');
        } else if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
            out.append('0');
        } else {
            out.append(value);
        }
    }
}
