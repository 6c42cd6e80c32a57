/*
 * Shows a web page in a WebView with JavaScript enabled; the URL and an optional toolbar title
 * come from the "url" and "title" intent extras.
 */
package com.cysavex.Acts;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.R;

import app.util.CommonUtils;
import app.util.DebugLog;

public class ActWeb extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initOnCreate() {
        loadWebContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button, drawn as a close icon, behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadWebContent() {
        // The URL stays an empty string when the extra is missing. A null or blank title keeps the
        // activity's default title.
        String url = "";
        String title = null;
        Intent intent = getIntent();
        if (intent != null) {

            if (getIntent().hasExtra("url")) {
                url = getIntent().getExtras().getString("url");
            }
            if (getIntent().hasExtra("title")) {
                title = getIntent().getExtras().getString("title");
            }
        } else {
            DebugLog.error(ActWeb.class.getSimpleName(), "No Url to load");
        }
        Toolbar toolbar = findViewById(R.id.form_toolbar_with_save_option);
        setSupportActionBar(toolbar);
        if (!CommonUtils.isBlank(title)) {
            this.setTitle(title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
