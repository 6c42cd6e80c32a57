/*
 * Shows fixed media content that carries no answer. The content is either inline HTML from the
 * widget or a file named after the last segment of content_url. The file is loaded from local
 * storage when present, and otherwise DownloadOverlay downloads it first and its completion
 * listener loads it.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.webkit.WebView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.form.widget.MediaField;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.io.File;

/**
 * Static media widget: shows the image, audio or HTML file of content_url, downloaded once into
 * the storage directory under its last path segment, or the inline HTML of "staticmedia" when
 * there is no URL. It has no value of its own.
 */
public class StaticMediaFragment extends WidgetFragment<MediaField> {

    private WebView webView;
    private DownloadOverlay downloadOverlay;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_static_media;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        webView = root.findViewById(R.id.webview_static_media);
        downloadOverlay = root.findViewById(R.id.downloadOverlay);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initAdapters() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        // Only a show_prompt of 1 keeps the prompt line.
        promptText.setVisibility(widget.getShowPrompt() == 1 ? View.VISIBLE : View.GONE);
        String contentUrl = widget.getContentUrl();
        if (CommonUtils.isBlank(contentUrl)) {
            downloadOverlay.hide();
            // With no content URL, the inline HTML is rendered as given, with no base URL.
            webView.loadDataWithBaseURL(null, widget.getStaticMedia(), "text/html", "UTF-8", null);
            return;
        }
        // Takes the text after the last '/', so "/media/a.png" gives "a.png"; with no '/',
        // lastIndexOf returns -1 and the whole URL becomes the name.
        String fileName = contentUrl.substring(contentUrl.lastIndexOf('/') + 1);
        String filePath = Cysavex.getStorageDirectory() + File.separator + fileName;
        // A file already at that path is reused, so each name downloads once, and two URLs ending
        // in the same name share one file.
        if (new File(filePath).exists()) {
            downloadOverlay.hide();
            webView.loadUrl("file://" + filePath);
        } else {
            // The listener loads the same path the existence check looked for, then hides the
            // overlay.
            downloadOverlay.setDownloadCompletionListener(() -> {
                webView.loadUrl("file://" + filePath);
                downloadOverlay.hide();
            });
            // The download address is AppHelpers.API_BASE with content_url appended.
            downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + contentUrl, fileName);
            downloadOverlay.subscribeProgress();
        }
    }
}
