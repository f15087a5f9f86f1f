/*
 * Pages through notification messages one at a time inside a sized dialog. The constructor
 * inflates and sizes the layout, binds views by resource name in initView, then renders entry 0
 * through initData. The confirm button advances mCurrentPagePosition and calls initData again. On
 * the last entry, confirm is hidden and the close button is shown in its place. Each render posts
 * a task that stamps that message's database row with the current time and bumps its show count,
 * which NotificationMessageManager reads to filter later loads.
 */
package com.zeus.core.impl.notification;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.NotificationMessageModel;
import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.List;

public class NotificationMessageDialog extends BaseDialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPageView;
    private TextView mConfirm;
    private ImageView mClose;

    private List<NotificationMessageInfo> mNotificationMessageInfoList;
    private int mCurrentPagePosition;
    private int mPageSize;

    /**
     * The list must be non-empty and non-null, because entry 0 is read unconditionally below;
     * NotificationMessageManager only builds this dialog when its list has at least one entry.
     */
    public NotificationMessageDialog(Context context, List<NotificationMessageInfo> notificationMessageInfoList) {
        super(context, false);
        this.mNotificationMessageInfoList = notificationMessageInfoList;
        // The layout and views are found by name with getIdentifier in the host app's package, not
        // through compiled R constants.
        int layoutRes = context.getResources().getIdentifier("zeus_dialog_notification_message", "layout", context.getPackageName());
        View rootView = View.inflate(context, layoutRes, null);
        int width;
        int height;
        // Fixed aspect ratios: landscape with heightPixels 1080 gives height 864 and width
        // 864*23/21 = 946; portrait with widthPixels 1080 gives width 972 and height 972*21/20 =
        // 1020.
        if (mLandscape) {
            height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.80);
            width = (height * 23) / 21;
        } else {
            width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.90);
            height = (width * 21) / 20;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        addContentView(rootView, params);

        // initView must follow addContentView so that findViewById can see the inflated views, and
        // must precede initData, which uses the fields it sets.
        initView(context);

        mCurrentPagePosition = 0;
        // The page count is captured once here, so it reflects the list's size at construction.
        mPageSize = mNotificationMessageInfoList.size();

        NotificationMessageInfo notificationMessageInfo = mNotificationMessageInfoList.get(mCurrentPagePosition);
        initData(notificationMessageInfo);

        // Making the window WRAP_CONTENT and centered lets it shrink to the fixed-size content
        // view set above instead of filling the screen.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Every view starts GONE until initData reveals it; the WebView is configured but left GONE,
     * and nothing in this class makes it visible.
     */
    private void initView(Context context) {

        int titleIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_title", "id", context.getPackageName());
        mTitleView = (TextView) findViewById(titleIdRes);
        mTitleView.setVisibility(View.GONE);
        int messageIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_content", "id", context.getPackageName());
        mMessageView = (TextView) findViewById(messageIdRes);
        mMessageView.setVisibility(View.GONE);
        int pageIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_page", "id", context.getPackageName());
        mPageView = (TextView) findViewById(pageIdRes);

        int webIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_web", "id", context.getPackageName());
        WebView webView = (WebView) findViewById(webIdRes);

        // ----------------------安全处理----------------------
        WebSettings webSettings = webView.getSettings();
        // 关闭网页JS
        webView.getSettings().setJavaScriptEnabled(false);
        // 禁止保存浏览器密码
        webView.getSettings().setSavePassword(false);
        // 不允许WebView使用File协议，只加载网络资源
        webView.getSettings().setAllowFileAccess(false);
        // 系统隐藏JS对象
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 关闭webSettings的File协议JS：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These two setters only exist from API 16 (JELLY_BEAN), hence the version guard.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // 清空定位权限:
        webView.getSettings().setGeolocationEnabled(false);
        // 禁止WebView访问内容提供者
        webSettings.setAllowContentAccess(false);
        // ---------------------------------------

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVisibility(View.GONE);

        int confirmIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_btn_confirm", "id", context.getPackageName());
        mConfirm = (TextView) findViewById(confirmIdRes);
        mConfirm.setVisibility(View.GONE);
        mConfirm.setText("下一条");
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advancing stops at the last index: with mPageSize 3 the position goes 0, 1, 2,
                // and at 2 the test 2 < 2 fails, so a click does nothing.
                if (mCurrentPagePosition < (mPageSize - 1)) {
                    mCurrentPagePosition += 1;
                    NotificationMessageInfo notificationMessageInfo = mNotificationMessageInfoList.get(mCurrentPagePosition);
                    initData(notificationMessageInfo);
                }
            }
        });

        int closeIdRes = context.getResources().getIdentifier("zeus_dialog_notification_message_close", "id", context.getPackageName());
        mClose = (ImageView) findViewById(closeIdRes);
        mClose.setVisibility(View.GONE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() follows dismiss() so that any cancel listener registered on the dialog
                // is also notified.
                dismiss();
                cancel();
            }
        });
    }

    /**
     * Called once per page shown, so the show count rises by one each time an entry is displayed.
     */
    private void initData(final NotificationMessageInfo messageInfo) {
        mTitleView.setText(messageInfo.getTitle());
        mTitleView.setVisibility(View.VISIBLE);
        mMessageView.setText(messageInfo.getContent());
        mMessageView.setVisibility(View.VISIBLE);
        // The page label is 1-based: the second of three entries shows "2/3".
        mPageView.setText((mCurrentPagePosition + 1) + "/" + mPageSize);
        mPageView.setVisibility(View.VISIBLE);
        // indexOf compares with equals, so if two entries are equal the first match's index
        // decides whether this counts as the last page.
        if (mNotificationMessageInfoList.indexOf(messageInfo) == (mNotificationMessageInfoList.size() - 1)) {
            mConfirm.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
        } else {
            mConfirm.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.GONE);
        }
        // The database update is posted through ZeusSDK instead of running on this call's thread;
        // if no row exists for the id, nothing is written. The show time feeds the manager's
        // once-per-day check, and the count feeds its once-only check.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotificationMessageModel model = ZeusDbManager.getInstance().queryNotificationMessageModel(messageInfo.getMessageId());
                if (model != null) {
                    model.setMessageShowTime(System.currentTimeMillis());
                    int showCount = model.getMessageShowCount() + 1;
                    model.setMessageShowCount(showCount);
                    ZeusDbManager.getInstance().updateNotificationMessageModel(model);
                }
            }
        });
    }

}
