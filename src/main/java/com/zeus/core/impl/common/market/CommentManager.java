/*
 * Grants a reward after the user is sent to the app store and stays away long enough. gotoMarket
 * records the click and callback, schedules a check with delay 1000 * 6, and opens the store. The
 * lifecycle listener marks the user as away on pause. On resume, it posts the reward callback once
 * if the delayed check saw the user still away.
 */
package com.zeus.core.impl.common.market;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusEventManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

public class CommentManager {

    public static final String TAG = CommentManager.class.getName();
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile CommentManager sInstance = null;

    /**
     * Set on pause only after a store click, and cleared on every resume.
     */
    private boolean mGotoMarket = false;
    private boolean mClickToMarket = false;
    /**
     * Set by the delayed check in gotoMarket and consumed by the next resume.
     */
    private boolean mReward = false;
    private OnRewardCallback mOnRewardCallback;

    private CommentManager() {
        init();
    }

    public static CommentManager getInstance() {
        if (sInstance == null) {
            synchronized (CommentManager.class) {
                if (sInstance == null) {
                    sInstance = new CommentManager();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        ActivityLifecycleManager lifecycleManager = ActivityLifecycleManager.getInstance();
        lifecycleManager.addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onPause() {
                if (mClickToMarket) {
                    mGotoMarket = true;
                }
            }

            @Override
            public void onResume() {
                // Returning clears both flags. So if the user comes back before the delayed check
                // runs, the check finds mGotoMarket false and no reward is granted.
                mGotoMarket = false;
                mClickToMarket = false;
                if (mReward) {
                    mReward = false;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnRewardCallback != null) {
                                mOnRewardCallback.onReward(null);
                                // Clearing the callback makes each gotoMarket call reward at most
                                // once.
                                mOnRewardCallback = null;
                            }
                            LogUtils.d(TAG, "[comment reward] ");
                        }
                    }, 1000);
                }
            }
        });
    }

    public void gotoMarket(OnRewardCallback onRewardCallback) {
        mClickToMarket = true;
        // A later call replaces any pending callback, which then never fires.
        mOnRewardCallback = onRewardCallback;
        LogUtils.d(TAG, "[Jump to channel app store] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mGotoMarket) {
                    mReward = true;
                }
            }
        }, 1000 * 6);
        ZeusEventManager.getInstance().onEvent(7, "gotoMarket");
        String appName = AppUtils.getAppName(ZeusSDK.getInstance().getContext());
        // Passes true for isComment, which selects the need_comment details link on the branch of
        // the helper that supports it.
        AppMarketHelper.launchAppDetailsPage(appName, ZeusSDK.getInstance().getContext().getPackageName(), ZeusSDK.getInstance().getChannelName(), true);
    }
}
