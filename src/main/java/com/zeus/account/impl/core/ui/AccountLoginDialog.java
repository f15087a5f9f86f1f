/*
 * Login dialog. It inflates its layout by resource name, uses input filters to limit what can be
 * typed, and on submit validates the fields, checks the network and auth, then calls
 * AccountManager.accountLoginReq. Each outcome dismisses the dialog and reports to the listener
 * set through setOnAccountLoginListener, which should be set before show(). mToLogin tells a close
 * after a request has started apart from a user cancel.
 */
package com.zeus.account.impl.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.account.impl.core.AccountManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;

import java.util.regex.Pattern;

public class AccountLoginDialog extends BaseDialog {
    private static final String TAG = AccountLoginDialog.class.getName();

    private EditText mEtAccountId;
    private EditText mEtPassword;

    private SensitiveWordUtils mSensitiveWordUtils;

    private OnAccountLoginListener mListener;

    /**
     * Becomes true once a login request is sent; after that, closing the dialog does not report a
     * cancel.
     */
    private boolean mToLogin;

    public AccountLoginDialog(Context context) {
        this(context, false);
    }

    public AccountLoginDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are looked up by name in the current package, so the layout and ids must exist
        // there under these exact names.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(mContext.getResources().
                        getIdentifier("zeus_dialog_account_login",
                                "layout",
                                mContext.getPackageName()),
                        null,
                        false);
        setContentView(rootView);
        // Created per dialog and set to null on every dismiss path; both text listeners check it
        // for null.
        mSensitiveWordUtils = new SensitiveWordUtils(mContext);

        mEtAccountId = rootView.findViewById(mContext.getResources().
                getIdentifier("zeus_dialog_account_login_id",
                        "id",
                        mContext.getPackageName()));
        // By InputFilter rules, returning null accepts the inserted text unchanged, while "" drops
        // the whole inserted chunk.
        mEtAccountId.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String ret = null;
                String word = source.toString();
                // Deletions have an empty source, and returning "" keeps them as deletions.
                if (TextUtils.isEmpty(word)) {
                    ret = "";
                } else {
                    // Allows the CJK Unified Ideographs, Extension A and Compatibility Ideographs
                    // ranges, ASCII letters, digits and underscore. The whole chunk must match, so
                    // a paste with one disallowed character is dropped entirely.
                    Pattern accountIdPattern = Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFFA-Za-z0-9_]+");
                    if (!accountIdPattern.matcher(word).matches()) {
                        ret = "";
                    } else {
                        if (mSensitiveWordUtils != null && mSensitiveWordUtils.isContainsSensitiveWord(word, SensitiveWordUtils.maxMatchType)) {
                            ret = "";
                        } else {
                            String old = dest.toString();
                            int len = old.length();
                            // The cap of 15 counts the full current text. Example: with 12
                            // characters present, a 4-character paste is rejected because 4 > 15 -
                            // 12 = 3, while a 3-character paste is accepted.
                            if (word.length() > 15 - len) {
                                ret = "";
                            }
                        }
                    }
                }
                return ret;
            }
        }});
        mEtAccountId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString();
                if (!TextUtils.isEmpty(word)) {
                    if (mSensitiveWordUtils != null) {
                        String newWord = mSensitiveWordUtils.replaceSensitiveWord(word, SensitiveWordUtils.maxMatchType, "");
                        if (!word.equals(newWord)) {
                            mEtAccountId.setText(newWord);
                        }
                    }
                }
            }
        });
        mEtPassword = rootView.findViewById(mContext.getResources().
                getIdentifier("zeus_dialog_account_login_password",
                        "id",
                        mContext.getPackageName()));
        // The password allows only ASCII letters, digits and underscore, capped at 20 characters
        // in total the same way as the account field. The minimum of 6 is checked on submit.
        mEtPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String ret = null;
                String word = source.toString();
                if (TextUtils.isEmpty(word)) {
                    ret = "";
                } else {
                    Pattern passwordPattern = Pattern.compile("[A-Za-z0-9_]+");
                    if (!passwordPattern.matcher(word).matches()) {
                        ret = "";
                    } else {
                        String old = dest.toString();
                        int len = old.length();
                        if (word.length() > 20 - len) {
                            ret = "";
                        }
                    }
                }
                return ret;
            }
        }});

        ImageView close = rootView.findViewById(mContext.getResources().
                getIdentifier("zeus_dialog_account_login_close",
                        "id",
                        mContext.getPackageName()));
        // Reports code 14003 only when no request has started. Otherwise the request callback
        // reports the result.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mSensitiveWordUtils = null;
                if (!mToLogin && mListener != null) {
                    mListener.onAccountLoginFailed(14003, "user cancel");
                }
            }
        });

        View submit = rootView.findViewById(mContext.getResources().
                getIdentifier("zeus_dialog_account_login_ensure",
                        "id",
                        mContext.getPackageName()));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: account empty, password empty, password length 6 to 20,
                // network, then auth. Only the first failing check shows its toast.
                final String accountId = mEtAccountId.getText().toString();
                final String password = mEtPassword.getText().toString();
                if (TextUtils.isEmpty(accountId)) {
                    Toast.makeText(v.getContext(), "请输入账号", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(v.getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                } else if(password.length() < 6 || password.length() > 20){
                    Toast.makeText(v.getContext(), "密码长度6~20个字符", Toast.LENGTH_LONG).show();
                } else {
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        Toast.makeText(v.getContext(), "账号登录需要连接网络，请检查网络连接", Toast.LENGTH_LONG).show();
                    } else {
                        // When the SDK needs package auth and it is not granted, the login fails
                        // with 14004 without sending any request.
                        if (ZeusSDK.getInstance().isNeedPackage() && !AuthManager.isAuth()) {
                            dismiss();
                            mSensitiveWordUtils = null;
                            if (mListener != null) {
                                mListener.onAccountLoginFailed(14004, "auto auth error");
                            }
                        } else {
                            // Set before the request so that a close during the request does not
                            // also report a cancel.
                            mToLogin = true;
                            AccountManager.accountLoginReq(accountId, password, new Callback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    dismiss();
                                    mSensitiveWordUtils = null;
                                    // The result is built from the entered values; the response
                                    // data is not read.
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.setAccountId(accountId);
                                    accountInfo.setPassword(password);
                                    if (mListener != null) {
                                        mListener.onAccountLoginSuccess(accountInfo);
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    dismiss();
                                    mSensitiveWordUtils = null;
                                    if (mListener != null) {
                                        // Any server code is reported as 14004; only the message
                                        // is passed through.
                                        mListener.onAccountLoginFailed(14004, msg);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final Window window = getWindow();
        if(window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.85);
                lp.width = height * 19 / 17;
                lp.height = height;
            } else {
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                lp.width = width;
                lp.height = width * 17 / 19;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so it can be chained before show().
     */
    public AccountLoginDialog setOnAccountLoginListener(OnAccountLoginListener listener) {
        mListener = listener;
        return this;
    }

}
