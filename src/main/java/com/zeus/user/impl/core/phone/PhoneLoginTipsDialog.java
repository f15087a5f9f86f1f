/*
 * Two-button prompt that PhoneLoginDialog shows when a bind login returns a different user
 * account. Each button only forwards its click to the OnPhoneLoginTipsListener, which should be
 * set before showing. Nothing here dismisses the dialog, so with no listener the clicks do nothing
 * and it stays open.
 */
package com.zeus.user.impl.core.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class PhoneLoginTipsDialog extends BaseDialog {

    private static final String TAG = PhoneLoginTipsDialog.class.getName();

    private OnPhoneLoginTipsListener mListener;

    public PhoneLoginTipsDialog(Context context) {
        super(context, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_phone_login_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        TextView tvContinue = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_tips_continue", "id", mContext.getPackageName()));
        // Clicks are only forwarded; closing the dialog is left to the listener.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContinue();
                }
            }
        });

        TextView tvRetry = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_tips_retry", "id", mContext.getPackageName()));
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRetry();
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
            int width;
            if (mLandscape) {
                // Landscape width is 90% of screen height, since the 17 / 17 factor equals 1, so
                // 1080 px gives 972. Portrait uses 90% of screen width.
                width = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9 * 17 / 17);
            } else {
                width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            }
            lp.width = width;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so the caller can chain show(); a later call replaces the earlier listener.
     */
    public PhoneLoginTipsDialog setOnPhoneLoginTipsListener(OnPhoneLoginTipsListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnPhoneLoginTipsListener {

        void onContinue();

        void onRetry();
    }
}
