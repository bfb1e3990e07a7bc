package schoolapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school API server (https://school-api.example/api/), which can't be had here,
 * and for the file host of the Firebase Storage stand-in. An HTTPS server on 127.0.0.1:443 (the
 * hosts file beside it points both host names here) with the key store that keytool makes at build
 * time (system property school.keystore). Its state is seeded from seed.json beside it and every
 * answer is computed from that state and the request; the pictures the seed names are placeholder
 * files in files/ beside it. Run in-process by the tests and StartApp.
 */
public class SchoolApi {

    static final String SEED = "stubs/school-api/seed.json";
    static final String FILES = "stubs/school-api/files";

    private static HttpsServer server;
    /** The server's state; tests may change it between requests. */
    public static JsonObject data;

    /** Starts the server on a fresh copy of the seed data. */
    public static void start() throws Exception {
        stop();
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8), JsonObject.class);
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("school.keystore", "target/school-api.p12"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", SchoolApi::api);
        server.createContext("/v0/b/", SchoolApi::storage);
        server.createContext("/stick/", SchoolApi::stick);
        server.start();
    }

    /**
     * Stops the server once its handler thread ends. It holds no lock: a handler still running waits
     * for the lock on this class to answer, and would never end.
     */
    public static void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    static void api(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? multipart(ex) : q;
        JsonElement answer;
        synchronized (SchoolApi.class) {
            answer = answer(path, q, form);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        if (answer != null)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        ex.close();
    }

    static JsonElement answer(String[] path, Map<String, String> q, Map<String, String> form) {
        switch (path[0]) {
            case "appversion": {
                JsonObject r = ok();
                r.addProperty("Android", data.get("appversion").getAsString());
                return r;
            }
            case "login2":
            case "sync2": {
                JsonArray students = studentsOf(form.get("phone"));
                if (students.size() == 0)
                    return fail("查無此手機號碼");
                JsonArray cmps = new JsonArray();
                for (JsonElement s : students) {
                    s.getAsJsonObject().addProperty("token", form.get("token"));
                    s.getAsJsonObject().addProperty("phone_type", form.get("phone_type"));
                    for (JsonElement c : data.getAsJsonArray("companies"))
                        if (field(c, "cmp_code").equals(field(s, "cmp_code")) && !cmps.contains(c))
                            cmps.add(c);
                }
                JsonObject r = ok();
                r.add("student", students);
                r.add("cmp_ary", cmps);
                return r;
            }
            case "news": {
                JsonArray news = new JsonArray();
                for (JsonElement n : data.getAsJsonArray("news"))
                    if (n.getAsJsonObject().getAsJsonArray("tels").contains(new Gson().toJsonTree(path[1])))
                        news.add(n);
                return news;
            }
            case "message2": {
                // message2/{cmp_code}/{id_number}: messages after last_update, oldest first.
                JsonObject student = student(path[2]);
                if (student == null || !field(student, "cmp_code").equals(path[1]))
                    return fail("查無此學生");
                String after = q.getOrDefault("last_update", "").replace('/', '-');
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement m : data.getAsJsonArray("messages"))
                    if (field(m, "id_number").equals(path[2]) && field(m, "send_time").compareTo(after) > 0)
                        list.add(m);
                list.sort((a, b) -> field(a, "send_time").compareTo(field(b, "send_time")));
                JsonObject r = ok();
                r.add("Data", new Gson().toJsonTree(list));
                return r;
            }
            case "add_message2": {
                JsonObject student = student(form.get("id_number"));
                if (student == null || !field(student, "cmp_code").equals(form.get("cmp_code")))
                    return fail("查無此學生");
                JsonObject m = new JsonObject();
                m.addProperty("id_number", form.get("id_number"));
                m.addProperty("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                m.addProperty("content", form.get("content"));
                m.addProperty("tel", form.get("tel"));
                m.addProperty("name", form.get("name"));
                m.addProperty("type", "1");
                data.getAsJsonArray("messages").add(m);
                return ok();
            }
            case "stick": {
                JsonObject r = ok();
                r.add("stick", data.get("sticks"));
                return r;
            }
            case "myradarmp":
            case "get_course": {
                JsonObject student = student(form.get("id_number"));
                if (student == null)
                    return fail("查無此學生");
                JsonObject r = ok();
                if (path[0].equals("myradarmp"))
                    r.add("pdf_ary", student.get("radar"));
                else
                    r.add("course_ary", student.get("courses"));
                return r;
            }
            case "take_leave": {
                JsonObject student = student(form.get("id_number"));
                boolean hisCourse = false;
                if (student != null)
                    for (JsonElement c : student.getAsJsonArray("courses"))
                        hisCourse |= field(c, "course_id").equals(form.get("course_id"));
                if (!hisCourse)
                    return fail("此課程不屬於該學生");
                data.getAsJsonArray("leaves").add(new Gson().toJsonTree(form));
                JsonObject r = ok();
                r.addProperty("msg", "請假完成");
                return r;
            }
            default:
                return null;
        }
    }

    /**
     * Serves the files the Firebase Storage stand-in stored: /v0/b/{bucket}/o/{encoded path}, and
     * else the seed's pictures kept in files/{bucket}/ beside it.
     */
    static void storage(HttpExchange ex) throws IOException {
        // The query string is never read, so a file's bytes are sent with or without alt=media and
        // with any token or none, unlike Firebase Storage, which answers a path without alt=media
        // with the object's JSON metadata and checks the download token.
        String[] parts = ex.getRequestURI().getRawPath().split("/");
        String path = parts[3] + "/" + URLDecoder.decode(parts[5], "UTF-8");
        File file = new File(System.getProperty("storage.dir", "storage"), path);
        send(ex, file.isFile() ? file : new File(FILES, path));
    }

    /** Serves the sticker pictures that the seed's sticks name: /stick/{name} from files/stick/. */
    static void stick(HttpExchange ex) throws IOException {
        send(ex, new File(FILES, ex.getRequestURI().getPath().substring(1)));
    }

    static void send(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else {
            // The content type comes from the file name alone, so any name not ending in .png is
            // sent as image/jpeg, unlike Firebase Storage, which sends the content type stored
            // with the object.
            ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        ex.close();
    }

    static JsonArray studentsOf(String tel) {
        JsonArray list = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("students"))
            if (field(s, "tel").equals(tel))
                list.add(s);
        return list;
    }

    static JsonObject student(String id_number) {
        for (JsonElement s : data.getAsJsonArray("students"))
            if (field(s, "id_number").equals(id_number))
                return s.getAsJsonObject();
        return null;
    }

    static String field(JsonElement e, String name) {
        JsonElement v = e.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", "");
        return r;
    }

    static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("msg", msg);
        return r;
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }

    /** The text parts of a multipart/form-data body, by name. */
    static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
        }
        // ISO-8859-1 keeps every byte as one char, so each part's bytes can be taken back as UTF-8.
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : body.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head)
                continue;
            String value = part.substring(head + 4, part.length() - 2);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
