package cn.alletia.nga.shell.f;

/**
 * HTTP 请求方法
 */
public enum Method {
    GET,
    POST
}
