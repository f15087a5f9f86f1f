/*
 * Holds the string identifiers the SDK uses for its network endpoints. The KEY_ values are plain
 * names, not URLs. HttpManager.getUrlByKey takes such a name and resolves it through
 * DefaultParamsManager.getUrlEntry, returning an empty string when no entry exists, so a misspelt
 * or unconfigured key shows up as an empty URL rather than an error. SUCCESS mirrors
 * HttpManager.SUCCESS, so callers can compare a response code without referring to HttpManager.
 * USER_LOGIN is different in kind: it is a URL path, and HttpManager.addHeader searches for it in
 * every outgoing URL.
 */
package com.zeus.core.impl.common.net;

/**
 * 网络请求相关的key
 */
public class NetConstants {

    // 网络请求返回字段 -- 成功
    public static final int SUCCESS = HttpManager.SUCCESS;

    /**
     * 账号登录 接口 key
     */
    public static final String KEY_ACCOUNT_LOGIN = "zeus_account_login";
    /**
     * 账号注册 接口 key
     */
    public static final String KEY_ACCOUNT_REGISTER = "zeus_account_register";
    /**
     * 手机号登录
     */
    public static final String KEY_PHONE_LOGIN = "phone_login";
    /**
     * 手机号获取登录验证码
     */
    public static final String KEY_PHONE_GET_CODE = "phone_get_code";
    /**
     * account更新登录
     */
    public static final String KEY_USER_REFRESH = "user_refresh";
    /**
     * 更新登录
     */
    public static final String KEY_PHONE_USER_REFRESH = "phone_user_refresh";
    /**
     * 第三方平台登录
     */
    public static final String KEY_USER_LOGIN = "user_login";
    /**
     * 同步游客账户
     */
    public static final String KEY_SYNC_AUTO_USER = "sync_auto_user";
    /**
     * 创建订单 接口key
     */
    public static final String KEY_PAYMENT_ORDER = "payment_order";

    /**
     * 上传设备信息 接口key
     */
    public static final String KEY_UPLOAD_DEVICE_INFO = "upload_device_info";
    /**
     * 上传地域信息 接口key
     */
    public static final String KEY_UPLOAD_LOCATION_INFO = "upload_location_info";
    /**
     * 第二次 上传地域信息 接口key
     */
    public static final String KEY_UPLOAD_LOCATION_INFO2 = "upload_location_info2";
    /**
     * 上传应用列表信息
     */
    public static final String KEY_UPLOAD_APP_INFO = "upload_app_info";
    /**
     * 上传应用列表信息
     */
    public static final String KEY_UPLOAD_APP_INFO_ZIP = "upload_app_info_zip";
    /**
     * 上报破解信息
     */
    public static final String KEY_UPLOAD_CRACK_INFO = "upload_crack_info";
    /**
     * 上传应用支付相关订单信息
     */
    public static final String KEY_UPLOAD_PAY_ORDER_INFO = "upload_pay_order_info";

    /**
     * 检查版本更新
     */
    public static final String KEY_CHECK_VERSION_UPDATE = "zeus_check_version_update";
    /**
     * 使用兑换码
     */
    public static final String KEY_USE_REDEEM_CODE = "use_redeem_code";
    /**
     * 实名认证
     */
    public static final String KEY_REAL_NAME_CERTIFICATION = "real_name_certification";
    /**
     * 实名认证 接口key
     */
    public static final String KEY_REAL_NAME_CERTIFICATION_REPORT = "zeus_real_name_certification_report";
    /**
     * The real-name query key and the three verify keys are separate strings, each needing its own
     * configured entry. A lookup for one never falls back to another, and a key with no entry
     * gives an empty URL.
     */
    public static final String KEY_REAL_NAME_CERTIFICATION_QUERY = "zeus_real_name_certification_query";
    public static final String KEY_REAL_NAME_CERTIFICATION_VERIFY = "zeus_real_name_certification_verify";
    public static final String KEY_REAL_NAME_CERTIFICATION_VERIFY2 = "zeus_real_name_certification_verify2";
    public static final String KEY_REAL_NAME_CERTIFICATION_VERIFY3 = "zeus_real_name_certification_verify3";
    /**
     * 敏感词汇
     */
    public static final String KEY_SENSITIVE_WORDS_CHECK = "zeus_sensitive_words_check";
    /**
     * 加载用户画像
     */
    public static final String KEY_LOAD_USER_PORTRAIT = "load_user_portrait";
    /**
     * 查询支付结果
     */
    public static final String KEY_CHECK_PAY_RESULT = "check_pay_result";
    /**
     * 游戏消息
     */
    public static final String KEY_LOAD_GAME_MESSAGE = "zeus_load_game_message";

    /**
     * 获取礼包列表
     */
    public static final String KEY_LOAD_GIFT_BAG_LIST = "load_gift_bag_list";

    /**
     * 领取礼包
     */
    public static final String KEY_GIFT_BAG_CONFIRM = "gift_bag_confirm";

    /**
     * 提现
     */
    public static final String KEY_CASH_OUT = "zeus_cash_out";

    /**
     * 提现订单查询
     */
    public static final String KEY_CASH_OUT_ORDER_QUERY = "zeus_cash_out_order_query";

    /**
     * 提现订单历史
     */
    public static final String KEY_CASH_OUT_HISTORY = "zeus_cash_out_history";

    /**
     * 获取渠道侧额外上报参数
     */
    public static final String KEY_PUBLISHER_EXTRA_PARAMS = "zeus_load_publisher_extra_params";

    /**
     * 加载商品ID信息
     */
    public static final String KEY_LOAD_PRODUCT_ID_INFO = "zeus_load_product_id_info";

    public static final String USER_LOGIN = "/yunsdk/client/user/login";
}
