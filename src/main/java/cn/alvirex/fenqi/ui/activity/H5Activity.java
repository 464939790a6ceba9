/*
 * Shows a web page in a WebView with JavaScript enabled, using the URL and title from the launch
 * Intent. A loading view is shown when each page starts and hidden when it finishes.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.view.LoadingView;

public class H5Activity extends BaseActivity {

    /**
     * Keys are private, so launchActivity is the only way to supply the URL and title.
     */
    private static final String INTENT_URL_KEY = "intent_url_key";
    private static final String INTENT_TITLE_KEY = "intent_title_key";

    private WebView mWebView;
    private LoadingView mLoading;

    public static void launchActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(INTENT_URL_KEY, url);
        intent.putExtra(INTENT_TITLE_KEY, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_activity_h5);
        mWebView = (WebView) findViewById(R.id.webView);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mWebView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra(INTENT_URL_KEY);
        String title = getIntent().getStringExtra(INTENT_TITLE_KEY);
        // An empty or missing title leaves the layout's default title in place.
        if (!TextUtils.isEmpty(title)) {
            setActivityTitle(title);
        }
        // The client is set before loadUrl, so the first page's start already shows the loader;
        // links navigated inside the page toggle it the same way.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hiddenLoading();
            }
        });
        // With no URL nothing is loaded, so the WebView stays blank and the loader never appears.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        // This screen has no right-side title-bar control.
        setRightGone();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();

    }
}
