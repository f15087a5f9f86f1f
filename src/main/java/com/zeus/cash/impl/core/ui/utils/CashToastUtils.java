/*
 * Shows the support contact toast only when the stored boolean flag named kefu is set; otherwise
 * it does nothing.
 */
package com.zeus.cash.impl.core.ui.utils;

import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;

/**
 * 提现相关提示工具类
 */
public class CashToastUtils {

    public static void showKefuToast() {
        if (ZeusStorageManager.getInstance().getBoolean("kefu")) {
            ToastUtils.showToast("客服邮箱：support@mail.example");
        }
    }
}
