/*
 * Example host activity that forwards its lifecycle callbacks, activity results and permission
 * results to the ZeusPlatform singleton, and starts a login as soon as it is created. Each
 * override lets the framework handle the event first and then passes it on unchanged. Login and
 * pay outcomes arrive through anonymous listeners that print them and set volatile flags, so other
 * threads can read the outcome. pay builds a single product request and hands it to PayManager
 * together with its result listener.
 */
package com.zeus.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.core.login.UserLoginManager;

/**
 * The game's part: hands its lifecycle to the SDK, logs in, then pays once.
 */
public class GameActivity extends Activity {

    /**
     * Set only by the login success callback; volatile so a write made on a callback thread is
     * visible to readers on other threads.
     */
    volatile boolean mLoggedIn;
    /**
     * Set by both pay callbacks, so true means some pay answer arrived, not that the payment went
     * through.
     */
    volatile boolean mPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform receives this activity before the login request is made.
        ZeusPlatform.getInstance().onCreate(this);
        UserLoginManager.login(new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                System.out.println("[example] login: " + userInfo);
                mLoggedIn = true;
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("[example] login failed: " + code + " " + msg);
            }
        });
    }

    /** The game's pay button. */
    void pay() {
        PayParams params = new PayParams();
        params.setProductId("1");
        params.setProductName("60钻石");
        params.setProductDesc("60颗钻石");
        // The price is the integer 6, read in the unit chosen on the next line.
        params.setPrice(6);
        params.setUnit(PayParams.UNIT.RMB_YUAN);
        PayManager.getInstance().pay(params, new OnPayListener() {
            @Override
            public void onPaySuccess(PayOrderInfo payOrderInfo) {
                System.out.println("[example] paid: " + payOrderInfo);
                mPaid = true;
            }

            @Override
            public void onPayFailed(int code, String msg) {
                System.out.println("[example] pay answered: " + code + " " + msg);
                // Failure also marks the flag, matching the success path.
                mPaid = true;
            }
        });
    }

    @Override
    protected void onStart() {
        // Every lifecycle override here calls super first and then the matching ZeusPlatform
        // method.
        super.onStart();
        ZeusPlatform.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZeusPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZeusPlatform.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZeusPlatform.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZeusPlatform.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three arguments are passed through unchanged, so the SDK can match the request code
        // it used.
        ZeusPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZeusPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
