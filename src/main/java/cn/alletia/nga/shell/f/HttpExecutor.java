/*
 * Performs one HTTP exchange for a Request over HttpURLConnection and wraps the status code and
 * body in a Response from the injected factory. get sends the URL with parameters in the query
 * string, follows 301 and 302 by rewriting the request's URL and calling itself, and returns the
 * raw response bytes. post writes the request body after encoding it with the Codec and decodes
 * the response, read as text, with the same Codec. Any status other than 200 gives a Response with
 * an empty body, and exceptions reach the caller after the response stream is closed.
 */
package cn.alletia.nga.shell.f;

import cn.alletia.nga.shell.e.ShellLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpExecutor {

    private final Response.Factory responseFactory;
    private final Codec codec;

    public HttpExecutor(Response.Factory factory, Codec codec) {
        this.responseFactory = factory;
        this.codec = codec;
    }

    /**
     * Reads the stream as UTF-8 text line by line and appends "\n" to each line, so line endings
     * are normalized and a final newline is always added: "a\r\nb" becomes "a\nb\n". The text is
     * then turned back into bytes with the platform default charset.
     */
    public static byte[] readStreamAsBytes(InputStream in) throws Exception {
        StringBuilder builder = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;

        while ((line = br.readLine()) != null) {
            builder.append(line + "\n");
        }
        br.close();
        return builder.toString().getBytes();
    }

    public Response get(Request request) throws Exception {
        String url = request.buildUrl();
        InputStream inputStream = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            // The request method's enum name is sent as the HTTP verb.
            connection.setRequestMethod(request.getMethod().name());

            for (Map.Entry<String, String> entry: request.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // getResponseCode sends the request and waits for the status. On a redirect the
            // Location header replaces the request's URL, so the caller's Request ends up holding
            // the final address, and buildUrl appends the parameters to it again.
            if (connection.getResponseCode() == 301 || connection.getResponseCode() == 302) {
                request.setUrl(connection.getHeaderField("location"));
                return get(request);
            }

            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                // The success body is returned as raw bytes, without the Codec, unlike post.
                return responseFactory.create(connection.getResponseCode(), readBytes(inputStream));
            }
            return responseFactory.create(connection.getResponseCode(), new byte[0]);
        } catch (Exception e) {
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Response post(Request request) throws Exception {
        Map<String, String> headers = request.getHeaders();
        // The bare URL is used, so parameters are not added to the query string here.
        String url = request.getUrl();
        InputStream inputStream = null;

        try {
            ShellLogger.debug("request: url:%s\t data:%s", request.getUrl(), request.toString());

            // 发送请求
            byte[] body = codec.encode(request.getBody());
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestMethod(request.getMethod().name());
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is taken from the encoded body, since that is what gets written.
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            connection.setRequestProperty("Charset", "UTF-8");

            // Request headers are applied after the defaults, so they can override Content-Type,
            // Content-Length or Charset.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // The body is fully written and the stream closed before getResponseCode reads the
            // reply.
            OutputStream output = connection.getOutputStream();
            output.write(body);
            output.flush();
            output.close();

            // 读取响应
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                return responseFactory.create(connection.getResponseCode(), codec.decode(readStreamAsBytes(inputStream)));
            }
            // Non-200 replies skip decoding and carry an empty array.
            return responseFactory.create(connection.getResponseCode(), new byte[0]);
        } catch (Exception e) {
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports no more bytes, and the finally block closes
            // the stream even when reading fails.
            while ((len = in.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return baos.toByteArray();
    }
}
