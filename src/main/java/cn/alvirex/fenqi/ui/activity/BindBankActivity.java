/*
 * Hosts a web page for binding a bank card and reports the outcome to the starting activity.
 * launchActivity passes the page URL and title. onCreate enables JavaScript, loads the URL if it
 * is non-empty, and installs a WebViewClient that shows a loading view while each page loads. When
 * a finished page's path contains BANK_BACK_URL, the activity finishes with RESULT_OK and a
 * boolean extra. The extra is true only when the result query parameter equals "0".
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.Slog;

public class BindBankActivity extends BaseActivity {

    /**
     * Matched with contains, so any path that includes this fragment counts, whatever comes before
     * or after it.
     */
    private static final String BANK_BACK_URL = "/credits/zhongjin_result";

    private static final String INTENT_URL_KEY = "intent_url_key";
    private static final String INTENT_TITLE_KEY = "intent_title_key";

    /**
     * Request code for startActivityForResult, so the caller can tell this screen's result apart.
     */
    public static final int BIND_BANK_CARD = 2;

    private WebView mWebView;
    private LoadingView mLoading;

    public static void launchActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, BindBankActivity.class);
        intent.putExtra(INTENT_URL_KEY, url);
        intent.putExtra(INTENT_TITLE_KEY, title);
        activity.startActivityForResult(intent, BIND_BANK_CARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_activity_h5);
        mWebView = (WebView) findViewById(R.id.webView);
        mLoading = (LoadingView) findViewById(R.id.loading);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String url = getIntent().getStringExtra(INTENT_URL_KEY);
        String title = getIntent().getStringExtra(INTENT_TITLE_KEY);

        // With an empty or missing URL nothing is loaded and the WebView stays blank. The title is
        // handled on its own.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        if (!TextUtils.isEmpty(title)) {
            setActivityTitle(title);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Called for each page start, including redirects, so the loading view reappears
                // on every navigation.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hiddenLoading();

                Slog.e("TAG", "url: " + url);
                // 绑卡结果页：result=0 表示成功
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // isOpaque excludes URIs such as mailto: that have no hierarchical path.
                    // Example: a finished URL whose path contains the result fragment and whose
                    // query is result=0 reports success; result=1, or no result parameter, reports
                    // failure.
                    if (!uri.isOpaque() && path != null && path.contains(BANK_BACK_URL)) {
                        if ("0".equals(uri.getQueryParameter("result"))) {
                            bindFinish(true);
                        } else {
                            // Failure still finishes with RESULT_OK, so the caller must read the
                            // boolean extra rather than the result code.
                            bindFinish(false);
                        }
                    }
                }
            }
        });

        // Hides the right text and the settings icon inherited from BaseActivity.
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

    private void bindFinish(boolean isSuccess) {
        Intent intent = new Intent();
        // The extra key is a literal here, so the caller must read it with exactly the same
        // string.
        intent.putExtra("extra_intent_bind_result", isSuccess);
        setResult(RESULT_OK, intent);
        finish();
    }

}
