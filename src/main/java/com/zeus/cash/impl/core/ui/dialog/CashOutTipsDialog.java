/*
 * Shows a static tips layout whose only control is a close button that dismisses the dialog. The
 * layout and close id are found by name in the host package. Unlike the other dialogs here, no
 * theme is passed, and true is given to BaseDialog.
 */
package com.zeus.cash.impl.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class CashOutTipsDialog extends BaseDialog {
    private static final String TAG = CashOutTipsDialog.class.getName();

    public CashOutTipsDialog(Context context) {
        super(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(view);

        ImageView closeBtn = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_tips_close", "id", mContext.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
