/*
 * Builds and runs the account sign-up dialog. onCreate inflates the layout by resource name. It
 * attaches input filters that limit what each field accepts and how long it can grow. It attaches
 * a watcher that strips sensitive words from the account id. It wires the close and confirm
 * buttons. Confirm checks the inputs in a fixed order, then calls
 * AccountManager.accountRegisterReq and reports the result through the registered listener. Every
 * path that ends the dialog also clears mSensitiveWordUtils. onContentChanged sizes the window to
 * a 19:17 box for either orientation.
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

import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.account.impl.core.AccountManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRegisterDialog extends BaseDialog {

    private static final String TAG = AccountRegisterDialog.class.getName();

    private EditText mEtAccountId;
    private EditText mEtPassword;
    private EditText mEtPassword2;

    /**
     * Receives every result: success, cancel (14001) and failure (14002). Each call site
     * null-checks it, so a dialog shown without a listener still works but reports nothing.
     */
    private OnAccountRegisterListener mListener;

    /**
     * Created in onCreate and set to null on each path that dismisses the dialog; the id filter
     * and watcher both null-check it, so they stop screening once it is cleared.
     */
    private SensitiveWordUtils mSensitiveWordUtils;

    /**
     * Set just before the network request starts, so a later tap on close does not also report a
     * 14001 cancel for a registration already in flight.
     */
    private boolean mToRegister;

    public AccountRegisterDialog(Context context) {
        this(context, false);
    }

    public AccountRegisterDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by name at run time, so the resources must exist in
        // the host package under exactly these names.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext
                .getResources().getIdentifier("zeus_dialog_account_register", "layout",
                        mContext.getPackageName()), null, false);
        setContentView(rootView);
        mSensitiveWordUtils = new SensitiveWordUtils(mContext);

        mEtAccountId = rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_account_register_id", "id", mContext.getPackageName()));
        mEtAccountId.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String str = source.toString();
                // Deletions arrive with an empty source; returning "" leaves them as plain
                // deletions.
                if (TextUtils.isEmpty(str)) {
                    return "";
                }
                // Accepts only CJK ideograph ranges, ASCII letters, digits and underscore; the
                // whole inserted chunk must match, so one bad character rejects the whole insert
                // rather than just that character.
                Pattern pattern = Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-" +
                        "\\uFAFFA-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(str);
                if (!matcher.matches()) {
                    return "";
                }
                // A chunk holding a sensitive word is refused outright; words formed across
                // several separate inserts are caught instead by the watcher below.
                if (mSensitiveWordUtils != null &&
                        mSensitiveWordUtils.isContainsSensitiveWord(str, SensitiveWordUtils
                                .maxMatchType)) {
                    return "";
                }
                String destStr = dest.toString();
                int len = destStr.length();
                // The cap is 15 characters, measured against the whole current text, including any
                // span being replaced. For example, with 12 characters present, a 4-character
                // paste gives 4 > 3 and is dropped entirely, not truncated.
                if (str.length() > 15 - len) {
                    return "";
                }
                return null;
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
                String str = s.toString();
                // Strips any sensitive word that appears once the full text is assembled. setText
                // fires this watcher again, but the second pass finds nothing to replace, so the
                // equality check ends the loop.
                if (!TextUtils.isEmpty(str) && mSensitiveWordUtils != null) {
                    String newStr = mSensitiveWordUtils.replaceSensitiveWord(str,
                            SensitiveWordUtils.maxMatchType, "");
                    if (!str.equals(newStr)) {
                        mEtAccountId.setText(newStr);
                    }
                }
            }
        });

        mEtPassword = rootView.findViewById(mContext.getResources().getIdentifier
                ("zeus_dialog_account_register_password", "id", mContext.getPackageName()));
        mEtPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String str = source.toString();
                if (TextUtils.isEmpty(str)) {
                    return "";
                }
                // The password fields allow only ASCII letters, digits and underscore, at most 20
                // characters in total, under the same whole-chunk and whole-length rules as the id
                // field.
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(str);
                if (!matcher.matches()) {
                    return "";
                }
                String destStr = dest.toString();
                int len = destStr.length();
                if (str.length() > 20 - len) {
                    return "";
                }
                return null;
            }
        }});

        mEtPassword2 = rootView.findViewById(mContext.getResources().getIdentifier
                ("zeus_dialog_account_register_password2", "id",
                        mContext.getPackageName()));
        mEtPassword2.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String str = source.toString();
                if (TextUtils.isEmpty(str)) {
                    return "";
                }
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(str);
                if (!matcher.matches()) {
                    return "";
                }
                String destStr = dest.toString();
                int len = destStr.length();
                if (str.length() > 20 - len) {
                    return "";
                }
                return null;
            }
        }});

        ImageView ivClose = rootView.findViewById(mContext.getResources().getIdentifier
                ("zeus_dialog_account_register_close", "id",
                        mContext.getPackageName()));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                mSensitiveWordUtils = null;

                // Reports a user cancel only if no registration request has been sent; once one is
                // in flight, the request callback reports the outcome instead.
                if (!mToRegister) {
                    if (mListener != null) {
                        mListener.onAccountRegisterFailed(14001,
                                "user cancel");
                    }
                }
            }
        });

        View ensureView = rootView.findViewById(mContext.getResources().getIdentifier
                ("zeus_dialog_account_register_ensure", "id",
                        mContext.getPackageName()));
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountId = mEtAccountId.getText().toString();
                String password = mEtPassword.getText().toString();
                String password2 = mEtPassword2.getText().toString();
                // Checks run in this order and stop at the first failure, which shows a long toast
                // and keeps the dialog open for correction.
                if (TextUtils.isEmpty(accountId)) {
                    Toast.makeText(v.getContext(), "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(v.getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                int length = password.length();
                // The upper bound matches the 20-character input filter, so in practice this
                // rejects passwords shorter than 6.
                if (length < 6 || length > 20) {
                    Toast.makeText(v.getContext(), "密码长度6~20个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(password2)) {
                    Toast.makeText(v.getContext(), "请再次输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!password.equals(password2)) {
                    Toast.makeText(v.getContext(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    Toast.makeText(v.getContext(), "账号注册需要连接网络，请检查网络连接",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // When the SDK requires package authorization and it has not been granted, the
                // dialog closes and reports 14002 without contacting the server.
                if (ZeusSDK.getInstance().isNeedPackage() && !AuthManager.isAuth()) {
                    dismiss();

                    mSensitiveWordUtils = null;

                    if (mListener != null) {
                        mListener.onAccountRegisterFailed(14002,
                                "auto auth error");
                    }
                    return;
                }

                // Must be set before the request so that closing the dialog while it is pending is
                // not reported as a cancel.
                mToRegister = true;

                AccountManager.accountRegisterReq(accountId, password, new Callback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        dismiss();

                        mSensitiveWordUtils = null;

                        // The result carries the plaintext password as typed, with the real-name
                        // flag false for a fresh account.
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setAccountId(accountId);
                        accountInfo.setPassword(password);
                        accountInfo.setRealName(false);
                        if (mListener != null) {
                            mListener.onAccountRegisterSuccess(accountInfo);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        dismiss();

                        mSensitiveWordUtils = null;

                        if (mListener != null) {
                            // Any server error code is reported as 14002; only the message text is
                            // passed through.
                            mListener.onAccountRegisterFailed(14002, errorMsg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Both branches keep a 19:17 width-to-height ratio. In landscape with 1080 px height:
            // height = 918 and width = 918*19/17 = 1026. In portrait with 1080 px width: width =
            // 1026 and height = 1026*17/19 = 918.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels *
                        0.85);
                layoutParams.width = height * 19 / 17;
                layoutParams.height = height;
            } else {
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels *
                        0.95);
                layoutParams.width = width;
                layoutParams.height = width * 17 / 19;
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Returns the dialog so it can be chained after construction; set it before the user can
     * finish or close the dialog, or results are dropped.
     */
    public AccountRegisterDialog setOnAccountRegisterListener(OnAccountRegisterListener
                                                                      listener) {
        mListener = listener;
        return this;
    }

}
