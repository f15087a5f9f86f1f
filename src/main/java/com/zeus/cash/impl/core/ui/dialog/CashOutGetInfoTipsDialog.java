/*
 * Shows a single help image inside a close button, using the ZeusTransparentTheme style. The
 * style, layout, ids and drawable are all resolved by name from the host package. The image is set
 * in code from the "zeus_ic_cash_get_info_tips" drawable rather than from the layout. The dialog
 * is shown only from CashOutApplyInfoDialog's help icon.
 */
package com.zeus.cash.impl.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class CashOutGetInfoTipsDialog extends BaseDialog {
    private static final String TAG = CashOutGetInfoTipsDialog.class.getName();

    public CashOutGetInfoTipsDialog(Context context) {
        // The style id is looked up by name, so a host without ZeusTransparentTheme passes 0 and
        // gets the default dialog theme.
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        ImageView iv = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips_img", "id", mContext.getPackageName()));
        iv.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_get_info_tips", "drawable", mContext.getPackageName()));
        ImageView closeBtn = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips_close", "id", mContext.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
