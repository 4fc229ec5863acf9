/*
 * Shows one article in a WebView, loaded from the intent's "url" extra and shown under a toolbar.
 * A progress bar follows the load progress, and the toolbar's navigation button finishes the
 * activity.
 */
package com.zenrinor.launcher.news.newspage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.themelauncher.pokemon.R;

public class NewsDetailActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    private Toolbar toolbar;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar relies on setSupportActionBar having run on the line before.
        getSupportActionBar().setTitle(getResources().getString(R.string.news_detail_title));
        progressBar = (ProgressBar) findViewById(R.id.progress);
        String url = getIntent().getStringExtra("url");

        Log.d(TAG, "onCreate: url --->" + url);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "onProgressChanged: " + newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and nothing in this activity shows
                // it again.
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
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation button arrives as android.R.id.home; the super call still
            // runs for every item.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
