package app.export;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import androidx.core.content.FileProvider;

import app.database.AndromedaDataManager;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.FieldMerger;
import app.util.WidgetFactory;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.SubformWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds one CSV file from many records and offers it through a share chooser. Records are
 * processed one after another through shared fields, so one instance serves one export at a time.
 */
public class CsvExporter {
    private static CsvExporter instance;
    private File csvFile;
    private List<BaseWidget> widgets;
    private ArrayList<File> exportedFiles;
    /**
     * Set per record by exportWidgets. Only the first record adds header cells.
     */
    private boolean firstRecord = false;
    private Context context;

    /**
     * @param widgets               : List of widgets
     * @param includeHeader         : If true, the header row is added (only for the first record)
     * @param isParent              : If true, the given parent header and values are put before the columns of these widgets
     * @param parentHeaderArrayList : If isParent is true then pass the header of the parent
     * @param parentValueArrayList  : If isParent is true then pass the values of the parent
     * @return : List of rows for widgets
     */
    public ArrayList<ArrayList<String>> buildRows(List<BaseWidget> widgets, boolean includeHeader, boolean isParent, ArrayList<String> parentHeaderArrayList, ArrayList<String> parentValueArrayList) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        ArrayList<String> headerArrayList = new ArrayList<>();
        ArrayList<String> valueArrayList = new ArrayList<>();

        // if isParent is true then assign parentHeaderArrayList and parentValueArrayList which are comes from parent
        if (isParent) {
            if (firstRecord) {
                headerArrayList.addAll(parentHeaderArrayList);
            }
            valueArrayList.addAll(parentValueArrayList);
        }
        boolean hasChildRecordWidget = false;
        //For each widget
        for (BaseWidget widget : widgets) {
            try {
                // These types add no column. Child records become extra rows and are handled after
                // the loop.
                switch (widget.getType()) {
                    case "groupheader-widget":
                    case "subform-widget":
                    case "capturegpslocation-widget":
                    case "fileupload-widget":
                    case "staticmedia-widget":
                        //do nothing
                        break;
                    case "childrecords-widget":
                        hasChildRecordWidget = true;
                        break;
                    default:
                        valueArrayList.add(widget.getHtml());
                        if (firstRecord) {
                            headerArrayList.add(widget.getPrompt());
                        }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ArrayList<ArrayList<String>> childArrayList = buildChildRecordRows(widgets, headerArrayList, valueArrayList);

        // When the record has child rows, those rows replace the record's own value row.
        if (childArrayList.size() > 0 && hasChildRecordWidget) {
            if (includeHeader && firstRecord) {
                CommonUtils.joinWithCommas(headerArrayList, true);
            }
            rows.addAll(childArrayList);
        } else {
            if (includeHeader && firstRecord) {
                rows.add(headerArrayList);
            }
            rows.add(valueArrayList);
        }
        return rows;
    }

    /**
     * @param widgets           : List of widgets
     * @param headerArrayList   : List of widgets label of parent
     * @param valueArrayList    : List of widgets values of parent
     * @return: : List of rows for childRecordsWidgets
     */
    private ArrayList<ArrayList<String>> buildChildRecordRows(List<BaseWidget> widgets, ArrayList<String> headerArrayList, ArrayList<String> valueArrayList) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (BaseWidget widget : widgets) {
            switch (widget.getType()) {
                case "childrecords-widget":
                    ChildRecordsField childRecordsWidget = (ChildRecordsField) widget;
                    for (int i = 0; i < childRecordsWidget.getChildRecords().size(); i++) {
                        AssetFormObject childRecord = childRecordsWidget.getChildRecords().get(i);
                        rows.addAll(buildRows(childRecord.getWidgetArrayList(), i == 0, true, headerArrayList, valueArrayList));
                    }
                    break;
            }
        }
        return rows;
    }

    /**
     * @return : Form file of the record's form, or null if it is not found
     */
    private String getRecordName(long assetFormId) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        FormItem formItem = andromedaDataManager.getStoredForm(assetFormId);
        andromedaDataManager.close();
        return (formItem != null) ? formItem.getFormFile() : null;
    }

    /**
     * Lazy singleton with no locking, so it is meant to be called from one thread.
     */
    public static CsvExporter getInstance() {
        if (instance == null) {
            instance = new CsvExporter();
        }
        return instance;
    }

    public static String getCsvStorageDirectory(Context context) {
        return Cysavex.getCSVStorageDirectory();
    }

    /**
     * Writes the rows of the current record's widgets into the CSV file.
     */
    private void writeCsvFile() {
        loadChildRecords();
        loadSubforms();

        ArrayList<String> parentHeader = new ArrayList<>();
        ArrayList<ArrayList<String>> rows = buildRows(widgets, true, false, null, null);

        // Every record is written to the same csvFile.
        CommonUtils.buildCsv(rows, false, true, csvFile, false);
        // Tell the media scanner about the new file so that it is immediately available to the user.
        try {
            MediaScannerConnection.scanFile(context, new String[]{csvFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Clearing first keeps exactly one entry, because every record shares the same file.
        exportedFiles.clear();

        //After all the process put the csvFile in exportedFiles
        exportedFiles.add(csvFile);
    }

    private void loadChildRecords() {
        for (BaseWidget widget : widgets) {
            if (widget.getType().equals("childrecords-widget")) {
                ChildRecordsField childRecordsWidget = (ChildRecordsField) widget;
                //fetch records
                List<AssetFormObject> childRecords;
                AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
                andromedaDataManager.initCacheHelper();
                childRecords = new ArrayList<>();
                try {
                    // The widget value is a JSON array of child record names. If it does not
                    // parse, the widget gets an empty child list.
                    JSONArray jsonArray = new JSONArray(childRecordsWidget.getValue());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FormItem childRef = andromedaDataManager.getStoredForm(childRecordsWidget.getChildForm());
                        if (childRef != null && childRef.getFormFile() != null) {
                            //get record
                            AssetFormObject childRecord = andromedaDataManager.getRecordByUid(jsonArray.getString(i));
                            //load widget model
                            JSONArray widgetJa = FieldMerger.mergeFieldValues(childRef.getFormFile(), childRecord.getFieldValueJson());
                            ArrayList<BaseWidget> widgetArrayList;
                            try {
                                // On a load error, the widgets that did load are still used.
                                widgetArrayList = WidgetFactory.loadWidgets(widgetJa, childRef.getFormId(), childRecord.getUid(), true);
                            } catch (WidgetFactory.WidgetLoadException ex) {
                                ex.printStackTrace();
                                widgetArrayList = ex.getWidgetArrayList();
                            }
                            childRecord.setWidgetArrayList(widgetArrayList);
                            childRecords.add(childRecord);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                childRecordsWidget.setChildRecords(childRecords);
                andromedaDataManager.close();
            }
        }
    }

    private void loadSubforms() {
        for (BaseWidget widget : widgets) {
            if (widget.getType().equals("subform-widget")) {
                SubformWidget subformWidget = (SubformWidget) widget;
                AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
                andromedaDataManager.initCacheHelper();
                //load widget model
                JSONArray widgetJa = FieldMerger.mergeFieldValues(subformWidget.getMarkupModel().getFormFile(), subformWidget.getDataModel().getFieldValueJson());
                ArrayList<BaseWidget> widgetArrayList;
                try {
                    widgetArrayList = WidgetFactory.loadWidgets(widgetJa, subformWidget.getRecordId(), subformWidget.getFormId(), true);
                } catch (WidgetFactory.WidgetLoadException ex) {
                    ex.printStackTrace();
                    widgetArrayList = ex.getWidgetArrayList();
                }
                subformWidget.getDataModel().setWidgetArrayList(widgetArrayList);
                andromedaDataManager.close();
            }
        }
    }

    /**
     * This method will send files(as a form of list) to other applications
     * via chooser as a Share data option.
     *
     * @param context       : Context of the application
     * @param exportedFiles : List of files that need to be share/send
     */
    public static void shareFiles(Context context, List<File> exportedFiles) {

        ArrayList<Uri> list = new ArrayList<>();

        for (File uri : exportedFiles) {
            //convert from paths to Android friendly Parcelable Uri's
            Uri u = null;
            try {
                u = FileProvider.getUriForFile(context, "com.cysavex.fileprovider", uri);
                context.grantUriPermission(context.getApplicationContext().getPackageName(), u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(u);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        intent.setType("text/*");

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Share Exported Data"));
    }

    /**
     * Method to create CSV file
     *
     * @param context : Context of the application
     * @return : CSV type file
     */
    public File createCsvFile(Context context) {
        // The millisecond timestamp gives a new name on each export, for example
        // dcl_export_20240101_093000123.csv.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String currentDateandTime = sdf.format(new Date().getTime());
        String filename = "dcl_export_" + currentDateandTime + ".csv";
        String filepath = getCsvStorageDirectory(context) + File.separator + filename;
        return new File(filepath);
    }

    private void showNoDataMessage(Context context, FormSettings formSettings) {
        if (formSettings != null && formSettings.isAdHocEnabled()) {
            AppHelpers.showInfoDialog(
                    context,
                    R.string.title_download_asset_first_to_export,
                    R.string.toast_message_download_asset_first_to_export,
                    R.string.ok
            );
        } else {
            Toast.makeText(context, context.getString(R.string.toast_message_no_data_to_export), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In this method, we first create a CSV file which will be used to store the widget data.
     * After that, all the widget will be load and store it to the csv file by calling writeCsvFile()(Method).
     * Send CSV file to the user using 'shareFiles()'(Method)
     *
     * @param context       : Context of the application from where it is called
     * @param assetForms    : Record to export
     */
    public void exportWidgets(Context context, List<AssetFormObject> assetForms, FormSettings formSettings) {
        this.context = context;
        if (assetForms != null) {
            if (assetForms.size() > 0) {
                exportedFiles = new ArrayList<>();
                if (assetForms != null) {
                    csvFile = createCsvFile(this.context);
                    for (int i = 0; i < assetForms.size(); i++) {
                        // Only the first record adds the header row.
                        firstRecord = (i == 0) ? true : false;
                        this.widgets = loadWidgets(assetForms.get(i));
                        writeCsvFile();
                    }
                }
                shareFiles(this.context, exportedFiles);
            } else {
                showNoDataMessage(context, formSettings);
            }
        } else {
            showNoDataMessage(context, formSettings);
        }
        if (exportedFiles != null && exportedFiles.size() > 0) {
            Toast.makeText(context, String.format(context.getString(R.string.toast_message_exported_n_files), String.valueOf(exportedFiles.size())), Toast.LENGTH_LONG).show();
            exportedFiles.clear();
        }
    }

    /**
     * @param assetForm : Record to export
     * @return List of widget
     */
    public List<BaseWidget> loadWidgets(AssetFormObject assetForm) {
        List<BaseWidget> widgetArrayList;
        JSONArray widgetJa = FieldMerger.mergeFieldValues(getRecordName(assetForm.getAssetFormId()), assetForm.getFieldValueJson());
        try {
            widgetArrayList = WidgetFactory.loadWidgets(widgetJa, assetForm.getAssetFormId(), assetForm.getUid(), false);
        } catch (WidgetFactory.WidgetLoadException ex) {
            ex.printStackTrace();
            widgetArrayList = ex.getWidgetArrayList();
        }
        return widgetArrayList;
    }
}
