/*
 * Mutable Request holding a URL, method, headers, query parameters and timeouts, which
 * HttpExecutor reads to set up a connection. Headers and parameters are exposed only through
 * unmodifiable views, so changes go through putHeader and putParam.
 */
package cn.alletia.nga.shell.f;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest implements Request {

    private String url;
    private boolean cacheable = true;
    private Method method;
    private Map<String, String> headers = new HashMap<>();
    private int priority;
    private Map<String, Object> params = new HashMap<>();
    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 10000;

    /**
     * Live read-only views, so entries put later are visible through them.
     */
    private Map<String, String> headersView = Collections.unmodifiableMap(headers);
    private Map<String, Object> paramsView = Collections.unmodifiableMap(params);

    public HttpRequest(String url) {
        this.url = url;
        // Requests default to POST until setMethod is called.
        this.method = Method.POST;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsView;
    }

    @Override
    public byte[] getBody() {
        // Always empty, so a POST through HttpExecutor sends the Codec's encoding of an empty
        // array.
        return new byte[0];
    }

    @Override
    public String buildUrl() {
        // With no parameters the URL is returned unchanged.
        if (getParams().isEmpty()) {
            return getUrl();
        }
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (Map.Entry<String, Object> param : getParams().entrySet()) {
            // Null values are skipped; others, including JSON objects and arrays, are added as
            // their String.valueOf text, percent-encoded by Uri.Builder, e.g. base /p with a=1 and
            // b=null gives /p?a=1.
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headersView;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void putParam(String key, JSONObject value) {
        // A repeated key replaces the earlier value.
        params.put(key, value);
    }

    @Override
    public void putHeader(String key, String value) {
        // Null or empty keys and values are dropped silently.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        headers.put(key, value);
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public void putParam(String key, JSONArray value) {
        params.put(key, value);
    }

    @Override
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
