/*
 * Stand-in for the Zeus backend (yunsdk client API, ZEUS_HOST), the two IP-location services LocationHelper asks
 * (restapi.amap.com /v3/ip, apis.map.qq.com /ws/location/v1/ip, reached through http.proxyHost/http.proxyPort) and
 * the file host of APK / image downloads. Test code only: JDK com.sun.net.httpserver on 127.0.0.1:18080, state kept in
 * memory for the life of the server, static content read from stubs/server/data.json at start.
 * The answers per request key are worked out in Endpoints.
 */
package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    /** One request as it arrived. {@code payload} is the decrypted checksum / realInfo, else the body, else the query. */
    public static final class Received {
        public final String method, key, query, body, payload;
        public final Map<String, String> params, headers;

        Received(String method, String key, String query, Map<String, String> params, Map<String, String> headers,
                 String body, String payload) {
            this.method = method; this.key = key; this.query = query; this.params = params;
            this.headers = headers; this.body = body; this.payload = payload;
        }

        @Override
        public String toString() {
            return method + " " + key + (query == null ? "" : "?" + query) + " " + payload;
        }
    }

    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, List<Received>> mReceived = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final File mDir;
    final JSONObject data;
    final Endpoints endpoints;

    /** Starts the server on 127.0.0.1:18080 unless it already runs; returns the running instance. */
    public static synchronized BackendServer start() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot start on " + BASE_URL, e);
            }
        }
        return sInstance;
    }

    public static synchronized BackendServer get() {
        return sInstance;
    }

    private BackendServer() throws IOException {
        mDir = new File(System.getProperty("zeus.stub.server.dir", "stubs/server"));
        File dataFile = new File(mDir, "data.json");
        String text = dataFile.isFile() ? new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                : readResource("data.json");
        data = JSON.parseObject(text.replace("${base}", BASE_URL));
        generateFiles();
        endpoints = new Endpoints(this);
        mServer = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "zeus-backend-stub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("data.json not found in " + new File("stubs/server").getAbsolutePath());
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Stops the server; its state is gone, the next start() begins afresh. */
    public void stop() {
        synchronized (BackendServer.class) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            if (sInstance == this) sInstance = null;
        }
    }

    // ---------------------------------------------------------------- test hooks

    /** The payloads (see {@link Received#payload}) that arrived for a request key, oldest first. */
    public List<String> received(String key) {
        List<String> out = new ArrayList<>();
        for (Received r : requests(key)) out.add(r.payload);
        return out;
    }

    /** The full requests that arrived for a key ("user_login", "payment_order", "amap_ip", "qq_ip", "files", ...). */
    public List<Received> requests(String key) {
        List<Received> list = mReceived.get(key);
        if (list == null) return Collections.emptyList();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public void clearReceived() {
        mReceived.clear();
    }

    /** The only way an order becomes paid; false when no payment_order created it. */
    public boolean markPaid(String orderId) {
        return endpoints.markPaid(orderId);
    }

    /** Real-name behaviour reports (zeus_real_name_certification_report) accepted so far. */
    public List<JSONObject> realNameReports() {
        return endpoints.reports();
    }

    /** The last code phone_get_code issued to the phone (null if none is pending). */
    public String lastCode(String phone) {
        return endpoints.lastCode(phone);
    }

    /** Access token of the user signed in with this device id / phone / third id, null if none. */
    public String tokenOf(String deviceIdPhoneOrThirdId) {
        return endpoints.tokenOf(deviceIdPhoneOrThirdId);
    }

    /** URL of a file served under /files/ (generated: icon.png, game.apk, update.apk; or any in stubs/server/files). */
    public String fileUrl(String name) {
        return BASE_URL + "/files/" + name;
    }

    public byte[] fileBytes(String name) {
        byte[] b = mFiles.get(name);
        if (b != null) return b;
        File f = new File(new File(mDir, "files"), name);
        try {
            return f.isFile() && f.getCanonicalPath().startsWith(new File(mDir, "files").getCanonicalPath())
                    ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> params = parseQuery(rawQuery);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            byte[] raw = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding")) && raw.length > 1
                    && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            String key;
            if (path.startsWith("/files/")) {
                key = "files";
            } else if (path.equals("/v3/ip")) {
                key = "amap_ip";
            } else if (path.equals("/ws/location/v1/ip")) {
                key = "qq_ip";
            } else if (path.equals("/yunsdk/client/user/login")) {
                key = "user_login";
            } else if (path.startsWith("/yunsdk/client/")) {
                key = path.substring("/yunsdk/client/".length());
            } else {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoints.Call call = new Endpoints.Call(key, ex.getRequestMethod(), rawQuery, params, headers, body,
                    ex.getRemoteAddress().getAddress().getHostAddress());
            if (key.equals("files")) {
                record(key, call, path.substring("/files/".length()));
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Object answer;
            if (key.equals("amap_ip") || key.equals("qq_ip")) {
                answer = location(key, call);
            } else {
                answer = endpoints.answer(call);
            }
            record(key, call, call.payload != null ? call.payload : !body.isEmpty() ? body : rawQuery);
            if (answer == null) {
                send(ex, 404, "application/json;charset=utf-8",
                        "{\"success\":false,\"code\":0,\"msg\":\"unknown request\",\"message\":\"unknown request\"}"
                                .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void record(String key, Endpoints.Call c, String payload) {
        List<Received> list = mReceived.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(new Received(c.method, key, c.rawQuery, c.params, c.headers, c.body, payload));
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return map;
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- files

    private void generateFiles() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, 0xff000000 | (x * 16) << 16 | (y * 16) << 8 | 0x80);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        mFiles.put("icon.png", png.toByteArray());
        mFiles.put("game.apk", apk("com.zeus.sample.game", 1));
        JSONObject update = data.getJSONObject("versionUpdate");
        mFiles.put("update.apk", apk("com.zeus.sdk", update == null ? 2 : update.getIntValue("versionCode")));
    }

    /** A small zip shaped like an APK (not installable; enough for downloads and size / md5 checks). */
    private static byte[] apk(String pkg, int versionCode) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\" versionCode=\"" + versionCode + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[64 * 1024];
            new java.util.Random(pkg.hashCode() + versionCode).nextBytes(filler);
            zip.write(filler);
        }
        return bos.toByteArray();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b = name.contains("..") ? null : fileBytes(name);
        if (b == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html;charset=utf-8" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + md5(b) + "\"");
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the bytes=N- and bytes=N-M forms are matched, and an end offset M is ignored: the
        // reply always runs from N to the last byte. An HTTP server honouring range requests stops
        // at M and serves the last bytes for a suffix form such as bytes=-500, which here gets the
        // whole file.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= b.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        }
        int len = b.length - from;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(from > 0 ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b, from, len);
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- IP location (AMap / QQ)

    /** Region of the caller's address: the longest matching "prefix" of data.json ipRegions. */
    private Object location(String key, Endpoints.Call c) {
        String apiKey = c.params.get("key");
        JSONObject region = null;
        JSONArray regions = data.getJSONArray("ipRegions");
        int best = -1;
        for (int i = 0; regions != null && i < regions.size(); i++) {
            JSONObject r = regions.getJSONObject(i);
            String prefix = r.getString("prefix");
            // The region is found from the caller's socket address only, and any ip query
            // parameter is ignored. AMap and the Tencent location service instead locate the ip
            // given in that parameter when one is passed.
            if (c.remote.startsWith(prefix) && prefix.length() > best) {
                region = r;
                best = prefix.length();
            }
        }
        JSONObject out = new JSONObject(true);
        if (key.equals("amap_ip")) {
            // This stub accepts any non-empty key, whereas AMap and the Tencent location service
            // answer with an error status when the key is not one they have issued.
            if (apiKey == null || apiKey.isEmpty()) {
                out.put("status", "0"); out.put("info", "INVALID_USER_KEY"); out.put("infocode", "10001");
            } else if (region == null) { // a foreign or unknown address: AMap answers empty fields
                out.put("status", "1"); out.put("info", "OK"); out.put("infocode", "10000");
                out.put("province", new JSONArray()); out.put("city", new JSONArray());
                out.put("adcode", new JSONArray()); out.put("rectangle", new JSONArray());
            } else {
                out.put("status", "1"); out.put("info", "OK"); out.put("infocode", "10000");
                out.put("province", region.getString("province")); out.put("city", region.getString("city"));
                out.put("adcode", region.getString("adcode")); out.put("rectangle", region.getString("rectangle"));
            }
            return out;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            out.put("status", 311); out.put("message", "key格式错误");
        } else if (region == null) {
            out.put("status", 375); out.put("message", "局域网IP无法定位");
        } else {
            out.put("status", 0); out.put("message", "query ok");
            JSONObject result = new JSONObject(true);
            result.put("ip", c.remote);
            JSONObject loc = new JSONObject(true);
            loc.put("lat", region.getDoubleValue("lat")); loc.put("lng", region.getDoubleValue("lng"));
            result.put("location", loc);
            JSONObject ad = new JSONObject(true);
            ad.put("nation", region.getString("nation")); ad.put("province", region.getString("province"));
            ad.put("city", region.getString("city")); ad.put("adcode", region.getIntValue("adcode"));
            result.put("ad_info", ad);
            out.put("result", result);
        }
        return out;
    }
}
