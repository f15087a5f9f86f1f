/*
 * Keeps the signed-in account in a static field that init restores from a cache and that
 * successful register or login replaces. accountRegister and accountLogin open a dialog. On
 * success the returned account is checked against the local database to set its real-name state,
 * then written to the cache, stored in memory, and finally passed to the caller's listener on the
 * main thread. The two request methods build a JSON body with the app package, account name and
 * MD5 of the password, and hand it to RequestUtils. Logout clears memory and cache but leaves the
 * database record.
 */
package com.zeus.account.impl.core;

import android.app.Activity;

import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.account.impl.core.ui.AccountLoginDialog;
import com.zeus.account.impl.core.ui.AccountRegisterDialog;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.AccountInfoModel;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.impl.core.IDCardUtils;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    private static final String TAG = AccountManager.class.getName();

    /**
     * Null before init, after logout, or when the cache read fails. It is written by init, by
     * logout and by the dialog success callbacks.
     */
    private static AccountInfo sAccountInfo;

    public static void init() {
        LogUtils.d(TAG, "[AccountManager int] ");
        // Restores the last signed-in account so getAccountInfo works after a restart without a
        // new login.
        sAccountInfo = getAccountInfoFromCache();
    }

    public static AccountInfo getAccountInfo() {
        return sAccountInfo;
    }

    public static void accountRegister(Activity activity, OnAccountRegisterListener listener) {
        // The dialog handles input and the network request. This wrapper adds persistence and
        // main-thread delivery on top of the dialog's result.
        new AccountRegisterDialog(activity)
                .setOnAccountRegisterListener(new OnAccountRegisterListener() {
                    @Override
                    public void onAccountRegisterSuccess(AccountInfo accountInfo) {
                        // This runs before caching because it may set the real-name flag on
                        // accountInfo, so the cached and in-memory copies carry that flag.
                        updateAccountInfoModel(accountInfo);
                        LogUtils.d(TAG, "[onAccountRegisterSuccess] " + accountInfo);
                        saveAccountInfoToCache(accountInfo);
                        sAccountInfo = accountInfo;
                        // The caller's listener is posted to the main thread whatever thread the
                        // dialog reported from. The null check lets callers pass no listener.
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {
                                    listener.onAccountRegisterSuccess(accountInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAccountRegisterFailed(final int code, final String msg) {
                        LogUtils.e(TAG, "[onAccountRegisterFailed] code=" + code + ",msg=" + msg);
                        // Failures change no stored state; only the code and message are
                        // forwarded.
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {
                                    listener.onAccountRegisterFailed(code, msg);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    public static void accountRegisterReq(String accountId, String password, Callback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appPackage", ZeusSDK.getInstance().getContext().getPackageName());
            jsonObject.put("name", accountId);
            // Only the MD5 digest of the password is sent. If put throws, the stack trace is
            // printed and the body is sent without the remaining fields.
            jsonObject.put("password", Md5Utils.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jsonObject.toString();
        RequestUtils.accountRegister(body, callback);
    }

    public static void accountLogin(Activity activity, OnAccountLoginListener listener) {
        new AccountLoginDialog(activity)
                .setOnAccountLoginListener(new OnAccountLoginListener() {
                    @Override
                    public void onAccountLoginSuccess(AccountInfo accountInfo) {
                        updateAccountInfoModel(accountInfo);
                        LogUtils.d(TAG, "[onAccountLoginSuccess] " + accountInfo);
                        saveAccountInfoToCache(accountInfo);
                        sAccountInfo = accountInfo;
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {
                                    listener.onAccountLoginSuccess(accountInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAccountLoginFailed(final int code, final String msg) {
                        LogUtils.e(TAG, "[onAccountLoginFailed] code=" + code + ",msg=" + msg);
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {
                                    listener.onAccountLoginFailed(code, msg);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Builds the same body as registration; only the RequestUtils endpoint differs.
     */
    public static void accountLoginReq(String accountId, String password, Callback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appPackage", ZeusSDK.getInstance().getContext().getPackageName());
            jsonObject.put("name", accountId);
            jsonObject.put("password", Md5Utils.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jsonObject.toString();
        RequestUtils.accountLogin(body, callback);
    }

    public static void accountLogout() {
        // Clears memory before the cache, so getAccountInfo returns null even if the cache delete
        // fails silently.
        sAccountInfo = null;
        deleteAccountInfoCache();
    }

    /**
     * Syncs the global real-name state with the database record for this account. An unknown
     * account gets a new record with isRealName false, and the state is reset to not certified,
     * age 0 and empty name and ID card. A known certified account restores its stored name and ID
     * card, and the age is computed from the ID card by IDCardUtils.getAge.
     */
    private static void updateAccountInfoModel(AccountInfo accountInfo) {
        if (accountInfo != null) {
            AccountInfoModel model = ZeusDbManager.getInstance().queryAccountInfoModel(accountInfo.getAccountId());
            LogUtils.d(TAG, "[AccountInfoModel] " + model);
            if (model == null) {
                AccountInfoModel newModel = new AccountInfoModel();
                newModel.setAccountId(accountInfo.getAccountId());
                newModel.setIsRealName(false);
                ZeusDbManager.getInstance().insertAccountInfoModel(newModel);
                RealNameCertificationManager.setRealNameCertification(false);
                RealNameCertificationManager.setPlayerAge(0);
                RealNameCertificationManager.saveName("");
                RealNameCertificationManager.saveIdCard("");
            } else {
                if (model.isRealName()) {
                    // Sets the flag on the caller's object, which is then cached and handed to the
                    // listener.
                    accountInfo.setRealName(true);
                    RealNameCertificationManager.setRealNameCertification(true);
                    RealNameCertificationManager.setPlayerAge(IDCardUtils.getAge(model.getIdCard()));
                    RealNameCertificationManager.saveName(model.getRealName());
                    RealNameCertificationManager.saveIdCard(model.getIdCard());
                } else {
                    RealNameCertificationManager.setRealNameCertification(false);
                    RealNameCertificationManager.setPlayerAge(0);
                    RealNameCertificationManager.saveName("");
                    RealNameCertificationManager.saveIdCard("");
                }
            }
        }
    }

    /**
     * Uses the same key as the read and delete below. Save errors are swallowed, so a failed save
     * leaves the previous cached account in place.
     */
    private static void saveAccountInfoToCache(AccountInfo accountInfo) {
        if (accountInfo != null) {
            try {
                ZeusCache.getInstance().saveObject("core_account_info_cache", accountInfo);
            } catch (Exception e) {
            }
        }
    }

    private static AccountInfo getAccountInfoFromCache() {
        try {
            // Any cache error is treated as "no saved account".
            return ZeusCache.getInstance().getObject("core_account_info_cache", AccountInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static void deleteAccountInfoCache() {
        try {
            ZeusCache.getInstance().delete("core_account_info_cache");
        } catch (Exception e) {
        }
    }

}
