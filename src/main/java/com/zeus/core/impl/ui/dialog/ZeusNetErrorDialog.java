/*
 * Shows a network-error dialog, built with cancelable set to false, whose button opens wireless
 * settings through NetworkUtils. The layout and button are found by resource name at runtime, so
 * both must exist in the host package. The constructor asks for a centered, wrap-content window.
 * After setContentView runs in onCreate, onContentChanged replaces the width with a share of the
 * screen.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.utils.NetworkUtils;

public class ZeusNetErrorDialog extends BaseDialog {

    public ZeusNetErrorDialog(Context context) {
        super(context, false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 for an unknown name, so a missing layout makes inflation fail
        // here.
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_net_error",
                "layout",
                mContext.getPackageName()
        ), null, false);
        setContentView(root);

        TextView textView = findViewById(mContext.getResources().getIdentifier(
                "zeus_net_error_btn",
                "id",
                mContext.getPackageName()
        ));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog, so it stays up while the user changes
                // settings.
                NetworkUtils.toWirelessSettings(mContext);
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // In landscape the width is 70% of the screen height: heightPixels 1080 gives
            // (1080*0.7)*17/17 = 756. In portrait it is 70% of the screen width, so 720 gives 504.
            // The height stays wrap-content.
            if (mLandscape) {
                int baseWidth = mContext.getResources().getDisplayMetrics().heightPixels;
                params.width = (int) ((baseWidth * 0.7) * 17 / 17);
            } else {
                int baseWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                params.width = (int) (baseWidth * 0.7);
            }
            window.setAttributes(params);
        }
    }
}
