/*
 * LinearLayout that wraps a WebView, a progress bar and a back button to show news pages in place.
 * After inflation it configures the WebView with JavaScript on and caching off, and loadUrl clears
 * the view before loading a new address. Releasing the back key or tapping the back button steps
 * back through the WebView's history and then notifies the OnBackKeyListener, which must be set
 * before either happens.
 */
package com.zenrinor.launcher.news.newspage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenrinor.launcher.news.OnBackKeyListener;
import com.themelauncher.pokemon.R;

public class NewsWabViewPage extends LinearLayout {
    private String TAG = "WebViewContainer";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Told when the user leaves by back key or button; it stays null until setOnBackKeyListener is
     * called.
     */
    OnBackKeyListener backKeyListener = null;

    public NewsWabViewPage(Context context) {
        super(context);
    }

    public NewsWabViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void loadUrl(String url) {
        // Clears the previous content first, so the old page is not shown while the new one loads.
        webView.clearView();
        webView.loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays true only for a back-key release; every other event takes the result of the normal
        // dispatch.
        boolean result = true;
        Log.d(TAG, "dispatchKeyEvent " + event.getKeyCode());
        // Only the release of the back key is handled here; the press and all other keys go
        // through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.d(TAG, "dispatchKeyEvent: getAction" + event.getAction());
            // Steps back for as long as the WebView reports history, before the listener is told.
            while (webView.canGoBack()) {
                webView.goBack();
            }

            webView.goBack();
            backKeyListener.onBackKey();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressBar = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button steps back through history in the same way and then
                // notifies the listener.
                while (webView.canGoBack()) {
                    webView.goBack();
                }

                backKeyListener.onBackKey();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With caching off, each load fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "onProgressChanged: " + newProgress);
                // The bar is shown for any value below 100, so each new load in this reused view
                // displays it again, and hidden at 100.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }


        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError: ");
                // On a load error the bar is filled and hidden, so it is not left part-way.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // The primary color behind the WebView matches the toolbar color used by the news page.
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));


    }

    public void setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

}
