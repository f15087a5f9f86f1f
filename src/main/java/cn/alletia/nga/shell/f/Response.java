/*
 * Holds one HTTP result as a status code plus raw body bytes, with a Factory for building
 * Responses.
 */
package cn.alletia.nga.shell.f;

/**
 * HTTP 响应：状态码与响应体
 */
public class Response {

    /**
     * 由状态码与响应体创建响应
     */
    public interface Factory {
        Response create(int code, byte[] body);
    }

    private final int code;
    /**
     * The array is stored and returned as given, not copied.
     */
    private final byte[] body;

    public Response(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }
}
