/*
 * Phone-number login or binding dialog. The user enters an 11-digit number starting with 1 and a
 * numeric code, requests an SMS code, then submits both to the server through RequestUtils. Input
 * filters limit what each field accepts. The get-code button starts a 60-second countdown driven
 * by one TimeoutHandler message per second, and all pending messages are dropped when the dialog
 * is dismissed. Submitting encrypts a JSON payload and shows a loading dialog. On success it
 * either reports the AuthResult to the listener or, when a bind user ID differs from the returned
 * one, asks through PhoneLoginTipsDialog whether to continue or retry.
 */
package com.zeus.user.impl.core.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog extends BaseDialog {

    private static final String TAG = PhoneLoginDialog.class.getName();

    /**
     * Message.what value for countdown ticks; the handler ignores any other value.
     */
    private static final int COUNT_DOWN = 101;

    /**
     * Delay between ticks in milliseconds, so the carried seconds value drops by one each second.
     */
    private static final long INTERVAL_TIME = 1000L;

    /**
     * Formats the remaining seconds with a trailing s, e.g. 59 becomes "59s".
     */
    private static final String TEXT_FORMAT = "%1$ss";

    private OnPhoneLoginListener mListener;

    //用户ID
    private long mUserId;

    /**
     * Shown while the login request is in flight and dismissed first in both of its callbacks.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Created once in the constructor and reused; shown only when a bind login returns a different
     * user.
     */
    private PhoneLoginTipsDialog mPhoneLoginTipsDialog;

    private EditText mEt_number;

    private EditText mEt_code;

    private TextView mGetCode;

    private TextView mSubmit;

    /**
     * Drawable resource IDs for the button while idle and while counting down, resolved by name in
     * onCreate.
     */
    private int mGetCodeEnabledBg;

    private int mGetCodeDisabledBg;

    /**
     * Original button label, restored when the countdown ends or on retry.
     */
    private String mGetCodeText;

    /**
     * Created with the no-argument Handler constructor, so ticks run on the looper of the thread
     * that builds the dialog.
     */
    private TimeoutHandler mHandler;

    /**
     * A userId of 0 means plain login. A non-zero value switches the title to binding, and a
     * positive value is compared with the returned user after a successful login.
     */
    public PhoneLoginDialog(Context context, long userId) {
        super(context, false);
        this.mUserId = userId;
        this.mLoadingDialog = new LoadingDialog(context, "正在登录...");
        this.mPhoneLoginTipsDialog = new PhoneLoginTipsDialog(context);
        this.mHandler = new TimeoutHandler();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[PhoneLoginDialog onDismiss] ");
                // Drops every pending tick, so the countdown stops updating the button once the
                // dialog is closed.
                mHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, views and strings are looked up by name in the host app's package at runtime;
        // getIdentifier returns 0 for a name it cannot find.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_phone_login", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        TextView title = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_title", "id", mContext.getPackageName()));
        if (mUserId != 0) {
            title.setText(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_phone_bind_title", "string", mContext.getPackageName())));
        }

        mEt_number = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_number", "id", mContext.getPackageName()));
        // Rejects rather than truncates any insertion that breaks the rules: returning "" drops
        // the whole inserted text, and null accepts it unchanged.
        mEt_number.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String word = source.toString();
                        //非数字
                        if (TextUtils.isEmpty(word) || (!Pattern.compile("[0-9]+").matcher(word).matches())) {
                            // Also reached on deletions, where source is empty; replacing the
                            // deleted range with nothing still removes those characters.
                            return "";
                        }
                        //最多允许输入11位
                        String old = dest.toString();
                        if (!TextUtils.isEmpty(old)) {
                            int length = old.length();
                            // The length check ignores the replaced range dend - dstart. With
                            // "138" present, pasting 8 digits is accepted (3 + 8 = 11), but
                            // pasting 9 is rejected.
                            if (word.length() > 11 - length) {
                                return "";
                            }
                        } else {
                            // The leading 1 is checked only when the field is empty, so later
                            // edits inside an existing number are not checked for it.
                            if (!word.startsWith("1") || word.length() > 11) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });
        mEt_code = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_code", "id", mContext.getPackageName()));
        mEt_code.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String word = source.toString();
                        //非数字
                        if (TextUtils.isEmpty(word) || (!Pattern.compile("[0-9]+").matcher(word).matches())) {
                            return "";
                        }
                        //最多允许输入6位
                        String old = dest.toString();
                        int length = old.length();
                        // Same rule capped at 6 digits, with no leading-digit check. With "1234"
                        // present, a 2-digit paste is accepted and a 3-digit paste is rejected.
                        if (word.length() > 6 - length) {
                            return "";
                        }
                        return null;
                    }
                }
        });
        mGetCodeEnabledBg = mContext.getResources().getIdentifier("zeus_shape_blue_bg_4", "drawable", mContext.getPackageName());
        mGetCodeDisabledBg = mContext.getResources().getIdentifier("zeus_shape_black_bg_4", "drawable", mContext.getPackageName());
        mGetCodeText = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_phone_login_code_get", "string", mContext.getPackageName()));
        mGetCode = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_code_get", "id", mContext.getPackageName()));
        mGetCode.setBackgroundResource(mGetCodeEnabledBg);
        mGetCode.setText(mGetCodeText);
        mGetCode.setEnabled(true);
        mGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is re-validated on click because the filter allows shorter numbers or
                // a removed leading 1; only exactly 11 digits pass.
                String number = mEt_number.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showToast("请填写手机号码");
                } else {
                    if (Pattern.compile("[0-9]+").matcher(number).matches() && number.length() == 11) {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtils.showToast("网络异常，请检查网络连接");
                        } else {
                            //获取验证码
                            mGetCode.setBackgroundResource(mGetCodeDisabledBg);
                            // The button is disabled and shows 60s before the request is sent.
                            // Further taps do nothing until the countdown ends, whether or not
                            // this request succeeds.
                            mGetCode.setText(String.format(TEXT_FORMAT, 60));
                            mGetCode.setEnabled(false);
                            // The first tick arrives one second later carrying 59, and each tick
                            // schedules the next. The label reads 59s, 58s and so on, and the
                            // button re-enables at the tick carrying 0, 60 seconds after the tap.
                            startCountDown(59);
                            AnalyticsManager.getInstance().customEvent("phone_login_get_code_request");
                            // Only the encrypted number is sent. Both results post a toast through
                            // runOnMainThread, and neither result touches the countdown.
                            RequestUtils.getPhoneCode(DataEncryption.serverDataEncryption(number), new Callback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    AnalyticsManager.getInstance().customEvent("phone_login_get_code_success");
                                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("验证码已发送");
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    AnalyticsManager.getInstance().customEvent("phone_login_get_code_failed");
                                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("获取验证码失败");
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast("手机号码不正确");
                    }
                }
            }
        });
        mSubmit = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_enter", "id", mContext.getPackageName()));
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mEt_number.getText().toString();
                String code = mEt_code.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showToast("请填写手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请填写短信验证码");
                } else {
                    // The code is checked only for being non-empty; its length is limited solely
                    // by the input filter.
                    if (Pattern.compile("[0-9]+").matcher(number).matches() && number.length() == 11) {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtils.showToast("网络异常，请检查网络连接");
                        } else {
                            try {
                                // Payload holds appKey, deviceId, thirdId with the phone number,
                                // and an extension object with the captcha and mUserId (0 for a
                                // plain login). The whole JSON string is encrypted into one
                                // checksum value, which is what gets sent.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("appKey", ZeusSDK.getInstance().getAppKey());
                                //设备ID
                                jsonObject.put("deviceId", UUIDUtils.getUUID(mContext));
                                //扩展字段
                                JSONObject extension = new JSONObject();
                                extension.put("captcha", code);
                                extension.put("userId", mUserId);
                                jsonObject.put("extension", extension);
                                //手机号
                                jsonObject.put("thirdId", number);
                                LogUtils.d(TAG, "[phone login] ");
                                String checkSum = DataEncryption.serverDataEncryption(jsonObject.toString());
                                LogUtils.d(TAG, "[checksum] " + checkSum);
                                // Shown only after the payload is built, so a JSONException never
                                // leaves it open.
                                mLoadingDialog.show();
                                RequestUtils.phoneLogin(checkSum, new Callback<AuthResult>() {
                                    @Override
                                    public void onSuccess(final AuthResult authResult) {
                                        mLoadingDialog.dismiss();
                                        // Mismatch case: a bind request (positive mUserId) came
                                        // back with a different account. The tips listener is
                                        // replaced on each success before showing, so its handlers
                                        // capture this authResult.
                                        if (mUserId > 0 && mUserId != authResult.getUserId()) {
                                            mPhoneLoginTipsDialog.setOnPhoneLoginTipsListener(new PhoneLoginTipsDialog.OnPhoneLoginTipsListener() {
                                                @Override
                                                public void onContinue() {
                                                    mPhoneLoginTipsDialog.dismiss();
                                                    // Continue accepts the other account. Both dialogs
                                                    // close, which also cancels the countdown through
                                                    // the dismiss listener, and then the listener
                                                    // receives the result.
                                                    dismiss();
                                                    if (mListener != null) {
                                                        mListener.onLoginSuccess(authResult);
                                                    }
                                                }

                                                @Override
                                                public void onRetry() {
                                                    mPhoneLoginTipsDialog.dismiss();
                                                    mEt_number.setText("");
                                                    mEt_code.setText("");
                                                    // Retry keeps this dialog open and clears both
                                                    // fields. It then cancels pending ticks and restores
                                                    // the button exactly as the countdown's end would.
                                                    mHandler.removeCallbacksAndMessages(null);
                                                    mGetCode.setBackgroundResource(mGetCodeEnabledBg);
                                                    mGetCode.setText(mGetCodeText);
                                                    mGetCode.setEnabled(true);
                                                }
                                            }).show();
                                        } else {
                                            // Normal case: every login with mUserId 0 or negative,
                                            // and every bind whose returned ID matches.
                                            dismiss();
                                            if (mListener != null) {
                                                mListener.onLoginSuccess(authResult);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(final int code, final String msg) {
                                        // On failure the dialog stays open with its fields intact,
                                        // so the user can resubmit; the server message is appended
                                        // to the toast.
                                        mLoadingDialog.dismiss();
                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast("登陆失败:" + msg);
                                            }
                                        });
                                    }
                                });
                            } catch (JSONException e) {
                                // A JSON error only prints the stack trace; no request is sent.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ToastUtils.showToast("手机号码不正确");
                    }
                }
            }
        });
    }

    /**
     * Schedules one tick carrying the given seconds after INTERVAL_TIME. The handler calls back
     * here with time - 1 until the value reaches 0.
     */
    private void startCountDown(int time) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = COUNT_DOWN;
            message.obj = time;
            mHandler.sendMessageDelayed(message, INTERVAL_TIME);
        }
    }

    /**
     * Sets the window width each time content is set. Portrait uses 90% of screen width, so 1080
     * px gives 972. Landscape derives the width from screen height: 1080 px gives 1080 × 0.9 × 19
     * / 17 ≈ 1086.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int width;
            if (mLandscape) {
                width = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9 * 19 / 17);
            } else {
                width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            }
            lp.width = width;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this for chaining. A null listener is allowed, since every call site checks for
     * null.
     */
    public PhoneLoginDialog setOnPhoneLoginListener(OnPhoneLoginListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * A non-static inner class, so ticks can update the outer dialog's button. The null checks
     * cover a tick arriving before onCreate has found the button.
     */
    public class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN:
                    // obj is the boxed Integer set by startCountDown, unboxed here.
                    int time = (int) msg.obj;
                    if (mGetCode != null) {
                        mGetCode.setText(String.format(TEXT_FORMAT, time));
                    }
                    // At 0, the "0s" text just set is replaced in the same pass by the original
                    // label, restoring the idle state.
                    if (time > 0) {
                        startCountDown(time - 1);
                    } else if (mGetCode != null) {
                        mGetCode.setBackgroundResource(mGetCodeEnabledBg);
                        mGetCode.setText(mGetCodeText);
                        mGetCode.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the login outcome. onLoginSuccess is called after a normal success or after
     * Continue in the mismatch case.
     */
    public interface OnPhoneLoginListener {

        void onLoginSuccess(AuthResult authResult);

        void onLoginFailed(int code, String message);
    }
}
