/*
 * Checks HttpExecutor against the test backend server using a JSON envelope codec. A GET with a
 * param and a header fetches a file byte for byte. A POST sends its body through the codec and
 * gets back the decoded msg. A GET for a missing file yields 404 with an empty body. Each request
 * is matched against what the server recorded for it.
 */
package cn.alletia.nga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.stub.server.BackendServer;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import cn.alletia.nga.shell.f.Codec;
import cn.alletia.nga.shell.f.HttpExecutor;
import cn.alletia.nga.shell.f.HttpRequest;
import cn.alletia.nga.shell.f.Method;
import cn.alletia.nga.shell.f.Response;

public class HttpExecutorJobTest extends SdkTestBase {

    /**
     * The envelope the backend's text check reads: the body goes out as {"content": base64(body)}, and the
     * answer {"code":..,"msg":..} comes back as its msg.
     */
    private static final Codec ENVELOPE = new Codec() {
        @Override
        public byte[] encode(byte[] data) {
            JSONObject o = new JSONObject();
            // Wraps the raw body as base64 in a content field, so "abc" goes out as
            // {"content":"YWJj"}.
            o.put("content", Base64.getEncoder().encodeToString(data));
            return o.toJSONString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public byte[] decode(byte[] data) {
            // Keeps only the msg text, so an answer whose msg is ok decodes to the bytes of ok. An
            // answer without msg makes getString return null and the call throws.
            return JSON.parseObject(new String(data, StandardCharsets.UTF_8)).getString("msg")
                    .getBytes(StandardCharsets.UTF_8);
        }
    };

    /**
     * Takes the newest request recorded under the key. It throws when none was recorded, which
     * fails the test.
     */
    private static BackendServer.Received last(String key) {
        List<BackendServer.Received> list = SERVER.requests(key);
        return list.get(list.size() - 1);
    }

    // GET with params reads the file as is; POST sends the body through the codec and decodes the answer.
    @Test
    public void getsAndPostsThroughCodec() throws Exception {
        HttpExecutor executor = new HttpExecutor(Response::new, ENVELOPE);

        HttpRequest get = new HttpRequest(SERVER.fileUrl("icon.png"));
        get.setMethod(Method.GET);
        // nanoTime makes the tag unique per run, so the checks below match this request and not an
        // earlier one.
        String tag = "t" + System.nanoTime();
        get.putParam("tag", tag);
        get.putHeader("X-Shell", "nga");
        Response image = executor.get(get);
        assertEquals(200, image.getCode());
        assertArrayEquals(SERVER.fileBytes("icon.png"), image.getBody());
        BackendServer.Received got = last("files");
        assertEquals("GET", got.method);
        assertEquals(tag, got.params.get("tag"));
        // The header is looked up in lower case, as the server records header names.
        assertEquals("nga", got.headers.get("x-shell"));

        final String text = "shell post " + tag;
        // getBody is overridden to give the request a body. sent.payload is compared with the
        // plain text, so the server is expected to unwrap the envelope before recording it.
        HttpRequest post = new HttpRequest(BackendServer.BASE_URL + "/yunsdk/client/zeus_sensitive_words_check") {
            @Override
            public byte[] getBody() {
                return text.getBytes(StandardCharsets.UTF_8);
            }
        };
        Response answer = executor.post(post);
        assertEquals(200, answer.getCode());
        assertEquals("ok", new String(answer.getBody(), StandardCharsets.UTF_8));
        BackendServer.Received sent = last("zeus_sensitive_words_check");
        assertEquals("POST", sent.method);
        assertEquals(text, sent.payload);
        // The POST goes out form-encoded even though the envelope holds JSON.
        assertEquals("application/x-www-form-urlencoded", sent.headers.get("content-type"));

        HttpRequest missing = new HttpRequest(SERVER.fileUrl("no_such_file.png"));
        missing.setMethod(Method.GET);
        Response notFound = executor.get(missing);
        assertEquals(404, notFound.getCode());
        // A 404 gives an empty body array rather than null.
        assertEquals(0, notFound.getBody().length);
    }
}
