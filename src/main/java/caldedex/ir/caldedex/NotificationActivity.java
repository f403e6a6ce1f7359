/*
 * Shows HTML passed in the "notifyContent" intent extra in a full-screen WebView, which is created
 * in code and added to the RelativeLayout1 container.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ir.caldedex.R;

public class NotificationActivity extends Activity {
    private WebView webView;
    private RelativeLayout mContainerView;

    /**
     * Caching is turned off and the cache cleared, so each load renders the passed HTML afresh,
     * and JavaScript in it may run. Without the extra, the WebView is built but never attached,
     * leaving the layout empty.
     */
    public void ShowWebView() {
        webView = new WebView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainerView = findViewById(R.id.RelativeLayout1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        if (getIntent().hasExtra("notifyContent")) {
            String html = getIntent().getStringExtra("notifyContent");
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            mContainerView.addView(webView, layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // The domain string is read here and its return value is not used.
        Novin.GetDomain();
        ShowWebView();
    }
}
