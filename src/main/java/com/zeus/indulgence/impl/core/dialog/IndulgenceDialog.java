/*
 * Builds the minor-player notice dialog from an IndulgenceInfo and reports the user's choice
 * through OnIndulgenceListener. onCreate inflates the layout by resource name, then sets each
 * view's visibility and text from the info. The close button hides when the game must exit, the
 * main button's label picks between real-name, exit and the layout's own text, and the update
 * entry and tip lines show only when set. A notice phrase in the content becomes a link that opens
 * the details dialog built in the constructor, if the network is up.
 */
package com.zeus.indulgence.impl.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.indulgence.impl.core.IndulgenceInfo;
import com.zeus.log.api.LogUtils;

@SuppressWarnings("unused")
public class IndulgenceDialog extends BaseDialog {

    /**
     * May be null, and each use in onCreate checks for that. With null the dialog keeps the
     * layout's default texts and hides the optional rows.
     */
    private IndulgenceInfo mIndulgenceInfo;

    /**
     * Built once in the constructor and reused for every link click.
     */
    private IndulgenceNoticeDetailsDialog mNoticeDetailsDialog;

    /**
     * Optional, set through setOnIndulgenceListener; every click handler checks it for null before
     * calling.
     */
    private OnIndulgenceListener mListener;

    public IndulgenceDialog(Context context, IndulgenceInfo info) {
        this(context, false, info);
    }

    public IndulgenceDialog(Context context, boolean cancelable, IndulgenceInfo info) {
        super(context, cancelable);
        this.mIndulgenceInfo = info;
        LogUtils.d(TAG, "[IndulgenceInfo] " + info);
        this.mNoticeDetailsDialog = new IndulgenceNoticeDetailsDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence",
                "layout",
                mContext.getPackageName()
        ), null, false);
        setContentView(root);

        final View closeTv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_close",
                "id",
                mContext.getPackageName()
        ));
        // When the game must exit, the close button is removed, leaving the main button as the
        // visible way out.
        if (mIndulgenceInfo != null && mIndulgenceInfo.isExitGame()) {
            closeTv.setVisibility(View.GONE);
        }
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });

        final TextView nextTv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_next",
                "id",
                mContext.getPackageName()
        ));
        final String toRealNameText = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_indulgence_to_real_name",
                "string",
                mContext.getPackageName()
        ));
        final String exitText = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_indulgence_exit_game",
                "string",
                mContext.getPackageName()
        ));
        // Real-name wins over exit, so with both flags true the label is the real-name text. With
        // neither flag, the layout's label stays.
        if (mIndulgenceInfo != null) {
            if (mIndulgenceInfo.isShowCertification()) {
                nextTv.setText(toRealNameText);
            } else {
                if (mIndulgenceInfo.isExitGame()) {
                    nextTv.setText(exitText);
                }
            }
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always dismisses first, then picks the action by comparing the current label to
                // the real-name string. A match calls toCertification; any other label, including
                // the exit text or the layout default, calls cancel.
                dismiss();
                String text = nextTv.getText().toString();
                if (!TextUtils.isEmpty(text) && text.equals(toRealNameText)) {
                    if (mListener != null) {
                        mListener.toCertification();
                    }
                } else {
                    if (mListener != null) {
                        mListener.cancel();
                    }
                }
            }
        });

        TextView updateInfoTv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_update_info",
                "id",
                mContext.getPackageName()
        ));
        // Hidden by default and shown only when showUpdateInfo is true. Unlike the other buttons,
        // its click leaves the dialog open.
        updateInfoTv.setVisibility(View.GONE);
        if (mIndulgenceInfo != null) {
            if (mIndulgenceInfo.isShowUpdateInfo()) {
                updateInfoTv.setVisibility(View.VISIBLE);
            }
        }
        updateInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.updateInfo();
                }
            }
        });

        TextView contentTv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_content",
                "id",
                mContext.getPackageName()
        ));
        // LinkMovementMethod routes touches to the ClickableSpan set below. Without it the link
        // would render but not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        if (mIndulgenceInfo != null) {
            String text = mIndulgenceInfo.getContent();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            String key = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    "zeus_indulgence_notice",
                    "string",
                    mContext.getPackageName()
            ));
            // indexOf finds only the first occurrence, so only that one is styled; if the phrase
            // is absent the content shows as plain text. Example: a 6-character key at index 10
            // spans indices 10 to 15, with end 16 exclusive.
            int startIndex = text.indexOf(key);
            if (startIndex >= 0) {
                // All three spans cover the same range. INCLUSIVE_EXCLUSIVE would extend a span
                // over text inserted at its start, but not at its end.
                style.setSpan(
                        new UnderlineSpan(),
                        startIndex,
                        startIndex + key.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                );
                style.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#10B3FF")),
                        startIndex,
                        startIndex + key.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                );
                // The link does nothing when noticeUrl is null or empty.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        if (mIndulgenceInfo != null) {
                            String url = mIndulgenceInfo.getNoticeUrl();
                            if (!TextUtils.isEmpty(url)) {
                                showDetailDialog(url);
                            }
                        }
                    }
                };
                style.setSpan(
                        clickableSpan,
                        startIndex,
                        startIndex + key.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }
            contentTv.setText(style);
        }

        TextView item1Tv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_item_1",
                "id",
                mContext.getPackageName()
        ));
        // Both tip rows start hidden and appear only with non-empty text, so a blank tip leaves no
        // empty row.
        item1Tv.setVisibility(View.GONE);
        if (mIndulgenceInfo != null) {
            String item1 = mIndulgenceInfo.getTips1();
            if (!TextUtils.isEmpty(item1)) {
                item1Tv.setText(item1);
                item1Tv.setVisibility(View.VISIBLE);
            }
        }
        final TextView item2Tv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_item_2",
                "id",
                mContext.getPackageName()
        ));
        item2Tv.setVisibility(View.GONE);
        if (mIndulgenceInfo != null) {
            String item2 = mIndulgenceInfo.getTips2();
            if (!TextUtils.isEmpty(item2)) {
                item2Tv.setText(item2);
                item2Tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the network up, any open instance is dismissed, the new page loads and the dialog shows
     * again. With no network only a short toast appears and nothing loads.
     */
    private void showDetailDialog(String url) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (mNoticeDetailsDialog != null) {
                mNoticeDetailsDialog.dismiss();
                mNoticeDetailsDialog.loadUrl(url);
                mNoticeDetailsDialog.show();
            }
        } else {
            Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // Landscape height is 80% of screen height and width = height*6/5.4, so heightPixels
            // 1080 gives 864 high and 960 wide. Portrait width is 94% of screen width and height =
            // width*5.4/6, so widthPixels 1080 gives 1015 wide and 913 high.
            if (mLandscape) {
                int baseHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                params.width = (int) (baseHeight * 6 / 5.4);
                params.height = baseHeight;
            } else {
                int baseWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.94);
                params.width = baseWidth;
                params.height = (int) (baseWidth * 5.4 / 6);
            }
            window.setAttributes(params);
        }
    }

    /**
     * Returns this so the call can chain between construction and show.
     */
    public IndulgenceDialog setOnIndulgenceListener(OnIndulgenceListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * cancel comes from the close button, or from the main button when its label is not the
     * real-name text. toCertification comes only from the main button with that label, and
     * updateInfo from the update entry.
     */
    public interface OnIndulgenceListener {
        /**
         * 取消防沉溺
         */
        void cancel();

        /**
         * 用户点击实名认证
         */
        void toCertification();

        /**
         * 显示更新中心
         */
        void updateInfo();
    }
}
