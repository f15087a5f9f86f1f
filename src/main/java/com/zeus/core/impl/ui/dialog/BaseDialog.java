/*
 * Base for SDK dialogs. It resolves its theme by resource name at runtime, hides the title bar,
 * turns off cancel on outside touch, and records at construction whether the screen is landscape,
 * for subclasses to size their views.
 */
package com.zeus.core.impl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;

/**
 * SDK 弹窗基类：透明主题、无标题，记录当前是否横屏
 */
public abstract class BaseDialog extends Dialog {
    protected final String TAG = getClass().getName();
    protected Context mContext;
    protected boolean mLandscape;

    public BaseDialog(Context context, boolean cancelable) {
        this(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), cancelable);
    }

    public BaseDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        mContext = context;
        // Read once; a rotation after the dialog is built does not update it.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // requestWindowFeature must come before any content is set, and subclasses set content
        // only after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
