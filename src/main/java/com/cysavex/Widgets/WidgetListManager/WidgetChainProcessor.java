/*
 * Both public entry points share process. process opens its own data manager and builds a widget
 * list manager for each child record from the child form file merged with that record's stored
 * values. It then evaluates the child form's script and raises the chosen event, stopping at the
 * first child that reports errors. The finally block closes the data manager on every path,
 * including the early returns inside the try. No state is kept between calls, so one instance can
 * serve any number of fields.
 */
package com.cysavex.Widgets.WidgetListManager;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.analytics.ActionLogger;
import app.database.AndromedaDataManager;
import app.dialog.DialogMessage;
import app.form.widget.ChildRecordsField;
import app.util.CommonUtils;
import app.util.FieldMerger;
import app.util.WidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the child form's script events for every child record of a child records field.
 */
public class WidgetChainProcessor {

    public WidgetListPair processOnOpen(ChildRecordsField field) {
        return process(field, true);
    }

    public WidgetListPair processOnSubmit(ChildRecordsField field) {
        return process(field, false);
    }

    /**
     * Only logs the message; the caller shows the dialog.
     */
    public static void showError(DialogMessage message) {
        // Title and message are joined into one log line, for example "Script error: T, M".
        ActionLogger.logFormScriptFunction("Script error: " + message.getTitle() + ", " + message.getMessage());
    }

    /**
     * Loads each child record named in the field's value (a JSON array of uids) with the child
     * form's widgets and script, and raises on_load (onOpen) or on_submit on it. The messages of
     * the first child whose script reports an error are returned; null when none does.
     */
    private WidgetListPair process(ChildRecordsField field, boolean onOpen) {
        // A value that isValidJsonArray rejects returns null before any database work starts.
        if (!CommonUtils.isValidJsonArray(field.getValue()))
            return null;

        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        try {
            // Without the child form stored locally there is no script to run, so null is
            // returned; finally still closes the data manager.
            FormItem childForm = dataManager.getStoredForm(field.getChildForm());
            if (childForm == null)
                return null;

            JSONArray childUids = new JSONArray(field.getValue());
            for (int i = 0; i < childUids.length(); i++) {
                // Uids with no stored record are skipped, so one missing child does not stop the
                // others from being processed.
                AssetFormObject childRecord = dataManager.getRecordByUid(childUids.optString(i));
                if (childRecord == null)
                    continue;

                WidgetListManagerImp childManager;
                try {
                    childManager = WidgetFactory.buildWidgetListManager(FieldMerger.mergeFieldValues(childForm.getFormFile(), childRecord.getFieldValueJson()),
                            childForm.getFormId(), childRecord.getUid(), false, null, false);
                } catch (WidgetFactory.WidgetLoadException e) {
                    // A load failure still carries a widget list manager, and that manager is
                    // used, so the script and event still run for this child.
                    childManager = e.getWidgetListManager();
                }
                childManager.evaluateScript(childForm.getFormScript());

                WidgetListPair pair = onOpen ? childManager.raiseOnOpenForChild(childForm.getFormId())
                        : childManager.raiseOnSubmitForChild(childForm.getFormId());
                // Only errors end the loop; a child that raises only warnings is not returned, and
                // processing moves on to the next uid.
                if (pair != null && pair.getFirst().size() > 0)
                    return pair;
            }
        } catch (JSONException e) {
            // A JSON failure while parsing the uids stops processing, and control falls through to
            // return null.
            e.printStackTrace();
        } finally {
            dataManager.close();
        }
        return null;
    }
}
