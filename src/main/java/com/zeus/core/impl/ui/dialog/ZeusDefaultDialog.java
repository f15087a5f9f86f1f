/*
 * Builds a general prompt dialog from a Builder that collects the title, message, button texts,
 * listeners and cancel and close options, then hands itself to the private constructor. The
 * constructor inflates a layout found by resource name, sizes it, and wires each view from the
 * builder's values. Views are found by name, so the host app's resources must define every id used
 * here. A button with empty text is hidden, and a button without a listener just dismisses.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用提示弹窗：标题、内容、确认/取消按钮、可选关闭按钮
 */
public class ZeusDefaultDialog extends BaseDialog {

    private ZeusDefaultDialog(Context context, final Builder builder) {
        super(context, builder.cancelable);
        View rootView = View.inflate(context, getId(context, "zeus_dialog_default", "layout"), null);
        int width;
        // Width is 85% of heightPixels in landscape and of widthPixels in portrait, so a 1920x1080
        // screen gives 918 px in landscape and the same 918 px in portrait.
        if (mLandscape) {
            width = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        }
        addContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView) rootView.findViewById(getId(context, "zeus_dialog_default_title", "id"));
        TextView message = (TextView) rootView.findViewById(getId(context, "zeus_dialog_default_message", "id"));
        TextView confirm = (TextView) rootView.findViewById(getId(context, "zeus_dialog_default_confirm", "id"));
        TextView cancel = (TextView) rootView.findViewById(getId(context, "zeus_dialog_default_cancel", "id"));
        View close = rootView.findViewById(getId(context, "zeus_dialog_default_close", "id"));

        title.setText(builder.title);
        // A null or empty title hides the title view instead of leaving a blank row.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        message.setText(builder.message);
        // The close view calls cancel, which dismisses the dialog and fires any OnCancelListener
        // set on it, not the Builder's cancel button listener.
        close.setVisibility(builder.showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        bindButton(confirm, builder.confirmText, builder.confirmListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(cancel, builder.cancelText, builder.cancelListener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * With a listener, the listener decides whether to dismiss, and the dialog stays open unless
     * it does; without one, a click just dismisses. which passes BUTTON_POSITIVE or
     * BUTTON_NEGATIVE so one listener can tell the buttons apart.
     */
    private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ZeusDefaultDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Defaults to cancelable with the close view shown; each button stays hidden until its text is
     * set.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private boolean cancelable = true;
        private boolean showClose = true;
        private String confirmText;
        private DialogInterface.OnClickListener confirmListener;
        private String cancelText;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder isShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Only builds the dialog; the caller still has to show it.
         */
        public ZeusDefaultDialog build() {
            return new ZeusDefaultDialog(context, this);
        }
    }
}
