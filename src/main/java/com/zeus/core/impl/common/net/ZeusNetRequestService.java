/*
 * Runs HTTP GET, POST and image requests with HttpURLConnection on a four-thread pool and delivers
 * each outcome on the main thread through a Handler bound to the main Looper. getRequest,
 * postRequest and loadImage wrap their work in a Runnable and pass it to execute, which recreates
 * the pool if init was never called or destroy shut it down. request and loadImage both build the
 * connection through open and treat any status outside 200–299 as a failure. Failures go through
 * failed, with the HTTP code or -1 for exceptions and decode errors. Callbacks and listeners may
 * be null and are checked on the main thread before use.
 */
package com.zeus.core.impl.common.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zeus.core.impl.base.net.INetRequestService;
import com.zeus.core.impl.base.net.LoadImageListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * SDK 自带的网络请求服务：HttpURLConnection 在线程池中执行，结果回调到主线程
 */
public class ZeusNetRequestService implements INetRequestService {
    private static final String TAG = ZeusNetRequestService.class.getName();
    /**
     * Connect and read timeouts in milliseconds, 15 seconds each, applied to every connection in
     * open.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Created lazily and replaced whenever it is null or shut down.
     */
    private ExecutorService mExecutor;
    /**
     * Posts success and failure callbacks to the UI thread rather than running them on a pool
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
        // A new pool is made only when none is usable, so repeated init calls do not pile up
        // pools.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(4);
        }
    }

    @Override
    public void destroy() {
        // shutdown lets queued tasks finish; the next request through execute creates a fresh
        // pool.
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    @Override
    public void getRequest(final String url, final Map<String, String> headers, final RequestCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                request("GET", url, null, headers, callback);
            }
        });
    }

    @Override
    public void postRequest(final String url, final String json, final Map<String, String> headers, final RequestCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                request("POST", url, json, headers, callback);
            }
        });
    }

    /**
     * Downloads and decodes the image on a pool thread. A non-2xx status reports that code, a
     * bitmap that fails to decode reports -1, and an exception reports -1 with the exception text.
     */
    @Override
    public void loadImage(final String url, final LoadImageListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open("GET", url, null);
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        failed(listener, code, connection.getResponseMessage());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null when the bytes cannot be decoded as an image,
                    // which is handled just below.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        failed(listener, -1, "decode bitmap failed");
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "[load image error] " + url, e);
                    failed(listener, -1, String.valueOf(e));
                } finally {
                    // Runs on every path, including the early returns after a failed status or
                    // decode.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Recreating the pool here lets requests work before init and after destroy.
     */
    private void execute(Runnable runnable) {
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(4);
        }
        mExecutor.execute(runnable);
    }

    /**
     * Turns off caching, sets both timeouts and the method, then copies the headers, skipping
     * entries whose key or value is null. The connection is not opened yet; that happens at
     * getOutputStream or getResponseCode.
     */
    private HttpURLConnection open(String method, String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return connection;
    }

    /**
     * Runs the whole exchange synchronously on the calling pool thread and reads the full response
     * body as UTF-8 text.
     */
    private void request(String method, String url, String body, Map<String, String> headers, final RequestCallback callback) {
        LogUtils.d(TAG, "[request] " + method + " " + url);
        HttpURLConnection connection = null;
        try {
            connection = open(method, url, headers);
            if ("POST".equals(method)) {
                // A null body is sent as zero bytes, so a POST still carries a length of 0.
                byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
                // The body is compressed only when the caller's headers contain the exact key
                // "Content-Encoding"; its value is compared without regard to case.
                if (headers != null && "gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(bos);
                    gzip.write(data);
                    // Closing the gzip stream writes its trailer, so bos must be read after this
                    // line or the data is cut short.
                    gzip.close();
                    data = bos.toByteArray();
                }
                connection.setDoOutput(true);
                // The JSON content type is added only when the caller did not pass the exact key
                // "Content-Type".
                if (headers == null || !headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                // The fixed length is the final byte count after any compression; the number of
                // bytes written below must equal it.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.flush();
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                failed(callback, code, connection.getResponseMessage());
                return;
            }
            // The whole body is read into memory and decoded as UTF-8, whatever charset the
            // response declares.
            final String result = new String(readBytes(connection.getInputStream()), "UTF-8");
            LogUtils.d(TAG, "[response] " + url + " " + result);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "[request error] " + url, e);
            failed(callback, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Hands the failure to the main thread so onFailed runs there like onSuccess.
     */
    private void failed(final RequestCallback callback, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    private void failed(final LoadImageListener listener, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns a non-positive count, and closes
     * the stream in finally even when a read throws.
     */
    private static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }
        } finally {
            in.close();
        }
        return baos.toByteArray();
    }
}
