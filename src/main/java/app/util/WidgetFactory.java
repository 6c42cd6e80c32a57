/*
 * Turns JSON widget descriptions into form widget objects and arranges them for display.
 * createWidget maps each entry's "type" string to a widget class and copies its JSON fields into
 * setters. buildWidgetListManager calls populateWidgets to create the widgets and apply their
 * stored state, expanding sub-forms recursively, then registers parameter dependencies, groups
 * widgets under headers, moves sticky widgets into hidden headers and renumbers every group and
 * child in sequence. loadWidgets builds a flat list without grouping, and handleOpenEvent fills
 * values for widgets whose mode is "onopen". Both builders still return partial results through
 * WidgetLoadException when an entry cannot be built or an exception stops the loop.
 */
package app.util;

import android.text.TextUtils;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Models.AppInfo;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.BarcodeWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.ChoiceListField;
import app.form.widget.ChoiceListWidget;
import app.form.widget.ComputedValueWidget;
import app.form.widget.CounterField;
import app.form.widget.CounterWidget;
import app.form.widget.DatePickerWidget;
import app.form.widget.DocumentUploadWidget;
import app.form.widget.Displayable;
import app.form.widget.FaceRecognitionWidget;
import app.form.widget.GeofenceWidget;
import app.form.widget.GeofenceDisplayWidget;
import app.form.widget.InteractiveMapField;
import app.form.widget.LabelWidget;
import app.form.widget.LinkField;
import app.form.widget.LinkWidget;
import app.form.widget.LocationWidget;
import app.form.widget.MediaField;
import app.form.widget.PictureWidget;
import app.form.widget.QrCodeField;
import app.form.widget.SearchField;
import app.form.widget.SignatureField;
import app.form.widget.StopwatchField;
import app.form.widget.SubformWidget;
import app.form.widget.SwitchWidget;
import app.form.widget.TextFieldWidget;
import app.form.widget.TimestampWidget;
import app.form.widget.UniqueIdWidget;
import app.form.widget.VideoCaptureWidget;
import app.form.widget.VideoWidget;
import app.form.widget.WidgetGroup;
import app.widget.state.ClearingWidgetUpdater;
import app.widget.state.LinkedWidgetUpdater;
import app.widget.state.PlainWidgetUpdater;
import app.widget.state.WidgetDataSource;
import app.widget.state.WidgetStateBase;
import app.cache.ModelCache;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;

import lombok.SneakyThrows;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods plus the nested WidgetLoadException. The builders share no fields, so
 * each call works only on the stores, manager and lists it creates or receives.
 */
public class WidgetFactory {

    /**
     * Moves every widget whose getSticky() is 1 out of its group and into one hidden header for
     * this level. At the top level that header goes into the manager's sticky header list; inside
     * a sub-form it goes into the sub-form's secondary items. It must run after addGroupHeaders,
     * because it reads the groups that method filled.
     */
    private static void collectStickyWidgets(WidgetListManagerImp manager, SubformWidget subformWidget) {
        // The sticky header is configured like the implicit first group in addGroupHeaders:
        // subtype "header", required "2", order 0, shared identifier key, empty prompt and not
        // visible.
        WidgetGroup stickyGroup = new WidgetGroup();
        stickyGroup.setType("groupheader-widget");
        stickyGroup.setSubType("header");
        stickyGroup.setRequired("2");
        stickyGroup.setOrder(0);
        stickyGroup.setEnabled(true);
        stickyGroup.setIdentifier(WidgetGroup.identifierKey);
        stickyGroup.setDisplayMode("");
        stickyGroup.setPrompt("");
        stickyGroup.setVisible(false);

        // A null subformWidget means the top level, so the groups come from the manager; otherwise
        // they come from the sub-form's primary items.
        ArrayList<WidgetGroup> groups = subformWidget == null ?
                manager.getGroupHeaderWidgetArrayList() :
                subformWidget.getPrimaryItems();

        ArrayList<BaseWidget> stickyWidgets = new ArrayList<>();

        for (WidgetGroup group : groups) {
            // An explicit Iterator is used because sticky widgets are removed while the group is
            // walked, and removing through a for-each loop would throw
            // ConcurrentModificationException.
            Iterator<BaseWidget> iterator = group.getChildren().iterator();
            while (iterator.hasNext()) {
                BaseWidget widget = iterator.next();
                // Only the exact value 1 marks a widget as sticky; any other value leaves it in
                // its group.
                if (widget.getSticky() == 1) {
                    // The order comes from how many sticky headers already exist at this level, so
                    // this header's index is used before it is appended below.
                    assignStickyPosition(widget, stickyGroup, manager, subformWidget);
                    stickyWidgets.add(widget);
                    iterator.remove();
                }

                // The sub-form check runs whether or not the widget was just removed as sticky, so
                // a sticky sub-form still has its own sticky children collected into its secondary
                // items.
                if (widget instanceof SubformWidget) {
                    collectStickyWidgets(manager, (SubformWidget) widget);
                }
            }
        }

        // A header is appended only when at least one sticky widget was found, so levels without
        // sticky widgets gain no empty hidden header.
        if (stickyWidgets.size() > 0) {
            stickyGroup.getChildren().addAll(stickyWidgets);
            if (subformWidget == null) {
                manager.getWidgetStickGroupHeaderArrayList().add(stickyGroup);
            } else {
                subformWidget.getSecondaryItems().add(stickyGroup);
            }
            stickyWidgets.clear();
        }
    }

    /**
     * Builds one widget per entry of the array with no state applied, keeping the array's order.
     * If the string form of the array is not accepted by CommonUtils.isValidJsonArray, an empty
     * list comes back.
     */
    public static ArrayList<BaseWidget> parseWidgets(JSONArray json){
        ArrayList<BaseWidget> list = new ArrayList<>();
        if(CommonUtils.isValidJsonArray(json.toString())) {
            for (int i = 0; i <json.length(); i++) {
                try {
                    // createWidget returns null for an unrecognised type, so the list can hold
                    // null entries. An entry that is not a JSON object is printed and skipped
                    // instead.
                    list.add(createWidget(json.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Picks the widget class from the "type" field and copies the JSON fields that class needs.
     * For most types the setters run inside try/catch, so a failing setter is printed and the
     * partly filled widget is still returned. A missing "type" gives "", which matches no case, so
     * the result is null, as it is for any unknown type.
     */
    private static BaseWidget createWidget(JSONObject json){
        BaseWidget widget=null;
        switch(json.optString("type")){
            case "language-widget":
                // These three types are built from the constructor alone, with no setters applied
                // here.
                return new ChoiceListField(json);
            case "button-widget":
                return new LabelWidget(json);
            case "autonumber-widget":
                return new LinkWidget(json);
            case "barcodescanner-widget":
                // org.json's optString returns "" for a missing key, so every setter below
                // receives a string and never null.
                BarcodeWidget barcode=new BarcodeWidget(json);
                try {
                    barcode.setValue2(json.optString("value"));
                    barcode.setType(json.optString("type"));
                    barcode.setIdentifier(json.optString("identifier"));
                    barcode.setMainType(json.optString("main_type"));
                    barcode.setPrompt(json.optString("prompt"));
                    barcode.setHelpText(json.optString("help_text"));
                    barcode.setRequired(json.optString("required"));
                    barcode.setEncrypt(json.optString("encrypt"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                widget= barcode;
                break;
            case "capturegpslocation-widget":
                LocationWidget locationWidget=new LocationWidget(json);
                try {
                    locationWidget.setValue2(json.optString("value"));
                    locationWidget.setCaptureMode(json.optString("capture_type"));
                    locationWidget.setType(json.optString("type"));
                    locationWidget.setIdentifier(json.optString("identifier"));
                    locationWidget.setSubType(json.optString("sub_type"));
                    locationWidget.setMainType(json.optString("main_type"));
                    locationWidget.setPrompt(json.optString("prompt"));
                    locationWidget.setHelpText(json.optString("help_text"));
                    locationWidget.setRequired(json.optString("required"));
                    locationWidget.setEncrypt(json.optString("encrypt"));

                    // The point, polygon and polyline selection flags default to "1" and the zoom
                    // level to "15" when absent. They are stored through the status, accuracy,
                    // address and note text setters as they stand.
                    locationWidget.setStatusText(json.optString("show_point_selection","1"));
                    locationWidget.setAccuracyText(json.optString("show_polygon_selection","1"));
                    locationWidget.setAddressText(json.optString("show_polyline_selection","1"));
                    locationWidget.setNoteText(json.optString("zoom_level","15"));

                    // The stored value is read as a JSON array to count the captured points. A
                    // blank value counts as 0, and "[{…},{…}]" counts as 2. A value that is not a
                    // JSON array throws, is caught below, and skips setPointCount.
                    JSONArray jsonArray=new JSONArray();
                    if(!CommonUtils.isBlank(locationWidget.getValue())){
                        jsonArray = new JSONArray(locationWidget.getValue());
                    }
                    locationWidget.setPointCount(jsonArray.length());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return locationWidget;
            case "imagecapture-widget":
                PictureWidget  pic = new PictureWidget(json);
                try {
                    pic.setValue2(json.optString("value"));
                    pic.setAutoResize(json.optString("auto_resize"));
                    pic.setMinNumber(json.optString("min_number"));
                    pic.setKeepAspectRatio(json.optString("keep_aspect_ratio"));
                    pic.setAnnotation(json.optString("allow_annotation"));
                    pic.setMaxNumber(json.optString("max_number"));
                    pic.setAllowSelection(json.optString("allow_selection"));
                    pic.setAutoWidth(json.optString("auto_width"));
                    pic.setAutoHeight(json.optString("auto_height"));
                    pic.setAllowCapture(json.optString("allow_capture"));
                    pic.setAllowCrop(json.optString("allow_crop"));
                    pic.setType(json.optString("type"));
                    pic.setIdentifier(json.optString("identifier"));
                    pic.setSubType(json.optString("sub_type"));
                    pic.setMainType(json.optString("main_type"));
                    pic.setPrompt(json.optString("prompt"));
                    pic.setHelpText(json.optString("help_text"));
                    pic.setRequired(json.optString("required"));
                    pic.setEncrypt(json.optString("encrypt"));

                    // include_note defaults to "1" when absent and is stored as the caption.
                    pic.setCaption(json.optString("include_note", "1"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = pic;
                break;
           case "videocapture-widget":
                VideoWidget videoWidget=new VideoWidget(json);
                try {
                    videoWidget.setValue2(json.optString("value"));
                    videoWidget.setCaptureType(json.optString("capture_type"));
                    videoWidget.setType(json.optString("type"));
                    videoWidget.setIdentifier(json.optString("identifier"));
                    videoWidget.setSubType(json.optString("sub_type"));
                    videoWidget.setMainType(json.optString("main_type"));
                    videoWidget.setPrompt(json.optString("prompt"));
                    videoWidget.setHelpText(json.optString("help_text"));
                    videoWidget.setRequired(json.optString("required"));
                    videoWidget.setEncrypt(json.optString("encrypt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = videoWidget;
                break;
            case "audiocapture-widget":
                VideoCaptureWidget videoCaptureWidget=new VideoCaptureWidget(json);
                try {
                    videoCaptureWidget.setValue2(json.optString("value"));
                    videoCaptureWidget.setMaxRecordingTime(json.optString("max_recording_time"));
                    videoCaptureWidget.setCaptureType(json.optString("capture_type"));
                    videoCaptureWidget.setType(json.optString("type"));
                    videoCaptureWidget.setIdentifier(json.optString("identifier"));
                    videoCaptureWidget.setSubType(json.optString("sub_type"));
                    videoCaptureWidget.setMainType(json.optString("main_type"));
                    videoCaptureWidget.setPrompt(json.optString("prompt"));
                    videoCaptureWidget.setHelpText(json.optString("help_text"));
                    videoCaptureWidget.setRequired(json.optString("required"));
                    videoCaptureWidget.setEncrypt(json.optString("encrypt"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = videoCaptureWidget;
                break;
            case "groupheader-widget":
                WidgetGroup groupHeader=new WidgetGroup(json);
                try {
                    groupHeader.setType(json.optString("type"));
                    groupHeader.setIdentifier(json.optString("identifier"));
                    groupHeader.setSubType(json.optString("sub_type"));
                    groupHeader.setMainType(json.optString("main_type"));
                    groupHeader.setPrompt(json.optString("prompt"));
                    groupHeader.setConditionsJs(json.optString("conditions_js"));
                    groupHeader.setHelpText(json.optString("help_text"));
                    // Group headers always get required "2", whatever the JSON says. The implicit
                    // and sticky headers built elsewhere in this class use the same value.
                    groupHeader.setRequired("2");
                    groupHeader.setEncrypt(json.optString("encrypt"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = groupHeader;
                break;
            case "uniqueid-widget":
                UniqueIdWidget uniqueWidget=new UniqueIdWidget(json);
                try {
                    uniqueWidget.setValue2(json.optString("value"));
                    uniqueWidget.setType(json.optString("type"));
                    uniqueWidget.setIdentifier(json.optString("identifier"));
                    uniqueWidget.setSubType(json.optString("sub_type"));
                    uniqueWidget.setMainType(json.optString("main_type"));
                    uniqueWidget.setPrompt(json.optString("prompt"));
                    uniqueWidget.setRequired(json.optString("required"));
                    uniqueWidget.setUrl(json.optString("url"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                widget=uniqueWidget;
                break;
            // Static media widgets are built from the constructor alone.
            case "staticmedia-widget":
                MediaField mediaField=new MediaField(json);
                widget = mediaField;
                break;
            case "textbox-widget":
                TextFieldWidget textFieldWidget= new TextFieldWidget(json);
                try {
                    textFieldWidget.setValue2(json.optString("value"));
                    // The default text replaces the value only when the value is null or empty and
                    // the default is not. For example, value "" with default "N/A" becomes "N/A",
                    // while value "5" stays "5".
                    if(needsDefaultValue(textFieldWidget)){
                        textFieldWidget.setValue2(textFieldWidget.getDefaultText());
                    }
                    textFieldWidget.setInputType(json.optString("input_type"));
                    textFieldWidget.setMinLength(json.optString("min_length"));
                    textFieldWidget.setMaxLength(json.optString("max_length"));
                    textFieldWidget.setMaxDecimal(json.optString("max_decimal"));
                    textFieldWidget.setMinNumber(json.optString("min_number"));
                    textFieldWidget.setMaxNumber(json.optString("max_number"));
                    textFieldWidget.setType(json.optString("type"));
                    textFieldWidget.setIdentifier(json.optString("identifier"));
                    textFieldWidget.setSubType(json.optString("sub_type"));
                    textFieldWidget.setMainType(json.optString("main_type"));
                    textFieldWidget.setPrompt(json.optString("prompt"));
                    textFieldWidget.setHelpText(json.optString("help_text"));
                    textFieldWidget.setRequired(json.optString("required"));
                    textFieldWidget.setEncrypt(json.optString("encrypt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = textFieldWidget;
                break;
            case "timestamp-widget":
                 TimestampWidget timestampWidget=new TimestampWidget(json);
                 try {
                    timestampWidget.setValue2(json.optString("value"));
                    timestampWidget.setType(json.optString("type"));
                    timestampWidget.setIdentifier(json.optString("identifier"));
                    timestampWidget.setSubType(json.optString("sub_type"));
                    timestampWidget.setMainType(json.optString("main_type"));
                    timestampWidget.setPrompt(json.optString("prompt"));
                    timestampWidget.setHelpText(json.optString("help_text"));
                    timestampWidget.setRequired(json.optString("required"));
                    timestampWidget.setEncrypt(json.optString("encrypt"));

                 } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = timestampWidget;
                 break;
            case "datepicker-widget":
                DatePickerWidget datePickerWidget=new DatePickerWidget(json);
                 try {
                    datePickerWidget.setValue2(json.optString("value"));
                    datePickerWidget.setToDateLabel(json.optString("to_date_label"));
                    datePickerWidget.setFromDateLabel(json.optString("from_date_label"));
                    datePickerWidget.setDatePickerType(json.optString("date_picker_type"));
                    datePickerWidget.setTimeZoneType(json.optString("time_zone_type"));
                    datePickerWidget.setAllowedDates(json.optString("allowed_dates"));
                    datePickerWidget.setType(json.optString("type"));
                    datePickerWidget.setIdentifier(json.optString("identifier"));
                    datePickerWidget.setSubType(json.optString("sub_type"));
                    datePickerWidget.setMainType(json.optString("main_type"));
                    datePickerWidget.setPrompt(json.optString("prompt"));
                    datePickerWidget.setHelpText(json.optString("help_text"));
                    datePickerWidget.setRequired(json.optString("required"));
                    datePickerWidget.setEncrypt(json.optString("encrypt"));
                 } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = datePickerWidget;
                 break;
            case "counter-widget":
                CounterWidget counterWidget=new CounterWidget(json);
                try {
                    counterWidget.setValue2(json.optString("value"));
                    counterWidget.setType(json.optString("type"));
                    counterWidget.setIdentifier(json.optString("identifier"));
                    counterWidget.setSubType(json.optString("sub_type"));
                    counterWidget.setMainType(json.optString("main_type"));
                    counterWidget.setPrompt(json.optString("prompt"));
                    counterWidget.setHelpText(json.optString("help_text"));
                    counterWidget.setRequired(json.optString("required"));
                    counterWidget.setEncrypt(json.optString("encrypt"));

                    counterWidget.setUnit(json.optString("unit"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = counterWidget;
                break;
            case "qrcodescanner-widget":
                QrCodeField qrCodeField=new QrCodeField(json);
                try {
                    qrCodeField.setValue2(json.optString("value"));
                    qrCodeField.setType(json.optString("type"));
                    qrCodeField.setIdentifier(json.optString("identifier"));
                    qrCodeField.setMainType(json.optString("main_type"));
                    qrCodeField.setPrompt(json.optString("prompt"));
                    qrCodeField.setHelpText(json.optString("help_text"));
                    qrCodeField.setRequired(json.optString("required"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                widget=qrCodeField;
                break;
            case "yes_no-widget":
                SwitchWidget switchWidget=new SwitchWidget(json);
                try {
                    switchWidget.setValue2(json.optString("value"));
                    switchWidget.setType(json.optString("type"));
                    switchWidget.setIdentifier(json.optString("identifier"));
                    switchWidget.setSubType(json.optString("sub_type"));
                    switchWidget.setMainType(json.optString("main_type"));
                    switchWidget.setPrompt(json.optString("prompt"));
                    switchWidget.setHelpText(json.optString("help_text"));
                    switchWidget.setRequired(json.optString("required"));
                    switchWidget.setEncrypt(json.optString("encrypt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = switchWidget;
                break;
            case "wetsignaturecapture-widget":
                SignatureField signatureField=new SignatureField(json);
                try {
                    signatureField.setValue2(json.optString("value"));
                    signatureField.setAutoGps(json.optString("auto_gps"));
                    signatureField.setType(json.optString("type"));
                    signatureField.setIdentifier(json.optString("identifier"));
                    signatureField.setSubType(json.optString("sub_type"));
                    signatureField.setMainType(json.optString("main_type"));
                    signatureField.setPrompt(json.optString("prompt"));
                    signatureField.setHelpText(json.optString("help_text"));
                    signatureField.setRequired(json.optString("required"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                widget=signatureField;
                break;
            case "choicelist-widget":
                ChoiceListWidget cls = new ChoiceListWidget(json);
                try {
                    cls.setValue2(json.optString("value"));
                    cls.setChoices(json.optString("choices"));
                    cls.setChoicesConstants(json.optString("choices_constants"));
                    cls.setChoicesGrid(json.optString("choices_grid"));
                    // optInt returns 0 when reference_form is missing or not a number.
                    cls.setReferenceForm(json.optInt("reference_form"));
                    cls.setChoicesSource(json.optString("choices_source"));
                    cls.setReferenceActions(json.optString("reference_actions"));
                    cls.setMultiSelect(json.optString("multi_select"));
                    cls.setType(json.optString("type"));
                    cls.setIdentifier(json.optString("identifier"));
                    cls.setSubType(json.optString("sub_type"));
                    cls.setMainType(json.optString("main_type"));
                    cls.setPrompt(json.optString("prompt"));
                    cls.setHelpText(json.optString("help_text"));
                    cls.setRequired(json.optString("required"));
                    cls.setEncrypt(json.optString("encrypt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = cls;
                break;
            case "offset-widget":
                // Offset widgets are built from the constructor alone.
                CounterField cf = new CounterField(json);
                widget = cf;
                break;
            case "stopwatch-widget":
                StopwatchField stopwatchField = new StopwatchField(json);
                try {
                    stopwatchField.setValue2(json.optString("value"));
                    stopwatchField.setAllowPause(json.optString("allow_pause"));
                    stopwatchField.setType(json.optString("type"));
                    stopwatchField.setIdentifier(json.optString("identifier"));
                    stopwatchField.setSubType(json.optString("sub_type"));
                    stopwatchField.setMainType(json.optString("main_type"));
                    stopwatchField.setPrompt(json.optString("prompt"));
                    stopwatchField.setHelpText(json.optString("help_text"));
                    stopwatchField.setRequired(json.optString("required"));
                    stopwatchField.setEncrypt(json.optString("encrypt"));

                    // show_decimal_places defaults to "1" and is stored through setElapsedTime.
                    stopwatchField.setElapsedTime(json.optString("show_decimal_places","1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = stopwatchField;
                break;
            case "computedvalue-widget":
                ComputedValueWidget cvw = new ComputedValueWidget(json);
                try {
                    cvw.setValue2(json.optString("value"));
                    cvw.setOutputType(json.optString("output_type"));
                    cvw.setComputation(json.optString("computation"));
                    cvw.setType(json.optString("type"));
                    cvw.setIdentifier(json.optString("identifier"));
                    cvw.setSubType(json.optString("sub_type"));
                    cvw.setMainType(json.optString("main_type"));
                    cvw.setPrompt(json.optString("prompt"));
                    cvw.setHelpText(json.optString("help_text"));
                    cvw.setRequired(json.optString("required"));
                    cvw.setEncrypt(json.optString("encrypt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = cvw;
                break;
            case "fileupload-widget":
                DocumentUploadWidget du = new DocumentUploadWidget(json);

                // This case has no try/catch. A missing size limit becomes 0.0, and the allowed
                // file types, defaulting to "", are stored as the document title.
                du.setMaxFileSize(json.optDouble("file_size_limit",0));
                du.setDocumentTitle(json.optString("allowed_file_types",""));
                widget = du;
                break;
            // Only the value is copied here. populateWidgets later builds the sub-form's children
            // from its markup merged with this value.
            case "subform-widget":
                SubformWidget sw = new SubformWidget(json);
                sw.setValue2(json.optString("value"));
                widget = sw;
                return sw;
            case "hyperlink-widget":
                LinkField wg = new LinkField(json);
                try {
                    wg.setUrl(json.optString("url"));
                    wg.setType(json.optString("type"));
                    wg.setIdentifier(json.optString("identifier"));
                    wg.setSubType(json.optString("sub_type"));
                    wg.setMainType(json.optString("main_type"));
                    wg.setPrompt(json.optString("prompt"));
                    // Hyperlinks are forced to empty required and encrypt values instead of
                    // reading them from the JSON.
                    wg.setRequired("");
                    wg.setEncrypt("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                widget = wg;
                break;
            case "interactive-widget":
                // Interactive map widgets are built from the constructor alone.
                widget = new InteractiveMapField(json);
                break;
            case "childrecords-widget":
                widget = new ChildRecordsField(json);
                widget.setValue2(json.optString("value"));
                return widget;
            case "verification-widget":
                // Only verification widgets whose sub_type is "face" are built. Any other sub_type
                // breaks out with widget still null, so the entry is treated as unknown.
                if (json.optString("sub_type","").equals("face")) {
                    widget = new FaceRecognitionWidget(json);
                    widget.setValue2(json.optString("value"));
                    return widget;
                }else{
                    break;
                }
            case "geofence-widget":
                widget = new GeofenceDisplayWidget(json);
                widget.setValue2(json.optString("value"));
                return widget;
            case "applygeofence-widget":
                widget = new GeofenceWidget(json);
                widget.setValue2(json.optString("value"));
                return widget;

            case "search-widget":
                // Search widgets are built from the constructor alone.
                SearchField searchField = new SearchField(json);
                widget = searchField;
                break;
        }
        // Cases that return early and cases that break both end with the same widget, so the two
        // styles give the same result.
        return widget;
    }
    
    @SneakyThrows
    public static WidgetListManagerImp buildWidgetListManager(JSONArray json, long recordId, String formId, boolean subForm, WidgetDataSource dataSource, boolean copying) throws WidgetLoadException {
        // Both stores are passed down to populateWidgets, whose finally block releases them.
        FormMetaStore formMeta = CacheFactory.getFormCache();
        FormValueStore formValues = CacheFactory.getFormObjectCache();
        
        // The data manager is opened only to look up the AppInfo for this record and is closed
        // before any widget is built. The app id from that lookup goes into the new manager.
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        AppInfo appInfo = andromedaDataManager.getAppByFormId(recordId);
        andromedaDataManager.close();
        WidgetListManagerImp widgetListManager = new WidgetListManagerImp(recordId, formId, appInfo.getAppId());
        
        // A sub-form build applies state through LinkedWidgetUpdater, and a main form through
        // PlainWidgetUpdater. Nested sub-forms inside either one use ClearingWidgetUpdater
        // instead.
        WidgetStateBase stateUpdater = subForm ? new LinkedWidgetUpdater() : new PlainWidgetUpdater();

        // The order matters. Parameter caches need the Displayable list filled during population.
        // Grouping needs the widget lists. The sticky pass needs the groups. The final sort
        // renumbers whatever the earlier passes assigned.
        boolean hasException = populateWidgets(json, recordId, formId, subForm, stateUpdater, dataSource, formMeta, formValues, appInfo, widgetListManager, null, copying);
        registerParameterizedCaches(widgetListManager);
        addGroupHeaders(widgetListManager, null);
        collectStickyWidgets(widgetListManager, null);
        sortGroupHeaders(widgetListManager);

        // The exception is raised only after every step has run, so the caller still receives a
        // fully grouped manager that lacks only the entries that failed. WidgetLoadException
        // extends Throwable, so a catch of Exception does not catch it.
        if (hasException) {
            throw new WidgetLoadException(widgetListManager);
        }
        return widgetListManager;
    }

    /**
     * Creates each widget in the array, applies its stored state and registers it with the
     * manager. Entries that become sub-forms recurse, and their children are added to that
     * sub-form instead of the top-level list. The method returns true if any entry was unknown,
     * any nested level failed, or an exception stopped the loop. The catch sits outside the loop,
     * so one failing entry ends processing of the rest at this level.
     */
    private static boolean populateWidgets(JSONArray json,long recordId,String formId,boolean subFarm,WidgetStateBase stateUpdater, WidgetDataSource ds, FormMetaStore formMeta, FormValueStore formValues, AppInfo appInfo, WidgetListManagerImp widgetListManager, SubformWidget subformWidget, boolean forceUpdate){
        boolean exceptioncase=false;
        boolean showCustomDialog = false;
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject o= json.getJSONObject(i);
                // createWidget returns null for unknown types.
                BaseWidget widgetTemp=createWidget(o);

                // Unknown widget types are skipped and reported to the caller
                if(widgetTemp == null) {
                    exceptioncase = true;
                    continue;
                }

                // Record and form ids are set before applyWidgetState so the updater sees them on
                // the widget.
                widgetTemp.setRecordId(recordId);
                widgetTemp.setFormId(formId);

                // Update widget data with values
                stateUpdater.applyWidgetState(widgetTemp, appInfo, recordId, formId, subFarm, formMeta, formValues, ds, forceUpdate);
                
                // Should we be doing this elsewhere?
                widgetTemp.initPromptLabel(o);


                // These checks form one else-if chain, so a widget is registered under the first
                // matching kind only.
                if(widgetTemp instanceof ChoiceListField) {
                    ChoiceListField choiceListField = (ChoiceListField)widgetTemp;
                    // Each choice list field is put into the model cache under this form id, and
                    // its presence triggers a single language refresh after the loop.
                    ModelCache.getInstance().put(formId, choiceListField);
                    showCustomDialog = true;
                } else if (widgetTemp instanceof SubformWidget) {
                    SubformWidget subform = (SubformWidget)widgetTemp;
                    
                    // The sub-form's own widgets are built from its markup merged with its value
                    ClearingWidgetUpdater clearingWidgetUpdater = new ClearingWidgetUpdater();
                    // The sub-form's children come from its markup merged with its stored value.
                    // They are built with sub-form mode off, the sub-form's own form id and this
                    // widget's record id.
                    JSONArray mergedJson = FieldMerger.mergeFieldValues(subform.getMarkup(), subform.getValue());
                    // The |= keeps an earlier failure flag set when the nested call succeeds, and
                    // sets it when the nested call fails.
                    exceptioncase |= populateWidgets(mergedJson, widgetTemp.getRecordId(), subform.getFormId(), false, clearingWidgetUpdater, ds, formMeta, formValues, appInfo, widgetListManager, subform, forceUpdate);
                    
                    // The map holds whatever getWidgets returns, which the nested call just
                    // filled. This lets the update loop below reach the sub-form's children by
                    // identifier.
                    widgetListManager.getSubformIdentifierWidgetMap().put((subform).getIdentifier(), subform.getWidgets());
                    
                    // Each sub-form starts with an empty set of invalid child identifiers.
                    widgetListManager.getInvalidSubformIWidgetIdentifierMap().put((subform).getIdentifier(), new HashSet<String>());
                } else if (widgetTemp instanceof ChildRecordsField) {
                    // Keep track of the widget that needs the child records
                    ((ChildRecordsField) widgetTemp).setRecords(formId);
                    
                    // Child-record widgets are indexed by identifier so the manager can find them
                    // later.
                    widgetListManager.getChildIdentifierWidgetMap().put(widgetTemp.getIdentifier(), (ChildRecordsField)widgetTemp);
                } else if (widgetTemp instanceof Displayable) {
                    // We are keeping track of the widget that needs to be managed
                    widgetListManager.getParameterizedWidgetArrayList().add((Displayable) widgetTemp);
                }
                
                // Children of a sub-form go into that sub-form's widget list, and their
                // identifiers are mapped to the parent's identifier. Top-level widgets go into the
                // manager's main list, which addGroupHeaders later walks.
                if (subformWidget != null) {
                    subformWidget.getWidgets().add(widgetTemp);
                    widgetListManager.getParentWidgetIdentiferMap().put(widgetTemp.getIdentifier(), subformWidget.getIdentifier());
                } else {
                    widgetListManager.getWidgetArrayList().add(widgetTemp);
                }
                
                // Every widget, nested or not, gets the manager as its notifier and is indexed by
                // identifier. A later widget with the same identifier replaces the earlier entry
                // in this map.
                widgetTemp.setNotifier(widgetListManager);
                widgetListManager.getWidgetIdentifierMap().put(widgetTemp.getIdentifier(), widgetTemp);
            }
            
            // The language refresh runs at most once per level, after all choice list fields at
            // that level are created.
            if (showCustomDialog) {
                widgetListManager.refreshWidgetLanguage();
            }
            
            // This runs after the loop at every recursion level, using that level's updater and
            // form id. It covers the manager's top-level list and every sub-form list registered
            // so far.
            stateUpdater.updateWidgets(widgetListManager.getWidgetArrayList(), formId, formValues, forceUpdate);
            
            // Update the widgets of the subforms as well
            for (Map.Entry<String, ArrayList<BaseWidget>> entry : widgetListManager.getSubformIdentifierWidgetMap().entrySet()) {
                stateUpdater.updateWidgets(entry.getValue(), formId, formValues, forceUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exceptioncase = true;
        } finally {
            // The finally block releases both stores on every exit from this call, including exits
            // after an exception.
            formMeta.release();
            formValues.release();
        }

        return exceptioncase;
    }

    // Groups the widgets under the group header that precedes them
    private static void addGroupHeaders(WidgetListManagerImp manager, SubformWidget subformWidget){
        // The implicit first group collects widgets that appear before any "header" group. It is
        // hidden, has an empty prompt and uses the shared identifier key.
        WidgetGroup intialGroup=new WidgetGroup();
        intialGroup.setType("groupheader-widget");
        intialGroup.setSubType("header");
        intialGroup.setRequired("2");
        intialGroup.setOrder(0);
        intialGroup.setEnabled(true);


        intialGroup.setIdentifier(WidgetGroup.identifierKey);
        intialGroup.setDisplayMode("");
        intialGroup.setPrompt("");
        intialGroup.setVisible(false);
        ArrayList<BaseWidget> tempwidgetList;
        // At the top level the widgets come from the manager's main list. For a sub-form they come
        // from the list that populateWidgets filled.
        if(subformWidget == null){
            tempwidgetList=manager.getWidgetArrayList();
        } else {
            tempwidgetList = subformWidget.getWidgets();
        }
        int visibleChildCount = 0;
        // Example: [A, H1, B, C], where H1 is a header, gives the implicit group {A} with order 0
        // and H1 {B, C} with order 1. If the first widget is a header, the implicit group is still
        // appended, empty, with order 0.
        for(int k=0;k<tempwidgetList.size();k++){
            BaseWidget widget=tempwidgetList.get(k);
            if(widget instanceof WidgetGroup){
                // Only a WidgetGroup whose subtype is "header" starts a new group. Other
                // WidgetGroup entries are placed as ordinary children of the current group.
                if("header".equals(widget.getSubType())){
                    if(subformWidget != null){
                        // The group being closed gets as its order the number of groups already
                        // appended, so groups are numbered 0, 1, 2 in the order they appear.
                        intialGroup.setOrder(subformWidget.getPrimaryItems().size());
                        subformWidget.getPrimaryItems().add(intialGroup);
                    }else {
                        intialGroup.setOrder(manager.getWidgetGroupHeaderArrayList().size());
                        manager.getWidgetGroupHeaderArrayList().add(intialGroup);
                    }
                    WidgetGroup temWidgetGroup=(WidgetGroup)widget;
                    // The header widget itself becomes the current group and is not added as a
                    // child of any group. The child counter restarts at 0 for its children.
                    intialGroup=temWidgetGroup;
                    visibleChildCount=0;
                }else {
                    // addChild receives the current group before the widget is placed in that
                    // group's children.
                    widget.addChild(intialGroup);
                    // The counter is named visibleChildCount but increases for every child,
                    // visible or not, so display indexes run 0, 1, 2 within each group.
                    visibleChildCount = assignChildPosition(manager, visibleChildCount, widget, subformWidget);
                    intialGroup.getChildren().add(widget);
                }
            }else {
                widget.addChild(intialGroup);
                visibleChildCount = assignChildPosition(manager, visibleChildCount, widget, subformWidget);
                intialGroup.getChildren().add(widget);

                // A sub-form's own widgets are grouped recursively into its primary items after
                // the sub-form is placed in its group.
                if(widget instanceof SubformWidget){
                    addGroupHeaders(manager, (SubformWidget) widget);
                }
            }
        }
        // The group still open at the end is appended here. Without this step the last group's
        // widgets would never reach the group list.
        if(subformWidget == null){
            intialGroup.setOrder(manager.getWidgetGroupHeaderArrayList().size());
            manager.getWidgetGroupHeaderArrayList().add(intialGroup);
        } else {
            intialGroup.setOrder(subformWidget.getPrimaryItems().size());
            subformWidget.getPrimaryItems().add(intialGroup);
        }
    }
    /**
     * Gives the widget the index the current group will take when it is appended, which equals the
     * number of groups already in the list. It also gives the widget its position within the group
     * and returns that position plus one.
     */
    private static int assignChildPosition(WidgetListManagerImp manager, int position, BaseWidget widget, SubformWidget subformWidget) {
        if (subformWidget != null) {
            widget.setOrder(subformWidget.getPrimaryItems().size());
        } else {
            widget.setOrder(manager.getWidgetGroupHeaderArrayList().size());
        }
        widget.setDisplayIndex(position);
        position = position + 1;
        return position;
    }
    /**
     * The order is the number of sticky headers already at this level. The display index is the
     * sticky header's current child count, which collectStickyWidgets keeps at 0 until its loop
     * finishes. assignPositions later overwrites both values for the top-level lists it walks.
     */
    private static void assignStickyPosition(BaseWidget widget, WidgetGroup stickyHeader, WidgetListManagerImp manager, SubformWidget subformWidget) {
        if (subformWidget == null) {
            widget.setOrder(manager.getWidgetStickGroupHeaderArrayList().size());
        } else {
            widget.setOrder(subformWidget.getSecondaryItems().size());
        }
        widget.setDisplayIndex(stickyHeader.getChildren().size());
    }
    /**
     * Android's TextUtils.isEmpty treats both null and "" as empty.
     */
    private static boolean needsDefaultValue(TextFieldWidget textFieldWidget){
        return TextUtils.isEmpty(textFieldWidget.getValue()) &&
            !TextUtils.isEmpty(textFieldWidget.getDefaultText());
    }
    /**
     * Records, for each Displayable widget, which keys its parameters depend on. The top-level
     * keys of its parameters JSON object are mapped to that widget's identifier.
     */
    private static void registerParameterizedCaches(WidgetListManagerImp widgetListManager) {
        if (widgetListManager.getParameterizedWidgetArrayList().size() > 0) {
            for (int i = 0; i < widgetListManager.getParameterizedWidgetArrayList().size(); i++) {
                Displayable displayable = widgetListManager.getParameterizedWidgetArrayList().get(i);
                String displayValue = displayable.getParameters();
                // Widgets with null or empty parameters register nothing.
                if (displayValue != null && !"".equals(displayValue)) {
                    // The cast always succeeds because populateWidgets adds only BaseWidget
                    // instances to this list.
                    String identifier = ((BaseWidget)displayable).getIdentifier();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // Parameters that do not parse as a JSON object leave the empty object in
                        // place, so that widget registers no keys.
                        jsonObj = new JSONObject(displayValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Example: parameters {"city":…, "zip":…} on widget "addr" register "addr" as
                    // a dependant of both "city" and "zip".
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        widgetListManager.putParameterizedDependantCacheFor(key, identifier);
                    }
                }
            }
        }
    }

    /**
     * Runs last in buildWidgetListManager and renumbers the sticky headers and then the lists
     * returned by getGroupHeaderWidgetArrayList, replacing the positions assigned during grouping.
     */
    private static void sortGroupHeaders(WidgetListManagerImp manager) {
        if (manager != null) {
            assignPositions(manager.getWidgetStickGroupHeaderArrayList());
            assignPositions(manager.getGroupHeaderWidgetArrayList());
        }
    }
    /**
     * Numbers groups 0, 1, 2 in list order and numbers each group's children 0, 1, 2. Every child
     * also takes its group's index as its order. Example: G0 {A, B}, G1 {C} gives A (0, 0), B (0,
     * 1) and C (1, 0).
     */
    private static void assignPositions(ArrayList<WidgetGroup> groupHeaderList) {
        int groupIndex = 0;
        for (WidgetGroup groupHeaderItem: groupHeaderList) {
            groupHeaderItem.setOrder(groupIndex);
            int displayIndex = 0;
            for (BaseWidget widgetItem: groupHeaderItem.getChildren()) {
                widgetItem.setOrder(groupIndex);
                widgetItem.setDisplayIndex(displayIndex);
                // A sub-form's primary items are renumbered recursively with fresh counters that
                // start at 0. Its secondary sticky items are not visited by this walk.
                if (widgetItem instanceof SubformWidget) {
                    assignPositions(((SubformWidget)widgetItem).getPrimaryItems());
                }
                // Writes one debug line per widget with its prompt, group position and child
                // position.
                app.logging.Logger.debug("WidgetPositions", "Widget name = " + widgetItem.getPrompt() + ", GroupPosition = " + widgetItem.getOrder() + ", Child position = " + widgetItem.getDisplayIndex());
                displayIndex = displayIndex + 1;
            }
            groupIndex = groupIndex + 1;
        }
    }
    /**
     * Writes Num as the "value" of the first entry that builds into a text field whose markup
     * equals the serial number placeholder, then stops. The array is changed in place and
     * returned. When Num is 0 or negative, or the array fails the validity check, it comes back
     * unchanged.
     */
    public static JSONArray injectFieldValue(JSONArray jsonArray, int Num) {
        if (Num > 0) {
            if (CommonUtils.isValidJsonArray(jsonArray.toString())) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each entry is built into a widget only to inspect its type and markup.
                        // Unknown types give null, which fails instanceof and is skipped.
                        if (createWidget((JSONObject) jsonArray.get(i)) instanceof TextFieldWidget) {
                            TextFieldWidget textFieldWidget = (TextFieldWidget) createWidget((JSONObject) jsonArray.get(i));
                            if (!CommonUtils.isBlank(textFieldWidget.getMarkup()) && textFieldWidget.getMarkup().equals
                                    (AppHelpers.getSrnoPlaceholder())) {
                                ((JSONObject) jsonArray.get(i)).put("value", Num);
                                // Only the first matching entry receives the number.
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // An exception on one entry is printed, and the loop moves on to the next
                        // entry.
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonArray;
    }
    /**
     * Builds the widgets and applies their stored state; unknown widget types are reported through
     * {@link WidgetLoadException}.
     */
    public static ArrayList<BaseWidget> loadWidgets(JSONArray jsonArray, long recordId, String formId, boolean subForm) throws WidgetLoadException {
        // The stores are released in the finally block below, whether the loop finishes or throws.
        FormMetaStore formMeta = CacheFactory.getFormCache();
        FormValueStore formValues = CacheFactory.getFormObjectCache();
        
        ArrayList<BaseWidget> widgetList = new ArrayList<BaseWidget>();
        BaseWidget widgetTemp;
        // As in buildWidgetListManager, the data manager is opened only for the AppInfo lookup and
        // closed before any widget is built.
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        AppInfo appInfo = andromedaDataManager.getAppByFormId(recordId);
        andromedaDataManager.close();
        
        // The updater is chosen the same way as in buildWidgetListManager, but sub-forms are not
        // expanded here. No group, sticky or parameter passes run, and no manager is involved.
        WidgetStateBase stateManager = subForm ? new LinkedWidgetUpdater() : new PlainWidgetUpdater();

        boolean hasException = false;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                // Unknown types are skipped and mark the load as failed without stopping the loop.
                widgetTemp = createWidget(o);
                if (widgetTemp == null) {
                    hasException = true;
                    continue;
                }
                widgetTemp.setRecordId(recordId);
                widgetTemp.setFormId(formId);

                // Update widget data with values
                boolean updateWidgetValue = true;
                // State is always applied with no data source and with the update flag set to
                // true.
                stateManager.applyWidgetState(widgetTemp, appInfo, recordId, formId, subForm, formMeta, formValues, null, updateWidgetValue);
                
                // Should we be doing this elsewhere?
                widgetTemp.initPromptLabel(o);

                widgetList.add(widgetTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasException = true;
        } finally {
            formMeta.release();
            formValues.release();
        }
        
        // The caller gets either the full list or an exception carrying the partial list, never
        // both.
        if(hasException)
            throw new WidgetLoadException(widgetList);
        else return widgetList;
    }
    
    /**
     * Applies the "onopen" behaviour of a widget and returns whether the widget was handled.
     */
    public static boolean handleOpenEvent(BaseWidget widgetTemp, AppInfo appInfo, String formId, FormValueStore formValues, WidgetDataSource datasource) {
        boolean handled = false;
        // Widgets whose mode is not "onopen" are left untouched, and the method returns false for
        // them.
        if ("onopen".equals(widgetTemp.getMode())) {
            // A timestamp widget counts as handled whether or not it already had a value. Only an
            // empty value is replaced.
            if (widgetTemp instanceof TimestampWidget) {
                TimestampWidget timestampWidget = (TimestampWidget)widgetTemp;
                handled = true;
                if (timestampWidget.getValue() == null || timestampWidget.getValue().equals("")) {
                    Date date = new Date();
                    Timestamp stamp = new Timestamp(date.getTime());
                    // java.sql.Timestamp.toString gives the local time as "yyyy-mm-dd
                    // hh:mm:ss.f…". CommonUtils.convertLocalToUtcSeconds converts it before it is
                    // stored and logged.
                    String dateToStr = CommonUtils.convertLocalToUtcSeconds(stamp.toString());
                    timestampWidget.setValue2(dateToStr);
                    formValues.setValue(formId, timestampWidget.getIdentifier(), timestampWidget.getValue());
                    ActionLogger.logWidgetValueOnLoad(widgetTemp.getIdentifier(), timestampWidget.getValue());
                }
            }
            else if (!widgetTemp.getMarkup().equals("") && !widgetTemp.getMarkup().equals("@{}")) {
                handled = true;

                // Markup equal to the serial number placeholder skips the metadata update, so such
                // a widget keeps its current value here.
                if(!widgetTemp.getMarkup().equals(AppHelpers.getSrnoPlaceholder())) {
                    app.widget.WidgetMetadataUpdater.updateWidget(widgetTemp, appInfo.getMainVersions());
                }
                // The value is stored right after the metadata step, before the text field check
                // below.
                formValues.setValue(formId, widgetTemp.getIdentifier(), widgetTemp.getValue());
                if (widgetTemp instanceof TextFieldWidget) {
                    TextFieldWidget textFieldWidget = (TextFieldWidget) widgetTemp;
                    // A text field still empty after that step gets "1", which is stored again and
                    // logged.
                    if (textFieldWidget.getValue() == null || textFieldWidget.getValue().equals("")) {
                        textFieldWidget.setValue2("1");
                        formValues.setValue(formId, textFieldWidget.getIdentifier(), textFieldWidget.getValue());
                        ActionLogger.logWidgetValueOnLoad(widgetTemp.getIdentifier(), textFieldWidget.getValue());
                    }
                }
            }
            // This check is separate from the if/else above, so a choice list with markup can pass
            // through both branches.
            if (widgetTemp instanceof ChoiceListWidget) {
                handled = true;
                ChoiceListWidget cls = (ChoiceListWidget)widgetTemp;

                // Only reference lists whose source type is "history" get a value, and only when a
                // data source was given. The history JSON is stored as the value, sent to
                // analytics and logged.
                if ("reference_list".equals(cls.getSubType()) && cls.getSourceType().equals("history") && datasource != null) {
                    String historyJson = datasource.buildHistoryJson(cls);
                    formValues.setValue(formId, cls.getIdentifier(), historyJson);
                    AnalyticsTracker.getInstance().trackTrackedAssetReferenceList(cls.getIdentifier(), historyJson);
                    ActionLogger.logWidgetValueOnLoad(widgetTemp.getIdentifier(), historyJson);
                }
            }
        }
        return handled;
    }

    /**
     * Extends Throwable, not Exception, and carries the partial result of a failed build.
     * buildWidgetListManager fills widgetListManager, loadWidgets fills widgetArrayList, and the
     * other field stays null.
     */
    public static class WidgetLoadException extends Throwable {
        WidgetListManagerImp widgetListManager;
        ArrayList<BaseWidget> widgetArrayList;

        /**
         * This constructor leaves both fields null.
         */
        public WidgetLoadException() {
        }

        public WidgetListManagerImp getWidgetListManager() {
            return widgetListManager;
        }

        public ArrayList<BaseWidget> getWidgetArrayList() {
            return widgetArrayList;
        }

        /**
         * Keeps the list that loadWidgets passes in, holding the widgets built before the failure.
         */
        public WidgetLoadException(ArrayList<BaseWidget> widgetArrayList) {
            this.widgetArrayList = widgetArrayList;
        }

        /**
         * Keeps the manager that buildWidgetListManager passes in after every build pass has run.
         */
        public WidgetLoadException(WidgetListManagerImp widgetListManager) {
            this.widgetListManager = widgetListManager;
        }
    }
}
