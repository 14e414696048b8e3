/*
 * WebView subclass that overlays a thin progress bar and sends browser events to one optional
 * listener. The constructor installs MyWebChromeClient, which drives the bar from load progress
 * and forwards titles and file-chooser requests. It also handles full-screen video by handing the
 * custom view to the listener and switching the Activity between landscape and portrait.
 * MyWebViewClient keeps http and https navigation in this view, resending stored headers when they
 * are set, and passes other schemes to the system. The listener and headers are plain fields read
 * when each event fires, so they can be set after construction.
 */
package com.branolor.woxiao.view.WebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.branolor.woxiao.util.LogUtil;

import java.util.Map;

/**
 * 类描述：顶部带加载进度条的 WebView，支持网页视频全屏播放和文件选择
 */
public class ProgressBarWebView extends WebView {

    // 进度条颜色
    private static final int PROGRESS_COLOR = 0xFF1E88E5;

    private ProgressBar progressBar;
    private ProgressBarWebViewListener listener;
    private MyWebChromeClient myWebChromeClient;
    // 页面内跳转时也要带上的请求头
    private Map<String, String> httpHeaders;

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ClipDrawable over a solid color reveals more of the color from the left as the
        // progress value rises.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(PROGRESS_COLOR),
                Gravity.LEFT, ClipDrawable.HORIZONTAL));
        // Two dp converted to pixels with rounding: density 3 gives 6.5, cast to 6.
        int height = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        // WebView lays out children as an AbsoluteLayout, so these params place the bar at x 0, y
        // 0 across the full width.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));

        myWebChromeClient = new MyWebChromeClient();
        // The chrome client is kept in a field so callers can reach it through
        // getMyWebChromeClient, for example to check inCustomView.
        setWebChromeClient(myWebChromeClient);
        setWebViewClient(new MyWebViewClient());
    }

    public void setProgressBarWebViewListener(ProgressBarWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * 在原有的 UA 后追加标识
     */
    public void addUserAgentString(String ua) {
        // Appends with no separator, so the caller supplies any leading space; repeated calls keep
        // appending.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + ua);
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public MyWebChromeClient getMyWebChromeClient() {
        return myWebChromeClient;
    }

    /**
     * Only an Activity context can change orientation; with any other context the request is
     * skipped.
     */
    private void setOrientation(int orientation) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    /**
     * Every call site checks listener for null first, so with no listener set these events are
     * dropped.
     */
    public interface ProgressBarWebViewListener {
        // 网页标题
        void onRequestWebTitle(String title);

        // 新页面开始加载，清除上个页面设置的数据
        void clearCustomCache();

        // 全屏播放视频
        void fullViewAddView(View view);

        /**
         * Called after fullViewAddView, once the video view has been handed to the host.
         */
        void showVideoFullView();

        /**
         * Called when leaving full screen, before the video view is detached from its parent.
         */
        void hideVideoFullView();

        void showWebView();

        /**
         * Called first when full-screen video starts, before the video view is handed over.
         */
        void hindWebView();

        // 选择文件，Android 5.0 以下
        void openFileChooser(ValueCallback<Uri> uploadMsg);

        // 选择文件，Android 5.0 及以上
        void openFilesChooser(ValueCallback<Uri[]> uploadMsg);
    }

    /**
     * Tracks the one video view shown full screen; customView being non-null is what inCustomView
     * reports.
     */
    public class MyWebChromeClient extends WebChromeClient {
        // 全屏播放的视频
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears for any lower value, so each new load shows it
            // again.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onRequestWebTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a video is already full screen is refused by telling the new
            // callback at once that its view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // The callback is kept so onHideCustomView can tell WebView when full screen ends.
            customViewCallback = callback;
            if (listener != null) {
                listener.hindWebView();
                listener.fullViewAddView(view);
                listener.showVideoFullView();
            }
            // The orientation switch happens even when no listener is set.
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Hide requests with nothing showing are ignored, which also keeps the null
            // customViewCallback from being called.
            if (customView == null) {
                return;
            }
            if (listener != null) {
                listener.hideVideoFullView();
            }
            // The video view is removed from whatever container the listener added it to before
            // WebView is told it is hidden.
            ViewGroup parent = (ViewGroup) customView.getParent();
            if (parent != null) {
                parent.removeView(customView);
            }
            // customView is cleared before the callback runs, so inCustomView already reads false.
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            if (listener != null) {
                listener.showWebView();
            }
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * @return 是否正在全屏播放视频
         */
        public boolean inCustomView() {
            return customView != null;
        }

        // Android 4.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Not an override of public API: older WebView versions call this method by its
            // signature. The accept type is ignored and the listener receives the single-Uri
            // callback.
            if (listener != null) {
                listener.openFileChooser(uploadMsg);
            }
        }

        // Android 4.1 - 4.4
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Same as the two-argument form; capture is ignored as well.
            if (listener != null) {
                listener.openFileChooser(uploadMsg);
            }
        }

        // Android 5.0 及以上
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false tells WebView no chooser will be shown. Returning true means the
            // listener must eventually call filePathCallback.
            if (listener == null) {
                return false;
            }
            listener.openFilesChooser(filePathCallback);
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Returning false lets WebView load the URL itself; loading it here and returning
                // true is what attaches the headers.
                if (httpHeaders == null) {
                    return false;
                }
                // 页面内跳转也带上请求头
                view.loadUrl(url, httpHeaders);
                return true;
            }
            // 电话、短信等其它协议交给系统处理
            try {
                // Any other scheme goes to an ACTION_VIEW intent. A missing handler is only
                // logged, and returning true still stops WebView from loading the URL.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogUtil.e("ProgressBarWebView", "no activity for " + url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                // Runs on every page start, before the new page has loaded.
                listener.clearCustomCache();
            }
        }
    }
}
