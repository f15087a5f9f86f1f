/*
 * Shows a dialog that takes a redemption code, submits it through CdKeyManager.useCdKey and
 * reports the outcome to an OnUseCdKeyListener. The layout and its views are looked up by resource
 * name at run time. The mToUse flag is shared by the close button, the submit button and the
 * request callback: it is set when a request starts and cleared in either callback. While set, it
 * blocks a second submission and stops the close button from reporting a cancel. onContentChanged
 * fixes the window to a 19:15 shape.
 */
package com.zeus.cdkey.impl.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.cdkey.impl.core.CdKeyManager;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

import java.util.regex.Pattern;

public class CdKeyDialog extends BaseDialog {
    private static final String TAG = CdKeyDialog.class.getName();

    private EditText mEt_cdKey;
    /**
     * True only while a useCdKey request is pending.
     */
    private boolean mToUse;
    /**
     * May be null, in which case no outcome is reported.
     */
    private OnUseCdKeyListener mListener;

    public CdKeyDialog(Context context) {
        this(context, false);
    }

    public CdKeyDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids are found by name in the host package, so resources with these exact
        // names must exist there.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cd_key", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        mEt_cdKey = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_input", "id", mContext.getPackageName()));
        // The filter sees each inserted chunk as a whole, so a chunk that mixes ideographs with
        // other characters, such as a pasted "ab" plus one ideograph, is kept entire.
        mEt_cdKey.setFilters(new InputFilter[]{new InputFilter() {

            // Drops input made up entirely of CJK ideographs
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String word = source.toString();
                if (TextUtils.isEmpty(word)) {
                    return "";
                }
                String regex = "[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF]+";
                Pattern pattern = Pattern.compile(regex);
                // Returning "" drops the chunk, while null accepts it unchanged.
                return pattern.matcher(word).matches() ? "" : null;
            }
        }});

        ImageView close = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // A close during a pending request reports nothing here; that request's callback
                // reports later.
                if (!mToUse) {
                    if (mListener != null) {
                        mListener.onFailed(1102, "取消兑换");
                    }
                }
            }
        });
        View submit = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_commit", "id", mContext.getPackageName()));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cdKey = mEt_cdKey.getText().toString();

                // Empty input only shows a toast, sends no request and leaves the dialog open.
                if (TextUtils.isEmpty(cdKey)) {
                    Toast.makeText(v.getContext(), "请输入兑换码", Toast.LENGTH_LONG).show();
                } else {
                    LogUtils.d(TAG, "[input cd key] " + cdKey);
                    // Repeated taps while a request is pending are ignored.
                    if (!mToUse) {
                        mToUse = true;
                        CdKeyManager.useCdKey(cdKey, null, new RequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Cleared first so that a new submission is possible after any
                                // outcome.
                                mToUse = false;

                                dismiss();

                                if (mListener != null) {
                                    mListener.onSuccess(result);
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                mToUse = false;

                                // A failure with code -1 leaves the dialog open and calls no
                                // listener, and because the flag is already cleared, the user can
                                // submit again.
                                if (code != -1) {
                                    dismiss();

                                    if (mListener != null) {
                                        mListener.onFailed(code, msg);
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
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a landscape height of 1080 gives 864 tall by 864*19/15 = 1094 wide, and
            // a portrait width of 1080 gives 1026 wide by 1026*15/19 = 810 tall.
            if (mLandscape) {
                int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                int height = (int) (screenHeight * 0.8);
                lp.width = height * 19 / 15;
                lp.height = height;
            } else {
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                int width = (int) (screenWidth * 0.95);
                lp.width = width;
                lp.height = width * 15 / 19;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so that it can be chained after the constructor, before the dialog is shown.
     */
    public CdKeyDialog setOnUseCdKeyListener(OnUseCdKeyListener listener) {
        mListener = listener;
        return this;
    }
}
