/*
 * Builds a PDF from form markup by filling its {{identifier}} placeholders with widget HTML.
 * generatePdf stores the context, markup, widgets and handler in fields, then loads the widgets of
 * every child-record and subform widget. It then cleans image borders, expands the repeat-record
 * table rows and replaces the remaining placeholders before handing the HTML to PdfConverter. The
 * helper methods read those fields, so they work only after generatePdf has set them, and each
 * call overwrites the state left by the previous call on the shared instance.
 */
package app.markup.pdf;

import android.content.Context;
import android.os.Handler;

import app.database.AndromedaDataManager;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.SubformWidget;
import app.util.AppHelpers;
import app.util.FieldMerger;
import app.util.WidgetFactory;
import app.markup.HtmlImageCleaner;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import org.json.JSONArray;
import org.json.JSONException;

public class PdfGenerator implements DocumentGenerator {
    /**
     * Created on the first getInstance call; every later call returns this same object, so all
     * callers share its fields.
     */
    private static DocumentGenerator INSTANCE = null;

    /**
     * Master Form Markup
     */
    private String formId;
    /**
     * Array of Widgets in the form
     */
    private ArrayList<BaseWidget> widgets;

    /**
     * Handler for the PDF generation
     */
    private Handler handler;

    /**
     * Context to process and generate the PDF
     */
    private Context context;


    private PdfGenerator() {
    }

    public static DocumentGenerator getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new PdfGenerator();
        }
        return (INSTANCE);
    }

    /**
     * For each childrecords-widget, reads its value as a JSON array of saved record names. Each
     * record is loaded and given a widget list built from the child form's markup merged with the
     * record's field values. Records are kept in array order, and an entry is skipped when the
     * child form or its form file is missing.
     */
    private void processChildRecords() {
        for (BaseWidget widget : widgets) {
            // process all available childrecords widget
            if (widget.getType().equals("childrecords-widget")) {
                ChildRecordsField childRecordsField = (ChildRecordsField) widget;
                // extract all the records inside the childrecords
                AndromedaDataManager dm = new AndromedaDataManager(this.context);
                dm.initCacheHelper();
                List<AssetFormObject> childRecords = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(childRecordsField.getValue());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // child form information
                        FormItem childForm = dm.getFormItem(childRecordsField.getChildForm());

                        // process only ChildRecords which have a valid Markup
                        if (childForm != null && childForm.getFormFile() != null) {
                            // get the saved childrecord by name
                            AssetFormObject indivChildRecord = dm.getRecordByName(jsonArray.getString(i));
                            // parse the data from a JSONArray
                            JSONArray formData = FieldMerger.mergeFieldValues(childForm.getFormFile(), indivChildRecord.getFieldValueJson());
                            ArrayList<BaseWidget> parsedWidgets;
                            try {
                                parsedWidgets = WidgetFactory.loadWidgets(formData, childForm.getFormId(), indivChildRecord.getUid(), true);
                            } catch (WidgetFactory.WidgetLoadException e) {
                                e.printStackTrace();
                                parsedWidgets = e.getWidgetArrayList();
                            }
                            indivChildRecord.setWidgetArrayList(parsedWidgets);
                            // add the indivChildRecord at the end of the list
                            childRecords.add(indivChildRecord);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is set even when it is empty, so that replaceRepeatRecords takes its
                // dash branch for a widget with no records.
                childRecordsField.setChildRecords(childRecords);
                dm.close();
            }
        }
    }

    /**
     * Gives each subform-widget a widget list built from its markup model's form file merged with
     * its data model's field values. generatePdf later searches this list for placeholders that
     * the master widgets do not match.
     */
    private void processSubforms() {
        for (BaseWidget widget : widgets) {
            if (widget.getType().equals("subform-widget")) {
                SubformWidget subformWidget = (SubformWidget) widget;
                AndromedaDataManager dm = new AndromedaDataManager(this.context);
                dm.initCacheHelper();
                JSONArray subformData = FieldMerger.mergeFieldValues(subformWidget.getMarkupModel().getFormFile(), subformWidget.getDataModel().getFieldValueJson());
                ArrayList<BaseWidget> parsedWidgets;
                try {
                    parsedWidgets = WidgetFactory.loadWidgets(subformData, subformWidget.getRecordId(), subformWidget.getFormId(), true);
                } catch (WidgetFactory.WidgetLoadException e) {
                    e.printStackTrace();
                    parsedWidgets = e.getWidgetArrayList();
                }
                subformWidget.getDataModel().setWidgetArrayList(parsedWidgets);
                dm.close();
            }
        }
    }

    /**
     * Expands repeat-record templates. Inside each element carrying table-id, the first
     * repeat-record descendant is copied once for each child record of the matching widget, and
     * each copy's placeholders are filled from that record's widgets. The copies then replace the
     * template.
     */
    private String replaceRepeatRecords(String content) {
        // iterate through the whole markup
        Element doc = Jsoup.parse(content);
        for (Element tableIdElement : doc.getElementsByAttribute("table-id")) {
            Element repeatRecord = tableIdElement.getElementsByClass("repeat-record").first();
            if (repeatRecord != null) {
                //  formName
                Node formName = repeatRecord.getElementsByAttribute("form-name").first();
                // Keeps the text after the last dot, so a form-name of "master.items" gives
                // "items". When there is no dot, lastIndexOf returns -1 and the whole value is
                // used.
                String formNameId = formName.attr("form-name").substring(formName.attr("form-name").lastIndexOf(".") + 1);
                // cycle through all the childRecords and iterate
                for (BaseWidget widget : widgets) {
                    if (widget.getIdentifier().equals(formNameId)) {
                        Elements rows = new Elements();
                        // The cast assumes that the widget whose identifier matches the form-name
                        // is a ChildRecordsField filled by processChildRecords.
                        List<AssetFormObject> childRecords = ((ChildRecordsField) widget).getChildRecords();
                        if (childRecords.size() > 0) {
                            for (AssetFormObject temp : childRecords) {
                                // find all the placeholders in the repeat record
                                String html = repeatRecord.toString();
                                String regex = "\\{\\{(.*?)\\}\\}"; // for getting content between double curly braces
                                Pattern p = Pattern.compile(regex);
                                // The matcher scans the untouched template while html is
                                // rewritten. String.replace swaps every copy of a token, so a
                                // repeated token is filled on its first find. Tokens that no
                                // widget matches stay in the row as they are.
                                Matcher m = p.matcher(repeatRecord.toString());
                                while (m.find()) {
                                    // first iteration of finding the data identifier
                                    // on the current fieldArrayList
                                    for (BaseWidget tempWidget : temp.getWidgetArrayList()) {
                                        if (tempWidget.getIdentifier().equals(m.group(1))) {
                                            html = html.replace("{{" + m.group(1) + "}}", tempWidget.getHtml());
                                            break;
                                        }
                                    }
                                }
                                // Each filled copy is parsed with the XML parser, so it stays a
                                // bare fragment instead of being wrapped in a full HTML document.
                                rows.add(Jsoup.parse(html, "", Parser.xmlParser()));
                            }
                        } else {
                            // With no child records, one row is still emitted, with every
                            // placeholder shown as a dash.
                            String html = repeatRecord.toString();
                            String regex = "\\{\\{(.*?)\\}\\}"; // for getting content between double curly braces
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(repeatRecord.toString());
                            while (m.find())
                                html = html.replace("{{" + m.group(1) + "}}", "-");
                            rows.add(Jsoup.parse(html, "", Parser.xmlParser()));
                        }
                        // remove repeat record
                        repeatRecord.remove();
                        // The rows are appended after the template is removed, so the template
                        // itself never reaches the output.
                        tableIdElement.append(rows.toString());
                    }
                }
            }
        }
        return doc.toString();
    }

    /**
     * The order matters here. The child-record and subform widget lists must be loaded before any
     * markup substitution, because both replaceRepeatRecords and the placeholder loop below read
     * them.
     */
    @Override
    public void generatePdf(Context context, String markup, ArrayList<BaseWidget> widgetArrayList, Handler handler) {
        this.context = context;
        // master form Markup
        this.formId = markup;
        this.widgets = widgetArrayList;
        this.handler = handler;
        // parse the values to widgets
        this.processChildRecords();
        this.processSubforms();
        // clean the main markup
        String html = replaceRepeatRecords(HtmlImageCleaner.cleanImageBorders(this.context, this.formId));
        // replace the placeholders with the widget values
        String regex = "\\{\\{(.*?)\\}\\}"; // for getting content between double curly braces
        Pattern p = Pattern.compile(regex);
        // The matcher walks the HTML as it was at this point, and reassigning html does not affect
        // it. Each replace fills every copy of a token at once.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // first iteration of finding the data identifier
            // on the current fieldArrayList
            for (BaseWidget widget : this.widgets) {
                // A master widget with the exact identifier takes priority. Otherwise, each
                // subform widget met along the way is searched for an inner widget with that
                // identifier.
                if (widget.getIdentifier().equals(m.group(1))) {
                    html = html.replace("{{" + m.group(1) + "}}", widget.getHtml());
                    break;
                } else {
                    // widget does not identify on the same with the markup
                    if (widget.getType().equals("subform-widget")) {
                        // if widget is a subform
                        // get all the widgets from the subform
                        SubformWidget subformWidget = (SubformWidget) widget;
                        for (BaseWidget tempWidget : subformWidget.getDataModel().getWidgetArrayList()) {
                            // parse value of the subform field into the master form
                            if (tempWidget.getIdentifier().equals(m.group(1))) {
                                html = html.replace("{{" + m.group(1) + "}}", tempWidget.getHtml());
                                // This break only leaves the inner loop; the outer loop keeps
                                // checking the remaining widgets for this token.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // filename and filepath
        String fileName = AppHelpers.buildExportFileName("DOCUMENT_PDF");
        String filePath = Cysavex.getReportStorageDirectory() + File.separator + fileName;
        File pdfFile = new File(filePath);
        android.print.PdfConverter.getInstance().convert(this.context, html, pdfFile, this.handler);
    }
}
