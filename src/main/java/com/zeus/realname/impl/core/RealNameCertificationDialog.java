/*
 * Shows a blocking dialog that collects a real name and an ID number, filters each keystroke, and
 * checks the ID locally with IDCardUtils.getAge before certifying. Submitting either reports
 * success straight away, when the SDK needs packaging and AuthManager is not authorised, or calls
 * RealNameCertificationManager and turns its callback into a listener event. Every exit path that
 * dismisses the dialog also nulls mSensitiveWordUtils, and the filters check for null.
 * mToCertification records that a submit reached the network step, so the close button then stops
 * reporting failure. An info-error reply keeps the dialog open with submit disabled until either
 * field is edited.
 */
package com.zeus.realname.impl.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.util.regex.Pattern;

/**
 * 实名认证弹窗
 */
public class RealNameCertificationDialog extends BaseDialog {
    private static final String TAG = RealNameCertificationDialog.class.getName();

    /**
     * Resources are found by name through getIdentifier against the host package, so each layout,
     * id and string must exist there, or the lookup returns 0.
     */
    private EditText mEt_name;
    private EditText mEt_id;
    private TextView mTips;
    private TextView mSubmit;
    private OnRealNameCertificationListener mListener;
    private LoadingDialog mLoadingDialog;
    /**
     * Set true once a submit passes the network check and never reset; while true, the close
     * button dismisses without calling onCertificationFailed.
     */
    private boolean mToCertification;
    /**
     * Created in onCreate and nulled on every dismissing path; both name callbacks check for null
     * before using it.
     */
    private SensitiveWordUtils mSensitiveWordUtils;

    public RealNameCertificationDialog(Context context) {
        // Defaults to a dialog that is not cancelable, so the user must submit, close or exit.
        this(context, false);
    }

    public RealNameCertificationDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        // Built in the constructor so it is ready before the first submit shows it.
        mLoadingDialog = new LoadingDialog(context, "认证中...");
    }

    /**
     * 设置回调
     */
    public RealNameCertificationDialog setOnRealNameCertificationListener(OnRealNameCertificationListener listener) {
        // Returns this so the listener can be chained right after construction.
        this.mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_certification", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);
        mSensitiveWordUtils = new SensitiveWordUtils(mContext);

        TextView contentView = (TextView) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_content", "id", mContext.getPackageName()));
        int resId;
        // The "ysdk" channel gets a different body text; the accent text below is highlighted in
        // either one.
        if ("ysdk".equals(ZeusSDK.getInstance().getChannelName())) {
            resId = mContext.getResources().getIdentifier("zeus_certification_content2", "string", mContext.getPackageName());
        } else {
            resId = mContext.getResources().getIdentifier("zeus_certification_content", "string", mContext.getPackageName());
        }
        String certificationContent = mContext.getResources().getString(resId);
        String accentContent = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_certification_content_accent", "string", mContext.getPackageName()));
        SpannableStringBuilder style = new SpannableStringBuilder(certificationContent);
        int sIndex = certificationContent.indexOf(accentContent);
        // indexOf returns -1 when the accent text is absent, and the body is then shown with no
        // colour span.
        if (sIndex >= 0) {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FC9336")), sIndex, sIndex + accentContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        }
        contentView.setText(style);

        mEt_name = (EditText) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_name", "id", mContext.getPackageName()));
        mEt_name.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String inputStr = source.toString();
                // Deletions arrive as an empty source, so returning "" here still lets the
                // deletion happen.
                if (TextUtils.isEmpty(inputStr)) {
                    return "";
                }

                // Accepts only CJK Unified Ideographs, Extension A, Compatibility Ideographs and
                // the middle dot (U+00B7) used in transliterated names; any other character
                // rejects the whole inserted chunk.
                if (!Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\\u00b7]+").matcher(inputStr).matches()) {
                    //拒绝非法字符输入
                    return "";
                }

                //输入后过滤敏感词
                if (mSensitiveWordUtils != null && mSensitiveWordUtils.isContainsSensitiveWord(inputStr, SensitiveWordUtils.maxMatchType)) {
                    return "";
                }

                // Returning "" rejects the insertion and returning null accepts the source
                // unchanged.
                String destStr = dest.toString();
                if (!TextUtils.isEmpty(destStr)) {//非空再判断
                    int destLength = destStr.length();
                    // Example: with "张三" already present (length 2), a pasted chunk of at most 13
                    // characters fits the 15-character cap.
                    if (inputStr.length() > 15 - destLength) {//限制总长度不能超过15个字符
                        return "";
                    }
                    // Only one middle dot is allowed: an insert holding a dot is refused when the
                    // current text already has one.
                    if (Pattern.compile(".*[\\·].*").matcher(inputStr).matches() && Pattern.compile(".*[\\·].*").matcher(destStr).matches()) {//已经存在·，再次输入拒绝
                        return "";
                    }
                } else if (Pattern.compile("[\\·].*").matcher(inputStr).matches() || inputStr.length() > 15) {//首字符不允许输入·，总长度不超过15个字符
                    return "";
                }
                return null;
            }
        }});
        mEt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the info-error tip and re-enables submit, which onFailed
                // disabled.
                mTips.setVisibility(View.GONE);
                mSubmit.setEnabled(true);
                String inputStr = s.toString();
                // A second pass catches sensitive words that only form once the new text joins
                // what was already there, which the per-insertion filter cannot see.
                if (!TextUtils.isEmpty(inputStr) && mSensitiveWordUtils != null) {
                    String ret = mSensitiveWordUtils.replaceSensitiveWord(inputStr, SensitiveWordUtils.maxMatchType, "");
                    if (!inputStr.equals(ret)) {
                        // setText fires this watcher again; the loop stops once the replaced text
                        // equals its input.
                        mEt_name.setText(ret);
                    }
                }
            }
        });
        mEt_id = (EditText) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_id", "id", mContext.getPackageName()));
        mEt_id.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String inputStr = source.toString();
                if (TextUtils.isEmpty(inputStr)) {
                    return "";
                }

                // ID input is limited to ASCII letters and digits.
                if (!Pattern.compile("[A-Za-z0-9]+").matcher(inputStr).matches()) {
                    //拒绝非法字符输入
                    return "";
                }

                String destStr = dest.toString();
                if (!TextUtils.isEmpty(destStr)) {//非空再判断
                    int destLength = destStr.length();
                    if (inputStr.length() > 18 - destLength) {//限制总长度不能超过18个字符
                        return "";
                    }

                    // Until 17 characters are present, only digits are accepted, so a letter can
                    // only be the 18th character; for example, after 17 digits an "X" is allowed.
                    if (destLength < 17 && !Pattern.compile("[0-9]+").matcher(inputStr).matches()) {
                        return "";
                    }
                }
                return null;
            }
        }});
        mEt_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same reset as the name field, so correcting either field lets the user resubmit
                // after an info error.
                mTips.setVisibility(View.GONE);
                mSubmit.setEnabled(true);
            }
        });

        // Found after the watchers are attached, which is fine because they only run on later
        // edits.
        mTips = (TextView) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_tips", "id", mContext.getPackageName()));
        mTips.setVisibility(View.GONE);
        ImageView close = (ImageView) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_close", "id", mContext.getPackageName()));
        // The close button starts hidden.
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameCertificationDialog.this.dismiss();
                mSensitiveWordUtils = null;
                // Reports failure only when no certification request was started.
                if (!mToCertification && mListener != null) {
                    mListener.onCertificationFailed();
                }
            }
        });
        TextView exit = (TextView) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_exit", "id", mContext.getPackageName()));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event before dismissing, because exitApp ends the app.
                AnalyticsManager.getInstance().customEvent("real_name_certification_exit_click");
                RealNameCertificationDialog.this.dismiss();
                mSensitiveWordUtils = null;
                AppUtils.exitApp();
            }
        });
        mSubmit = (TextView) rootView.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_certification_enter", "id", mContext.getPackageName()));
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().customEvent("real_name_certification_btn_click");
                String name = mEt_name.getText().toString();
                String id = mEt_id.getText().toString();

                // Empty fields are checked before the ID is parsed, each with its own toast.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(v.getContext(), "请输入真实姓名", Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(v.getContext(), "请输入身份证号", Toast.LENGTH_LONG).show();
                    return;
                }

                // A negative age means the ID failed local validation; no request is sent.
                int age = IDCardUtils.getAge(id);
                if (age < 0) {
                    //身份证号验证不通过，请重新填写。
                    Toast.makeText(v.getContext(), "您的身份信息校验不通过，请重新填写", Toast.LENGTH_LONG).show();
                    return;
                }
                LogUtils.d(TAG, "[age] " + age);

                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                } else {
                    // Set before either branch, so closing afterwards never reports failure.
                    mToCertification = true;
                    // When the SDK needs packaging and is not yet authorised, the server call is
                    // skipped and the locally computed age is reported as success.
                    if (ZeusSDK.getInstance().isNeedPackage() && !AuthManager.isAuth()) {
                        RealNameCertificationDialog.this.dismiss();
                        mSensitiveWordUtils = null;
                        if (mListener != null) {
                            mListener.onCertificationSuccess(name, id, age);
                        }
                    } else {
                        mLoadingDialog.show();
                        // The callback parameter shadows the local age, so onSuccess reports the
                        // age returned by the server, not the one parsed from the ID.
                        RealNameCertificationManager.realNameCertification(name, id, new Callback<Integer>() {
                            @Override
                            public void onSuccess(Integer age) {
                                mLoadingDialog.dismiss();
                                RealNameCertificationDialog.this.dismiss();
                                mSensitiveWordUtils = null;
                                if (mListener != null) {
                                    mListener.onCertificationSuccess(name, id, age);
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                mLoadingDialog.dismiss();
                                // An info error keeps the dialog open: the tip shows and submit
                                // stays disabled until a text watcher re-enables it.
                                if (code == RealNameCertificationManager.REAL_NAME_INFO_ERROR) {
                                    //身份信息校验不通过
                                    mTips.setVisibility(View.VISIBLE);
                                    mSubmit.setEnabled(false);
                                } else {
                                    // Any other failure code closes the dialog and hands the
                                    // failure to the listener.
                                    RealNameCertificationDialog.this.dismiss();
                                    mSensitiveWordUtils = null;
                                    if (mListener != null) {
                                        mListener.onCertificationFailed();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Width is set here, after setContentView, because the window exists and the content has
        // been attached.
        Window window = getWindow(); // 得到对话框窗口
        if (null != window) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (mLandscape) {
                // Landscape sizes from screen height: 1080 px gives 972, then 972 × 20 / 17 = 1143
                // px after truncation.
                double value = mContext.getResources().getDisplayMetrics().heightPixels * 0.9;
                wl.width = (int) (value * 20 / 17);
            } else {
                // Portrait uses 95% of the screen width, e.g. 1080 px gives 1026 px.
                int value = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                wl.width = value;
            }
            window.setAttributes(wl);
        }
    }

    /**
     * Receives exactly one outcome per certification attempt: success with the name, ID and age,
     * or failure.
     */
    public interface OnRealNameCertificationListener {
        /**
         * The age is either computed locally from the ID or returned by the server, depending on
         * the branch taken in submit.
         */
        void onCertificationSuccess(String trueName, String certNo, int age);

        void onCertificationFailed();
    }
}
