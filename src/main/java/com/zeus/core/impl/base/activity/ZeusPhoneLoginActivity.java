/*
 * Transparent activity that hosts the phone-login dialog, passing itself to AuthManager once it
 * has been created.
 */
package com.zeus.core.impl.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zeus.core.impl.common.auth.AuthManager;

/**
 * 承载手机号登录弹窗的透明 Activity，登录结束时由 AuthManager 关闭
 */
public class ZeusPhoneLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; AuthManager receives this activity right after super.onCreate.
        AuthManager.showPhoneLoginDialog(this);
    }
}
