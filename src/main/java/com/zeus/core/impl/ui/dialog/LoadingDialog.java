/*
 * Shows a dialog that cannot be cancelled with the given text in its message view; the layout and
 * the view are both looked up by resource name.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 加载中弹窗（转圈 + 提示文字）
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, String message) {
        // false means the back key does not close it, so the caller must dismiss it.
        super(context, false);
        View rootView = View.inflate(context, context.getResources().getIdentifier("zeus_dialog_loading", "layout", context.getPackageName()), null);
        setContentView(rootView);
        TextView messageView = (TextView) rootView.findViewById(context.getResources().getIdentifier("zeus_dialog_loading_message", "id", context.getPackageName()));
        messageView.setText(message);
    }
}
