/*
 * Opens the system text-share chooser and uses activity lifecycle timing to decide whether to
 * reward the caller. share marks a pending share and, 4 seconds later, checks whether the app is
 * still paused. The lifecycle listener registered in the constructor sets mSharing on that pause
 * and clears it on resume. When the app resumes with the reward flag set, the stored callback runs
 * once on the main thread 1 second later and is then dropped.
 */
package com.zeus.share.impl.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.log.api.LogUtils;

public class ShareManager {

    /**
     * True only between a pause that follows share and the next resume.
     */
    private boolean mSharing;
    private boolean mToShare;
    /**
     * Set by the 4 second check and consumed by the next onResume.
     */
    private boolean mReward;
    private static volatile ShareManager sInstance;
    private static final String TAG = ShareManager.class.getName();
    private OnRewardCallback mRewardCallback;

    private ShareManager() {
        this.mSharing = false;
        this.mToShare = false;
        this.mReward = false;
        // Runs once because the class is a singleton, so only one lifecycle listener is ever
        // added.
        init();
    }

    public static ShareManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {

            @Override
            public void onPause() {
                if (mToShare) {
                    mSharing = true;
                }
            }

            @Override
            public void onResume() {
                // Every resume clears the pending share, so returning before the 4 second check
                // means no reward.
                mToShare = false;
                mSharing = false;
                if (mReward) {
                    mReward = false;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRewardCallback != null) {
                                mRewardCallback.onReward(null);
                                // Nulled after use, so one share rewards at most once.
                                mRewardCallback = null;
                            }
                            LogUtils.d(TAG, "[share reward] ");
                        }
                    }, 1000L);
                }
            }
        });
    }

    public void share(String content, OnRewardCallback callback) {
        Context context = ZeusSDK.getInstance().getContext();
        // Returns silently when there is no context or the content is empty, and the callback is
        // never called.
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "分享到：");
        // If nothing can handle the chooser, no state is recorded and no reward can follow.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            mToShare = true;
            mRewardCallback = callback;
            LogUtils.d(TAG, "[to share] ");
            // Example: the user leaves at 0.5 s and returns at 10 s. At 4 s mSharing is true, so
            // mReward is set, and the resume at 10 s fires the reward at about 11 s.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mSharing) {
                        mReward = true;
                    }
                }
            }, 4000L);
            try {
                // NEW_TASK lets startActivity launch the chooser from a context that is not an
                // Activity. Launch errors are printed and swallowed, and mToShare stays set.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
