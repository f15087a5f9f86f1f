/*
 * Shows a full-screen dialog with a progress bar and a tips text, both looked up by resource name
 * at run time rather than through generated ids. The Builder carries the cancelable flag into the
 * private constructor. The constructor inflates the layout, adds it as content and binds the two
 * views. Callers then push tips and progress through updateProgress as often as needed.
 */
package com.zeus.core.impl.common.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class UpdateProgressDialog extends BaseDialog {

    private ProgressBar mProgressBar;
    private TextView mProgressTips;

    private UpdateProgressDialog(Context context, UpdateProgressDialog.Builder builder) {
        super(context, builder.cancelable);
        int width;
        int height;
        // The layout is found by name in the calling context's package; if no such layout exists,
        // getIdentifier returns 0 and inflation cannot succeed.
        int layoutId = context.getResources().getIdentifier("zeus_dialog_update_progress_layout", "layout", context.getPackageName());
        View contentView = View.inflate(context, layoutId, null);
        // Multiplying by 1.0 keeps the full display width and height, so the content view is sized
        // to the whole screen.
        width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 1.0);
        height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 1.0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        addContentView(contentView, params);
        // initView must run after addContentView, because findViewById only finds views that are
        // already attached to the dialog.
        initView(context);
    }

    private void initView(Context context) {
        int updateProgress = context.getResources().getIdentifier("zeus_dialog_update_progress", "id", context.getPackageName());
        mProgressBar = (ProgressBar) findViewById(updateProgress);
        // A maximum of 100 makes the progress value a percentage; ProgressBar clamps values
        // outside 0 to 100.
        mProgressBar.setMax(100);
        int updateTips = context.getResources().getIdentifier("zeus_dialog_update_tips", "id", context.getPackageName());
        mProgressTips = (TextView) findViewById(updateTips);
    }

    /**
     * Both views are replaced on every call; like any view update, this belongs on the UI thread.
     */
    public void updateProgress(String tips, int progress) {
        mProgressTips.setText(tips);
        mProgressBar.setProgress(progress);
    }

    public static class Builder {
        private Context context;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * When setCancelable is never called, the dialog is built with cancelable set to false.
         */
        public UpdateProgressDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UpdateProgressDialog build() {
            return new UpdateProgressDialog(context, this);
        }
    }
}
