/*
 * Asks the player to confirm leaving the game and closes itself after a short countdown. Layout,
 * views and texts are looked up by resource name in the host package during onCreate, and
 * onContentChanged sizes the window to a 3:2 box. Showing the dialog starts a Handler loop that
 * updates the countdown once a second, and dismissing it stops the loop; outside pause and resume
 * calls hold and release the count. "Yes" hands off to an OnExitGameListener or exits the app,
 * while "no", close and the timeout report onCancel.
 */
package com.zeus.core.impl.common.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

/**
 * 通用退出游戏对话框
 *
 */
public class ExitGameDialog extends BaseDialog {

    private static final String TAG = ExitGameDialog.class.getName();

    private TextView mCountDownView; // 倒计时文本控件
    private static final int COUNT_DOWN_MSG = 1001;
    /**
     * Seconds shown on the first frame. With one message per second and no pause, the dialog
     * closes about 9 seconds after it is shown.
     */
    private static final int COUNT_DOWN_TIME = 9;
    private boolean mIsPause = false; // 用来标识游戏最小化时，倒计时是否停止
    private String mCountDownText;    // 倒计时格式字符串
    private OnExitGameListener mOnExitGameListener;
    /**
     * Created in the constructor with the default Handler constructor, so it runs on the Looper of
     * the thread that builds the dialog, and that thread must have one.
     */
    private Handler mHandler;

    public ExitGameDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        setCanceledOnTouchOutside(cancelable);
        mHandler = new CountDownHandler();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d(TAG, "[ExitGameDialog onShow] ");
                if (mCountDownView != null) {
                    // Shows 9 at once and queues the next tick with 8 one second later, so the
                    // display runs 9, 8, …, 0.
                    mCountDownView.setText(String.format(mCountDownText, COUNT_DOWN_TIME));
                    startCountDown(COUNT_DOWN_TIME - 1);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[ExitGameDialog onDismiss] ");
                // Removing every pending message here ends the countdown on any dismissal path,
                // including the yes button and the timeout.
                stopCountDown();
            }
        });
    }

    public ExitGameDialog(Context context) {
        this(context, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier resolves the layout by name in the host package. This layout and each id
        // looked up below must exist there, because the views are used without null checks.
        int layoutId = mContext.getResources().getIdentifier("zeus_dialog_exit", "layout", mContext.getPackageName());
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(layoutId, null, false);
        setContentView(rootView);
        initView(mContext);
    }

    private void initView(final Context context) {

        TextView tipsText = (TextView) findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips", "id", context.getPackageName()));
        // sTipsText is read only here, so it must be set before the dialog's content is created to
        // take effect.
        if (!TextUtils.isEmpty(sTipsText)) {
            tipsText.setText(sTipsText);
        }

        mCountDownText = context.getResources().getString(context.getResources().getIdentifier("zeus_exit_count_down", "string", context.getPackageName()));
        mCountDownView = (TextView) findViewById(context.getResources().getIdentifier("zeus_dialog_exit_count_down", "id", context.getPackageName()));
        mCountDownView.setText(String.format(mCountDownText, COUNT_DOWN_TIME));

        View btn_close = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_close", "id", context.getPackageName()));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        View btn_yes = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_yes", "id", context.getPackageName()));
        View btn_no = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_no", "id", context.getPackageName()));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first stops the countdown before exit handling begins.
                dismiss();
                cancel();
                // A registered listener replaces the default exit; without one, AppUtils.exitApp
                // is called.
                if (mOnExitGameListener != null) {
                    mOnExitGameListener.onExitGame();
                } else {
                    exitApp();
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    private void exitApp() {
        AppUtils.exitApp();
    }

    /**
     * Shared by close, no and the countdown timeout, so each of these reports onCancel to the
     * listener.
     */
    private void dismissDialog() {
        dismiss();
        if (mOnExitGameListener != null) {
            mOnExitGameListener.onCancel();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // 调整窗口大小
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // Both branches give a 3:2 box. In landscape a screen height of 1080 gives 648, so the
        // window is 972 by 648; in portrait a width of 1080 gives 918 by 612.
        if (mLandscape) {
            int width = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.6);
            lp.width = width * 3 / 2;
            lp.height = width;
        } else {
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
            lp.width = width;
            lp.height = width * 2 / 3;
        }
        window.setAttributes(lp);
    }

    /**
     * 开始倒计时
     *
     * @param time 倒计时时间
     */
    private void startCountDown(int time) {
        // The remaining seconds travel in msg.obj as a boxed int, which CountDownHandler reads
        // back.
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = COUNT_DOWN_MSG;
            message.obj = time;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * 取消倒计时
     */
    private void stopCountDown() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public class CountDownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN_MSG:
                    // Trace from time 1: the text shows 1, and 0 is queued; the next tick shows 0
                    // and dismisses the dialog.
                    int time = (int) msg.obj;
                    if (mCountDownView != null) {
                        mCountDownView.setText(String.format(mCountDownText, time));
                    }
                    if (time > 0) {
                        // While paused, the same value is queued again each second, so the display
                        // holds instead of counting down.
                        if (!mIsPause) {
                            time--;
                        }
                        startCountDown(time);
                    } else {
                        dismissDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Called through ExitGame's lifecycle listener; clearing the flag lets the next tick decrement
     * again.
     */
    public void onResume() {
        mIsPause = false;
    }

    public void onPause() {
        mIsPause = true;
    }

    public void setOnExitGameListener(OnExitGameListener listener) {
        mOnExitGameListener = listener;
    }

    public interface OnExitGameListener {

        /**
         * 退出游戏
         */
        void onExitGame();

        /**
         * 取消退出
         */
        void onCancel();
    }

    // 提示语，供外部引用
    public static String sTipsText;
}
