/*
 * Static helpers that move form widget state between the widgets on screen and the form caches.
 * submitAll sets on-submit values before a record is sent. buildSubmitData, through resolveValue,
 * turns chosen widgets into the summary fields of a submission. collectChangedPositions writes one
 * edited widget to the caches, clears or revalidates its dependents, and returns the positions
 * that need redrawing; loadWidgetStates works the other way, filling widgets from the caches, and
 * both release the stores they take before returning. The remaining helpers size files, validate
 * lists, filter options, renumber records and order forms.
 */
package app.form.state;

import app.analytics.ActionLogger;
import app.core.settings.LocationPreferences;
import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.ChoiceListWidget;
import app.form.widget.GeoPoint;
import app.form.widget.LocationWidget;
import app.form.widget.SubformWidget;
import app.form.widget.TextFieldWidget;
import app.form.widget.TimestampWidget;
import app.logging.Logger;
import app.model.Stop;
import app.search.query.DataStoreFactory;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.FieldMerger;
import app.util.FormJsonSerializer;
import app.widget.WidgetMetadataUpdater;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Widgets.WidgetListManager.WidgetCollection;
import com.cysavex.location.LocationUtils;
import form.validation.ValidationResult;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormUtils {


    /**
     * Sets final values on widgets whose value is fixed at submit time and writes each changed
     * widget back to the form value cache. Text, location and timestamp widgets are handled only
     * by their own branch and then skip the metadata step. Subforms are serialized and then, like
     * all other widgets, reach the on-submit metadata check, which needs the main versions from
     * the app's AppInfo.
     */
    public static void submitAll(FormItem formItem, ArrayList<BaseWidget> widgets) {
        FormValueStore formObjectCache = CacheFactory.getFormObjectCache();

        // The data manager is opened only to read the AppInfo for this form's asset form id, and
        // it is closed before the loop, so no database handle is held while widgets are updated.
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        AppInfo appInfo = andromedaDataManager.getAppInfoById(formItem.getAssetFormId());
        andromedaDataManager.close();


        // The latitude and longitude stored in these preferences become the value of location
        // widgets that capture on submit.
        LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());
        for (BaseWidget widget:widgets){
            if(widget instanceof TextFieldWidget){
                TextFieldWidget textFieldWidget = (TextFieldWidget) widget;
                // Only a save number of "2" clears the field at submit, and the cleared widget is
                // put into the cache and its value logged. Other text fields keep their value, and
                // every text field then skips the on-submit metadata step through the continue
                // below.
                if(textFieldWidget.getSaveNumber().equals("2")){
                    widget.setValue2("");
                    formObjectCache.putFlags(widget.getFormId(),widget.getIdentifier(),widget);
                    ActionLogger.logWidgetValueOnSubmit(widget.getIdentifier(), widget.getValue());
                }
                continue;
            }//if LocationWidget captures on submit then set its value to the current location
            else if (widget instanceof LocationWidget){
                LocationWidget locationWidget = (LocationWidget) widget;
                // A location widget in ON_SUBMIT capture mode takes the stored preference
                // coordinates as a point string at this moment; other capture modes keep the value
                // captured earlier.
                if(LocationWidget.LocationCaptureMode.ON_SUBMIT.equals(locationWidget.getCaptureMode())){
                    locationWidget.setValue2(LocationUtils.getPoint(locationPreferences.getLatitude(),locationPreferences.getLongitude()).toString());
                    formObjectCache.putFlags(widget.getFormId(),widget.getIdentifier(),widget);
                    ActionLogger.logWidgetValueOnSubmit(widget.getIdentifier(), widget.getValue());
                }
                continue;
            }else if (widget instanceof TimestampWidget){
                TimestampWidget timestampWidget = (TimestampWidget) widget;
                if(TimestampWidget.TimestampMode.ON_SUBMIT.equals(timestampWidget.getTimestampMode())){
                    // The current time is rendered by java.sql.Timestamp.toString in the local
                    // yyyy-mm-dd hh:mm:ss.fffffffff form and passed to
                    // CommonUtils.convertLocalToUtcSeconds before being stored as the value.
                    timestampWidget.setValue2(CommonUtils.convertLocalToUtcSeconds(new Timestamp(new Date().getTime()).toString()));
                    formObjectCache.putFlags(widget.getFormId(),widget.getIdentifier(),widget);
                    ActionLogger.logWidgetValueOnSubmit(widget.getIdentifier(), widget.getValue());
                }
                continue;
            }else if (widget instanceof SubformWidget){
                // update sub-form records
                FormJsonSerializer.storeSerializedForm(widget);
            }
            //update widgets that take their default value on submit
            if("onsubmit".equals(widget.getMode())&&!widget.getMarkup().equals("")&&appInfo.getMainVersions()!=null){
                // Reached only when the mode is "onsubmit", the markup is non-empty and the
                // AppInfo has main versions; the widget is updated from those versions and then
                // written to the cache.
                WidgetMetadataUpdater.updateWidget(widget, appInfo.getMainVersions());
                formObjectCache.putFlags(widget.getFormId(),widget.getIdentifier(),widget);
            }

        }
    }

    /**
     * Returns the widget's prompt in place of a blank value.
     */
    public static String resetIfBlank(String value, BaseWidget widget) {
        if (CommonUtils.isBlank(value)) {
            value = widget.getPrompt();
        }
        return value;
    }

    /**
     * Sums the sizes of the named files in whole kilobytes, dividing each file's byte length by
     * 1024 before adding, so the partial kilobyte of each file is dropped; names that do not exist
     * add nothing. Example: files of 1500 and 800 bytes give 1 + 0 = 1.
     */
    public static long totalSizeKb(List<String> fileList) {
        long size = 0;
        for (String fileName : fileList) {
            File file = new File(fileName);
            if (file.exists()) {
                size = size + file.length()/1024;
            }
        }

        return size;
    }

    /**
     * Estimates a size from text rather than from files: the four strings are concatenated and
     * their character count is integer-divided by 1024. Example: a 2000-character json plus three
     * 100-character strings gives 2300 / 1024 = 2.
     */
    public static long sizeInKb(String json, String imageSize, String textSize, String audioSize) {
        long size = 0;
        size = (json + imageSize + textSize + audioSize).length();
        size = size / 1024;
        return size;
    }

    /**
     * Plain holder for the summary values that buildSubmitData derives from the form's widgets;
     * latitude and longitude stay 0 when no location was found.
     */
    public static class SubmitData {
        public String remarks;
        public String status;
        public double latitude;
        public double longitude;
        public String codeDesc;
        public String code;
        public String statusImage;
    }

    /**
     * Collects the summary fields for a submission by looking up widgets whose identifiers are
     * stored on the FormItem. Each lookup is independent, and a missing widget or unreadable JSON
     * leaves that field at its default rather than failing the whole result.
     */
    public static SubmitData buildSubmitData(WidgetLookup widgetLookup, FormItem formItem) {

        // The widget named by getLastVisitTime supplies the remarks, and the one named by
        // getLastVisitStatus supplies the status; either falls back to the form name when no
        // widget has that identifier.
        BaseWidget widget = widgetLookup.findWidget(formItem.getLastVisitTime());
        String remarks = widget == null ? formItem.getFormName() : getResolvedValue(widget);
        widget = widgetLookup.findWidget(formItem.getLastVisitStatus());
        String status = widget == null ? formItem.getFormName() : getResolvedValue(widget);
        String statusImage = "";
        String code = "";
        String codeDesc = "";

        if(formItem!=null&&formItem.getLastValues()!=null) {
            widget = widgetLookup.findWidget(formItem.getLastValues());
            // Only an img_fixed_list choice widget yields a code. Its value is a JSON array of
            // selected option values, and the first selection is matched against the "val" of each
            // choice to pick up that choice's "img". Example: value ["B"] with choices
            // [{"val":"A","img":"a.png"},{"val":"B","img":"b.png"}] gives code "B" and statusImage
            // "b.png"; with no matching choice both stay empty.
            if (widget != null && widget instanceof ChoiceListWidget && widget.getSubType().equals("img_fixed_list")) {
                String json = widget.getValue();
                try {
                    String option = "";
                    if (!CommonUtils.isBlank(json)) {
                        JSONArray array = new JSONArray(json);
                        if (array.length() > 0) {
                            option = array.optString(0);
                            JSONArray choiceListArray = new JSONArray(((ChoiceListWidget) widget).getChoices());
                            JSONObject jsonObject = null;
                            for (int j = 0; j < choiceListArray.length(); j++) {
                                jsonObject = choiceListArray.optJSONObject(j);
                                if (jsonObject.optString("val").equals(option)) {
                                    code = option;
                                    statusImage = jsonObject.optString("img");
                                    break;
                                }
                            }
                        }
                    }

                } catch (JSONException ex) {
                    // A malformed value or choice list is printed, and code and statusImage stay
                    // empty.
                    ex.printStackTrace();
                }
            }
        }

        // Coordinates default to 0, 0 and are replaced only when the widget named by
        // getLastVisitDate is a capturegpslocation-widget holding a location.
        double lat = 0, lng = 0;
        LocationWidget locationWidget = (LocationWidget) widgetLookup.findWidget(formItem.getLastVisitDate());
        if (locationWidget != null && "capturegpslocation-widget".equals(locationWidget.getType())) {
            GeoPoint location = locationWidget.getLocation();
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
        if (formItem != null) {
            widget = widgetLookup.findWidget(formItem.getLastVisitPrompt());
            if (widget != null) {
                try {
                    String json = widget.getValue();
                    if (!CommonUtils.isBlank(json)) {
                        JSONArray array = new JSONArray(json);
                        // The description is the "image" field of the first object in the value
                        // array. An empty array makes getJSONObject(0) throw, which is caught
                        // below and leaves codeDesc empty.
                        JSONObject jsonObject = array.getJSONObject(0);
                        codeDesc = jsonObject.optString("image","");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        SubmitData output = new SubmitData();
        output.remarks = remarks;
        output.status = status;
        output.latitude = lat;
        output.longitude = lng;
        output.codeDesc = codeDesc;
        output.code = code;
        output.statusImage = statusImage;
        return output;

    }


    /**
     * Turns a widget's stored value into one display string. The type is mapped to a branch number
     * first, and unlisted types take the default branch, which returns the raw value, or the prompt
     * when it is blank.
     */
    private static String resolveValue(BaseWidget widget) {
        String resolvedValue = "";
        int branch = -1;
        JSONArray array;
        JSONObject object;

        switch (widget.getType()) {


            case "autonumber-widget":
                branch = 1;
                break;
            case "textbox-widget":
                branch = 2;
                break;

            case "choicelist-widget":
                branch = 0;
                break;

            case "datepicker-widget":
                branch = 3;
                break;

            case "barcodescanner-widget":
                branch = 4;
                break;

            case "qrcodescanner-widget":
                branch = 5;
                break;
        }

        switch (branch) {

            // Barcode and QR scanner values use getValueString and, unlike most other branches,
            // get no prompt fallback when blank.
            case 5://fall through
            case 4:
                resolvedValue = widget.getValueString();
                break;

            case 0:
                try {
                    // Reference and API lists store objects, so the display text is the "fot" of
                    // the first one; for example, [{"fot":"Pump 2"}] gives "Pump 2". An empty
                    // array leaves the result empty, so the prompt is used.
                    if ("reference_list".equals(widget.getSubType())
                            || "api_list".equals(widget.getSubType())) {
                        // value is a JSON array of objects, the first one's "fot" is used
                        if (widget.getValue().isEmpty()) {
                            resolvedValue = widget.getValue();
                        } else {
                            array = new JSONArray(widget.getValue());
                            if (array.length() > 0) {
                                object = array.getJSONObject(0);
                                resolvedValue = object.getString("fot");
                            }
                        }
                    } else {
                        // for type widget : values is ["A","B","C"]
                        if (widget.getValue().isEmpty()) {
                            resolvedValue = widget.getValue();

                        } else {
                            // Other choice lists store plain strings and show only the first
                            // selection: ["A","B","C"] resolves to "A".
                            array = new JSONArray(widget.getValue());
                            if (array.length() > 0) {
                                resolvedValue = array.getString(0);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // A value that fails to parse as JSON is shown as stored, and the prompt still
                    // replaces it below when blank.
                    resolvedValue = widget.getValue();
                    ex.printStackTrace();
                }

                resolvedValue = resetIfBlank(resolvedValue, widget);
                break;

            case 1:

                try {
                    // Auto numbers are shown as stored, with the prompt used when blank.
                    resolvedValue = widget.getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resolvedValue = resetIfBlank(resolvedValue, widget);

                break;

            case 2:
                try {
                    if (CommonUtils.isBlank(widget.getValue())) {
                        resolvedValue = widget.getValue();
                    } else {
                        // A text box value that is a JSON array resolves to its first element, so
                        // ["x","y"] gives "x". Any other text is shown as is, and a blank result
                        // falls back to the prompt.
                        if (CommonUtils.isValidJsonArray(widget.getValue())) {
                            JSONArray jsonArray = new JSONArray(widget.getValue());
                            if (jsonArray.length() > 0) {
                                resolvedValue = jsonArray.getString(0);
                            }
                        } else {
                            resolvedValue = widget.getValue();
                        }

                    }

                } catch (JSONException ex) {
                    resolvedValue = widget.getValue();
                    ex.printStackTrace();
                }

                resolvedValue = resetIfBlank(resolvedValue, widget);
                break;

            case 3:

                try {
                    // A non-blank date is shown through getDisplayValue(true). A blank date stays
                    // blank, since this branch applies no prompt fallback.
                    if (!CommonUtils.isBlank(widget.getValue())) {
                        resolvedValue = widget.getDisplayValue(true);
                    } else {
                        resolvedValue = widget.getValue();
                    }

                } catch (Exception e) {
                    resolvedValue = widget.getValue();
                    e.printStackTrace();
                }
                break;


            default:
                resolvedValue = widget.getValue();
                resolvedValue = resetIfBlank(resolvedValue, widget);
                break;
        }


        return resolvedValue;
    }


    /**
     * Public entry point to resolveValue; buildSubmitData uses it for the remarks and status.
     */
    public static String getResolvedValue(BaseWidget widget) {

        return resolveValue(widget);
    }


    /**
     * Applies an edit of one widget and works out which other widgets must be redrawn. The edited
     * widget goes to the value cache and, when searchable, to the search store. With
     * shouldValidate on, text fields can change child record limits and the widgets in its
     * required rules are cleared. Widgets in its valid rules are revalidated, and every widget
     * named by any of its four rule sets is reloaded from the cache and its position collected,
     * recursing into computed widgets and widgets with selected required values. Positions are
     * deduplicated by group and child position.
     */
    public static Set<WidgetPosition> collectChangedPositions(long recordId, String formId, boolean shouldValidate,
                                                              BaseWidget widget, List<BaseWidget> widgetArrayList,
                                                              WidgetCollection widgetCollection) {

        FormValueStore formObjectCache = CacheFactory.getFormObjectCache();
        FormMetaStore formCache = CacheFactory.getFormCache();

        String identifier;

        // The edited widget is written to the value cache first; the search store receives the
        // value only when the widget is searchable.
        formObjectCache.putFlags(formId, widget.getIdentifier(), widget);

        if (widget.isSearchable()) {
            DataStoreFactory.getStore().saveValue(widget.isSearchable(), recordId, formId,
                    widget.getIdentifier(), widget.getValue());

        }

        Set<WidgetPosition> changePositions = new HashSet<>();

        widget.refreshCache();

        if (shouldValidate) {

            if (widget instanceof TextFieldWidget) {
                // A text field can serve as the record limit of child record fields, so their new
                // limits and positions are gathered here.
                Set<WidgetPosition> positions = collectChildRecords(widget, widgetArrayList);
                if (positions.size() > 0) {
                    changePositions.addAll(positions);
                }
            }

            // Each widget listed in the required rules has its value cleared, and the cleared
            // value is written back to the cache, so the reload from the cache further down reads
            // the empty value.
            Set<String> requiredDependents = widget.getRequiredRules().getAvailableValues();

            if (requiredDependents != null && !requiredDependents.isEmpty()) {
                Iterator<String> iterator = requiredDependents.iterator();
                while (iterator.hasNext()) {
                    identifier = iterator.next();
                    BaseWidget refWidget = widgetCollection.getWidgetIdentifierMap().get(identifier);
                    if (refWidget != null) {
                        refWidget.setValue2("");
                        formObjectCache.setValue(formId, refWidget.getIdentifier(), refWidget.getValue());
                    }
                }

            }
        }

        // Validity dependents are revalidated whether or not shouldValidate is set.
        Set<String> validDependents = widget.getValidRules().getAvailableValues();

        if (validDependents != null && !validDependents.isEmpty()) {

            Iterator<String> iterator = validDependents.iterator();

            while (iterator.hasNext()) {
                identifier = iterator.next();
                BaseWidget refWidget = widgetCollection.getWidgetIdentifierMap().get(identifier);
                if (refWidget != null) {
                    refWidget.validate();
                }
            }
        }

        // The union of the valid, visible, enabled and required rule identifiers gives the widgets
        // to reload; the set holds each identifier once.
        Set<String> identifiers = new HashSet<>(widget.getValidRules().getAvailableValues());
        identifiers.addAll(widget.getVisibleRules().getAvailableValues());
        identifiers.addAll(widget.getEnabledRules().getAvailableValues());
        identifiers.addAll(widget.getRequiredRules().getAvailableValues());


        BaseWidget copy;
        Iterator<String> iterator = identifiers.iterator();
        while (iterator.hasNext()) {
            identifier = iterator.next();
            // The probe carries only the trimmed identifier, and indexOf compares it with equals,
            // so finding the list entry depends on how BaseWidget.equals treats identifiers.
            // Identifiers not in the list are skipped.
            copy = new BaseWidget();
            copy.setIdentifier(identifier.trim());

            int index = widgetArrayList.indexOf(copy);
            if (index >= 0) {
                copy = widgetArrayList.get(index);
                changePositions.add(toPosition(copy));

                // A group header of sub type "header" also refreshes each element the form cache
                // lists under it, reloading that element's value and visibility and adding its
                // position.
                if ("groupheader-widget".equals(copy.getType()) && "header".equals(copy.getSubType())) {

                    for (String element : formCache.getHeaderElements(recordId, identifier)) {

                        BaseWidget baseWidget = new BaseWidget();
                        baseWidget.setIdentifier(element);
                        int elementIndex = widgetArrayList.indexOf(baseWidget);

                        if (elementIndex >= 0) {

                            baseWidget = widgetArrayList.get(elementIndex);
                            baseWidget.setValue2(formObjectCache.getValue(formId, element));
                            baseWidget.setVisible(formObjectCache.isVisible(formId, element));
                            copy.setHidden(formObjectCache.isHidden(formId,element));

                            // An expand state of -1 leaves the enabled flag alone; 1 enables the
                            // widget and any other value disables it.
                            if(formObjectCache.getHeaderExpandCollapseState(formId,element)!=-1){
                                baseWidget.setEnabled(formObjectCache.getHeaderExpandCollapseState(formId, element)==1);

                            }



                            changePositions.add(toPosition(baseWidget));
                        }
                    }
                }

                // The dependent's value, visibility and hidden flag are reloaded from the value
                // cache, which already holds the edit and any clearing done above.
                copy.setValue2(formObjectCache.getValue(formId, identifier));
                copy.setVisible(formObjectCache.isVisible(formId, identifier));

                copy.setHidden(formObjectCache.isHidden(formId, identifier));

                // Same expand-state rule as for header elements.
                if(formObjectCache.getHeaderExpandCollapseState(formId, identifier)!=-1){
                    copy.setEnabled(formObjectCache.getHeaderExpandCollapseState(formId, identifier)==1);
                }


                Logger.debug("GHState",
                        "Identifier = " + copy.getIdentifier() + ", State = " + copy.isEnabled());


                //If widget is dependent on some other widget for its value then
                // add that widget as well in change positions
                if (copy.getType().equals("computedvalue-widget") ||
                        copy.getRequiredRules().getSelectedValues().size() > 0) {
                    // Computed widgets and widgets with selected required values recurse, so their
                    // own dependents are collected too; the copy != widget check stops a widget
                    // that names itself as a dependent from recursing into itself.
                    if (copy != widget) {
                        Set<WidgetPosition> positions = collectChangedPositions(recordId, formId, shouldValidate, copy,
                                widgetArrayList, widgetCollection);
                        changePositions.addAll(positions);
                    }
                }
            }
        }


        // Both stores are released once all positions are collected, after any recursive calls,
        // each of which takes and releases its own.
        formCache.release();
        formObjectCache.release();

        return changePositions;
    }

    /**
     * Finds child record fields whose record limit field is this widget and sets their limit from
     * its value, parsed as an integer: "5" gives a limit of 5, while a non-number such as "abc"
     * falls back to DEFAULT_RECORD_LIMIT. Either way the field is revalidated and its position
     * returned.
     */
    private static Set<WidgetPosition> collectChildRecords(BaseWidget widget, List<BaseWidget> widgetArrayList) {
        Set<WidgetPosition> changePositions = new HashSet<>();

        for (BaseWidget baseWidget : widgetArrayList) {
            if (baseWidget instanceof ChildRecordsField) {
                ChildRecordsField childRecordsField = (ChildRecordsField) baseWidget;

                if (childRecordsField.getRecordLimitField().equals(widget.getIdentifier())) {
                    try {
                        childRecordsField.setRecordLimit(Integer.parseInt(widget.getValue()));
                        childRecordsField.validate();
                        changePositions.add(new WidgetPosition(baseWidget.getOrder(),
                                baseWidget.getDisplayIndex(), baseWidget));
                    } catch (Exception e) {
                        System.out.println("Child Record limit cannot be formatted to number so restrict to add");
                        childRecordsField.setRecordLimit(ChildRecordsField.DEFAULT_RECORD_LIMIT);
                        childRecordsField.validate();
                        changePositions.add(new WidgetPosition(baseWidget.getOrder(),
                                baseWidget.getDisplayIndex(), baseWidget));
                        e.printStackTrace();
                    }
                }
            }
        }
        return changePositions;
    }

    /**
     * Validates every widget in order and reports the first visible one that fails. All widgets
     * are validated even after a failure is found, and failures in invisible widgets never change
     * the result. A null or empty list gives status 1 with index 0. On failure the result carries
     * the list index, the message, the order as priority, the display index as row count and the
     * sticky value as max count.
     */
    public static ValidationResult validateWidgets(List<BaseWidget> widgetArrayList) {
        ValidationResult result = new ValidationResult();
        result.index = 0;
        // status 1 means valid, 0 means a failed validation
        result.status = 1;

        if (widgetArrayList != null) {
            for (int i = 0; i < widgetArrayList.size(); i++) {
                BaseWidget widget = widgetArrayList.get(i);

                ValidationResult tempResult = widget.validate();

                if (result.status != 0 &&
                        tempResult.status == 0) {

                    if (widget.isVisible()) {
                        result.status = 0;
                        result.message = tempResult.message;
                        result.index = i;
                        result.priority = widget.getOrder();
                        result.rowCount = widget.getDisplayIndex();
                        result.maxCount = widget.getSticky();
                    }
                }

            }
        }

        return result;
    }

    /**
     * Uses the widget's order as group position and its display index as child position; positions
     * with equal pairs compare equal in a set.
     */
    private static WidgetPosition toPosition(BaseWidget widget) {
        return new WidgetPosition(widget.getOrder(),widget.getDisplayIndex(),widget);
    }

    /**
     * Removes, in place, every entry whose count is 2 and returns the same list; a null list is
     * returned as null.
     */
    public static List<ResponseData> removeHiddenItems(List<ResponseData> refOptionArray) {
        if (refOptionArray != null) {
            Iterator<ResponseData> iterator = refOptionArray.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getCount() == 2) {
                    iterator.remove();
                }
            }
        }
        return refOptionArray;
    }

    /**
     * True when any text field's default text equals AppHelpers.getSrnoPlaceholder(); blank
     * default texts never match, and other widget types are ignored.
     */
    public static boolean hasMatchingWidget(WidgetCollection results) {
        for (int i = 0; i < results.getWidgetArrayList().size(); i++) {
            if (results.getWidgetArrayList().get(i) instanceof TextFieldWidget) {
                TextFieldWidget textFieldWidget = (TextFieldWidget) results.getWidgetArrayList().get(i);
                if (!CommonUtils.isBlank(textFieldWidget.getDefaultText()) &&
                        textFieldWidget.getDefaultText().equals(AppHelpers.getSrnoPlaceholder())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the field values of each stop from startIndex onward with its 1-based position,
     * saves the record and refreshes its cached values. Example: with startIndex 2, the stops at
     * indices 2 and 3 are merged with numbers 3 and 4. A failing stop is printed, and the
     * remaining stops are still processed.
     */
    public static void updateRecordNumbers(FormItem formItem, List<Stop> stops, int startIndex) {
        for (int i = startIndex; i < stops.size(); i++) {
            try {
                AssetFormObject record = stops.get(i).getAssetFormObject();
                JSONArray fieldValues = FieldMerger.applyFieldValues(formItem.getFormFile(), record.getFieldValueJson(), i + 1);
                record.setFieldValueJson(fieldValues.toString());
                record.save(Cysavex.getContext());
                record.cacheValues();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders forms by the saved form sequence. Forms not listed keep their original relative order
     * at the end. Ids in the sequence with no match are skipped, and a null appInfo or empty
     * sequence returns the input unchanged.
     */
    public static ArrayList<FormItem> sortBySavedOrder(ArrayList<FormItem> entities, AppInfo appInfo) {
        if (appInfo == null) {
            return entities;
        }
        JSONArray formAdapterOrder = new AppSettings(appInfo.getHostAppMetadata()).getFormSequence();

        if (formAdapterOrder.length() == 0) {
            return entities;
        } else {
            ArrayList<FormItem> entityItems = new ArrayList<>();
            // The clone collects the forms not yet placed, while entities itself stays unchanged
            // for scanning. Example: a sequence [3,1] over forms with ids 1, 2 and 3 gives 3, 1,
            // 2.
            ArrayList<FormItem> allEntitiesCopy = (ArrayList<FormItem>) entities.clone();

            for (int i = 0; i < formAdapterOrder.length(); i++) {

                // optInt yields 0 for an entry that is not a number, which then matches only a
                // form whose id is 0.
                int id = formAdapterOrder.optInt(i);
                for (int j = 0; j < entities.size(); j++) {
                    FormItem entityItem = entities.get(j);
                    if (entityItem.getFormId() == id) {
                        entityItems.add(entityItem);
                        allEntitiesCopy.remove(entityItem);
                        break;
                    }
                }
            }

            if (allEntitiesCopy.size() > 0) {
                entityItems.addAll(allEntitiesCopy);
            }

            return entityItems;
        }
    }

    /**
     * will load states for all widgets provided
     */
    public static void loadWidgetStates(List<BaseWidget> widgets, long recordId, String formId) {
        if (widgets == null) {
            return;
        }

        FormMetaStore formMetaStore = CacheFactory.getFormCache();
        FormValueStore formObjectCache = CacheFactory.getFormObjectCache();

        // Each widget gets its visibility, validity and enabled rules from the meta store, with
        // the enabled rules coming from the compute dependencies, and then its value, visibility
        // and hidden flag from the value store. Required rules are not set here.
        for (BaseWidget baseWidget : widgets) {
            baseWidget.setVisibleRules(formMetaStore.getVisibilityDependencies(recordId, baseWidget.getIdentifier()));
            baseWidget.setValidRules(formMetaStore.getValidityDependencies(recordId, baseWidget.getIdentifier()));
            baseWidget.setEnabledRules(formMetaStore.getComputeDependencies(recordId, baseWidget.getIdentifier()));

            baseWidget.setValue2(formObjectCache.getValue(formId, baseWidget.getIdentifier()));
            baseWidget.setVisible(formObjectCache.isVisible(formId, baseWidget.getIdentifier()));

            baseWidget.setHidden(formObjectCache.isHidden(formId, baseWidget.getIdentifier()));

            // Record and form id are set on the widget because later calls such as submitAll use
            // widget.getFormId to address the cache entry.
            baseWidget.setRecordId(recordId);
            baseWidget.setFormId(formId);

            // An expand state of -1 leaves the enabled flag unchanged.
            if(formObjectCache.getHeaderExpandCollapseState(formId, baseWidget.getIdentifier())!=-1){
                baseWidget.setEnabled(formObjectCache.getHeaderExpandCollapseState(formId, baseWidget.getIdentifier())==1);
            }
        }

        // The stores are released only after every widget is loaded; a null list returns before
        // either store is taken.
        formMetaStore.release();
        formObjectCache.release();
    }
}
