/*
 * Stand-in for the Zeus backend's business logic (sign-in, real-name, billing, cash-out, redeem codes, gift bags,
 * messages, product ids, version update, publisher params, sensitive words, portrait, remote config, uploads).
 * Every answer is worked out from the request and the in-memory state; static content comes from data.json.
 * Two reply conventions, as the SDK callers read them: S = {"success","message","data"}, C = {"code" (1 = ok),"msg","data"}.
 */
package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusCore;
import com.zeus.core.impl.common.utils.AesUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Endpoints {

    /** One request as the endpoints see it; {@code payload} is set when a checksum / realInfo was decrypted. */
    static final class Call {
        final String key, method, rawQuery, body, remote;
        final Map<String, String> params, headers;
        String payload;

        Call(String key, String method, String rawQuery, Map<String, String> params, Map<String, String> headers,
             String body, String remote) {
            this.key = key; this.method = method; this.rawQuery = rawQuery; this.params = params;
            this.headers = headers; this.body = body; this.remote = remote;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        JSONObject json() {
            try {
                JSONObject o = JSON.parseObject(body);
                return o == null ? new JSONObject() : o;
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private static final class User {
        long userId;
        String name, phone, nickName, sdkUserId, extension, token, refreshToken;
        boolean phoneUser;
    }

    private final BackendServer mServer;
    private final JSONObject mData;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextUserId = 100001;
    private final Map<String, User> mUsers = new HashMap<>();          // "device:"/"third:"/"phone:" key -> user
    private final Map<Long, User> mUsersById = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, User> mRefreshTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();        // phone -> pending sms code
    private final Map<String, String> mAccounts = new HashMap<>();     // appPackage/name -> md5 password
    private final Map<String, JSONObject> mCertified = new HashMap<>(); // ai -> {pi,birthday,name,idNum}
    private final List<JSONObject> mReports = new ArrayList<>();
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<>();
    private final Set<String> mPaid = new HashSet<>();
    private final Map<String, JSONObject> mPayOrderInfo = new LinkedHashMap<>();
    private final Map<String, JSONObject> mCashOuts = new LinkedHashMap<>();
    private final Set<String> mUsedCodes = new HashSet<>();
    private final Map<String, JSONObject> mGiftOffers = new HashMap<>(); // magicNum -> {account, gifts}
    private final Set<String> mGiftsTaken = new HashSet<>();             // account|giftId confirmed

    Endpoints(BackendServer server) {
        mServer = server;
        mData = server.data;
    }

    // ---------------------------------------------------------------- hooks

    synchronized boolean markPaid(String orderId) {
        if (!mOrders.containsKey(orderId)) return false;
        mPaid.add(orderId);
        return true;
    }

    synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    synchronized String tokenOf(String id) {
        for (String prefix : new String[]{"device:", "phone:"}) {
            User u = mUsers.get(prefix + id);
            if (u != null) return u.token;
        }
        for (Map.Entry<String, User> e : mUsers.entrySet()) {
            if (e.getKey().startsWith("third:") && e.getKey().endsWith(":" + id)) return e.getValue().token;
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Object answer(Call c) {
        switch (c.key) {
            case "user_login": return userLogin(c);
            case "user_refresh": return refresh(c, false);
            case "phone_user_refresh": return refresh(c, true);
            case "phone_get_code": return phoneGetCode(c);
            case "phone_login": return phoneLogin(c);
            case "sync_auto_user": return syncAutoUser(c);
            case "zeus_account_register": return accountRegister(c);
            case "zeus_account_login": return accountLogin(c);
            case "real_name_certification": return realNameOld(c);
            case "zeus_real_name_certification_verify3": return verify3(c);
            case "zeus_real_name_certification_query": return realNameQuery(c);
            case "zeus_real_name_certification_report": return realNameReport(c);
            case "payment_order": return paymentOrder(c);
            case "check_pay_result": return checkPayResult(c);
            case "upload_pay_order_info": return uploadPayOrderInfo(c);
            case "zeus_cash_out": return cashOut(c);
            case "zeus_cash_out_history": return cashOutHistory(c);
            case "zeus_cash_out_order_query": return cashOutQuery(c);
            case "use_redeem_code": return redeemCode(c);
            case "load_gift_bag_list": return giftBagList(c);
            case "gift_bag_confirm": return giftBagConfirm(c);
            case "zeus_load_game_message": return gameMessages(c);
            case "zeus_load_product_id_info": return productIds(c);
            case "zeus_check_version_update": return versionUpdate(c);
            case "zeus_load_publisher_extra_params": return publisherParams(c);
            case "zeus_sensitive_words_check": return sensitiveWords(c);
            case "load_user_portrait": return userPortrait(c);
            case "zeus_remote_config": return remoteConfig(c);
            case "upload_device_info": case "upload_crack_info": case "upload_location_info":
            case "upload_location_info2": case "upload_app_info": case "upload_app_info_zip":
                return upload(c);
            default: return null;
        }
    }

    private static JSONObject successReply(boolean success, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject codeReply(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) o.put("data", data);
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** AES (slot-0 server key) decryption of a checksum; records the plain text as the call's payload. */
    private String decrypt(Call c, String cipher) {
        if (empty(cipher)) return null;
        try {
            String plain = AesUtils.decrypt(cipher, ZeusCore.getSecretKey(0));
            c.payload = plain;
            return plain;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject decryptJson(Call c, String cipher) {
        String plain = decrypt(c, cipher);
        try {
            return plain == null ? null : JSON.parseObject(plain);
        } catch (Exception e) {
            return null;
        }
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(mRandom.nextLong());
    }

    private User userFor(String key, String name) {
        User u = mUsers.get(key);
        if (u == null) {
            u = new User();
            u.userId = mNextUserId++;
            u.name = name;
            u.sdkUserId = String.valueOf(u.userId);
            mUsers.put(key, u);
            mUsersById.put(u.userId, u);
        }
        return u;
    }

    private void issueTokens(User u) {
        if (u.token != null) mTokens.remove(u.token);
        if (u.refreshToken != null) mRefreshTokens.remove(u.refreshToken);
        u.token = newToken();
        u.refreshToken = newToken();
        mTokens.put(u.token, u);
        mRefreshTokens.put(u.refreshToken, u);
    }

    private static JSONObject userData(User u) {
        JSONObject d = new JSONObject(true);
        d.put("userId", u.userId);
        d.put("name", u.name);
        d.put("phone", u.phone == null ? "" : u.phone);
        d.put("email", "");
        d.put("nickName", u.nickName == null ? u.name : u.nickName);
        d.put("token", u.token);
        d.put("refreshToken", u.refreshToken);
        JSONObject ext = new JSONObject(true);
        ext.put("appUserId", u.userId);
        ext.put("sdkUserId", u.sdkUserId);
        ext.put("extension", u.extension == null ? "" : u.extension);
        d.put("extendInfo", ext);
        return d;
    }

    private User caller(Call c) {
        String token = c.headers.get("token");
        return token == null ? null : mTokens.get(token);
    }

    // ---------------------------------------------------------------- sign-in

    private Object userLogin(Call c) {
        JSONObject p = decryptJson(c, c.param("checksum"));
        if (p == null) return successReply(false, "checksum error", null);
        if (empty(p.getString("appKey"))) return successReply(false, "appKey is empty", null);
        String type = p.getString("type");
        User u;
        if ("AUTO".equals(type)) {
            String deviceId = p.getString("deviceId");
            if (empty(deviceId)) return successReply(false, "deviceId is empty", null);
            u = userFor("device:" + deviceId, "zeus_" + Math.abs(deviceId.hashCode() % 1000000));
        } else if ("THIRD".equals(type)) {
            String plat = p.getString("thirdPlat"), thirdId = p.getString("thirdId");
            if (empty(plat) || empty(thirdId)) return successReply(false, "thirdPlat or thirdId is empty", null);
            u = userFor("third:" + plat + ":" + thirdId, plat + "_" + thirdId);
            u.sdkUserId = thirdId;
            if (!empty(p.getString("nickName"))) u.nickName = p.getString("nickName");
            u.extension = p.getString("extension");
        } else {
            return successReply(false, "unknown auth type " + type, null);
        }
        issueTokens(u);
        return successReply(true, "login success", userData(u));
    }

    private Object refresh(Call c, boolean phone) {
        User u = mRefreshTokens.get(c.param("refreshToken"));
        if (u == null || phone != u.phoneUser) return successReply(false, "refreshToken is invalid", null);
        issueTokens(u);
        JSONObject d = new JSONObject(true);
        d.put("accessToken", u.token);
        d.put("refreshToken", u.refreshToken);
        return successReply(true, "refresh success", d);
    }

    private Object phoneGetCode(Call c) {
        String phone = decrypt(c, c.param("checksum"));
        if (phone == null) return successReply(false, "checksum error", null);
        if (!phone.matches("1[3-9]\\d{9}")) return successReply(false, "手机号格式错误", null);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        // This stub only keeps the code so that lastCode can hand it back and sends no text
        // message, whereas the real service's phone_get_code is the step that delivers the code to
        // the phone.
        mCodes.put(phone, code);
        return successReply(true, "验证码已发送", null);
    }

    private Object phoneLogin(Call c) {
        JSONObject p = decryptJson(c, c.param("checksum"));
        if (p == null) return successReply(false, "checksum error", null);
        String phone = p.getString("thirdId");
        JSONObject ext = p.getJSONObject("extension");
        String captcha = ext == null ? null : ext.getString("captcha");
        if (empty(phone) || empty(captcha)) return successReply(false, "phone or captcha is empty", null);
        if (!captcha.equals(mCodes.get(phone))) return successReply(false, "验证码错误", null);
        mCodes.remove(phone);
        User current = mUsersById.get(ext.getLongValue("userId"));
        if (current != null && !mUsers.containsKey("phone:" + phone)) mUsers.put("phone:" + phone, current);
        User u = userFor("phone:" + phone, "phone_" + phone.substring(phone.length() - 4));
        u.phone = phone;
        u.phoneUser = true;
        issueTokens(u);
        return successReply(true, "login success", userData(u));
    }

    private Object syncAutoUser(Call c) {
        User auto;
        try {
            auto = mUsersById.get(Long.parseLong(c.param("autoId")));
        } catch (NumberFormatException e) {
            auto = null;
        }
        if (auto == null || empty(c.param("thirdPlat")) || empty(c.param("thirdId"))) return successReply(false, "user not found", null);
        String key = "third:" + c.param("thirdPlat") + ":" + c.param("thirdId");
        User bound = mUsers.get(key);
        if (bound != null && bound != auto) return successReply(false, "third account already bound to " + bound.userId, null);
        mUsers.put(key, auto);
        return successReply(true, String.valueOf(auto.userId), null);
    }

    private Object accountRegister(Call c) {
        JSONObject b = c.json();
        String name = b.getString("name"), pwd = b.getString("password");
        if (empty(name) || empty(pwd)) return codeReply(0, "账号或密码为空", null);
        if (!pwd.matches("[0-9a-fA-F]{32}")) return codeReply(0, "password must be md5", null);
        String key = b.getString("appPackage") + "/" + name;
        if (mAccounts.containsKey(key)) return codeReply(0, "账号已存在", null);
        mAccounts.put(key, pwd.toLowerCase());
        JSONObject d = new JSONObject(true);
        d.put("name", name);
        return codeReply(1, "注册成功", d);
    }

    private Object accountLogin(Call c) {
        JSONObject b = c.json();
        String pwd = b.getString("password");
        String stored = mAccounts.get(b.getString("appPackage") + "/" + b.getString("name"));
        if (stored == null || pwd == null || !stored.equals(pwd.toLowerCase())) return codeReply(0, "账号或密码错误", null);
        JSONObject d = new JSONObject(true);
        d.put("name", b.getString("name"));
        return codeReply(1, "登录成功", d);
    }

    // ---------------------------------------------------------------- real-name

    /** Birth date of a valid 18-digit resident ID number (format, date, checksum), else null. */
    static LocalDate idBirthday(String id) {
        if (id == null || !id.matches("[1-9]\\d{16}[0-9Xx]")) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean rejected(String name, String id) {
        JSONArray list = mData.getJSONArray("rejectedRealNames");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject r = list.getJSONObject(i);
            if (r.getString("name").equals(name) && r.getString("idNum").equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /** Reason the pair is refused, or null when it passes. */
    private String checkPair(String name, String id) {
        if (empty(name) || !name.matches("[\\u4e00-\\u9fa5·]{2,20}")) return "姓名格式错误";
        if (idBirthday(id) == null) return "身份证号码错误";
        if (rejected(name, id)) return "姓名与身份证号码不一致";
        return null;
    }

    private static String pi(String name, String id) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((name + "|" + id.toUpperCase()).getBytes(StandardCharsets.UTF_8));
            String s = new BigInteger(1, h).toString(36);
            while (s.length() < 38) s = "0" + s;
            return s.substring(0, 38);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object realNameOld(Call c) {
        String name = c.param("realName"), id = c.param("idCard");
        String reason = checkPair(name, id);
        JSONObject d = new JSONObject(true);
        d.put("isok", reason == null);
        d.put("age", reason == null ? Period.between(idBirthday(id), LocalDate.now()).getYears() : 0);
        return successReply(true, reason == null ? "认证成功" : reason, d);
    }

    private Object verify3(Call c) {
        // realInfo is appended without URL-encoding: the '+' of Base64 arrives decoded as ' '
        JSONObject p = decryptJson(c, c.param("realInfo").replace(' ', '+'));
        if (p == null) return codeReply(0, "realInfo error", null);
        String ai = p.getString("ai"), name = p.getString("name"), id = p.getString("idNum");
        if (empty(ai) || empty(p.getString("appKey"))) return codeReply(0, "ai or appKey is empty", null);
        String reason = checkPair(name, id);
        if (reason != null) return codeReply(35007, reason, null);
        String pi = pi(name, id);
        JSONObject rec = new JSONObject(true);
        rec.put("pi", pi);
        rec.put("birthday", id.substring(6, 14));
        rec.put("name", name);
        rec.put("idNum", id.toUpperCase());
        rec.put("userId", p.get("userId"));
        mCertified.put(ai, rec);
        JSONObject d = new JSONObject(true);
        d.put("pi", pi);
        d.put("plat", "Nppa");
        return codeReply(1, "认证成功", d);
    }

    private Object realNameQuery(Call c) {
        JSONObject rec = mCertified.get(c.param("ai"));
        if (rec == null) return codeReply(0, "未认证", null);
        JSONObject d = new JSONObject(true);
        d.put("pi", rec.getString("pi"));
        d.put("birthday", rec.getString("birthday"));
        return codeReply(1, "已认证", d);
    }

    private Object realNameReport(Call c) {
        JSONObject b = c.json();
        int bt = b.getIntValue("bt"), ct = b.getIntValue("ct");
        if (empty(b.getString("si")) || empty(b.getString("di"))) return codeReply(0, "si or di is empty", null);
        if ((bt != 0 && bt != 1) || (ct != 0 && ct != 2) || b.getLongValue("ot") <= 0) return codeReply(0, "bt, ct or ot error", null);
        if (ct == 0 && empty(b.getString("pi"))) return codeReply(0, "pi is empty for a certified user", null);
        mReports.add(b);
        return codeReply(1, "上报成功", null);
    }

    /** Behaviour reports kept (online/offline). */
    synchronized List<JSONObject> reports() {
        return new ArrayList<>(mReports);
    }

    // ---------------------------------------------------------------- billing

    private Object paymentOrder(Call c) {
        if (caller(c) == null) return successReply(false, "token is invalid", null);
        JSONObject b = c.json();
        String orderId = b.getString("orderID");
        if (empty(orderId) || empty(b.getString("productID"))) return successReply(false, "orderID or productID is empty", null);
        if (b.getString("money") == null || !b.getString("money").matches("\\d+")) return successReply(false, "money error", null);
        if (!"md5".equals(b.getString("signType")) || empty(b.getString("sign"))) return successReply(false, "sign error", null);
        if (mOrders.containsKey(orderId)) return successReply(false, "order exists", null);
        b.put("userId", caller(c).userId);
        mOrders.put(orderId, b);
        JSONObject d = new JSONObject(true);
        d.put("orderId", orderId);
        d.put("productId", b.getString("productID"));
        d.put("money", b.getString("money"));
        d.put("extension", b.getString("extension"));
        return successReply(true, "order created", d);
    }

    private Object checkPayResult(Call c) {
        String orderId = c.param("orderId");
        if (!mOrders.containsKey(orderId)) return successReply(false, "order not found", null);
        return mPaid.contains(orderId) ? successReply(true, "paid", null) : successReply(false, "unpaid", null);
    }

    private Object uploadPayOrderInfo(Call c) {
        if (empty(c.body)) return codeReply(0, "body is empty", null);
        JSONObject b = c.json();
        String id = b.getString("orderId") != null ? b.getString("orderId") : b.getString("orderID");
        mPayOrderInfo.put(id != null ? id : String.valueOf(mPayOrderInfo.size() + 1), b);
        return codeReply(1, "ok", b.isEmpty() ? c.body : b);
    }

    // ---------------------------------------------------------------- cash-out

    private static JSONObject cashView(JSONObject o) {
        JSONObject d = new JSONObject(true);
        d.put("cpBizNo", o.getString("cpBizNo"));
        d.put("amount", o.getIntValue("amount"));
        d.put("date", o.getString("date"));
        return d;
    }

    private Object cashOut(Call c) {
        JSONObject b = c.json();
        String no = b.getString("cpBizNo");
        if (empty(no) || empty(b.getString("appKey"))) return codeReply(0, "订单号错误", null);
        if (empty(b.getString("payeeAccount")) || empty(b.getString("payeeName"))) return codeReply(0, "收款账号或姓名为空", null);
        if (b.getIntValue("amount") <= 0) return codeReply(0, "提现金额错误", null);
        if (empty(b.getString("sign"))) return codeReply(0, "签名错误", null);
        if (mCashOuts.containsKey(no)) return codeReply(0, "订单已存在", null);
        b.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mCashOuts.put(no, b);
        return codeReply(1, "提现申请成功", cashView(b));
    }

    private Object cashOutHistory(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject o : mCashOuts.values()) {
            if (c.param("appKey").equals(o.getString("appKey")) && c.param("channel").equals(o.getString("channel"))) list.add(cashView(o));
        }
        return codeReply(1, "ok", list);
    }

    private Object cashOutQuery(Call c) {
        JSONObject o = mCashOuts.get(c.param("cpBizNo"));
        if (o == null || !c.param("appKey").equals(o.getString("appKey")) || !c.param("channel").equals(o.getString("channel"))) {
            return codeReply(0, "订单不存在", null);
        }
        return codeReply(1, "ok", cashView(o));
    }

    // ---------------------------------------------------------------- data-file answers

    private Object redeemCode(Call c) {
        String code = c.param("code");
        JSONObject codes = mData.getJSONObject("redeemCodes");
        String productId = codes == null ? null : codes.getString(code);
        if (productId == null) return successReply(false, "兑换码无效", null);
        if (!mUsedCodes.add(code)) return successReply(false, "兑换码已使用", null);
        return successReply(true, productId, null);
    }

    private Object giftBagList(Call c) {
        String account = c.param("appKey") + "|" + c.param("accountId") + "|" + c.param("roleId") + "|" + c.param("realmId");
        if (empty(c.param("accountId"))) return successReply(false, "accountId is empty", null);
        JSONArray gifts = new JSONArray();
        JSONArray all = mData.getJSONArray("giftBags");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (!mGiftsTaken.contains(account + "|" + all.getJSONObject(i).getString("giftId"))) gifts.add(all.getJSONObject(i));
        }
        if (gifts.isEmpty()) return successReply(false, "没有可领取的礼包", null);
        String magicNum = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
        JSONObject offer = new JSONObject(true);
        offer.put("account", account);
        offer.put("gifts", gifts);
        mGiftOffers.put(magicNum, offer);
        JSONObject d = new JSONObject(true);
        d.put("magicNum", magicNum);
        d.put("gifts", gifts);
        return successReply(true, "ok", d);
    }

    private Object giftBagConfirm(Call c) {
        JSONObject offer = mGiftOffers.remove(c.param("magicNum"));
        if (offer == null) return successReply(false, "magicNum is invalid", null);
        JSONArray gifts = offer.getJSONArray("gifts");
        for (int i = 0; i < gifts.size(); i++) mGiftsTaken.add(offer.getString("account") + "|" + gifts.getJSONObject(i).getString("giftId"));
        return successReply(true, "礼包已发放", null);
    }

    private Object gameMessages(Call c) {
        if (empty(c.param("appKey"))) return codeReply(0, "appKey is empty", null);
        JSONArray list = mData.getJSONArray("gameMessages");
        return codeReply(1, "ok", list == null ? new JSONArray() : list);
    }

    private Object productIds(Call c) {
        if (empty(c.param("appKey")) || empty(c.param("sdkName"))) return codeReply(0, "appKey or sdkName is empty", null);
        JSONArray out = new JSONArray();
        JSONArray all = mData.getJSONArray("productIds");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (c.param("sdkName").equals(all.getJSONObject(i).getString("sdkName"))) out.add(all.getJSONObject(i));
        }
        return out.isEmpty() ? codeReply(0, "no product id for " + c.param("sdkName"), null) : codeReply(1, "ok", out);
    }

    private Object versionUpdate(Call c) {
        JSONObject v = mData.getJSONObject("versionUpdate");
        int current;
        try {
            current = Integer.parseInt(c.param("versionCode"));
        } catch (NumberFormatException e) {
            return codeReply(0, "versionCode error", null);
        }
        if (v == null || v.getIntValue("versionCode") <= current) return codeReply(0, "已是最新版本", null);
        return codeReply(1, "有新版本", v);
    }

    private Object publisherParams(Call c) {
        JSONObject all = mData.getJSONObject("publishers");
        JSONObject p = all == null ? null : all.getJSONObject(c.param("publisher"));
        return p == null ? codeReply(0, "publisher not found", null) : codeReply(1, "ok", p);
    }

    private Object sensitiveWords(Call c) {
        JSONObject b = c.json();
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(b.getString("content")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return codeReply(0, "content error", null);
        }
        c.payload = text;
        String replaced = text;
        JSONArray words = mData.getJSONArray("sensitiveWords");
        for (int i = 0; words != null && i < words.size(); i++) {
            String w = words.getString(i);
            StringBuilder stars = new StringBuilder();
            for (int k = 0; k < w.codePointCount(0, w.length()); k++) stars.append('*');
            replaced = replaced.replace(w, stars);
        }
        if (replaced.equals(text)) return codeReply(1, "ok", null);
        JSONObject d = new JSONObject(true);
        d.put("replacedContent", replaced);
        return codeReply(36001, "包含敏感词", d);
    }

    private Object userPortrait(Call c) {
        User u = caller(c);
        if (u == null) return successReply(false, "token is invalid", null);
        JSONObject all = mData.getJSONObject("userPortraits");
        JSONObject p = all == null ? null : all.getJSONObject(String.valueOf(u.userId));
        if (p == null && all != null) p = all.getJSONObject(u.sdkUserId);
        if (p == null && all != null) p = all.getJSONObject("default");
        JSONObject d = new JSONObject(true);
        d.put("userId", u.userId);
        if (p != null) d.putAll(p);
        return successReply(true, "ok", d);
    }

    private Object remoteConfig(Call c) {
        if (empty(c.param("appKey"))) return codeReply(0, "appKey is empty", null);
        JSONArray list = mData.getJSONArray("remoteConfig");
        return codeReply(1, "ok", list == null ? new JSONArray() : list);
    }

    private Object upload(Call c) {
        if (empty(c.body)) return successReply(false, "body is empty", null);
        if (c.key.equals("upload_device_info") || c.key.equals("upload_crack_info")) {
            JSONObject b = c.json();
            if (empty(b.getString("deviceId"))) return successReply(false, "deviceId is empty", null);
        }
        return successReply(true, "ok", null);
    }
}
