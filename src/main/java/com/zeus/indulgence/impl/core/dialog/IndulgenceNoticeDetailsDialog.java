/*
 * A cancelable dialog that shows a web page in a WebView, reusing the privacy-policy details
 * layout with its own title. The constructor inflates the layout and wires the close icon to
 * dismiss. It also turns off JavaScript, file and content access, saved passwords and geolocation
 * before any page loads. loadUrl loads a non-empty URL and makes the WebView visible; the caller
 * then shows the dialog. onContentChanged sizes the window to a 3:2 box in landscape or a 5:6 box
 * in portrait.
 */
package com.zeus.indulgence.impl.core.dialog;

import android.content.Context;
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

@SuppressWarnings("unused")
public class IndulgenceNoticeDetailsDialog extends BaseDialog {

    private WebView mWebView;

    public IndulgenceNoticeDetailsDialog(Context context) {
        this(context, true);
    }

    public IndulgenceNoticeDetailsDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_privacy_policy_details",
                "layout",
                mContext.getPackageName()
        ), null, false);
        setContentView(root);

        TextView tv = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_title",
                "id",
                mContext.getPackageName()
        ));
        // Fixed title text that replaces whatever the shared layout holds.
        tv.setText("详情");

        ImageView close = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_close",
                "id",
                mContext.getPackageName()
        ));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mWebView = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_web",
                "id",
                mContext.getPackageName()
        ));
        // Pages load without JavaScript, so script-driven content will not run. With file access
        // off, file URLs cannot be shown.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setAllowFileAccess(false);
        // Removes any object registered under these three names from the WebView's JavaScript
        // bridge.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // Both file-URL flags exist only from API 16, so the version check skips them on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // since API16
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.getSettings().setGeolocationEnabled(false);
        mWebView.getSettings().setAllowContentAccess(false);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app. Both overrides only call super.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Progress callbacks pass straight through to the default handler.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * A null or empty URL leaves the current page and visibility unchanged. Returns this for
     * chaining with show.
     */
    public IndulgenceNoticeDetailsDialog loadUrl(String url) {
        if (mWebView != null) {
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
                mWebView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // Landscape height is 80% of screen height and width is 1.5 times that, so
            // heightPixels 1080 gives 864 by 1296. Portrait width is 95% of screen width and
            // height is 6/5 of it, so widthPixels 1080 gives 1026 wide and 1231 high after integer
            // division.
            if (mLandscape) {
                int baseHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                params.width = baseHeight * 9 / 6;
                params.height = baseHeight;
            } else {
                int baseWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                params.width = baseWidth;
                params.height = baseWidth * 6 / 5;
            }
            window.setAttributes(params);
        }
    }
}
