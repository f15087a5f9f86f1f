/*
 * Shows a support dialog with the user id, app version, contact links, a personalization switch
 * and links to the user agreement and privacy policy. onCreate inflates a layout found by resource
 * name and fills each row from values in ZeusStorageManager. The stored kefu flag decides whether
 * contact rows stay visible, and tapping a link hands off to ZeusPlatform or PrivacyPolicyManager.
 * Personalization state lives in ZeusCache under close_personalized; personalizedSwitch redraws
 * the icon from it and pushes the opposite value to ServiceController. onContentChanged then sizes
 * the window by orientation.
 */
package com.zeus.core.impl.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.policy.impl.core.PrivacyPolicyManager;

public class UserCenterDialog extends BaseDialog {
    private static final String TAG = UserCenterDialog.class.getName();

    private ImageView mPersonalized;
    /**
     * Activity passed to the policy screens: the context itself when it is one, otherwise the one
     * from ZeusPlatform, so a non-Activity context still gives the links something to open on.
     */
    private Activity mActivity;

    public UserCenterDialog(@NonNull Context context) {
        this(context, false);
    }

    public UserCenterDialog(@NonNull Context context, boolean cancelable) {
        super(context, cancelable);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = ZeusPlatform.getInstance().getActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and views are looked up by name with getIdentifier at runtime rather than through
        // R, so these names must match the package's resources exactly; a missing name makes
        // getIdentifier return 0 and the following inflate or view calls fail.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_user_center", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        // kefu gates every contact row below; channelsign only adds the channel name to the id
        // line.
        boolean kefu = ZeusStorageManager.getInstance().getBoolean("kefu");
        boolean channelsign = ZeusStorageManager.getInstance().getBoolean("channelsign");

        TextView idTextView = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_id", "id", mContext.getPackageName()));
        // With channelsign on, user id 123 and channel name abc, the line reads 123(abc); with it
        // off it reads 123.
        idTextView.setText(ZeusSDK.getInstance().getUserId() + (channelsign ? "(" + ZeusSDK.getInstance().getChannelName() + ")" : ""));

        TextView verTextView = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_version", "id", mContext.getPackageName()));
        verTextView.setText(AppUtils.getAppVersionName(getContext()));

        View qqGroupItem = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group_item", "id", mContext.getPackageName()));
        // Made visible first and hidden in the else branch below, so the row's final state depends
        // only on the stored number and kefu, not on the layout default.
        qqGroupItem.setVisibility(View.VISIBLE);
        TextView qqGroup = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group", "id", mContext.getPackageName()));
        // A transparent highlight stops the TextView painting a background over the span when
        // tapped; LinkMovementMethod is what routes taps to the ClickableSpan.
        qqGroup.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        qqGroup.setMovementMethod(LinkMovementMethod.getInstance());
        qqGroup.setVisibility(View.VISIBLE);

        String qqGroupNumber = ZeusStorageManager.getInstance().getString("qqgroup_number");
        if (!TextUtils.isEmpty(qqGroupNumber) && kefu) {
            // A string's indexOf of itself is 0, so the colour and click spans cover the whole
            // text.
            int index = qqGroupNumber.indexOf(qqGroupNumber);
            SpannableStringBuilder style = new SpannableStringBuilder(qqGroupNumber);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#10b3ff")), index, index + qqGroupNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // The key is read at tap time, not when the dialog is built, so a value stored
                    // after opening is still used; an empty key makes the tap do nothing.
                    String qqgroup_key = ZeusStorageManager.getInstance().getString("qqgroup_key");
                    if (!TextUtils.isEmpty(qqgroup_key)) {
                        ZeusPlatform.getInstance().joinQQGroup(qqgroup_key);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Draws the span in the paint's link colour with an underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            };
            style.setSpan(clickableSpan, index, index + qqGroupNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            qqGroup.setText(style);
        } else {
            qqGroupItem.setVisibility(View.GONE);
        }

        View qqKefuItem = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu_item", "id", mContext.getPackageName()));
        qqKefuItem.setVisibility(View.VISIBLE);
        TextView qqKefu = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu", "id", mContext.getPackageName()));
        qqKefu.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        qqKefu.setMovementMethod(LinkMovementMethod.getInstance());
        qqKefu.setVisibility(View.VISIBLE);
        // Same pattern as the group row: shown only when a value is stored and kefu is true; a tap
        // passes the stored value to skipQQChat.
        String kefuqq = ZeusStorageManager.getInstance().getString("kefuqq");
        if (!TextUtils.isEmpty(kefuqq) && kefu) {
            int index = kefuqq.indexOf(kefuqq);
            SpannableStringBuilder style = new SpannableStringBuilder(kefuqq);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#10b3ff")), index, index + kefuqq.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ZeusPlatform.getInstance().skipQQChat(kefuqq);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            };
            style.setSpan(clickableSpan, index, index + kefuqq.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            qqKefu.setText(style);
        } else {
            qqKefuItem.setVisibility(View.GONE);
        }

        View phoneKefuItem = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu_item", "id", mContext.getPackageName()));
        phoneKefuItem.setVisibility(View.VISIBLE);
        TextView phoneKefu = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu", "id", mContext.getPackageName()));
        phoneKefu.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        phoneKefu.setMovementMethod(LinkMovementMethod.getInstance());
        phoneKefu.setVisibility(View.VISIBLE);

        String kefutel = ZeusStorageManager.getInstance().getString("kefutel");
        String kefuPhoneNumber;
        // Falls back to a built-in number when none is stored, so in practice the phone row's
        // visibility depends only on kefu.
        if (TextUtils.isEmpty(kefutel)) {
            kefuPhoneNumber = "01000000000";
        } else {
            kefuPhoneNumber = kefutel;
        }
        if (!TextUtils.isEmpty(kefuPhoneNumber) && kefu) {
            int index = kefuPhoneNumber.indexOf(kefuPhoneNumber);
            SpannableStringBuilder style = new SpannableStringBuilder(kefuPhoneNumber);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#10b3ff")), index, index + kefuPhoneNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // kefuPhoneNumber is assigned exactly once in the if/else above, which makes
                    // it effectively final and lets the anonymous class capture it.
                    ZeusPlatform.getInstance().callPhone(kefuPhoneNumber);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            };
            style.setSpan(clickableSpan, index, index + kefuPhoneNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneKefu.setText(style);
        } else {
            phoneKefuItem.setVisibility(View.GONE);
        }

        View emailKefuItem = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu_item", "id", mContext.getPackageName()));

        TextView emailKefu = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu", "id", mContext.getPackageName()));
        // The email is plain text with no click span; a built-in address is used when none is
        // stored.
        String kefumail = ZeusStorageManager.getInstance().getString("kefumail");
        if (TextUtils.isEmpty(kefumail)) {
            kefumail = "kefu@support.example";
        }
        emailKefu.setText(kefumail);

        // When kefu is true the text view is made visible inside the row; when false the whole row
        // is hidden.
        if (kefu) {
            emailKefu.setVisibility(View.VISIBLE);
        } else {
            emailKefuItem.setVisibility(View.GONE);
        }

        rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_personalized_item", "id", mContext.getPackageName()));
        mPersonalized = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_personalized_switch", "id", mContext.getPackageName()));
        // Called once before the listener is set, so the icon matches the cached state and
        // ServiceController receives that state each time the dialog is created.
        personalizedSwitch();
        mPersonalized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the cached flag, then personalizedSwitch redraws from the cache
                // rather than from a local field, so the icon and the cache stay in step.
                boolean closePersonalized = ZeusCache.getInstance().getBoolean("close_personalized");
                ZeusCache.getInstance().saveBoolean("close_personalized", !closePersonalized);
                personalizedSwitch();
            }
        });

        TextView protocolTextView = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_policy_user", "id", mContext.getPackageName()));
        protocolTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The two policy links use the same span setup as the contact rows but always show, and
        // open PrivacyPolicyManager screens on mActivity.
        String protocol = "用户协议";
        int protocolIndex = protocol.indexOf(protocol);
        SpannableStringBuilder protocolStyle = new SpannableStringBuilder(protocol);
        protocolStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#10b3ff")), protocolIndex,
                protocolIndex + protocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan protocolClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyPolicyManager.showUserProtocolDetail(mActivity);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);  //设置是否有下划线
            }
        };
        protocolStyle.setSpan(protocolClickableSpan, protocolIndex,
                protocolIndex + protocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolTextView.setText(protocolStyle);

        TextView policyTextView = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_policy", "id", mContext.getPackageName()));
        policyTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String policy = "隐私政策";
        int policyIndex = policy.indexOf(policy);
        SpannableStringBuilder policyStyle = new SpannableStringBuilder(policy);
        policyStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#10b3ff")), policyIndex,
                policyIndex + policy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan policyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyPolicyManager.showPrivacyPolicyDetail(mActivity);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);  //设置是否有下划线
            }
        };
        policyStyle.setSpan(policyClickableSpan, policyIndex,
                policyIndex + policy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policyTextView.setText(policyStyle);

        ImageView close = rootView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_user_center_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The cache stores "closed" while ServiceController receives "enabled", hence the negation: a
     * cached true gives the close icon and personalizedSwitch(false).
     */
    private void personalizedSwitch() {
        boolean closePersonalized = ZeusCache.getInstance().getBoolean("close_personalized");
        if (closePersonalized) {
            mPersonalized.setImageResource(
                    mContext.getResources().getIdentifier("zeus_ic_switch_close", "drawable", mContext.getPackageName()));
        } else {
            mPersonalized.setImageResource(
                    mContext.getResources().getIdentifier("zeus_ic_switch_open", "drawable", mContext.getPackageName()));
        }
        ServiceController.getInstance().personalizedSwitch(!closePersonalized);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // mLandscape comes from BaseDialog. Landscape width is 80% of screen height times
            // 21/17; for example heightPixels 1080 gives 864, then 864 * 21 / 17 = 1067 after
            // integer division. Portrait width is 95% of screen width, so 1080 gives 1026.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                lp.width = height * 21 / 17;
            } else {
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                lp.width = width;
            }
            window.setAttributes(lp);
        }
    }
}
