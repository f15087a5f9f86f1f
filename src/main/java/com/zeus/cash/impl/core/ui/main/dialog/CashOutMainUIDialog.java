/*
 * Shows the cash-out center as a full-screen dialog with the user's nickname and ID, a copy button
 * for the ID, the balance with two decimals, and a button that opens a separate apply dialog. The
 * apply dialog is built once in the constructor and reused. When it reports completion, this
 * dialog is dismissed and the outer finish callback fires, which is the same path the back button
 * takes. An ad is placed into the layout's container after the dialog is shown and closed on
 * dismiss through the supplied ad listener, tagged with a fixed event type.
 */
package com.zeus.cash.impl.core.ui.main.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.core.ui.CashOutShowUIManager;
import com.zeus.cash.impl.core.ui.apply.dialog.CashOutApplyUIDialog;
import com.zeus.cash.impl.core.ui.utils.CashToastUtils;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 提现中心主界面 Dialog
 */
public class CashOutMainUIDialog extends BaseDialog {

    /**
     * Event type passed to the ad listener on each showAd call to identify this page.
     */
    private static final String AD_EVENT_TYPE = "earningPage1";

    private static final String TAG = CashOutMainUIDialog.class.getName();
    /**
     * Balance in hundredths of the displayed unit; onCreate divides it by 100 for display.
     */
    private int mCashAmount;
    private ArrayList<CashOutItemInfo> mCashOutItemInfoList;
    private ICashOutUIAdListener mCashOutUIAdListener;
    private CashOutShowUIManager.OnCashOutCallback mOnCashOutCallback;

    /**
     * Created once per main dialog and reused on every apply tap; onCreate only shows it when it
     * is not already showing, so repeated taps cannot stack it.
     */
    private final CashOutApplyUIDialog mCashOutApplyUIDialog;

    public CashOutMainUIDialog(Context context,
                               int cashAmount,
                               ArrayList<CashOutItemInfo> cashOutItemInfoList,
                               ICashOutUIAdListener cashOutUIAdListener,
                               CashOutShowUIManager.OnCashOutCallback onCashOutCallback) {
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        this.mCashAmount = cashAmount;
        this.mCashOutItemInfoList = cashOutItemInfoList;
        this.mCashOutUIAdListener = cashOutUIAdListener;
        this.mOnCashOutCallback = onCashOutCallback;

        // The apply dialog gets the same amount and item list. Its finish closes this dialog too
        // and forwards onFinish to the outer callback, so the caller gets a finish whether the
        // user leaves from here or from the apply screen.
        mCashOutApplyUIDialog = new CashOutApplyUIDialog(context, mCashAmount, mCashOutItemInfoList, new CashOutShowUIManager.OnCashOutCallback() {
            @Override
            public void onFinish() {
                CashOutMainUIDialog.this.dismiss();
                CashOutMainUIDialog.this.cancel();
                if (mOnCashOutCallback != null) {
                    mOnCashOutCallback.onFinish();
                }
            }
        });
    }

    /**
     * Set in onCreate, which Android runs during the first show(), so it is still null before
     * then.
     */
    private FrameLayout mAdContainer;
    /**
     * Becomes true in onCreate when any item in the list reports isState().
     */
    private boolean hasCashState = false;//是否有提现状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, view ids and the theme are all looked up by name at runtime with getIdentifier,
        // so these names must exist in the host app's resources.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_main", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);

        mAdContainer = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_ads_container", "id", mContext.getPackageName()));

        ImageView backView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_back", "id", mContext.getPackageName()));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashOutMainUIDialog.this.dismiss();
                CashOutMainUIDialog.this.cancel();
                if (mOnCashOutCallback != null) {
                    mOnCashOutCallback.onFinish();
                }
            }
        });

        ImageView helpView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_help", "id", mContext.getPackageName()));
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the support toast only when the stored flag is set; otherwise the tap does
                // nothing.
                CashToastUtils.showKefuToast();
            }
        });

        ImageView userHeadView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_head", "id", mContext.getPackageName()));

        TextView nicknameView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_nickname", "id", mContext.getPackageName()));
        String nickName = "昵称：" + ZeusSDK.getInstance().getUserName();
        nicknameView.setText(nickName);

        TextView userIdView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_id", "id", mContext.getPackageName()));
        // Captured as final for the copy listener; String.valueOf turns the numeric id into text,
        // so it is never empty when the listener checks it.
        final String userId = String.valueOf(ZeusSDK.getInstance().getUserId());
        userIdView.setText("用户ID：" + userId);

        View userIdCopyView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_id_copy", "id", mContext.getPackageName()));
        userIdCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId)) {
                    ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService can return null, and then the copy and its confirmation
                    // toast are skipped.
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("text", userId);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast("复制成功");
                    }
                }
            }
        });

        TextView cashAmountView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_amount", "id", mContext.getPackageName()));
        // Formats with exactly two decimals: an amount of 1234 becomes 12.34 and 5 becomes 0.05,
        // shown after the currency sign.
        NumberFormat formatter = new DecimalFormat("0.00");
        cashAmountView.setText("¥ " + formatter.format(mCashAmount / 100f));

        View cashApplyView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_apply", "id", mContext.getPackageName()));

        // Logs each item and stops at the first whose isState() is true; a null or empty list
        // leaves hasCashState false.
        if (mCashOutItemInfoList != null && mCashOutItemInfoList.size() > 0) {
            for (CashOutItemInfo cashOutItemInfo : mCashOutItemInfoList) {
                LogUtils.d(TAG, "cash item info = " + cashOutItemInfo.toString());
                if (cashOutItemInfo.isState()) {
                    hasCashState = true;
                    break;
                }
            }
        }

        cashApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCashOutApplyUIDialog != null && !mCashOutApplyUIDialog.isShowing()) {
                    mCashOutApplyUIDialog.show();
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the ad container only exists after it;
        // requesting the ad before this line would find it null.
        super.show();
        if (mCashOutUIAdListener != null && mAdContainer != null) {
            mCashOutUIAdListener.showAd(getOwnerActivity(), mAdContainer, AD_EVENT_TYPE);
        }
    }

    @Override
    public void dismiss() {
        // closeAd is called only if something was placed in the container, so a dismiss before any
        // ad view was added skips it.
        super.dismiss();
        if (mCashOutUIAdListener != null && mAdContainer != null && mAdContainer.getChildCount() > 0) {
            mCashOutUIAdListener.closeAd();
        }
    }
}
