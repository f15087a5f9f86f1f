/*
 * Transforms request body bytes before sending and response bytes after receiving; either step may
 * throw.
 */
package cn.alletia.nga.shell.f;

/**
 * 请求体编码 / 响应体解码
 */
public interface Codec {

    byte[] encode(byte[] data) throws Exception;

    byte[] decode(byte[] data) throws Exception;
}
