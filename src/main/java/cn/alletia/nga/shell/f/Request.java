/*
 * Describes one HTTP request as method, URL, headers, params, body, priority, timeouts and a cache
 * flag. URL and timeouts stay writable, and headers and params are added one key at a time.
 */
package cn.alletia.nga.shell.f;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * HTTP 请求
 */
public interface Request {

    Method getMethod();

    Map<String, Object> getParams();

    byte[] getBody();

    String buildUrl();

    Map<String, String> getHeaders();

    String getUrl();

    void setUrl(String url);

    int getPriority();

    int getConnectTimeout();

    void setConnectTimeout(int connectTimeout);

    int getReadTimeout();

    void setReadTimeout(int readTimeout);

    boolean isCacheable();

    void putHeader(String key, String value);

    void putParam(String key, String value);

    void putParam(String key, JSONObject value);

    void putParam(String key, JSONArray value);
}
