/*
 * Shows a cash-out screen where the user picks one of up to nine fixed amounts, accepts an
 * agreement, enters a name and account in a follow-up dialog, and submits a withdrawal through
 * CashOutManager. The constructor sorts the offered amounts and wires the info dialog's submit
 * callback. onCreate binds every view by resource name, fills the amount tiles, auto-selects the
 * first affordable enabled amount and shows the remaining-attempt text. The selected amount
 * (mCashOutItemInfo), the remaining attempts (mCashOutTimes) and the agreement flag (mAgreement)
 * together decide whether the apply button is enabled and whether a click goes through. The result
 * arrives in OnCashOutRequestListener, which closes the loading dialog, reports the outcome
 * through CashOutShowUIManager and, on success, closes this dialog and notifies the caller.
 */
package com.zeus.cash.impl.core.ui.apply.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.core.CashOutManager;
import com.zeus.cash.impl.core.ui.CashOutShowUIManager;
import com.zeus.cash.impl.core.ui.dialog.CashOutApplyInfoDialog;
import com.zeus.cash.impl.core.ui.dialog.CashOutLoadingDialog;
import com.zeus.cash.impl.core.ui.dialog.CashOutTipsDialog;
import com.zeus.cash.impl.core.ui.order.CashOutOrderGenerator;
import com.zeus.cash.impl.core.ui.utils.CashToastUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Amounts are integers in hundredths of the displayed unit everywhere in this class: every display
 * divides by 100, so a cash value of 150 is shown as 1.50 or 1.5. Views exist only after onCreate,
 * so the methods that touch tiles rely on onCreate having run first; the info dialog can only be
 * opened from a button created there, so the submit path also runs after it.
 */
public class CashOutApplyUIDialog extends BaseDialog {

    private final static String TAG = CashOutApplyUIDialog.class.getName();

    /**
     * A single listener instance serves every request made from this dialog; its target item is
     * overwritten just before each cashOut call, so it always reports the most recent submission.
     */
    private final OnCashOutRequestListener mOnCashOutRequestListener;
    /**
     * The three helper dialogs are created once per screen and reused; each show is guarded by
     * isShowing so repeated taps do not stack copies.
     */
    private final CashOutLoadingDialog mCashOutLoadingDialog;
    private final CashOutTipsDialog mCashOutTipsDialog;
    private final CashOutApplyInfoDialog mCashOutApplyInfoDialog;

    /**
     * Invoked only from the success path, never on failure or when the user backs out.
     */
    private CashOutShowUIManager.OnCashOutCallback mOnCashOutCallback;
    /**
     * The user's available balance, compared against each item's cash both when choosing the
     * default selection and again when the apply button is tapped.
     */
    private int mCashAmount;
    /**
     * After sorting, position 0 to 8 of this list maps to mItem0 to mItem8 and to the integer tag
     * set on each tile.
     */
    private ArrayList<CashOutItemInfo> mCashOutItemInfoList;
    /**
     * The amount the user will withdraw; it stays null until a tile is selected, and remains null
     * when no entry is both enabled and within the balance, which keeps the apply button disabled.
     */
    private CashOutItemInfo mCashOutItemInfo;

    private TextView mCountTipsView;
    private ImageView mAgreementStateView;
    private TextView mCashApplyView;

    /**
     * Each group is one row of three tiles; row n becomes visible once the list holds more than
     * 3×(n−1) entries.
     */
    private View mGroup1;
    private TextView mItem0;
    private TextView mItem1;
    private TextView mItem2;

    private View mGroup2;
    private TextView mItem3;
    private TextView mItem4;
    private TextView mItem5;

    private View mGroup3;
    private TextView mItem6;
    private TextView mItem7;
    private TextView mItem8;

    /**
     * Read from the cache when the dialog object is created, so it reflects the last choice saved
     * by the agreement toggle under the same key.
     */
    private boolean mAgreement = ZeusCache.getInstance().getBoolean("core_cash_out_agreement_state_cache");

    /**
     * After updateCashOutCount runs this holds the remaining attempts, not the used ones; it is 0
     * until then, which is why the button starts out disabled.
     */
    private int mCashOutTimes;

    public CashOutApplyUIDialog(Context context, int cashAmount, ArrayList<CashOutItemInfo> cashOutItemInfoList, CashOutShowUIManager.OnCashOutCallback onCashOutCallback) {
        // The theme is looked up by name at runtime; if no style with that name exists,
        // getIdentifier returns 0 and no compile-time check catches it.
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
        mCashAmount = cashAmount;
        // Sorts the caller's list in place using CashOutItemInfo's natural ordering, so the caller
        // also sees the new order; tile positions and the auto-selection scan both follow this
        // order.
        Collections.sort(cashOutItemInfoList);
        mCashOutItemInfoList = cashOutItemInfoList;
        LogUtils.d(TAG, "[CashOutItemInfoList] " + mCashOutItemInfoList);
        mOnCashOutCallback = onCashOutCallback;
        mOnCashOutRequestListener = new OnCashOutRequestListener();
        mCashOutLoadingDialog = new CashOutLoadingDialog(context);
        mCashOutTipsDialog = new CashOutTipsDialog(context);
        // This callback runs when the user confirms name and account in the info dialog; it is the
        // only place a withdrawal request is started.
        mCashOutApplyInfoDialog = new CashOutApplyInfoDialog(context, new CashOutApplyInfoDialog.OnCashOutApplyListener() {
            @Override
            public void onStartApply(String name, String account) {
                // The info dialog is closed first so that only the loading dialog is visible while
                // the request is in flight.
                if (mCashOutApplyInfoDialog != null && mCashOutApplyInfoDialog.isShowing()) {
                    mCashOutApplyInfoDialog.dismiss();
                }
                // Without a selected amount nothing happens at all: no loading dialog, no event
                // and no request.
                if (mCashOutItemInfo != null) {
                    mCashOutLoadingDialog.show();
                    CashOutInfo cashOutInfo = new CashOutInfo();
                    // A fresh order id is made per submission; the same id goes into the start
                    // event and into the request, and the result callbacks read it back from the
                    // returned CashOutInfo.
                    String orderId = CashOutOrderGenerator.generateOrderId();
                    cashOutInfo.setOrderId(orderId);
                    cashOutInfo.setRealName(name);
                    cashOutInfo.setAccount(account);
                    cashOutInfo.setCash(mCashOutItemInfo.getCash());

                    // The reason joins app name, channel name and the amount with one decimal,
                    // e.g. cash 250 gives 250 / 100 = 2.5, so the reason ends in "-2.5".
                    DecimalFormat df = new DecimalFormat("0.0");
                    cashOutInfo.setReason(AppUtils.getAppName(mContext) + "-" + ZeusSDK.getInstance().getChannelName() + "-" + df.format(mCashOutItemInfo.getCash() / 100.0F));
                    // The start event is sent before the request is issued so it is recorded ahead
                    // of any success or failure event for the same order id.
                    CashOutShowUIManager.sendCashOutStart(mContext, mCashOutItemInfo, orderId);
                    // Binding the item here means the result events describe the amount chosen at
                    // submit time, even if the user taps another tile while waiting.
                    mOnCashOutRequestListener.setCashOutItemInfo(mCashOutItemInfo);
                    CashOutManager.cashOut(cashOutInfo, mOnCashOutRequestListener);
                    //异步更新显示次数
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCashOutCount();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout, view id, drawable and string in this dialog is resolved by name through
        // getIdentifier, so renaming a resource breaks this class only at runtime.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_apply", "layout", mContext.getPackageName()), null, false);
        setContentView(layout);

        // Back only dismisses; neither the caller's callback nor any cash-out event is triggered.
        ImageView backView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_back", "id", mContext.getPackageName()));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView helpView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_help", "id", mContext.getPackageName()));
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashToastUtils.showKefuToast();
            }
        });

        //显示提现金额
        TextView cashAmountView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_amount", "id", mContext.getPackageName()));
        // The balance is shown with two decimals, e.g. 1234 becomes 12.34 and 5 becomes 0.05,
        // prefixed by the currency sign.
        DecimalFormat df = new DecimalFormat("0.00");
        cashAmountView.setText("¥ " + df.format(mCashAmount / 100.0F));

        //显示提现规则
        View cashTipsView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_tips", "id", mContext.getPackageName()));
        cashTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules dialog only if it is not already on screen.
                if (mCashOutTipsDialog != null && !mCashOutTipsDialog.isShowing()) {
                    mCashOutTipsDialog.show();
                }
            }
        });

        // Every tile starts with the disabled background, is tagged with its list index and shares
        // mOnClickListener. setOnClickListener makes a view clickable, so initItemState, which
        // runs afterwards, must set clickable to false for disabled entries; reversing that order
        // would let disabled tiles be selected.
        mGroup1 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_1", "id", mContext.getPackageName()));
        mItem0 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_0", "id", mContext.getPackageName()));
        mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        // mOnClickListener reads this integer back as the list index to select.
        mItem0.setTag(0);
        mItem0.setOnClickListener(mOnClickListener);
        mItem1 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_1", "id", mContext.getPackageName()));
        mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem1.setTag(1);
        mItem1.setOnClickListener(mOnClickListener);
        mItem2 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_2", "id", mContext.getPackageName()));
        mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem2.setTag(2);
        mItem2.setOnClickListener(mOnClickListener);

        mGroup2 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_2", "id", mContext.getPackageName()));
        mItem3 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_3", "id", mContext.getPackageName()));
        mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem3.setTag(3);
        mItem3.setOnClickListener(mOnClickListener);
        mItem4 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_4", "id", mContext.getPackageName()));
        mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem4.setTag(4);
        mItem4.setOnClickListener(mOnClickListener);
        mItem5 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_5", "id", mContext.getPackageName()));
        mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem5.setTag(5);
        mItem5.setOnClickListener(mOnClickListener);

        mGroup3 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_3", "id", mContext.getPackageName()));
        mItem6 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_6", "id", mContext.getPackageName()));
        mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem6.setTag(6);
        mItem6.setOnClickListener(mOnClickListener);
        mItem7 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_7", "id", mContext.getPackageName()));
        mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem7.setTag(7);
        mItem7.setOnClickListener(mOnClickListener);
        mItem8 = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_8", "id", mContext.getPackageName()));
        mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        mItem8.setTag(8);
        mItem8.setOnClickListener(mOnClickListener);

        // Must run after all groups and tiles are bound, since it touches all of them and may
        // select a tile; mCashApplyView is still null here, so the button refresh inside the
        // selection is skipped and done later.
        initItemState();

        //提现协议
        mAgreementStateView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_agreement_state", "id", mContext.getPackageName()));
        // Shows the agreement state loaded from the cache before the user touches anything.
        changeAgreementState();

        TextView agreementView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_agreement", "id", mContext.getPackageName()));

        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, stores it under the key the field initializer reads, then
                // redraws the check icon so screen and cache agree.
                mAgreement = !mAgreement;
                ZeusCache.getInstance().saveBoolean("core_cash_out_agreement_state_cache", mAgreement);
                changeAgreementState();
            }
        });

        //提现申请按钮
        mCashApplyView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_btn", "id", mContext.getPackageName()));
        // Sets the initial button look; mCashOutTimes is still 0 at this point, so the button
        // starts disabled until updateCashOutCount runs at the end of onCreate.
        updateCashOutApplyBtnState();
        mCashApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is checked at tap time rather than in the button state, so an
                // enabled-looking button can still refuse with a toast.
                if (!mAgreement) {
                    ToastUtils.showToast("请先阅读并同意提现协议");
                    return;
                }
                // Tile taps do not compare against the balance, so a user can select an enabled
                // tile larger than the balance; for a balance of 80 and a tile of 100 this branch
                // shows the insufficient-balance toast instead of opening the info dialog.
                if (mCashOutItemInfo != null && mCashAmount >= mCashOutItemInfo.getCash()) {
                    if (mCashOutApplyInfoDialog != null && !mCashOutApplyInfoDialog.isShowing()) {
                        mCashOutApplyInfoDialog.show();
                    }
                } else {
                    ToastUtils.showToast("可提现金额不足，无法提现！");
                }
            }
        });

        //显示提现次数
        mCountTipsView = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_count_tips", "id", mContext.getPackageName()));
        // Last step of onCreate: computes the remaining attempts and, through
        // updateCashOutApplyBtnState, gives the button its real enabled state now that it is
        // bound.
        updateCashOutCount();
    }

    /**
     * Fills the tile grid from the sorted list, then picks a default selection. Only the first
     * nine entries get a tile; rows and tiles beyond the list length are not touched, so their
     * layout defaults apply.
     */
    private void initItemState() {
        DecimalFormat df = new DecimalFormat("0.0");
        int count = mCashOutItemInfoList.size();
        // For example, 5 entries make rows 1 and 2 visible and leave row 3 as the layout has it;
        // tiles 0 to 4 are filled and 5 to 8 are left alone.
        if (count > 0) {
            mGroup1.setVisibility(View.VISIBLE);
        }
        if (count > 3) {
            mGroup2.setVisibility(View.VISIBLE);
        }
        if (count > 6) {
            mGroup3.setVisibility(View.VISIBLE);
        }
        // Each block labels the tile with one decimal, e.g. cash 500 shows "5.0", and uses the
        // entry's state flag to set enabled, clickable and text color; a disabled tile is not
        // clickable, so the shared click listener never fires for it.
        if (count >= 1) {
            mItem0.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo1 = mCashOutItemInfoList.get(0);
            mItem0.setText(df.format(itemInfo1.getCash() / 100.0F) + " 元");
            if (itemInfo1.isState()) {
                mItem0.setEnabled(true);
                mItem0.setClickable(true);
                mItem0.setTextColor(Color.parseColor("#AE302E"));
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem0.setEnabled(false);
                mItem0.setClickable(false);
                mItem0.setTextColor(Color.parseColor("#DAD9DA"));
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        // The blocks for indexes 1 to 8 follow the same pattern; in these, both branches set the
        // disabled background, so until updateItemSelectState runs the tiles differ only in text
        // color and clickability.
        if (count >= 2) {
            mItem1.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo2 = mCashOutItemInfoList.get(1);
            mItem1.setText(df.format(itemInfo2.getCash() / 100.0F) + " 元");
            if (itemInfo2.isState()) {
                mItem1.setEnabled(true);
                mItem1.setClickable(true);
                mItem1.setTextColor(Color.parseColor("#AE302E"));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem1.setEnabled(false);
                mItem1.setClickable(false);
                mItem1.setTextColor(Color.parseColor("#DAD9DA"));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 3) {
            mItem2.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo3 = mCashOutItemInfoList.get(2);
            mItem2.setText(df.format(itemInfo3.getCash() / 100.0F) + " 元");
            if (itemInfo3.isState()) {
                mItem2.setEnabled(true);
                mItem2.setClickable(true);
                mItem2.setTextColor(Color.parseColor("#AE302E"));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem2.setEnabled(false);
                mItem2.setClickable(false);
                mItem2.setTextColor(Color.parseColor("#DAD9DA"));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 4) {
            mItem3.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo4 = mCashOutItemInfoList.get(3);
            mItem3.setText(df.format(itemInfo4.getCash() / 100.0F) + " 元");
            if (itemInfo4.isState()) {
                mItem3.setEnabled(true);
                mItem3.setClickable(true);
                mItem3.setTextColor(Color.parseColor("#AE302E"));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem3.setEnabled(false);
                mItem3.setClickable(false);
                mItem3.setTextColor(Color.parseColor("#DAD9DA"));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 5) {
            mItem4.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo5 = mCashOutItemInfoList.get(4);
            mItem4.setText(df.format(itemInfo5.getCash() / 100.0F) + " 元");
            if (itemInfo5.isState()) {
                mItem4.setEnabled(true);
                mItem4.setClickable(true);
                mItem4.setTextColor(Color.parseColor("#AE302E"));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem4.setEnabled(false);
                mItem4.setClickable(false);
                mItem4.setTextColor(Color.parseColor("#DAD9DA"));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 6) {
            mItem5.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo6 = mCashOutItemInfoList.get(5);
            mItem5.setText(df.format(itemInfo6.getCash() / 100.0F) + " 元");
            if (itemInfo6.isState()) {
                mItem5.setEnabled(true);
                mItem5.setClickable(true);
                mItem5.setTextColor(Color.parseColor("#AE302E"));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem5.setEnabled(false);
                mItem5.setClickable(false);
                mItem5.setTextColor(Color.parseColor("#DAD9DA"));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 7) {
            mItem6.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo7 = mCashOutItemInfoList.get(6);
            mItem6.setText(df.format(itemInfo7.getCash() / 100.0F) + " 元");
            if (itemInfo7.isState()) {
                mItem6.setEnabled(true);
                mItem6.setClickable(true);
                mItem6.setTextColor(Color.parseColor("#AE302E"));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem6.setEnabled(false);
                mItem6.setClickable(false);
                mItem6.setTextColor(Color.parseColor("#DAD9DA"));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 8) {
            mItem7.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo8 = mCashOutItemInfoList.get(7);
            mItem7.setText(df.format(itemInfo8.getCash() / 100.0F) + " 元");
            if (itemInfo8.isState()) {
                mItem7.setEnabled(true);
                mItem7.setClickable(true);
                mItem7.setTextColor(Color.parseColor("#AE302E"));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem7.setEnabled(false);
                mItem7.setClickable(false);
                mItem7.setTextColor(Color.parseColor("#DAD9DA"));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 9) {
            mItem8.setVisibility(View.VISIBLE);
            CashOutItemInfo itemInfo9 = mCashOutItemInfoList.get(8);
            mItem8.setText(df.format(itemInfo9.getCash() / 100.0F) + " 元");
            if (itemInfo9.isState()) {
                mItem8.setEnabled(true);
                mItem8.setClickable(true);
                mItem8.setTextColor(Color.parseColor("#AE302E"));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                mItem8.setEnabled(false);
                mItem8.setClickable(false);
                mItem8.setTextColor(Color.parseColor("#DAD9DA"));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        // Selects the first entry in sorted order that is enabled and within the balance. For a
        // balance of 60 and entries [30 disabled, 50 enabled, 100 enabled], index 0 fails on
        // state, index 1 passes (60 ≥ 50) and is selected. If none passes, nothing is selected and
        // the apply button stays disabled. The scan covers the whole list, so an index of 9 or
        // more can be chosen; it then becomes mCashOutItemInfo while no tile is highlighted.
        for (int i = 0; i < mCashOutItemInfoList.size(); i++) {
            CashOutItemInfo itemInfo = mCashOutItemInfoList.get(i);
            if (mCashAmount >= itemInfo.getCash() && itemInfo.isState()) {
                updateItemSelectState(i);
                break;
            }
        }
    }

    /**
     * Makes the entry at index the current selection and repaints the tile backgrounds; an index
     * outside the list keeps the previous selection.
     */
    private void updateItemSelectState(int index) {
        if (index >= 0 && index < mCashOutItemInfoList.size()) {
            mCashOutItemInfo = mCashOutItemInfoList.get(index);
        }
        // Each case gives exactly one tile the enabled background and resets the other eight to
        // disabled, which clears the previous highlight; any other index leaves all backgrounds as
        // they are.
        switch (index) {
            case 0:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 1:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 2:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 3:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 4:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 5:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 6:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 7:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 8:
                mItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                mItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                break;
            default:
                break;
        }
        // The selection may have gone from null to an item, which is one of the two conditions for
        // enabling the apply button.
        updateCashOutApplyBtnState();
    }

    /**
     * Recomputes the remaining attempts, shows them with the number colored, then refreshes the
     * apply button, which depends on that count.
     */
    private void updateCashOutCount() {
        mCashOutTimes = CashOutManager.getCashOutTimes();
        // Remaining = maximum minus used, floored at 0: with a maximum of 3, 1 used gives 2, while
        // 4 used gives −1, which is clamped to 0.
        mCashOutTimes = CashOutManager.MAX_CASH_OUT_COUNT - mCashOutTimes;
        if (mCashOutTimes < 0) {
            mCashOutTimes = 0;
        }
        // The template comes from a string resource found by name and is filled in through
        // String.format with the remaining count.
        String countTips = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_cash_out_apply_count_tips", "string", mContext.getPackageName()));
        countTips = String.format(countTips, mCashOutTimes);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(countTips);
        // Colors the first occurrence of the count's digits in the formatted text; if they are not
        // found, the text is shown without color.
        int start = countTips.indexOf(String.valueOf(mCashOutTimes));
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FAA776")), start, (start + String.valueOf(mCashOutTimes).length()), Spanned.SPAN_MARK_MARK);
        }
        // Skips the text update when the view has not been bound yet.
        if (mCountTipsView != null) {
            mCountTipsView.setText(spannableString);
        }
        updateCashOutApplyBtnState();
    }

    /**
     * The button is enabled only when at least one attempt remains and an amount is selected; the
     * agreement and balance checks happen in the click handler instead.
     */
    private void updateCashOutApplyBtnState() {
        if (mCashApplyView != null) {
            if (mCashOutTimes > 0 && mCashOutItemInfo != null) {
                mCashApplyView.setEnabled(true);
                mCashApplyView.setClickable(true);
                mCashApplyView.setBackgroundResource(mContext.getResources().getIdentifier("zeus_shape_cash_apply_btn_enable_bg", "drawable", mContext.getPackageName()));
            } else {
                mCashApplyView.setEnabled(false);
                mCashApplyView.setClickable(false);
                mCashApplyView.setBackgroundResource(mContext.getResources().getIdentifier("zeus_shape_cash_apply_btn_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
    }

    /**
     * Shared by all nine tiles; views without an Integer tag are ignored. As a field initializer
     * it is assigned before the constructor body runs, so it is set by the time onCreate attaches
     * it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                updateItemSelectState((Integer) tag);
            }
        }
    };

    /**
     * Swaps the check icon to match mAgreement; it must be called after mAgreementStateView is
     * bound.
     */
    private void changeAgreementState() {
        if (mAgreement) {
            mAgreementStateView.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_check_button", "drawable", mContext.getPackageName()));
        } else {
            mAgreementStateView.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_check_button_default", "drawable", mContext.getPackageName()));
        }
    }

    /**
     * Receives the result of CashOutManager.cashOut and carries the item that was submitted, so
     * the reported amount does not depend on the current tile selection.
     */
    private class OnCashOutRequestListener implements OnCashOutListener {
        private CashOutItemInfo mInfo;

        public void setCashOutItemInfo(CashOutItemInfo info) {
            mInfo = info;
        }

        /**
         * On success the loading dialog and this dialog are closed before the caller is notified,
         * then the success event is sent with the order id returned in the result.
         */
        @Override
        public void onSuccess(CashOutInfo cashOutInfo) {
            if (mCashOutLoadingDialog != null) {
                mCashOutLoadingDialog.dismiss();
            }
            // cancel is called after dismiss; on an Android Dialog, cancel also runs any cancel
            // listener registered on it.
            dismiss();
            cancel();
            // The only place the caller's callback is invoked.
            if (mOnCashOutCallback != null) {
                mOnCashOutCallback.onFinish();
            }
            if (mInfo != null) {
                CashOutShowUIManager.sendCashOutSuccess(mContext, mInfo, cashOutInfo.getOrderId());
            }
            ToastUtils.showToast("提现成功");
        }

        /**
         * On failure this dialog stays open with its selection intact, so the user can submit
         * again; only the loading dialog is closed, after the failure event has been sent.
         */
        @Override
        public void onFailed(int errorCode, String errorMsg, CashOutInfo cashOutInfo) {
            LogUtils.d(TAG, "[apply cash out failed] code=" + errorCode + ",msg=" + errorMsg + ",info=" + cashOutInfo);
            if (mInfo != null) {
                CashOutShowUIManager.sendCashOutFailed(mContext, errorCode, errorMsg, mInfo, cashOutInfo.getOrderId());
            }
            if (mCashOutLoadingDialog != null) {
                mCashOutLoadingDialog.dismiss();
            }
            // The service's error message is shown to the user as received.
            ToastUtils.showToast(errorMsg);
        }
    }
}
