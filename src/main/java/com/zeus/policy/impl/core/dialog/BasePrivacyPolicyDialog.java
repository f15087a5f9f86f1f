/*
 * Base for the privacy consent dialog: holds the policy info, a listener for the user's final
 * choice, a reusable details dialog and an exit-confirmation dialog. Confirming in the exit dialog
 * closes this dialog and then reports performCancel to the listener. Backing out of the exit
 * dialog only records an analytics event. Subclasses build the layout and call showDetailDialog or
 * showDetailDialogText to open the details dialog with a page or plain text.
 */
package com.zeus.policy.impl.core.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.common.exit.ExitGameDialog;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.impl.core.PrivacyPolicyInfo;

/**
 * 隐私协议弹框
 */
public class BasePrivacyPolicyDialog extends BaseDialog {

    /**
     * Set by the constructor and only logged here; it may be null, and subclasses read it when
     * building their views.
     */
    protected PrivacyPolicyInfo mPolicyInfo;
    /**
     * Null is allowed; each callback checks it before calling.
     */
    protected OnPrivacyPolicyListener mListener;
    protected ExitGameDialog mExitGameDialog;
    protected PrivacyPolicyDetailsDialog mPrivacyPolicyDetailDialog;


    /**
     * Passes isCancel as false to BaseDialog.
     */
    public BasePrivacyPolicyDialog(Context context, PrivacyPolicyInfo policyInfo) {
        this(context, false, policyInfo);
    }

    public BasePrivacyPolicyDialog(Context context, boolean isCancel, PrivacyPolicyInfo policyInfo) {
        super(context, isCancel);
        this.mPolicyInfo = policyInfo;
        LogUtils.d(TAG, "[privacy info] " + this.mPolicyInfo);
        // Both child dialogs are created once per instance and reused on every later show.
        mPrivacyPolicyDetailDialog = new PrivacyPolicyDetailsDialog(context);
        mExitGameDialog = new ExitGameDialog(context);
        mExitGameDialog.setOnExitGameListener(new ExitGameDialog.OnExitGameListener() {

            @Override
            public void onExitGame() {
                // The consent dialog is closed before the listener runs, so performCancel sees it
                // already gone.
                dismiss();
                cancel();
                if (mListener != null) {
                    mListener.performCancel();
                }

            }

            @Override
            public void onCancel() {
                //点击确定退出游戏弹框的取消,埋点
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_exit_cancel");
            }
        });
    }

    /**
     * Opens only when NetworkUtils reports a connection; otherwise a short toast appears and
     * nothing else happens. Dismissing first runs the details dialog's dismiss listener, which
     * resets its web history before the new url loads.
     */
    protected void showDetailDialog(String url) {
        //判断网络
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (mPrivacyPolicyDetailDialog != null) {
                mPrivacyPolicyDetailDialog.dismiss();
                mPrivacyPolicyDetailDialog.loadUrl(url);
                mPrivacyPolicyDetailDialog.show();
            }
        } else {
            Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Null or empty content is ignored with no toast, and no network check is made because nothing
     * is fetched.
     */
    protected void showDetailDialogText(String content) {
        if (mPrivacyPolicyDetailDialog != null && !TextUtils.isEmpty(content)) {
            mPrivacyPolicyDetailDialog.dismiss();
            mPrivacyPolicyDetailDialog.setTextContent(content);
            mPrivacyPolicyDetailDialog.show();
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnPrivacyPolicyListener(OnPrivacyPolicyListener listener) {
        this.mListener = listener;
    }

    public interface OnPrivacyPolicyListener {
        void performCancel();

        void performConfirm();
    }
}
