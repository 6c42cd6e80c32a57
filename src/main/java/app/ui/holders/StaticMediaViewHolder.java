/*
 * Shows a static media field in a WebView whose height is a percentage of the screen height. With
 * a content URL, the file name after the last slash is looked up in the storage directory and
 * loaded as a file URL. If that file is not there, it is downloaded first through the overlay,
 * whose completion listener loads it. Without a URL, the field's static media string is rendered
 * as HTML. The prompt container is shown only when showPrompt is 1, and the mandatory icon,
 * validation view and value text are hidden on every bind. An over-scroll callback passes touch
 * control between the WebView and its parent list.
 */
package app.ui.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.custom.WebViewForViewHolder;

import app.form.widget.BaseWidget;
import app.form.widget.MediaField;
import app.logging.Logger;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.io.File;

public class StaticMediaViewHolder extends WidgetHolder implements Marker{
    private TextView valueView;
    private RelativeLayout promptContainer;
    LinearLayout indentContainer;
    private WebViewForViewHolder webView;
    private DownloadOverlay downloadOverlay;

    public StaticMediaViewHolder(View itemView, boolean editable) {
        super(itemView, editable);

        mandatoryIcon = itemView.findViewById(com.cysavex.R.id.mandatoryIcon);

        valueView = itemView.findViewById(com.cysavex.R.id.textValueWidgetValue);
        promptContainer = itemView.findViewById(com.cysavex.R.id.ll_prompt_container);
        indentContainer = itemView.findViewById(com.cysavex.R.id.view_holder_indent);
        webView = itemView.findViewById(com.cysavex.R.id.webview);
        downloadOverlay = itemView.findViewById(com.cysavex.R.id.downloadOverlay);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);

        indentContainer.setVisibility(View.GONE);

        try {
            String contentUrl = ((MediaField) widget).getContentUrl();
            if (!CommonUtils.isBlank(contentUrl)) {
                // Only the last path segment names the local file, so a content URL of
                // media/docs/page.html gives page.html in the storage directory.
                String fileName = contentUrl.substring(contentUrl.lastIndexOf('/') + 1);
                String filePath = Cysavex.getStorageDirectory() + "/" + fileName;
                File downloadedFile = new File(filePath);

                // An existing local copy is shown directly without the overlay. Otherwise the page
                // is loaded only once the download reports completion.
                if (downloadedFile.exists()) {
                    webView.loadUrl("file:///" + filePath);
                }
                else {
                    downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
                        @Override
                        public void onDownloadComplete() {
                            if(!CommonUtils.isBlank(fileName)) {
                                webView.loadUrl("file:///" + filePath);
                                downloadOverlay.hide();
                            }
                        }
                    });
                    downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE+contentUrl, fileName);
                    downloadOverlay.subscribeProgress();
                }
            } else {
                // With no content URL, the HTML held by the field is rendered inline as UTF-8, and
                // the error is still logged because no downloadable media was given.
                webView.loadDataWithBaseURL(null, ((MediaField) widget).getStaticMedia(), "text/html", "UTF-8", null);
                Logger.error("StaticMedia", "No static media found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Static media file issue");
        }

        mandatoryIcon.setVisibility(View.GONE);
        validationView.setVisibility(View.GONE);
        promptContainer.setVisibility(View.GONE);

        int showPrompt = widget.getShowPrompt();
        if (showPrompt == 1) {
            promptContainer.setVisibility(View.VISIBLE);
        } else {
            promptContainer.setVisibility(View.GONE);
        }

        // A missing or non-numeric height leaves this at 0, which collapses the WebView to zero
        // height.
        int hight = 0;
        try {
            hight = Integer.parseInt(((MediaField) widget).getHeight());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        mandatoryIcon.setVisibility(View.GONE);
        valueView.setVisibility(View.GONE);

        // The height is a percentage of the screen height
        WindowManager display = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = display.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // Multiplying before dividing keeps integer precision, so a height of 40 on a 2000 px
        // display gives 40 * 2000 / 100 = 800 px.
        params.height = hight * height/100;
        webView.setLayoutParams(params);

        // Lets the webview scroll without the parent list taking over the touch events.
        webView.setOnOverScrolledCallback(new WebViewForViewHolder.OverScrollListener() {
            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                // At a vertical edge, top or bottom, the parent may intercept touches again so the
                // list scrolls on. While the WebView scrolls inside its content, it keeps the
                // gesture.
                if (clampedY) {
                    // Top position
                    if (scrollY == 0) {
                        webView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    else {
                        // Bottom position
                        webView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    webView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }
}
