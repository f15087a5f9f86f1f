/*
 * Builds and shows a privacy-consent dialog whose layout, view IDs and texts are all looked up by
 * resource name in the host app's package at runtime. onCreate inflates the layout, decides from
 * stored flags and mPolicyInfo which of the close, cancel and checkbox controls appear, and sends
 * close and cancel clicks to the exit dialog held in mExitGameDialog. It then turns the agreement,
 * privacy policy and permission-list names into bold, colored, clickable links inside the content
 * and tips texts. The start button dismisses the dialog and calls mListener.performConfirm only
 * when the checkbox is checked. onContentChanged then sizes the window from screen metrics
 * according to mLandscape, and most fields used here come from the base class.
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
 * 隐私协议对话框
 */
public class YunbuPrivacyPolicyDialog extends BasePrivacyPolicyDialog {

    public YunbuPrivacyPolicyDialog(Context context, PrivacyPolicyInfo policyInfo) {
        super(context, policyInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when no resource has this name in the host package, so every
        // name looked up in this method must exist in the app's resources or inflating and finding
        // views will fail.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier(
                        "zeus_dialog_privacy_policy2",
                        "layout",
                        mContext.getPackageName()), null, false);

        setContentView(rootView);

        //退出按钮
        View closeView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_close", "id", mContext.getPackageName()));
        // The close button starts hidden and is made visible only when mPolicyInfo is non-null and
        // isShowCancel() returns true.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps repeated taps from showing the exit dialog again while
                // it is already on screen.
                if (mExitGameDialog != null && !mExitGameDialog.isShowing()) {
                    mExitGameDialog.show();
                }
            }
        });
        //能否取消
        if (mPolicyInfo != null && mPolicyInfo.isShowCancel()) {
            closeView.setVisibility(View.VISIBLE);
        }

        //复选框
        View checkBoxItem = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox_item", "id", mContext.getPackageName()));
        CheckBox checkBox = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox", "id", mContext.getPackageName()));
        // A click here only records an analytics event; the checked state itself is read later by
        // the start button.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_click");
            }
        });
        // The checkbox row appears only when the stored flag exists and is true. If the key is
        // absent or false, the row is hidden and the box is pre-checked.
        if (ZeusStorageManager.getInstance().containsKey("privacy_policy_check_box_show")
                && ZeusStorageManager.getInstance().getBoolean("privacy_policy_check_box_show")) {
            //显示
            checkBoxItem.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_show");
        } else {
            //隐藏
            checkBoxItem.setVisibility(View.GONE);

            // Pre-checking matters because the start button reads this state: a hidden, unchecked
            // box could never be ticked, so start would only ever show the toast.
            checkBox.setChecked(true);
        }

        //取消按钮
        View cancelView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_cancel", "id", mContext.getPackageName()));
        // The default here is the reverse of the checkbox: cancel stays visible unless the key
        // exists and holds false. An absent key therefore shows the button and logs the show
        // event.
        if (ZeusStorageManager.getInstance().containsKey("privacy_policy_cancel_show")
                && !ZeusStorageManager.getInstance().getBoolean("privacy_policy_cancel_show")) {
            //如果不显示按钮
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_cancel_show");
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is always logged, but the exit-show event is logged only when
                // the exit dialog was actually shown by this tap.
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_cancel_click");
                if (mExitGameDialog != null && !mExitGameDialog.isShowing()) {
                    mExitGameDialog.show();
                    AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_exit_show");
                }
            }
        });

        // These resource strings are used as search targets inside the content and tips texts, so
        // they must match the wording in those texts exactly for a link to appear.
        final String userPolicyName = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_user", "string", mContext.getPackageName()));
        final String privacyPolicyName = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy", "string", mContext.getPackageName()));
        final String permissionName = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_permission", "string", mContext.getPackageName()));
        final String permissionDetails = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_permission_details", "string", mContext.getPackageName()));

        //内容
        TextView contentView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_content", "id", mContext.getPackageName()));
        // The app name is passed to String.format as its only argument, so the content resource is
        // expected to hold a matching format placeholder.
        String content = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_content_2", "string", mContext.getPackageName()));
        //格式化文本
        content = String.format(content, AppUtils.getAppName(mContext));

        //设置内容文本背景
        contentView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        //Android Textview内最简单的超链接使其生效的方式是使用下面代码
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The builder wraps the formatted string, so offsets found in content line up with
        // positions in the builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        int index;

        //用户隐私协议
        index = content.indexOf(userPolicyName);
        // indexOf finds only the first occurrence. Later repeats of the name stay plain, and when
        // the name is missing (index -1) no spans are added.
        if (index >= 0) {
            // Bold, color and clickable spans share the same half-open range: a name of length 4
            // found at index 10 covers characters 10 to 13.
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            builder.setSpan(foregroundColorSpan, index, index + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //可点击的字体
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //启动用户隐私协议界面
                    String userProtocolUrl = ZeusSDK.getInstance().getUserProtocolUrl();
                    // The URL is read from ZeusSDK at click time rather than when the dialog is
                    // built, so it reflects whatever value is set when the link is tapped.
                    showDetailDialog(userProtocolUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //去掉下划线
                    ds.setColor(ds.linkColor);
                    // The paint color is set to the TextPaint's link color and the underline is
                    // turned off, so the link shows without an underline.
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, index, index + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        //隐私政策
        index = content.indexOf(privacyPolicyName);
        if (index >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            builder.setSpan(foregroundColorSpan, index, index + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //可点击的字体
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //启动隐私政策界面
                    String privacyPolicyUrl = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    // This branch differs from the one above only in where the URL comes from.
                    showDetailDialog(privacyPolicyUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //去掉下划线
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, index, index + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        //个人信息收集清单
        index = content.indexOf(permissionName);
        if (index >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + permissionName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            builder.setSpan(foregroundColorSpan, index, index + permissionName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //可点击的字体
            ClickableSpan clickableSpan = new ClickableSpan() {
                // Unlike the two policy links, this one passes the permission-details resource
                // text to showDetailDialogText instead of a URL.
                @Override
                public void onClick(@NonNull View view) {
                    //启动个人信息收集清单界面
                    showDetailDialogText(permissionDetails);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //去掉下划线
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, index, index + permissionName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The text is set only after all spans are attached; the LinkMovementMethod set earlier is
        // what makes the clickable spans respond to touch.
        contentView.setText(builder);

        // The tips line links only the user agreement and privacy policy names; the
        // permission-list name is not linked here.
        TextView tipsTextView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_tips", "id", mContext.getPackageName()));
        String tips = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips", "string", mContext.getPackageName()));
        // Tapping the tips text logs the same event name as the checkbox, so analytics cannot tell
        // the two clicks apart.
        tipsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().privacyPolicyEvent("privacy_policy_check_box_click");
            }
        });
        //设置内容文本背景
        tipsTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        //Android Textview内最简单的超链接使其生效的方式是使用下面代码
        tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A separate builder is used here because these offsets come from tips, not from content.
        SpannableStringBuilder style = new SpannableStringBuilder(tips);
        int userPolicyIndex = tips.indexOf(userPolicyName);
        if (userPolicyIndex >= 0) {
            style.setSpan(new StyleSpan(Typeface.BOLD), userPolicyIndex, userPolicyIndex + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            style.setSpan(foregroundColorSpan, userPolicyIndex, userPolicyIndex + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //可点击的字体
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //启动用户隐私协议界面
                    String userProtocolUrl = ZeusSDK.getInstance().getUserProtocolUrl();
                    showDetailDialog(userProtocolUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //去掉下划线
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(clickableSpan, userPolicyIndex, userPolicyIndex + userPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        int privacyPolicyIndex = tips.indexOf(privacyPolicyName);
        if (privacyPolicyIndex >= 0) {
            style.setSpan(new StyleSpan(Typeface.BOLD), privacyPolicyIndex, privacyPolicyIndex + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#10B3FF"));
            style.setSpan(foregroundColorSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //可点击的字体
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //启动隐私政策界面
                    String privacyPolicyUrl = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showDetailDialog(privacyPolicyUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //去掉下划线
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(clickableSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tipsTextView.setText(style);


        //开始按钮
        View startView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_start", "id", mContext.getPackageName()));
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkBox is captured by this listener, so it must stay effectively final. Its
                // state comes either from the user or from the pre-check applied when the row is
                // hidden.
                boolean checked = checkBox.isChecked();

                if (checked) {
                    // The dialog is dismissed before mListener is notified, and the confirm
                    // callback is skipped when no listener was set.
                    dismiss();
                    if (mListener != null) {
                        mListener.performConfirm();
                    }
                } else {
                    // When unchecked, the dialog stays open and only a long toast is shown.
                    Toast.makeText(mContext, "请您仔细阅读《用户协议》和《隐私政策》，并勾选，表示您已同意协议内容。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onContentChanged() {
        // The base implementation runs first. In the Android Dialog lifecycle this callback
        // follows setContentView, so the size set below applies once the layout is in place.
        super.onContentChanged();

        //自适应分辨率
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (mLandscape) {
                //宽比高大
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.80);
                int width = height * 28 / 21;
                //高要放大区域
                lp.width = width;
                lp.height = height;
            } else {
                //宽比高小
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                int height = width * 18 / 20;
                //宽要放大
                lp.width = width;
                lp.height = height;
            }
            // These log lines record the chosen dialog size next to the raw display size, which
            // helps check the ratios above on a given device.
            LogUtils.d(TAG, "[PrivacyPolicyDialog] lp.width=" + lp.width + ",lp.height=" + lp.height);
            LogUtils.d(TAG, "[PrivacyPolicyDialog] width=" + getContext().getResources().getDisplayMetrics().widthPixels + ",height=" + getContext().getResources().getDisplayMetrics().heightPixels);
            // Changes to lp take effect only once they are written back to the window with
            // setAttributes.
            window.setAttributes(lp);
        }

    }
}
