/*
 * Shows the exit dialog for an Activity and keeps it in step with the app lifecycle. The
 * constructor stores the Activity weakly and registers a listener that forwards resume and pause
 * to the current dialog, which holds its countdown while paused. exit builds the dialog lazily for
 * the type from getDialogType, rebuilds it when that type differs from the recorded one, and shows
 * it when it is not already visible.
 */
package com.zeus.core.impl.common.exit;

import android.app.Activity;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;

import java.lang.ref.WeakReference;

public class ExitGame {

    private static final int DIALOG_TYPE_DEFAULT = 0;
    private static final int DIALOG_TYPE_PORTRAIT = 1; //竖屏
    private static final int DIALOG_TYPE_LANDSCAPE = 2; //横屏
    private ExitGameDialog mExitDialog; //游戏退出对话框
    private int mDialogType = DIALOG_TYPE_DEFAULT;
    /**
     * Held weakly so this object does not keep the Activity alive.
     */
    private WeakReference<Activity> mReference;

    public ExitGame(Activity context) {
        mReference = new WeakReference<>(context);
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                if (mExitDialog != null) {
                    mExitDialog.onResume();
                }
            }

            @Override
            public void onPause() {
                if (mExitDialog != null) {
                    mExitDialog.onPause();
                }
            }
        });
    }

    /**
     * Skips creation for a null or finishing Activity. The type is recorded even when no dialog is
     * built, so a portrait request leaves mExitDialog null and exit then shows nothing.
     */
    private void createDialog(Activity activity, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialogType = type;
        switch (type) {
            case DIALOG_TYPE_PORTRAIT:
                // 竖屏类型暂不创建对话框
                break;
            case DIALOG_TYPE_DEFAULT:
            // LANDSCAPE and any unknown type also land here and get the common dialog.
            default:
                mExitDialog = new ExitGameDialog(activity);
                break;
        }
    }

    private int getDialogType() {
        return DIALOG_TYPE_DEFAULT;
    }

    public void exit(Activity activity) {
        // The Activity given at construction takes priority over the argument; the argument is
        // used only once that reference has been cleared.
        if (mReference != null && mReference.get() != null) {
            activity = mReference.get();
        }
        if (mExitDialog == null) {
            createDialog(activity, getDialogType());
        } else {
            // A type change cancels the old dialog before a new one is built for the current
            // Activity.
            if (mDialogType != getDialogType()) {
                mExitDialog.cancel();
                mExitDialog = null;
                createDialog(activity, getDialogType());
            }
        }
        // The isShowing check keeps repeated exit calls from calling show on a dialog that is
        // already visible.
        if (mExitDialog != null && !mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }
}
