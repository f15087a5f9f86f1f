/*
 * Shows either a web page or a plain string in one dialog by switching between a WebView and a
 * text container. The constructor builds the layout from resources looked up by name, restricts
 * the WebView settings, and wires a back arrow that is visible only while the WebView has history.
 * When given non-empty input, loadUrl and setTextContent each show one view and hide the other,
 * and both return this so calls can be chained. Dismissing clears the web history and hides the
 * back arrow, so the next open starts fresh. onContentChanged sizes the window from the screen
 * size and orientation.
 */
package com.zeus.policy.impl.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

/**
 * 隐私详情
 */
public class PrivacyPolicyDetailsDialog extends BaseDialog {

    /**
     * Log tag for the WebView callbacks below.
     */
    private static final String TAG = PrivacyPolicyDetailsDialog.class.getName();
    private WebView mWebView;
    private TextView mTextView;
    private ImageView mBackView;
    /**
     * Container for text mode, toggled against mWebView; the string itself goes into mTextView.
     */
    private View mStringView;

    public PrivacyPolicyDetailsDialog(Context context) {
        // Passes isCancel as true.
        this(context, true);
    }

    public PrivacyPolicyDetailsDialog(Context context, boolean isCancel) {
        super(context, isCancel);
        // getIdentifier returns 0 when a name is missing, so every layout and id name used here
        // must exist in the host package's resources.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_details", "layout", mContext.getPackageName()), null, false);
        // Setting content triggers onContentChanged below, which reads only the window and
        // mLandscape and not the fields assigned later.
        setContentView(rootView);

        //设置标题
        TextView titleView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_title", "id", mContext.getPackageName()));
        titleView.setText("详情");
        //关闭弹框
        ImageView closeView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_close", "id", mContext.getPackageName()));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //一级页面隐藏后退按钮，网页可后退时才显示按钮
        mBackView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_back", "id", mContext.getPackageName()));
        // Hidden at first; onPageFinished and the dismiss listener keep its visibility in step
        // with canGoBack.
        mBackView.setVisibility(View.GONE);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mWebView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_web", "id", mContext.getPackageName()));
        // Stays hidden until loadUrl is given a non-empty url.
        mWebView.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(false); // 禁止网页执行js代码
        mWebView.getSettings().setSavePassword(false); // 不保存网页用户名密码
        mWebView.getSettings().setAllowFileAccess(false); // 禁止文件访问


        //移除系统注入的 JS 接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        // These two file-URL setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.getSettings().setGeolocationEnabled(false);
        mWebView.getSettings().setAllowContentAccess(false);

        /**
         * 设置Web视图
         */
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d(TAG, "[web view onPageStarted] ");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "[web view onPageFinished] ");
                // Runs after every load, including those caused by goBack. For example, after
                // following one link from the first page the arrow appears, and after going back
                // to the first page it hides again.
                if (mWebView != null && mBackView != null) {
                    if (mWebView.canGoBack()) {
                        mBackView.setVisibility(View.VISIBLE);
                    } else {
                        mBackView.setVisibility(View.GONE);
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.d(TAG, "[web view onProgressChanged] " + newProgress);
            }
        });

        // Hidden until setTextContent is given non-empty text.
        mStringView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_text", "id", mContext.getPackageName()));
        mStringView.setVisibility(View.GONE);
        mTextView = rootView.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_text_content", "id", mContext.getPackageName()));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //关闭清空web浏览历史
                if (mWebView != null) {
                    mWebView.clearHistory();
                    // Steps back until canGoBack is false, covering any history that clearHistory
                    // left behind.
                    while (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
                if (mBackView != null) {
                    // Resets the arrow so the next show starts without it, matching a first page.
                    mBackView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * A null or empty url is ignored and leaves whichever view was visible before. When a url is
     * given, history is cleared before loading.
     */
    public PrivacyPolicyDetailsDialog loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.clearHistory();
            mWebView.loadUrl(url);
            mWebView.setVisibility(View.VISIBLE);
            mStringView.setVisibility(View.GONE);
        }
        return this;
    }

    public PrivacyPolicyDetailsDialog setTextContent(String content) {
        // Null or empty content is ignored, and the current view stays as it was.
        if (mStringView != null && mTextView != null && !TextUtils.isEmpty(content)) {
            mTextView.setText(content);
            mWebView.setVisibility(View.GONE);
            mStringView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // mLandscape comes from BaseDialog. In landscape with heightPixels 1080, height is 864
            // and width is 864 * 28 / 21 = 1152. In portrait with widthPixels 1080, width is 1026
            // and height is 1026 * 30 / 20 = 1539. Integer division drops any remainder.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                //横屏 按宽高比例为 28:21(4:3)
                params.width = height * 28 / 21;
                params.height = height;
            } else {
                //竖屏 按宽高比例为 20:30
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                params.width = width;
                params.height = width * 30 / 20;
            }
            window.setAttributes(params);
        }
    }

}
