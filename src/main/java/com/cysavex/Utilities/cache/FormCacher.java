/*
 * Reads a form's JSON list of widget definitions and writes per-widget metadata into the shared
 * FormMetaStore, keyed by form id and widget identifier. For each widget it stores the type,
 * subtype and scripts, header grouping, and the widget ids each script reads, along with a reverse
 * index of which widgets depend on each one. It also preloads choice images, deletes stale static
 * media, queues interactive content downloads and collects searchable columns. cacheForm runs the
 * full pass and cacheFormSimple records only types, subtypes and searchable columns; both then
 * rebuild the form's data table from the collected columns. Subforms are walked recursively under
 * the parent form id, and removeForm walks the same tree to invalidate entries.
 */
package com.cysavex.Utilities.cache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.definitions.ElementDefinition;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;

import app.image.ImageLoader;
import app.logging.Logger;
import app.search.query.DataStoreFactory;
import app.search.query.model.SearchableColumns;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.JsNameExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormCacher {

    private static final String LOG_TAG = "i";
    /**
     * A shared view created lazily by getPlaceholderImage; choice images are loaded into it only
     * to warm ImageLoader, never to be shown here.
     */
    public static ImageView placeholderImage;

    /**
     * Parses json into a list of ElementDefinition and processes the widgets in order. formName is
     * passed down unchanged into subform recursion and into the dependant passes. An exception of
     * any kind is printed and ends processing of the rest of this list. Entries already written to
     * the store stay in place.
     */
    private static void cacheFormWidgets(FormItem form,
                                         String formName, String json, FormMetaStore cache, SearchableColumns columns) {
        try {
            Cysavex.log("Current form caching: " + form.getFormId());
            Logger.debug(LOG_TAG, "Caching started form " + form.getFormId());
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetSubType = ewidget.subType;
                String widgetId = ewidget.identifier;
                String visibilityScript = ewidget.conditionsJs;
                String validationScript = ewidget.validityConditionsJs;
                String computeScript = ewidget.computation;
                long formId = form.getFormId();
                cache.setType(formId, widgetId, widgetType);
                cache.setSubtype(formId, widgetId, widgetSubType);
                cache.setVisibilityJs(formId, widgetId,  visibilityScript);
                cache.setValidityJs(formId, widgetId, validationScript);
                // Compute scripts are stored only for computed-value widgets, but names are
                // extracted from computation below for every widget.
                if("computedvalue-widget".equals(widgetType)) {
                    cache.setComputeJs(formId, widgetId, computeScript);
                }
                // Worked example of the grouping: for widgets [H1, a, b, H2, c], H1 gets members
                // [a, b], and a, b and H1 all receive H1's headerMode. The scan covers only this
                // list and does not descend into subform markup.
                if("groupheader-widget".equals(widgetType) && "header".equals(widgetSubType)) {
                    String mode = ewidget.headerMode;
                    List<String> headerElements = new ArrayList<String>();
                    // The widgets following a header belong to it until the next header
                    for (int j = i+1; j < widgets.size() ; j++) {
                        ElementDefinition currentWidget = widgets.get(j);
                        String currentWidgetType = currentWidget.type;
                        String currentWidgetSubType = currentWidget.subType;
                        String currentWidgetId = currentWidget.identifier;
                        // Any widget that is not a header is taken as a member, including
                        // groupheader widgets of other subtypes. The scan stops at the first
                        // header it meets.
                        if (!("groupheader-widget".equals(currentWidgetType) && "header".equals(currentWidgetSubType))) {
                            headerElements.add(currentWidgetId);
                            cache.setHeaderExpandCollapseState(formId, currentWidgetId, mode);
                        } else {
                            break;
                        }
                    }
                    // The header itself also gets the mode. Its member list is stored even when
                    // empty, for example when two headers are adjacent.
                    cache.setHeaderExpandCollapseState(formId, widgetId, mode);
                    cache.setHeaderElements(formId, widgetId, toStringArray(headerElements));
                }
                if("choicelist-widget".equals(widgetType) && "img_fixed_list".equals(widgetSubType)) {
                    try {
                        // choices holds a JSON array in string form. Any exception, such as a
                        // malformed string, is printed and skips only this widget's remaining
                        // images.
                        final JSONArray choices = new JSONArray(ewidget.choices);
                        for (int ci = 0; ci < choices.length(); ci++) {
                            JSONObject choice = choices.optJSONObject(ci);
                            final String url = choice.optString("img");
                            // Each load is posted to the main looper, so ImageLoader writes into
                            // the shared placeholder view on the UI thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            // optString returns an empty string when img is absent, which leaves
                            // the URL equal to BASE_URL alone.
                            final String imageUrl = AppHelpers.BASE_URL + url;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().loadUrlInto(imageUrl, R.drawable.ic_launcher, FormCacher.getPlaceholderImage());
                                }
                            });
                        }
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
                // For static media, the only action is deleting a previously stored file named
                // after the URL's last path segment; nothing is downloaded here. For example, a
                // URL ending in /media/page.html removes page.html from the storage directory.
                if("staticmedia-widget".equals(widgetType)) {
                    try {
                        String url = ewidget.contentUrl;
                        String filename = null;
                        if(url != null) {
                            filename = url.substring(url.lastIndexOf('/') + 1);
                            System.out.println("Static media url: "+url);
                            if (!CommonUtils.isBlank(url)) {
                                File existingStaticWidget = new File(Cysavex.getStorageDirectory(), filename);
                                if (existingStaticWidget.exists()) {
                                    existingStaticWidget.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failed to find static media html file while caching form dependants.");
                    }
                }
                if("interactive-widget".equals(widgetType)) {
                    try {
                        // The content URL is appended to API_BASE, and the file name is its last
                        // path segment.
                        String url = AppHelpers.API_BASE + ewidget.contentUrl;
                        String filename = url.substring(url.lastIndexOf('/') + 1);
                        if (!CommonUtils.isBlank(url)) {
                            File existingInteractiveWidgetFile = new File(Cysavex.getStorageDirectory(), filename);
                            // Any existing copy is deleted first, so every caching pass queues a
                            // fresh download under the same name.
                            if (existingInteractiveWidgetFile.exists() && existingInteractiveWidgetFile.delete()) {
                                Logger.debug("InteractiveWidget", "Existing interactive file deleted: " + filename);
                            }
                            Logger.debug("InteractiveWidget", "Existing interactive file downloading started: " + url);
                            DownloadManagerHelper.enqueueDownload(Uri.parse(url), Cysavex.getStorageDirectory(), filename);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failed to find InteractiveWidget file while caching form dependants.");
                    }
                }
                // Visibility and validity scripts go through extractNamesSafe, and the compute
                // script goes through extractNames. The resulting sets name the identifiers each
                // script reads.
                Set<String> visibilityApi = JsNameExtractor.extractNamesSafe(visibilityScript);
                Set<String> validationApi = JsNameExtractor.extractNamesSafe(validationScript);
                Set<String> computeApi = JsNameExtractor.extractNames(computeScript);
                if(visibilityApi != null && !visibilityApi.isEmpty()) {
                    // Common JavaScript globals and helpers are removed so that only widget ids
                    // remain as dependencies. For example, a script reading Math and age leaves
                    // {age}.
                    visibilityApi.remove("Date");
                    visibilityApi.remove("Math");
                    visibilityApi.remove("indexOf");
                    visibilityApi.remove("parseInt");
                    visibilityApi.remove("parseFloat");
                    String[] wids = toStringArray(visibilityApi);
                    cache.setVisibilityDeps(formId, widgetId, wids);
                    // Arguments bind by position, so widgetId fills the formName parameter and
                    // formName fills json. That json is the whole form file as cacheForm passes
                    // it, so the pass re-parses the full form and records this widget's id under
                    // each widget it reads.
                    registerValueDependants(form,widgetId,formName, cache, visibilityApi);
                }
                if(validationApi != null && !validationApi.isEmpty()) {
                    validationApi.remove("Date");
                    validationApi.remove("Math");
                    validationApi.remove("indexOf");
                    validationApi.remove("parseInt");
                    validationApi.remove("parseFloat");
                    String[] wids = toStringArray(validationApi);
                    cache.setValidityDeps(formId, widgetId, wids);
                    registerSetDependants(form,widgetId,formName, cache, validationApi);
                }
                if(computeApi != null && !computeApi.isEmpty()) {
                    // compute is also removed because evaluateCompute calls the script's own
                    // compute function, which is not a widget.
                    computeApi.remove("compute");
                    computeApi.remove("Date");
                    computeApi.remove("Math");
                    computeApi.remove("indexOf");
                    computeApi.remove("parseInt");
                    computeApi.remove("parseFloat");
                    String[] wids = toStringArray(computeApi);
                    cache.setComputeDeps(formId, widgetId, wids);
                    registerComputedDependants(form, widgetId, formName, cache, computeApi);
                }
                // Subform markup is processed with the same form id and formName, so nested widget
                // ids share the parent form's key space.
                if("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    cacheFormWidgets(form,formName,markup, cache, columns);
                }
                // Only a searchable value of exactly 1 adds the widget as a search column.
                if(ewidget.searchable == 1) {
                    columns.addColumn(widgetId);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the widget tree in json, subforms included. For every widget whose identifier is in
     * fields, it adds the formName argument to that widget's compute-dependants list; at the call
     * site that argument is the dependent widget's id. Jackson errors are printed here, and other
     * exceptions propagate to the caller.
     */
    private static void registerComputedDependants(FormItem form, String formName, String json, FormMetaStore cache, Set<String> fields) {
        try {
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetId = ewidget.identifier;
                long formId = form.getFormId();
                if (fields.contains(widgetId)) {
                    String[] existingDeps = cache.getComputeDepsCache(formId, widgetId);
                    String[] newDeps;
                    // Merging through a HashSet keeps each id once but not in order. For example,
                    // existing [w2] plus w5 gives {w2, w5}, and adding w2 again leaves it
                    // unchanged.
                    if (existingDeps != null) {
                        Set<String> set = new HashSet<String>(Arrays.asList(existingDeps));
                        set.add(formName);
                        newDeps = toStringArray(set);
                    } else {
                        newDeps = new String[]{formName};
                    }
                    cache.setComputeDepsCache(formId, widgetId, newDeps);
                }
                if ("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    registerComputedDependants(form, formName, markup, cache, fields);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same walk and merge as registerComputedDependants, but writes into the
     * validity-dependants list.
     */
    private static void registerSetDependants(FormItem form, String formName, String json, FormMetaStore cache, Set<String> fields) {
        try {
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetId = ewidget.identifier;
                long formId = form.getFormId();
                if (fields.contains(widgetId)) {
                    String[] existingDeps = cache.getValidityDepsCache(formId, widgetId);
                    String[] newDeps;
                    if (existingDeps != null) {
                        Set<String> set = new HashSet<String>(Arrays.asList(existingDeps));
                        set.add(formName);
                        newDeps = toStringArray(set);
                    } else {
                        newDeps = new String[]{formName};
                    }
                    cache.setValidityDepsCache(formId, widgetId, newDeps);
                }
                if ("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    registerSetDependants(form, formName, markup, cache, fields);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same walk and merge as registerComputedDependants, but writes into the
     * visibility-dependants list.
     */
    private static void registerValueDependants(FormItem form, String formName, String json, FormMetaStore cache, Set<String> fields) {
        try {
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetId = ewidget.identifier;
                long formId = form.getFormId();
                if (fields.contains(widgetId)) {
                    String[] existingDeps = cache.getVisibilityDepsCache(formId, widgetId);
                    String[] newDeps;
                    if (existingDeps != null) {
                        Set<String> set = new HashSet<String>(Arrays.asList(existingDeps));
                        set.add(formName);
                        newDeps = toStringArray(set);
                    } else {
                        newDeps = new String[]{formName};
                    }
                    cache.setVisibilityDepsCache(formId, widgetId, newDeps);
                }
                if ("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    registerValueDependants(form, formName, markup, cache, fields);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static ImageView getPlaceholderImage() {
        // Created on first use with the application context. In this class it is reached only from
        // runnables posted to the main looper.
        if(placeholderImage == null) {
            placeholderImage = new ImageView(Cysavex.getContext());
        }
        return placeholderImage;
    }

    /**
     * Null yields an empty array. copyOf with String[].class throws ArrayStoreException if any
     * element is not a String.
     */
    private static String[] toStringArray(Collection<?> c) {
        if(c == null) return new String[0];
        Object[] arr = c.toArray();
        return Arrays.copyOf(arr, arr.length, String[].class);
    }

    /**
     * Records only type, subtype and searchable columns, recursing into subforms. Only Jackson
     * exceptions are caught here; any other exception reaches cacheFormSimple.
     */
    private static void cacheWidgetsOnly(FormItem form, String json, FormMetaStore cache, SearchableColumns columns) {
        try {
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetSubType = ewidget.subType;
                String widgetId = ewidget.identifier;
                long formId = form.getFormId();
                cache.setType(formId, widgetId, widgetType);
                cache.setSubtype(formId, widgetId, widgetSubType);
                if("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    cacheWidgetsOnly(form,markup, cache, columns);
                }
                if(ewidget.searchable == 1) {
                    columns.addColumn(widgetId);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache just widgets
     */
    public static void cacheFormSimple(FormItem form) {
        FormMetaStore cache = CacheFactory.getFormCache();
        SearchableColumns columns = new SearchableColumns();
        String json = form.getFormFile();
        cacheWidgetsOnly(form,json, cache, columns);
        // The rebuild runs even after a parse failure, using whatever columns were collected
        // before it, possibly none.
        DataStoreFactory.getStore().rebuildTable(form.getFormId(), columns);
    }

    /**
     * Cache widgets, their relationships and dependencies.
     */
    public static void cacheForm(FormItem form) {
        FormMetaStore cache = CacheFactory.getFormCache();
        SearchableColumns columns = new SearchableColumns();
        // formName receives the same form file content as json. That content is what the dependant
        // passes re-parse from the top level.
        String formName = form.getFormFile();
        String json = form.getFormFile();
        cacheFormWidgets(form, formName, json, cache, columns);
        DataStoreFactory.getStore().rebuildTable(form.getFormId(), columns);
    }

    /**
     * Invalidates the entry of every widget in the tree, subforms included; formName is only
     * passed along.
     */
    private static void removeFormCache(FormItem form, String formName, String json, FormMetaStore cache) {
        try {
            List<ElementDefinition> widgets = JsonMapperHolder.getMapper().readValue(json,
                    JsonMapperHolder.getTypeFactory().constructCollectionType(List.class, ElementDefinition.class));
            for (int i = 0; i < widgets.size(); i++) {
                ElementDefinition ewidget = widgets.get(i);
                String widgetType = ewidget.type;
                String widgetId = ewidget.identifier;
                cache.invalidate(form.getFormId(), widgetId);
                if("subform-widget".equals(widgetType)) {
                    String markup = ewidget.markup;
                    removeFormCache(form,formName,markup, cache);
                }
            }
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static void removeForm(FormItem form) {
        FormMetaStore cache = CacheFactory.getFormCache();
        String formName = form.getFormFile();
        String json = form.getFormFile();
        removeFormCache(form, formName, json, cache);
    }
}
