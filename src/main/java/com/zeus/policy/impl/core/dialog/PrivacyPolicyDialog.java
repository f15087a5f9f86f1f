/*
 * Consent dialog shown to the player. It builds its layout in onCreate and turns the
 * user-agreement and privacy-policy titles in the body text and the tips text into bold, coloured
 * links that open the inherited details dialog. Stored flags decide whether the checkbox and the
 * cancel button appear, and a hidden checkbox is pre-checked so the start button works at once.
 * The start button with the box checked dismisses the dialog and calls performConfirm. Cancel or
 * close opens the inherited exit dialog, whose confirm leads to performCancel. Analytics events
 * record each shown control and most clicks.
 */
package com.zeus.policy.impl.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.impl.core.PrivacyPolicyInfo;

/**
 * 隐私协议弹框
 */
public class PrivacyPolicyDialog extends BasePrivacyPolicyDialog {

    /**
     * Uses the base two-argument constructor, so isCancel is false.
     */
    public PrivacyPolicyDialog(Context context, PrivacyPolicyInfo policyInfo) {
        super(context, policyInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is built here and not in the constructor, so it is created on the first show.
        // The setContentView call below is what triggers onContentChanged.
        super.onCreate(savedInstanceState);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        //关闭弹框
        View closeView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_close", "id", mContext.getPackageName()));
        // The close icon starts hidden and is shown only when the policy info asks for cancel; a
        // null mPolicyInfo keeps it hidden.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps repeated taps from calling show on the exit dialog
                // again while it is already up.
                if (mExitGameDialog != null && !mExitGameDialog.isShowing()) {
                    mExitGameDialog.show();
                }
            }
        });
        if (mPolicyInfo != null && mPolicyInfo.isShowCancel()) {
            closeView.setVisibility(View.VISIBLE);
        }

        //勾选框
        View checkBoxitemView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox_item", "id", mContext.getPackageName()));
        CheckBox checkBox = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox", "id", mContext.getPackageName()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //勾选框被点击，埋点
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_click");
            }
        });
        //根据存储配置决定是否显示勾选框
        if (ZeusStorageManager.getInstance().containsKey("privacy_policy_check_box_show") && ZeusStorageManager.getInstance().getBoolean("privacy_policy_check_box_show")) {
            checkBoxitemView.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_show");
        } else {
            checkBoxitemView.setVisibility(View.GONE);
            // Pre-checking matters because the start button reads checkBox.isChecked; without it a
            // hidden box would block confirmation for good.
            checkBox.setChecked(true);
        }

        //取消按钮
        View cancelView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_cancel", "id", mContext.getPackageName()));
        //根据存储配置决定是否显示取消按钮
        if (ZeusStorageManager.getInstance().containsKey("privacy_policy_cancel_show") && !ZeusStorageManager.getInstance().getBoolean("privacy_policy_cancel_show")) {
            //不需要显示取消按钮
            cancelView.setVisibility(View.GONE);
        } else {
            // Reached when the key is absent or stored true; only an explicit false hides the
            // button, the opposite default from the checkbox above.
            cancelView.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_cancel_show");
        }
        // Each tap logs a click. The exit dialog opens, and its show event is logged, only when it
        // is not already showing.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_cancel_click");
                if (mExitGameDialog != null && !mExitGameDialog.isShowing()) {
                    mExitGameDialog.show();
                    AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_exit_show");
                }
            }
        });

        //内容区域
        String userProtocolTitle = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_user", "string", mContext.getPackageName()));
        String privacyPolicyTitle = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy", "string", mContext.getPackageName()));
        mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_permission", "string", mContext.getPackageName()));
        mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_permission_details", "string", mContext.getPackageName()));

        TextView contentTxtView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_content", "id", mContext.getPackageName()));
        String privacyPolicyContent = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_content", "string", mContext.getPackageName()));
        // The content resource is a format string; the app name is substituted first, so the title
        // search runs on the final text.
        privacyPolicyContent = String.format(privacyPolicyContent, AppUtils.getAppName(mContext));
        // A transparent highlight stops the default coloured flash when a link span is tapped.
        contentTxtView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        contentTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder contentTextStyle = new SpannableStringBuilder(privacyPolicyContent);
        // Starting at minus the title length makes the first search begin at 0, and each later
        // search begins just past the previous match. Example with a title length of 6 and matches
        // at 10 and 40: searching from 0 finds 10, from 16 finds 40, and from 46 returns -1, which
        // ends the loop.
        int index = -userProtocolTitle.length();
        while (true) {
            index = privacyPolicyContent.indexOf(userProtocolTitle, index + userProtocolTitle.length());
            if (index < 0) {
                break;
            }
            // Bold, colour and click spans all cover the same range of the matched title.
            contentTextStyle.setSpan(new StyleSpan(Typeface.BOLD), index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            contentTextStyle.setSpan(clickSpan, index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // The URL is read from ZeusSDK at tap time, not when the span is built.
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showDetailDialog(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Overrides ClickableSpan's default drawing to drop the underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            contentTextStyle.setSpan(clickableSpan, index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Same scan as above for every occurrence of the privacy-policy title.
        index = -privacyPolicyTitle.length();
        while (true) {
            index = privacyPolicyContent.indexOf(privacyPolicyTitle, index + privacyPolicyTitle.length());
            if (index < 0) {
                break;
            }
            contentTextStyle.setSpan(new StyleSpan(Typeface.BOLD), index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            contentTextStyle.setSpan(clickSpan, index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showDetailDialog(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            contentTextStyle.setSpan(clickableSpan, index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentTxtView.setText(contentTextStyle);
        //Tips文本
        TextView tipsTxtView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_tips", "id", mContext.getPackageName()));
        String tipsContent = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips", "string", mContext.getPackageName()));
        // A tap on the tips line logs the same event as a tap on the checkbox.
        tipsTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //勾选Tips被点击，埋点
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_click");
            }
        });
        tipsTxtView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        tipsTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpannableStringBuilder(tipsContent);

        index = tipsContent.indexOf(userProtocolTitle);
        if (index >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            builder.setSpan(clickSpan, index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    // Here the user-agreement URL comes from mPolicyInfo, while the body-text link
                    // reads it from ZeusSDK.
                    String url = mPolicyInfo.getUserProtocolUrl();
                    showDetailDialog(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, index, index + userProtocolTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        index = tipsContent.indexOf(privacyPolicyTitle);
        if (index >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            builder.setSpan(clickSpan, index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Both privacy-policy links, in the body and in the tips, use ZeusSDK's URL.
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showDetailDialog(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, index, index + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipsTxtView.setText(builder);

        //开始按钮
        View startBtn = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_start", "id", mContext.getPackageName()));
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box state at tap time, so a box that was pre-checked while hidden
                // passes straight through.
                boolean isCheck = checkBox.isChecked();
                // When checked, the dialog is dismissed before the listener is told to confirm.
                // When unchecked, a long toast is shown and the dialog stays open with no
                // callback.
                if (isCheck) {
                    dismiss();
                    if (mListener != null) {
                        mListener.performConfirm();
                    }
                } else {
                    Toast.makeText(mContext, "请您仔细阅读《用户协议》和《隐私政策》，并勾选，表示您已同意协议内容。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Same sizing as the details dialog. In landscape with heightPixels 720, height is 576
            // and width is 576 * 28 / 21 = 768. In portrait with widthPixels 720, width is 684 and
            // height is 684 * 30 / 20 = 1026.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                //横屏 按宽高比例为 28:21
                params.width = height * 28 / 21;
                params.height = height;
            } else {
                //竖屏 按宽高比例为 20:30
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                params.width = width;
                params.height = width * 30 / 20;
            }
            // Logs the computed window size next to the raw screen size so the two can be
            // compared.
            LogUtils.d(TAG, "[PrivacyPolicyDialog] lp.width=" + params.width + ",lp.height=" + params.height);
            LogUtils.d(TAG, "[PrivacyPolicyDialog] width=" + getContext().getResources().getDisplayMetrics().widthPixels + ",height=" + getContext().getResources().getDisplayMetrics().heightPixels);
            window.setAttributes(params);
        }
    }

}
