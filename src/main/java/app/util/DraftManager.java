/*
 * Saves form records built from a task's on-screen widgets and marks the task and its record as
 * drafts in the local database. saveAsDraft runs fillFormFromWidgets, which loads the record keyed
 * by the task's form name, copies widget values and a location into it and saves it. It then calls
 * updateStatus to write the DRAFT status. saveForm stores an AssetFormObject as a draft on its
 * own, either updating an existing draft id or inserting a new row and raising badge counts.
 * Database access opens a fresh AndromedaDataManager for each call.
 */
package app.util;

import android.content.Context;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.LocationWidget;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.TaskRecord;
import com.cysavex.R;
import com.cysavex.Widgets.WidgetListManager.WidgetCollection;

import java.lang.ref.WeakReference;

public class DraftManager {
    public static void saveAsDraft(Context context, TaskRecord taskRecord,
                                   WeakReference<WidgetCollection> widgetCollectionWeakReference,
                                   FormItem formItem, String ps, boolean result) {
        // The form is filled with readOnly false, and this must run before updateStatus: the
        // record is saved here, and updateStatus then sets DRAFT on the task and on the record
        // with the same form name.
        fillFormFromWidgets(taskRecord, widgetCollectionWeakReference, formItem, context, result, false);
        updateStatus(context, taskRecord, "DRAFT");
    }

    /**
     * Returns the row id of the saved draft. With result false nothing is written and draftId
     * comes back as given. With exists true the draft id is reused, and a draftId of 0 leaves the
     * object's own id untouched, before the row is updated. Otherwise save inserts a new row and
     * returns its id.
     */
    public static long saveForm(Context context, AssetFormObject assfo, boolean exists, long draftId,
                                boolean result, boolean readOnly) {
        long formId = 0;
        if (result) {
            AndromedaDataManager database = new AndromedaDataManager(context);
            if (exists) {
                formId = draftId;
                if (formId != 0) {
                    assfo.setId(formId);
                }
                assfo.setStatus("DRAFT");
                if (readOnly)
                    assfo.setNote(context.getString(R.string.msg_this_is_read_only_object));
                assfo.saveToDatabase(context);
            } else {
                assfo.setStatus("DRAFT");
                if (readOnly) {
                    assfo.setNote(context.getString(R.string.msg_this_is_read_only_object));
                }
                formId = assfo.save(context);
                // Only the new-record branch raises badge counts: first the form's count by its
                // asset form id, then the app count using the FormItem stored under that id.
                database.initCacheHelper();
                database.incrementFormBadgeCount(assfo.getAssetFormId());
                FormItem formItem = database.getStoredForm(assfo.getAssetFormId());
                database.incrementAppBadgeCount(formItem.getAssetFormId());
                database.close();
            }

        } else {
            formId = draftId;
        }
        return formId;
    }

    /**
     * Updates the status on the task row and on the current-task entry keyed by its local id. Only
     * the DRAFT status is also copied to the form record whose uid is the task's form name.
     */
    public static void updateStatus(Context context, TaskRecord taskRecord, String status) {
        AndromedaDataManager database = new AndromedaDataManager(context);
        database.initCacheHelper();
        database.updateTaskStatus(taskRecord, status);
        database.updateCurrentTaskStatus(taskRecord.getLocalId(), status);
        if (status.equals("DRAFT")) {
            database.setRecordStatus(taskRecord.getFormName(), status);
        }
        database.close();
    }

    /**
     * Returns the form record stored under the task's form name. When result is true it is first
     * refreshed from the widgets and saved; otherwise it comes back as loaded.
     */
    public static AssetFormObject fillFormFromWidgets(TaskRecord taskRecord,
                                                      WeakReference<WidgetCollection> widgetCollectionWeakReference,
                                                      FormItem formItem, Context context, boolean result, boolean readOnly) {
        String lastActionStatus = null;
        String lastVisitTime = null;
        double lng = 0, lat = 0;
        AndromedaDataManager database = new AndromedaDataManager(context);
        database.initCacheHelper();
        AssetFormObject assfo = database.getRecordByUid(taskRecord.getFormName());
        database.close();

        if (result) {

            // Widgets are looked up in the collection's identifier map by the ids the FormItem
            // names. A missing id or widget leaves the default, which is null text or 0
            // coordinates. Any exception, including one from a cleared weak reference, is printed,
            // and the save below still runs with whatever was read.
            try {
                BaseWidget baseWidget = null;
                if (formItem.getLastVisitTime() != null) {
                    // The value of the widget named by getLastVisitTime becomes the record title.
                    baseWidget = widgetCollectionWeakReference.get().getWidgetIdentifierMap().get(formItem.getLastVisitTime());
                    if (baseWidget != null) {
                        lastActionStatus = baseWidget.getValue().toString();
                    }

                }
                if (formItem.getLastVisitStatus() != null) {
                    // The value of the widget named by getLastVisitStatus becomes the subtitle.
                    baseWidget = widgetCollectionWeakReference.get().getWidgetIdentifierMap().get(formItem.getLastVisitStatus());
                    if (baseWidget != null) {
                        lastVisitTime = baseWidget.getValue().toString();
                    }

                }

                if (formItem.getLastVisitDate() != null) {
                    baseWidget = widgetCollectionWeakReference.get().getWidgetIdentifierMap().get(formItem.getLastVisitDate());
                    // Coordinates are taken only if that widget is a LocationWidget; any other
                    // type keeps 0,0.
                    if (baseWidget instanceof LocationWidget) {
                        lng = ((LocationWidget) baseWidget).getLocation().getLongitude();
                        lat = ((LocationWidget) baseWidget).getLocation().getLatitude();

                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            assfo.setUid(taskRecord.getFormName());
            assfo.setTitle(lastActionStatus);
            assfo.setSubtitle(lastVisitTime);
            assfo.setPendingCount(formItem.getPendingCount());
            // Only read-only forms get the full widget list serialized into field JSON and the
            // DONE status. Otherwise those two fields keep their stored values.
            if (readOnly) {
                assfo.setFieldValueJson(FormJsonSerializer.toJsonArray(widgetCollectionWeakReference.get().getWidgetArrayList()).toString());
                assfo.setStatus("DONE");
            }
            assfo.setLongitude(lng);
            assfo.setLatitude(lat);
            assfo.setThumbnail(formItem.getFormImage());
            // The note is cleared on every refresh; saveForm may set it again for read-only
            // objects.
            assfo.setNote("");

            assfo.saveToDatabase(context);


        }
        return assfo;
    }

}
