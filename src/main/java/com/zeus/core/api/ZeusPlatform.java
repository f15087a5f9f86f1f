/*
 * Process-wide singleton that stores the game's main activity and passes each of its lifecycle
 * callbacks on, first to ServiceController and then to ActivityLifecycleManager; permission
 * results also go on to PermissionManager. The game has to call onCreate before the other
 * callbacks and onDestroy last, because onCreate stores the activity and onDestroy clears it. The
 * QQ and dialer helpers start their screens from that activity, or from the SDK's context when
 * none is stored. A start that fails is logged and shown as a toast, and is not thrown to the
 * caller.
 */
package com.zeus.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

/**
 * SDK 对外入口：记录游戏主 Activity 并分发其生命周期，提供客服相关跳转
 */
public class ZeusPlatform {
    private static final String TAG = ZeusPlatform.class.getName();
    private static final Object LOCK = new Object();

    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ZeusPlatform sInstance;

    /**
     * Set by onCreate and cleared by onDestroy; it is null before the first onCreate and after
     * onDestroy.
     */
    private Activity mActivity;

    private ZeusPlatform() {
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the check inside
     * LOCK stops two threads from each creating an instance.
     */
    public static ZeusPlatform getInstance() {
        if (null == sInstance) {
            synchronized (LOCK) {
                if (null == sInstance) {
                    sInstance = new ZeusPlatform();
                }
            }
        }
        return sInstance;
    }

    /**
     * 游戏主 Activity
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 加入 QQ 群
     *
     * @param key QQ 群 key
     */
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as is to the end of the already-encoded query, so it becomes the
        // last parameter value.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        startActivity(intent, "未安装手机QQ或安装的版本不支持");
    }

    /**
     * 打开 QQ 客服会话
     */
    public void skipQQChat(String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        startActivity(intent, "未安装手机QQ或安装的版本不支持");
    }

    /**
     * 打开拨号界面
     */
    public void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent, "无法拨打电话");
    }

    /**
     * From a non-activity context Android requires FLAG_ACTIVITY_NEW_TASK to start an activity, so
     * the flag is added only on the fallback path. When no installed app handles the URI, the
     * start throws ActivityNotFoundException; it is caught, logged with the URI and shown to the
     * player as failedTips.
     */
    private void startActivity(Intent intent, String failedTips) {
        try {
            if (mActivity != null) {
                mActivity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZeusSDK.getInstance().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[start activity failed] " + intent.getData(), e);
            ToastUtils.showToast(failedTips);
        }
    }

    /****************************************游戏 Activity 生命周期**********************************************/
    public void onCreate(Activity activity) {
        // Stored before dispatch, so services that call getActivity while handling onCreate
        // already see the new activity.
        mActivity = activity;
        ServiceController.getInstance().onCreate(activity);
        ActivityLifecycleManager.getInstance().onCreate(activity);
    }

    public void onStart() {
        ServiceController.getInstance().onStart();
        ActivityLifecycleManager.getInstance().onStart();
    }

    public void onRestart() {
        ServiceController.getInstance().onRestart();
        ActivityLifecycleManager.getInstance().onRestart();
    }

    public void onResume() {
        ServiceController.getInstance().onResume();
        ActivityLifecycleManager.getInstance().onResume();
    }

    public void onPause() {
        ServiceController.getInstance().onPause();
        ActivityLifecycleManager.getInstance().onPause();
    }

    public void onStop() {
        ServiceController.getInstance().onStop();
        ActivityLifecycleManager.getInstance().onStop();
    }

    public void onDestroy() {
        ServiceController.getInstance().onDestroy();
        ActivityLifecycleManager.getInstance().onDestroy();
        // Cleared only after both dispatchers have run, so services can still reach the activity
        // during their own onDestroy.
        mActivity = null;
    }

    /**
     * @return true 表示服务已处理返回键
     */
    public boolean onBackPressed() {
        // Both dispatchers are always asked, with no short-circuit, so ActivityLifecycleManager
        // still sees the key after ServiceController has handled it; any true result makes the
        // method return true.
        boolean handled = ServiceController.getInstance().onBackPressed();
        if (ActivityLifecycleManager.getInstance().onBackPressed()) {
            handled = true;
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceController.getInstance().onActivityResult(requestCode, resultCode, data);
        ActivityLifecycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        ServiceController.getInstance().onNewIntent(intent);
        ActivityLifecycleManager.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ServiceController.getInstance().onConfigurationChanged(newConfig);
        ActivityLifecycleManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ServiceController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifecycleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
