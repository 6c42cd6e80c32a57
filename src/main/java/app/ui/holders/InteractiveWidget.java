/*
 * Shows an interactive chair map in a WebView and keeps the form field's value in step with the
 * chairs selected on it. bind resets a path_id-keyed cache from the field's JSON array value. It
 * then installs the page client and a JavaScript bridge named "Android", and loads the map file
 * from local storage or downloads it first. When the page finishes loading, the client injects the
 * script and colour style and pushes the cached chairs into the page. Form-script values recolour
 * paths, update the cache and publish the whole cache to the field and data source. Clicks in the
 * page go to the data source as script events.
 */
package app.ui.holders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.FormScript.ChairScript;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.custom.WebViewForViewHolder;

import app.base.DataEventListener;
import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.InteractiveMapField;
import app.util.CommonUtils;
import app.logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveWidget extends WidgetHolder {
    /**
     * Fetched once per holder at construction and evaluated again on every page load by
     * injectStyles.
     */
    String interactiveScript = ChairScript.getScript();
    private WebViewForViewHolder webView;
    /**
     * Selected chairs keyed by path_id, so a later entry with the same path_id replaces the
     * earlier one; it is cleared on each bind because holders are reused.
     */
    private HashMap<String, JSONObject> chairCache = new HashMap<>();
    /**
     * Set in bind; every method that reads it needs a bind first.
     */
    private InteractiveMapField formItem;
    private DownloadOverlay downloadOverlay;

    public InteractiveWidget(View view, boolean editable) {
        super(view, editable);

        mandatoryIcon = view.findViewById(R.id.mandatoryIcon);
        TextView textValueWidgetValue = view.findViewById(R.id.textValueWidgetValue);
        webView = view.findViewById(R.id.webview_interactive);
        LinearLayout view_holder_indent = view.findViewById(R.id.view_holder_indent);
        downloadOverlay = view.findViewById(R.id.downloadOverlay);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }
    /**
     * Parses the field value only when it is a valid JSON array and stores each element under its
     * path_id. For example, [{"path_id":"a1"},{"path_id":"a1","x":1}] leaves one entry, the
     * second. Parse errors are only printed.
     */
    private void loadCurrentChairs() {
        Logger.error("InteractiveWidget","Interactive widget's current value = "+formItem.getValue());
        if (formItem.getValue() != null && CommonUtils.isValidJsonArray(formItem.getValue())) {
            try {
                JSONArray selectedChairArray = new JSONArray(formItem.getValue());
                for (int i = 0; i < selectedChairArray.length(); i++) {
                    JSONObject selectedChair = selectedChairArray.optJSONObject(i);
                    chairCache.put(selectedChair.optString("path_id"), selectedChair);
                    Logger.error("InteractiveWidget","Filling current value map = "+selectedChair);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An object with "removed": true deletes its path_id from the cache; any other object is
     * stored or replaces the existing one. Each successful update publishes the whole cache at
     * once, while malformed JSON changes and publishes nothing.
     */
    private void handleChairUpdate(String chair) {
        try {
            JSONObject jsonObject = new JSONObject(chair);
            String pathId = jsonObject.optString("path_id");
            if (jsonObject.optBoolean("removed") == true) {
                chairCache.remove(pathId);
            } else {
                chairCache.put(pathId, jsonObject);
            }
            publishChairs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Selected chairs:" + chairCache.toString());
    }


    public void runScript(String script) {
        if (webView != null) {
            // The script runs in the page with no result callback; nothing happens while webView
            // is null.
            webView.evaluateJavascript("javascript:" + script, null);
        }
    }

    public void initChairs(List<AssetFormObject> formObjects) {
        // The page receives the cached chairs as a quoted JSON string passed to initialiseChairs,
        // so the page gets text to parse rather than an array literal; the order follows HashMap
        // iteration, not selection order.
        JSONArray selectedChairs = new JSONArray();

        for (Map.Entry<String, JSONObject> e : chairCache.entrySet()) {
            JSONObject selectedChair = e.getValue();
            selectedChairs.put(selectedChair);
        }
        Logger.error("InteractiveWidget","Initializing chairs from Android = "+selectedChairs);

        runScript("initialiseChairs(" + JSONObject.quote(selectedChairs.toString()) + ")");
    }

    public void injectStyles(WebView view) {
        // The script is evaluated first so page functions exist before injectColorStyleForChair is
        // called; the colour style goes in as raw toString output, unquoted.
        view.evaluateJavascript(interactiveScript, null);
        if (formItem.getChairColorStyle() != null) {
            runScript("injectColorStyleForChair(" + formItem.getChairColorStyle().toString() + ")");
        }
    }

    public void applyFormScriptValue(String value) {
        Logger.error("InteractiveMap","Value received in fragment from formscript: "+value);
        // Expects a JSON array whose items are chair objects or JSON-object strings; each one is
        // recoloured in the page, then applied to the cache. A parse error stops the loop, and
        // earlier chairs stay applied.
        try {
            JSONArray chairsValue = new JSONArray(value);
            for (int i = 0; i < chairsValue.length(); i++) {
                JSONObject chair = new JSONObject(chairsValue.optString(i));
                runScript("changePathColor(" + JSONObject.quote(chair.toString()) + ")");
                handleChairUpdate(chair.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void publishChairs() {
        JSONArray selectedChairs = new JSONArray();
        for (Map.Entry<String, JSONObject> e : chairCache.entrySet()) {
            System.out.println(e.getKey() + " = " + e.getValue());
            selectedChairs.put(e.getValue());
        }
        // An empty cache publishes "" rather than "[]". The value is set on the field, then sent
        // with order, display index and a list name chosen by the sticky flag (1 gives
        // STICKY_WIDGET_LIST); dataSource must be non-null.
        String sheetValue = selectedChairs.length() > 0 ? selectedChairs.toString() : "";
        formItem.setValue2(sheetValue);
        dataSource.onEntryUpdated(formItem.getOrder(), formItem.getDisplayIndex(), sheetValue,
                formItem.getSticky() == 1 ? "STICKY_WIDGET_LIST" : "NORMAL_WIDGET_LIST");
    }

    @Override
    public void bind(BaseWidget item) {
        super.bind(item);
        // The cache is cleared and reloaded before the page loads, so initChairs in the page
        // client sees only this item's chairs.
        chairCache.clear();
        formItem = (InteractiveMapField) item;
        loadCurrentChairs();
        webView.setWebViewClient(new PageFinishedClient());
        ChairClickBridge javaScriptInterface = new ChairClickBridge(itemView.getContext(), dataSource);
        // Methods marked @JavascriptInterface on this object become callable from page script
        // under the name Android.
        webView.addJavascriptInterface(javaScriptInterface, "Android");
        try {
            if (!CommonUtils.isBlank(formItem.getInteractivePath())) {
                // The local name is the last path segment, e.g. "maps/hall.svg" gives "hall.svg",
                // looked up in the storage directory.
                String fileName = formItem.getInteractivePath().substring(formItem.getInteractivePath().lastIndexOf('/') + 1);
                String localPath = Cysavex.getStorageDirectory() + "/" + fileName;
                if (new File(localPath).exists()) {
                    webView.loadUrl("file://" + localPath);
                } else {
                    // When the file is missing, the overlay downloads the full map path under that
                    // name; on completion it loads the file and hides itself.
                    downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
                        @Override
                        public void onDownloadComplete() {
                            if (!CommonUtils.isBlank(fileName)) {
                                webView.loadUrl("file://" + localPath);
                                System.out.println("Static media final:" + localPath);
                                downloadOverlay.hide();
                            }
                        }
                    });
                    Logger.error("InteractiveURL","DOWNLOAD URL = "+formItem.getFullMapPath());
                    downloadOverlay.startOrResumeDownload(formItem.getFullMapPath(), fileName);
                    downloadOverlay.subscribeProgress();
                }
            } else {
                System.out.println("No INTERACTIVE FILE found");
            }
        } catch (Exception e) {
            // Any failure while resolving or loading is only printed, and the view is left without
            // a page.
            e.printStackTrace();
            System.out.println("Interactive map file issue");
        }
        // Lets the parent take over touch events once the page hits its vertical scroll edge.
        webView.setOnOverScrolledCallback(new WebViewForViewHolder.OverScrollListener() {
            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                // Only vertical clamping is checked; horizontal clamping never hands touches back
                // to the parent.
                if (clampedY) {
                    if ((scrollY) == 0) {
                        webView.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        webView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    webView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }


    /**
     * Holds the data source captured at bind time; the context argument is not stored.
     */
    class ChairClickBridge {
        private DataEventListener formDataHandler;

        public ChairClickBridge(Context context, DataEventListener dataEventListener) {
            this.formDataHandler = dataEventListener;
        }

        /**
         * Callable from the page but does nothing, as does toggleChairStatus.
         */
        @JavascriptInterface
        public void log(Object obj) {
        }

        @JavascriptInterface
        @SuppressLint("SetTextI18n")
        public void toggleChairStatus() {
        }

        /**
         * Called from page script on the WebView's JavaScript thread. It forwards the clicked
         * label with this row's position, group index and the field's on-value-change script, and
         * leaves the cache untouched.
         */
        @JavascriptInterface
        public void onChairClicked(String label) {
            Logger.error("JSData",String.valueOf(label));
            Logger.error("FSCAll","From interactive widget holder = onChairClicked");
            formDataHandler.onScriptEvent(getPosition(),
                    getGroupIndex(),
                    formItem.getOnValueChangeScript(),
                    label);
            Logger.error("FSCAll","From ViewHolder = ("+getPosition()+", "+getGroupIndex()+")");
        }
    }

    /**
     * After each page load it injects the script and style, then reads the reference form's
     * records and closes the data manager. Only after that does it send the cached chairs to the
     * page; any exception on the way skips initChairs.
     */
    class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            System.out.println("Script loaded...");
            injectStyles(view);
            try {
                AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
                andromedaDataManager.initCacheHelper();
                List<AssetFormObject> formItemsToLink = andromedaDataManager.getFormRecords(formItem.getReferenceFormId());
                andromedaDataManager.close();
                initChairs(formItemsToLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }
}
