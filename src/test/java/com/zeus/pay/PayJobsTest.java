/*
 * Robolectric tests of PayManager against the stub billing channel StubPayService and the test
 * SERVER, from parameter checks and the anti-addiction gate to order creation, queries and
 * delivery. Each test logs in first, and most then certify an adult and wait for the product id
 * table, because without both a payment stops early. Helpers wrap the asynchronous listeners in an
 * AtomicReference or array that await polls, and turn a success or a "code msg" failure into one
 * return value. Orders sent to the server are read back as the last JSON body received on
 * payment_order. After each test the channel's paid flag is cleared and every order it still holds
 * is reported complete.
 */
package com.zeus.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.channel.StubPayService;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PayJobsTest extends SdkTestBase {

    /**
     * A counter appended to every order id, so two orders made in the same nanosecond window still
     * differ.
     */
    private static int sSeq;

    @Before
    public void logIn() {
        login();
    }

    @After
    public void resetBilling() {
        // Payments fail as unpaid again after this point, which is the default the other tests
        // assume.
        StubPayService.setPayResultForTest(false);
        // deliver what the channel still holds, so no paid order outlives this test
        new StubPayService().queryPayOrderInfo(new OnQueryPayOrderListener() {
            @Override
            public void onQuerySuccess(List<PayOrderInfo> list) {
                for (PayOrderInfo info : list) new StubPayService().reportOrderComplete(info, true);
            }

            @Override
            public void onQueryFailed(int code, String msg) {
            }
        });
    }

    /** Real-name certification of an adult, through the SDK's own request (the anti-addiction gate lets adults pay). */
    private static void certifyAdult() {
        final AtomicReference<Object> result = new AtomicReference<>();
        RealNameCertificationManager.realNameCertification("李四", "110101199003071233", new Callback<Integer>() {
            @Override
            public void onSuccess(Integer age) {
                result.set(age);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        await(() -> result.get() != null);
        // A String result means the request failed; success needs an Integer age of at least 18.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Integer && (Integer) result.get() >= 18);
    }

    /** The product id table loaded after login (zeus_load_product_id_info) is in place. */
    private static void awaitProductIds() {
        await(() -> {
            try {
                Field f = PayManager.class.getDeclaredField("mProductIdInfoList");
                f.setAccessible(true);
                // Product mapping needs this list, so the test polls the private field until it is
                // set.
                return f.get(PayManager.getInstance()) != null;
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError, so await reports it instead of
                // waiting forever.
                throw new AssertionError(e);
            }
        });
    }

    private static PayParams params(String productId, int price) {
        PayParams p = new PayParams();
        p.setProductId(productId);
        p.setProductName("金币");
        p.setProductDesc("六元金币");
        p.setPrice(price);
        // The id is at most 11 + 8 + 1 characters plus the sequence digits, which stays under the
        // 30-character order id limit checked below.
        p.setOrderId("game_order_" + System.nanoTime() % 100000000 + "_" + (++sSeq));
        p.setDeveloperPayload("payload");
        return p;
    }

    /** Pays; returns the PayOrderInfo on success, else "code msg". */
    private static Object pay(PayParams p) {
        final AtomicReference<Object> result = new AtomicReference<>();
        PayManager.getInstance().pay(p, new OnPayListener() {
            @Override
            public void onPaySuccess(PayOrderInfo info) {
                result.set(info);
            }

            @Override
            public void onPayFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static JSONObject lastOrderSent() {
        List<String> orders = SERVER.received("payment_order");
        assertTrue(orders.size() > 0);
        // The most recent body is the order made by the payment just before the call.
        return JSON.parseObject(orders.get(orders.size() - 1));
    }

    private static Object query() {
        final AtomicReference<Object> result = new AtomicReference<>();
        PayManager.getInstance().queryPayOrderInfo(new OnQueryPayOrderListener() {
            @Override
            public void onQuerySuccess(List<PayOrderInfo> list) {
                result.set(list);
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                // A failed query is returned as its Integer code, so tests can compare it with a
                // number such as 12001.
                result.set(code);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static String[] request(boolean upload, String arg) {
        final String[] result = new String[1];
        RequestCallback cb = new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                result[0] = "ok " + data;
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = code + " " + msg;
            }
        };
        if (upload) {
            // upload chooses between uploadPayOrderInfo and queryOrderResult; both report through
            // the same callback.
            PayManager.getInstance().uploadPayOrderInfo(arg, cb);
        } else {
            PayManager.getInstance().queryOrderResult(arg, cb);
        }
        await(() -> result[0] != null);
        return result;
    }

    @Test
    public void payJob() {
        // not certified: the anti-addiction gate stops the payment
        assertTrue(String.valueOf(pay(params("1", 6))).startsWith("12003 "));

        certifyAdult();
        awaitProductIds();
        int before = SERVER.received("payment_order").size();
        // unpaid by default: the order reaches the server in fen, under the channel's product id
        PayParams p = params("1", 6);
        assertEquals(StubPayService.CODE_NOT_PAID + " channel pay not paid.", pay(p));
        assertEquals(before + 1, SERVER.received("payment_order").size());
        JSONObject order = lastOrderSent();
        // The price of 6 yuan reaches the server as 600 fen, and product "1" is sent as the
        // channel's id stub.coin6.
        assertEquals("600", order.getString("money"));
        assertEquals("stub.coin6", order.getString("productID"));
        assertEquals(p.getOrderId(), order.getString("devOrderID"));
        // The SDK's own order id, distinct from the game's devOrderID, starts with "C".
        assertTrue(order.getString("orderID").startsWith("C"));

        StubPayService.setPayResultForTest(true);
        PayParams paid = params("2", 30);
        Object info = pay(paid);
        assertTrue(String.valueOf(info), info instanceof PayOrderInfo);
        assertEquals("stub.coin30", ((PayOrderInfo) info).getProductId());
        assertEquals(paid.getOrderId(), ((PayOrderInfo) info).getOrderId());
        // A paid result carries the server's order id as its zeus order id.
        assertEquals(lastOrderSent().getString("orderID"), ((PayOrderInfo) info).getZeusOrderId());
        assertEquals("3000", lastOrderSent().getString("money"));
    }

    @Test
    public void unfinishedOrdersAndDeliveryJob() {
        // Before any order exists the query fails with 12001.
        assertEquals(12001, query());

        certifyAdult();
        awaitProductIds();
        StubPayService.setPayResultForTest(true);
        PayOrderInfo info = (PayOrderInfo) pay(params("1", 6));
        String zeusOrderId = info.getZeusOrderId();

        Object pending = query();
        assertTrue(String.valueOf(pending), pending instanceof List);
        assertEquals(zeusOrderId, ((PayOrderInfo) ((List<?>) pending).get(0)).getZeusOrderId());

        // the server has not seen the money yet, then it has
        String unpaid = request(false, zeusOrderId)[0];
        // The result query fails with 12005 until SERVER marks the order paid, then succeeds with
        // "paid".
        assertTrue(unpaid, unpaid.startsWith("12005 "));
        assertTrue(SERVER.markPaid(zeusOrderId));
        assertEquals("ok paid", request(false, zeusOrderId)[0]);

        String upload = request(true, "{\"orderId\":\"" + zeusOrderId + "\",\"channelOrderId\":\"" + info.getChannelOrderId() + "\"}")[0];
        assertTrue(upload, upload.startsWith("ok ") && upload.contains(zeusOrderId));
        assertTrue(SERVER.received("upload_pay_order_info").get(SERVER.received("upload_pay_order_info").size() - 1).contains(zeusOrderId));
        // An empty upload argument fails with code -1.
        assertTrue(request(true, "")[0].startsWith("-1 "));

        // the game delivers: cp_success from the cached row (price in fen) reaches analytics; nothing is left pending
        PayManager.getInstance().reportOrderComplete(info, false);
        // The analytics event carries the channel product id and the price in fen taken from the
        // cached order.
        String expected = "payEvent|cp_success|" + zeusOrderId + "|stub.coin6|600";
        await(() -> StubAnalyticsService.getEvents().contains(expected));
        // After delivery the order is no longer pending, so the query fails again with 12001.
        assertEquals(12001, query());
    }

    @Test
    public void payParameterChecksAndUnitConversion() {
        // Each entry is "field:value" with the expected message part; an entry without a prefix is
        // the product id itself.
        String[][] bad = {
                {"", "productId不可为空"}, {"1a", "productId非纯数字"},
                {"name:", "productName不可为空"}, {"name:金 币", "productName包含特殊字符"},
                {"desc:", "productDesc不可为空"}, {"desc:金币.", "productDesc包含特殊字符"},
                {"price:0", "price必须大于0"},
                {"order:a-b", "orderId只可以包含"}, {"order:" + repeat('a', 31), "orderId长度不能超过30"},
                {"payload:" + repeat('p', 65), "developerPayload长度不能超过64"}};
        for (String[] b : bad) {
            PayParams p = params("1", 6);
            // With no colon, indexOf returns -1 and substring(0) keeps the whole entry, so "1a"
            // becomes the product id "1a".
            String v = b[0].substring(b[0].indexOf(':') + 1);
            if (b[0].startsWith("name:")) p.setProductName(v);
            else if (b[0].startsWith("desc:")) p.setProductDesc(v);
            else if (b[0].startsWith("price:")) p.setPrice(Integer.parseInt(v));
            else if (b[0].startsWith("order:")) p.setOrderId(v);
            else if (b[0].startsWith("payload:")) p.setDeveloperPayload(v);
            else p.setProductId(v);
            String r = String.valueOf(pay(p));
            // Every case must fail as 12004 with its own message, which shows that the parameter
            // check comes before any other outcome.
            assertTrue(b[0] + " -> " + r, r.startsWith("12004 ") && r.contains(b[1]));
        }
        assertTrue(String.valueOf(pay(null)).startsWith("12004 "));

        certifyAdult();
        awaitProductIds();
        // limits themselves pass; a price in fen is kept as it is, no unit means yuan
        PayParams fen = params("3", 6);
        fen.setUnit(PayParams.UNIT.RMB_FEN);
        // Twenty 'b's, an underscore and nine digits give exactly 30 characters, the longest order
        // id allowed.
        fen.setOrderId(String.format("%s_%09d", repeat('b', 20), System.nanoTime() % 1000000000L));
        fen.setDeveloperPayload(repeat('p', 64));
        assertTrue(String.valueOf(pay(fen)).startsWith(StubPayService.CODE_NOT_PAID + " "));
        // In fen the price of 6 stays 6, and product "3", which has no channel mapping, is sent
        // unchanged.
        assertEquals("6", lastOrderSent().getString("money"));
        assertEquals("3", lastOrderSent().getString("productID"));
        PayParams yuan = params("3", 2);
        yuan.setUnit(PayParams.UNIT.RMB_YUAN);
        pay(yuan);
        assertEquals("200", lastOrderSent().getString("money"));
        // Paying in yuan converts 2 into 200 fen and switches the caller's PayParams to the fen
        // unit as well.
        assertEquals(PayParams.UNIT.RMB_FEN, yuan.getUnit());
    }

    /**
     * Builds a string of n copies of c, for building ids and payloads at or past their length
     * limits.
     */
    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }
}
