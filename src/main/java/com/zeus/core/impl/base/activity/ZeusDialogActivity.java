/*
 * Host Activity for SDK dialogs. onCreate reads an int DIALOG_TYPE extra and hands the Activity to
 * the matching module's dialog (privacy policy, indulgence, real-name, cash-out or indulgence
 * exit). It passes each dialog a callback that finishes the Activity when that flow ends. For the
 * indulgence and cash-out cases, extra payloads are read from the same Intent. A missing Intent, a
 * missing type or an unknown type finishes the Activity at once, so it never stays open without a
 * dialog.
 */
package com.zeus.core.impl.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.core.ui.CashOutShowUIManager;
import com.zeus.indulgence.impl.core.IndulgenceInfo;
import com.zeus.indulgence.impl.core.IndulgenceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.impl.core.PrivacyPolicyManager;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import java.util.ArrayList;

/**
 * 承载 SDK 弹窗的透明 Activity，根据 DIALOG_TYPE 显示对应弹窗，弹窗结束后关闭
 */
public class ZeusDialogActivity extends Activity {
    private static final String TAG = ZeusDialogActivity.class.getName();

    /**
     * Intent extra key holding one of the TYPE_ values below; callers must set it, or the Activity
     * closes straight away.
     */
    public static final String DIALOG_TYPE = "DIALOG_TYPE";
    public static final int TYPE_PRIVACY_POLICY = 102;
    public static final int TYPE_INDULGENCE = 103;
    public static final int TYPE_REAL_NAME = 104;
    public static final int TYPE_CASH_OUT = 106;
    public static final int TYPE_INDULGENCE_EXIT = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The type defaults to 0 both when the Intent is null and when the extra is absent; 0 hits
        // the default branch, so the other branches can use the Intent without a null check.
        int type = intent != null ? intent.getIntExtra(DIALOG_TYPE, 0) : 0;
        LogUtils.d(TAG, "[show dialog] type=" + type);
        switch (type) {
            case TYPE_PRIVACY_POLICY:
                PrivacyPolicyManager.showDialog(this, new PrivacyPolicyManager.OnPrivacyPolicyCallback() {
                    @Override
                    public void OnPrivacyPolicyEnd() {
                        // The Activity finishes only when the policy flow reports its end, so the
                        // dialog keeps a live Activity while it is open.
                        finish();
                    }
                });
                break;
            case TYPE_INDULGENCE:
                // This may be null if the extra is missing; it is passed on to IndulgenceManager
                // unchanged.
                IndulgenceInfo indulgenceInfo = intent.getParcelableExtra("INDULGENCE_INFO");
                IndulgenceManager.showDialog(this, indulgenceInfo, new IndulgenceManager.OnIndulgenceCallback() {
                    @Override
                    public void OnIndulgenceEnd() {
                        finish();
                    }
                });
                break;
            case TYPE_REAL_NAME:
                RealNameCertificationManager.showRealNameCertification(this, new RealNameCertificationManager.OnRealNameCertificationCallback() {
                    @Override
                    public void onCertificationEnd() {
                        finish();
                    }
                });
                break;
            case TYPE_CASH_OUT:
                // The amount defaults to 0 and the item list is null when their extras are absent;
                // both go to the cash-out dialog unchanged.
                int amount = intent.getIntExtra("CASH_OUT_AMOUNT", 0);
                ArrayList<CashOutItemInfo> itemList = intent.getParcelableArrayListExtra("CASH_OUT_ITEM_LIST");
                CashOutShowUIManager.showCashOutMainDialog(this, amount, itemList, new CashOutShowUIManager.OnCashOutCallback() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                break;
            case TYPE_INDULGENCE_EXIT:
                IndulgenceManager.showExitDialog(this, new IndulgenceManager.OnIndulgenceCallback() {
                    @Override
                    public void OnIndulgenceEnd() {
                        finish();
                    }
                });
                break;
            default:
                // Unknown types close at once instead of leaving an empty screen.
                finish();
                break;
        }
    }
}
