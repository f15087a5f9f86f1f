/*
 * Shows a transparent loading dialog whose image spins continuously while the dialog is visible.
 * The animation is built in onCreate. It is started by the show listener and cleared by the
 * dismiss listener, so no rotation keeps running after the dialog is hidden.
 */
package com.zeus.cash.impl.core.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

public class CashOutLoadingDialog extends BaseDialog {
    private static final String TAG = CashOutLoadingDialog.class.getName();

    private ImageView mLoadingImg;
    private Animation mAnimation;

    public CashOutLoadingDialog(Context context) {
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_loading", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        mLoadingImg = findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_loading_img", "id", mContext.getPackageName()));
        // Rotates a full turn about the image's own center, since 0.5 relative to itself places
        // the pivot in the middle.
        mAnimation = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        // With a linear interpolator, one turn per 1000 ms gives a constant 360 degrees per second
        // with no easing at each restart.
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());

        // Registered in onCreate, which Dialog runs during the first show() before the show
        // callback fires, so the first show already starts the spin.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                LogUtils.d(TAG, "[loading show] ");
                mLoadingImg.startAnimation(mAnimation);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogUtils.d(TAG, "[loading dismiss] ");
                // Clearing the animation stops it on dismiss. Showing the same instance again
                // restarts it from the show listener.
                mLoadingImg.clearAnimation();
            }
        });
    }
}
