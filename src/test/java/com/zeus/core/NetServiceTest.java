/*
 * Exercises HttpManager's GET and POST calls end to end against a JDK HttpServer bound to a free
 * loopback port, which is started before each test and stopped after it. The server's single
 * handler records each request's headers and body under the URL path. It then answers with a small
 * JSON object that echoes that path, using the status code embedded in a /status/<code> path or
 * 200 otherwise. Each test fires requests with a Result callback and waits until it is done. It
 * then checks the callback's outcome, the thread that delivered it, and what the server recorded
 * under that path.
 */
package com.zeus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zeus.SdkTestBase;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.auth.AuthInfoCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.net.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/** HttpManager -> ZeusNetRequestService against a tiny local HTTP server that echoes what it got. */
public class NetServiceTest extends SdkTestBase {

    /**
     * Bound to port 0, so the OS picks a free port; url() reads the actual port back from the
     * running server.
     */
    private HttpServer mServer;
    /**
     * Keyed by request path. A ConcurrentHashMap because the server's handler thread writes while
     * the test thread reads; a second request to the same path would replace the first entry.
     */
    private final Map<String, Headers> mHeaders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mBodies = new ConcurrentHashMap<>();

    /** What a request got back; set on the callback's thread. */
    private static final class Result implements RequestCallback {
        /**
         * These fields are volatile because the callback writes them and the test reads them while
         * polling done().
         */
        volatile String data;
        volatile Integer code;
        volatile boolean onMain;

        @Override
        public void onSuccess(String d) {
            // Recorded so a test can assert which thread delivered the result.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            data = d;
        }

        @Override
        public void onFailed(int c, String msg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            code = c;
        }

        /**
         * A request counts as finished once either callback has fired; any failure code, including
         * -1, leaves code non-null.
         */
        boolean done() {
            return data != null || code != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            mHeaders.put(path, ex.getRequestHeaders());
            mBodies.put(path, readAll(ex.getRequestBody()));
            // A path such as /status/404 yields 404 because substring(8) drops the eight
            // characters of "/status/"; every other path gets 200.
            int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            // The body echoes the request path, so a callback's data shows which request it
            // answered, e.g. {"success":true,"message":"/zip"} for /zip.
            byte[] out = ("{\"success\":true,\"message\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            // Fixed-length response: the second argument is the exact byte count written on the
            // next line.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Binds a throwaway socket to port 0 to learn a free port, then closes it, so nothing listens
     * there when a request is later sent to it.
     */
    private static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Copies the whole stream into a byte array in 4 KiB chunks, stopping once read returns -1 (or
     * 0).
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    @Test
    public void successCarriesTheSdkHeadersAndAnswersOnTheMainThread() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds a cached token so that non-login requests are expected to carry it in the token
        // header.
        AuthInfoCache.saveToken(ctx, "tk-core-net");
        String token = AuthManager.getToken(ctx);
        assertFalse(token == null || token.isEmpty());

        Result get = new Result();
        HttpManager.sendGetRequest(url("/yunsdk/client/load_user_portrait"), get);
        await(get::done);
        assertEquals("{\"success\":true,\"message\":\"/yunsdk/client/load_user_portrait\"}", get.data);
        assertTrue(get.onMain);
        Headers h = mHeaders.get("/yunsdk/client/load_user_portrait");
        assertEquals("Android" + Build.VERSION.RELEASE + "/AresSDK/" + Build.MANUFACTURER + "/" + Build.MODEL,
                h.getFirst("Self-Agent"));
        String ua = h.getFirst("Custom-UA");
        // Custom-UA must begin with the app key and the package name, contain a /stubpay/1001/
        // segment, end with /zeus_sample and contain no "/v" anywhere.
        assertTrue(ua, ua.startsWith("AresSDK/zeus_sample_app_key/" + ctx.getPackageName() + "/"));
        assertTrue(ua, ua.contains("/stubpay/1001/") && ua.endsWith("/zeus_sample") && !ua.contains("/v"));
        assertEquals(token, h.getFirst("token"));

        // the login request goes without the token
        Result login = new Result();
        HttpManager.sendPostRequest(url("/yunsdk/client/user/login"), null, login);
        await(login::done);
        assertTrue(login.data != null);
        // The login path is sent without the token header even though a token is cached, while it
        // still carries Custom-UA.
        assertNull(mHeaders.get("/yunsdk/client/user/login").getFirst("token"));
        assertTrue(mHeaders.get("/yunsdk/client/user/login").getFirst("Custom-UA") != null);
    }

    @Test
    public void httpErrorsAndIoFailuresGoToOnFailed() throws Exception {
        Result notFound = new Result();
        // The 404 GET and the 500 POST are both sent before the wait, so they run concurrently;
        // each must reach onFailed with the HTTP status as code and leave data null.
        HttpManager.sendGetRequest(url("/status/404"), notFound);
        Result serverError = new Result();
        HttpManager.sendPostRequest(url("/status/500"), "{}", serverError);
        await(() -> notFound.done() && serverError.done());
        assertEquals(Integer.valueOf(404), notFound.code);
        assertNull(notFound.data);
        assertTrue(notFound.onMain);
        assertEquals(Integer.valueOf(500), serverError.code);
        assertNull(serverError.data);

        Result dead = new Result();
        // Nothing listens on this port, so the connection fails; such an I/O failure must report
        // code -1, still on the main thread.
        HttpManager.sendGetRequest("http://127.0.0.1:" + freePort() + "/gone", dead);
        await(dead::done);
        assertEquals(Integer.valueOf(-1), dead.code);
        assertTrue(dead.onMain);
    }

    @Test
    public void postBodyIsGzippedOnlyWhenContentEncodingSaysSo() throws Exception {
        // About 861 characters of repetitive JSON (9 + 50 × 17 + 2), long enough that gzip output
        // is shorter than the input.
        String body = "{\"apps\":\"" + "com.example.game;".repeat(50) + "\"}";
        Map<String, String> gzipHeader = new java.util.HashMap<>();
        // Passing Content-Encoding: gzip among the extra headers is what turns compression on; the
        // plain request passes no headers.
        gzipHeader.put(HttpManager.HEADER_CONTENT_ENCODING, HttpManager.GZIP);
        Result zipped = new Result();
        HttpManager.sendPostRequest(url("/zip"), body, gzipHeader, zipped);
        Result plain = new Result();
        HttpManager.sendPostRequest(url("/plain"), body, plain);
        await(() -> zipped.done() && plain.done());
        assertTrue(zipped.data != null && plain.data != null);

        byte[] raw = mBodies.get("/zip");
        // 0x1f 0x8b are the gzip magic bytes; & 0xff turns the signed byte into the range 0..255
        // before comparing.
        assertEquals(0x1f, raw[0] & 0xff);
        assertEquals(0x8b, raw[1] & 0xff);
        assertTrue(raw.length < body.length());
        // Decompressing the received bytes must give back the exact original JSON.
        assertEquals(body, new String(readAll(new GZIPInputStream(new ByteArrayInputStream(raw))), StandardCharsets.UTF_8));
        assertEquals("gzip", mHeaders.get("/zip").getFirst("Content-Encoding"));
        assertEquals(body, new String(mBodies.get("/plain"), StandardCharsets.UTF_8));
        // startsWith leaves room for a charset parameter after the media type.
        assertTrue(mHeaders.get("/plain").getFirst("Content-Type").startsWith("application/json"));
    }
}
