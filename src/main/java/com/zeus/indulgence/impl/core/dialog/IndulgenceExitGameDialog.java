/*
 * Shows a dialog whose single button dismisses it and then calls OnExitListener.exit. Unlike the
 * notice dialog, the layout is inflated and wired in the constructor, so the views exist before
 * show. The layout and the button share one resource name, looked up once as a layout and once as
 * an id. The two-argument constructor passes false for cancelable.
 */
package com.zeus.indulgence.impl.core.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

@SuppressWarnings("unused")
public class IndulgenceExitGameDialog extends BaseDialog {

    private OnExitListener mExitListener;

    public IndulgenceExitGameDialog(Context context, OnExitListener listener) {
        this(context, false, listener);
    }

    public IndulgenceExitGameDialog(Context context, boolean cancelable, OnExitListener listener) {
        super(context, cancelable);
        this.mExitListener = listener;
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_exit_game",
                "layout",
                mContext.getPackageName()
        ), null, false);
        setContentView(root);
        TextView exitTv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_exit_game",
                "id",
                mContext.getPackageName()
        ));
        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before exit, so the dialog is already closed when the listener
                // acts.
                dismiss();
                if (mExitListener != null) {
                    mExitListener.exit();
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // Width is 80% of screen height in landscape and 80% of screen width in portrait.
            // heightPixels 1080 gives 864, and 864*17/17 stays 864. The height is not set here.
            if (mLandscape) {
                int baseHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                params.width = baseHeight * 17 / 17;
            } else {
                int baseWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
                params.width = baseWidth;
            }
            window.setAttributes(params);
        }
    }

    public interface OnExitListener {

        /**
         * 游戏去实名认证部分退出游戏
         */
        void exit();
    }
}
