/*
 * Displays an HTML map in a WebView and tracks the chairs selected on it in a map keyed by chair
 * id. bindWidget first fills that map from the saved JSON value, then loads the map file from
 * local storage or downloads it first. When the page finishes, PageLoadClient injects the form
 * script and colour style, and initChairs pushes the stored chairs to the page. Values from
 * onValueChanged recolour each path on the page and add or remove the chair, after which saveValue
 * writes the whole map back as a JSON array. Clicks on the page reach onChairClicked through the
 * "Android" bridge.
 */
package com.cysavex.Widgets.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Utilities.FormScript.ChairScript;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.database.AndromedaDataManager;
import app.form.widget.InteractiveMapField;
import app.logging.Logger;
import app.util.CommonUtils;
import app.util.ToastHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveMapFragment extends WidgetFragment<InteractiveMapField>  {
    private WebView webView;
    private LinearLayout containerLayout;
    /**
     * One entry per chair id, so a repeated id replaces the earlier object. Loaded entries are
     * keyed by "foid", while updates are keyed by "path_id".
     */
    private HashMap<String, JSONObject> selectedChairs = new HashMap<>();
    private DownloadOverlay downloadOverlay;
    /**
     * Script text evaluated on every page load in onWebPageReady.
     */
    String formScript = ChairScript.getScript();
    @Override
    protected void setListeners() {

    }

    /**
     * Skips null or non-array values. Runs in bindWidget before the page loads, so initChairs
     * later sees the saved chairs.
     */
    private void loadCurrentChairs() {
        Logger.error("InteractiveWidget", "Interactive widget's current value = " + widget.getValue());
        if (widget.getValue() != null && CommonUtils.isValidJsonArray(widget.getValue()))
            try {
                JSONArray array = new JSONArray(widget.getValue());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject chair = array.optJSONObject(i);
                    selectedChairs.put(chair.optString("foid"), chair);
                    Logger.error("InteractiveWidget", "Filling current value map = " + chair);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Parses one chair update: "removed" true deletes the entry for its path_id, and anything else
     * stores the whole object under that id. Every parsed update saves at once, so the form value
     * follows each change; malformed JSON is only printed.
     */
    private void applyChairUpdate(String chairData) {
        try {
            JSONObject chairResponse = new JSONObject(chairData);
            String chairId = chairResponse.optString("path_id");
            if (chairResponse.optBoolean("removed")) {
                selectedChairs.remove(chairId);
            } else selectedChairs.put(chairId, chairResponse);
            saveValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Selected chairs:" + selectedChairs.toString());
    }


    /**
     * Does nothing before the WebView is found; a null callback means any script result is
     * dropped.
     */
    public void runScript(String script) {
        if (webView != null) {
            String scriptContent = "javascript:" + script;
            webView.evaluateJavascript(scriptContent, null);
        }
    }

    /**
     * Sends the stored chair objects as one JSON array text; JSONObject.quote wraps it as a single
     * quoted string argument, e.g. initialiseChairs("[{...}]").
     */
    public void initChairs(List<AssetFormObject> items) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, JSONObject> chair : selectedChairs.entrySet())
            array.put(chair.getValue());
        Logger.error("InteractiveWidget", "Initializing chairs from Android = " + array);
        runScript("initialiseChairs(" + JSONObject.quote(array.toString()) + ")");

    }

    /**
     * Runs the form script on the loaded page first. It then injects the chair colour style only
     * when the widget has one, passing its toString as the raw argument.
     */
    public void onWebPageReady(WebView webView) {
        webView.evaluateJavascript(formScript, null);
        if (widget.getChairColorStyle() != null)
            runScript("injectColorStyleForChair(" + widget.getChairColorStyle().toString() + ")");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an ActTraverseWidgets host registers this fragment as its map listener; other hosts
        // get no registration.
        if (context instanceof ActTraverseWidgets) {
            ((ActTraverseWidgets) context).setMapListener(this);
            Logger.error("InteractiveMap", "CallBackSet for Interactive widget");
        }
    }


    @Override
    public void onValueChanged(String content) {
        super.onValueChanged(content);
        Logger.error("InteractiveMap", "Value received in fragment from formscript: " + content);
        // Expects a JSON array whose elements are JSON object strings. Each element first
        // recolours its path on the page and is then applied to selectedChairs, which saves after
        // every element. A parse failure stops the loop at that element.
        try {
            JSONArray sdfArray = new JSONArray(content);
            for (int i = 0; i < sdfArray.length(); i++) {
                JSONObject sdfSet = new JSONObject(sdfArray.optString(i));
                runScript("changePathColor(" + JSONObject.quote(sdfSet.toString()) + ")");
                applyChairUpdate(sdfSet.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initAdapters() {
        // Enables JavaScript for the bridge and page scripts, pinch zoom without on-screen
        // controls, and file and content access for the locally stored map. It also sets a
        // wide-viewport overview layout.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        loadCurrentChairs();
        webView.setWebViewClient(new PageLoadClient());

        final String fileName;
        final String localPath;

        JsBridge bridge = new JsBridge();
        // The bridge is registered before any loadUrl, so the page can reach it as "Android".
        webView.addJavascriptInterface(bridge, "Android");
        try {
            if (!CommonUtils.isBlank(widget.getInteractivePath())) {
                // The local name is the part after the last slash of the interactive path, e.g.
                // maps/hall.html gives hall.html, placed under the storage directory.
                fileName = widget.getInteractivePath().substring(widget.getInteractivePath().lastIndexOf('/')+1);
                localPath = Cysavex.getStorageDirectory() + "/" + fileName;

                // An existing local copy loads at once. Otherwise the overlay downloads
                // widget.getFullMapPath() and, on completion, loads the file and hides itself.
                if (new File(localPath).exists()) {
                    webView.loadUrl("file://" + localPath);
                } else {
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
                    downloadOverlay.startOrResumeDownload(widget.getFullMapPath(),fileName);
                    downloadOverlay.subscribeProgress();
                }


            } else {

                System.out.println("No INTERACTIVE FILE found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Static media file issue");

        }
        // The prompt container is shown only when showPrompt equals 1.
        if (widget.getShowPrompt() == 1) {
            containerLayout.setVisibility(View.VISIBLE);
        } else {
            containerLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Chair objects go out in HashMap iteration order, which is not fixed; an empty map sends
        // an empty string.
        JSONArray values = new JSONArray();
        for(Map.Entry chair : selectedChairs.entrySet()){
            System.out.println(chair.getKey() + " = " + chair.getValue());
            values.put((JSONObject)chair.getValue());
        }
        formHost.applyWidgetValue(values.length() > 0 ? values.toString() : "", widgetIndex);
    }

    @Override
    protected void findViews() {
        View view = getView();
        if (view == null) return;
        TextView promptMain = view.findViewById(R.id.tvPromptMain);

        webView= view.findViewById(R.id.webview_static_media);
        downloadOverlay = view.findViewById(R.id.downloadOverlay);
        RelativeLayout loadingOverlay = view.findViewById(R.id.adapterWidgetPromptContainer);

        containerLayout = view.findViewById(R.id.prompt_main_ll);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_interactive_map;
    }

    /**
     * Runs after each page load: it injects the scripts and reads the reference form's records
     * through a newly opened data manager. The manager is closed before initChairs pushes the
     * chairs. Any exception in that step is printed and skips initChairs.
     */
    class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            System.out.println("Script loaded...");
            onWebPageReady(webView);
            try {
                AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
                dataManager.initCacheHelper();
                List<AssetFormObject> afoItems =
                        dataManager.getFormRecords(widget.getReferenceFormId());
                dataManager.close();
                initChairs(afoItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(webView, url);
        }
    }

    /**
     * JS bridge class allows JS files to call methods defined in Android environment
     */
    class JsBridge {
        @JavascriptInterface
        public void log(Object message) {
        }

        @JavascriptInterface
        @SuppressLint("SetTextI18n")
        public void toggleChairStatus() {
        }

        /**
         * JavaScript interface calls arrive off the UI thread, so the toast and the host callback
         * are posted to it. The clicked id goes to onAnswerSaved along with the widget's
         * value-change script.
         */
        @JavascriptInterface
        public void onChairClicked(String chairId) {
            Logger.error("JSData", String.valueOf(chairId));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ToastHelper(getActivity()).showShortMessage("onChairClicked captured in Android");
                    formHost.onAnswerSaved(widgetIndex, widget.getOnValueChangeScript(), chairId);
                }
            });
        }
    }
}
