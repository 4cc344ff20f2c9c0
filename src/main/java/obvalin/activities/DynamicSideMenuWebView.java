/*
 * Shows a web page whose URL and title come from the launch extras, with a shimmer placeholder
 * while it loads and pull-to-refresh to reload. loadPage swaps the refresh container for the
 * shimmer, and the inner client's onPageFinished swaps them back and stops the refresh spinner, so
 * the two visibility changes must stay paired. Link navigation stays inside this WebView. Closing
 * or pressing back sets RESULT_OK before exiting.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import obvalin.agent.sdk.R;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {
    private final int closeMenuId = R.id.llCloseMenu;
    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private ShimmerFrameLayout shimmerLayout;

    private void closeScreen() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    /**
     * Method to initiate the loading of new web page.
     *
     * @param webViewUrl the web view url
     */
    private void loadPage(String webViewUrl) {
        // Hides the content and shows the shimmer before loading; onPageFinished in
        // MyWebViewClient undoes this, so any load path must reach that callback or the
        // placeholder stays on screen.
        swipeRefresh.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        webView.loadUrl(webViewUrl);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeMenuId) {
            closeScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_dynamic_web_view);
        webView = (WebView) findViewById(R.id.webViewInvoice);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        // The shimmer is built with auto-start off and started in loadPage; a repeat count of -1
        // makes it loop until the layout is hidden.
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(-1)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1f).build());
        TextView screenLabel = (TextView) findViewById(R.id.tvLabel);
        // Empty defaults apply only when there are no extras at all; if the extras lack these
        // keys, getString returns null instead.
        String webViewUrl = "";
        String header = "";
        if (getIntent().getExtras() != null) {
            header = getIntent().getExtras().getString("header_webview");
            webViewUrl = getIntent().getExtras().getString("url_webview");
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        screenLabel.setText(header);
        loadPage(webViewUrl);
        Utils.setOnClickListeners(this, findViewById(closeMenuId));
        // A final copy is captured for the refresh listener, which reloads the launch URL, not the
        // page currently shown after in-view navigation.
        final String finalWebViewUrl = webViewUrl;
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadPage(finalWebViewUrl);
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * Keeps link navigation inside this WebView and restores the content view once each page
     * finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the target in this view and returns true so the link is not handed to another
            // app; the two overloads cover the request-based and string-based forms of the
            // callback.
            view.loadUrl(request.getUrl().toString());
            Log.e("URL", "" + request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", "" + url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished load, including in-view navigations, and also clears the
            // spinner that a swipe-to-refresh started.
            shimmerLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
    }
}
