/*
 * Cleans up local data after a sync: it drops synced form records, task forms and workflow
 * instances from the database and the form value cache, then deletes the media files they point
 * to. gatherFiles and gatherFilesWithSubforms walk the sync payload JSON through
 * collectWidgetFiles to build a FileLists of storage paths. deleteAfos takes that list, withholds
 * files of records whose app keeps data, adds task form files via collectFormFiles, and deletes
 * what remains. Entry points open their own AndromedaDataManager and call initCacheHelper before
 * any query, and take the form cache from CacheFactory.
 */
package app.network.sync;

import android.util.Log;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;

import app.database.AndromedaDataManager;
import app.util.CommonUtils;
import app.util.FileUrlCollector;
import app.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and there are no fields, so calls share state only through the database,
 * the form cache and the FileLists objects passed between them.
 */
public class DataSyncHelper {
    /**
     * Each afo id is checked against its app's delete-on-sync setting; ids with no known app, or
     * no settings, are deleted. A kept record is reset to SAVED and its widget files are taken out
     * of fileLists so they survive. Example: afo A in app 7 keeps data and holds image p.jpg, so
     * <storage>/p.jpg is removed from fileLists.files and is not deleted. Only fileLists.files
     * reaches deleteFiles; copiedFiles is trimmed but never deleted here.
     */
    public static void deleteAfos(List<String> afoIds, List<String> taskIds, FileLists fileLists) {
        FormValueStore fvc = CacheFactory.getFormObjectCache();
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();

        ArrayList<AppInfo> appInfos = (ArrayList<AppInfo>) db.getAppInfos();
        // Settings are parsed once per app from its host metadata; if two apps share an id, the
        // later one overwrites the earlier.
        Map<Integer, AppSettings> appSettingsMap = new HashMap<>();

        for(AppInfo appInfo : appInfos){
            AppSettings appSettings = new AppSettings(appInfo.getHostAppMetadata());
            appSettingsMap.put(appInfo.getAppId(), appSettings);
        }

        // One batch lookup maps each uid to its app id; uids with no stored record are absent and
        // give null below.
        Map<String, Integer> afoIdsWithAppIds = db.getAppIdsByUid(afoIds);

        for(int i = 0; i < afoIds.size(); i++){
            boolean canDelete;
            Integer appId = afoIdsWithAppIds.get(afoIds.get(i));

            if(appId != null && appSettingsMap.get(appId) != null){
                AppSettings appSettings = appSettingsMap.get(appId);
                canDelete = appSettings.isDeleteDataOnSync();
            } else {
                canDelete = true;
            }

            if (canDelete) {
                db.deleteRecordByUid(afoIds.get(i));
                fvc.removeMatching(afoIds.get(i));
                Log.e("canDeleteAFO - Deleted", afoIds.get(i));
            } else {
                AssetFormObject afo = db.getAssetFormObject(afoIds.get(i));
                // The record stays on the device as a saved draft instead of being removed.
                afo.setStatus("SAVED");
                afo.save(Cysavex.getContext());
                FileLists deletableFiles = new FileLists();
                JSONArray fieldValues;

                try {
                    // Unparseable field JSON becomes an empty array, so nothing is withheld and
                    // all of this record's listed files stay eligible for deletion.
                    fieldValues = new JSONArray(afo.getFieldValueJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                    fieldValues = new JSONArray();
                }

                try {
                    collectWidgetFiles(fieldValues, deletableFiles);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // removeAll drops every equal entry, so a path listed more than once for this
                // record is fully withheld.
                fileLists.files.removeAll(deletableFiles.files);
                fileLists.copiedFiles.removeAll(deletableFiles.copiedFiles);
            }
        }

        // taskIds may be null when the sync carried no tasks.
        if (taskIds != null) {
            for (String taskId : taskIds) collectFormFiles(taskId, fvc, db, fileLists.files);
        }

        // The database is closed before files are removed; the cache is released only after all
        // removeMatching calls are done.
        db.close();
        deleteFiles(fileLists.files);
        fvc.release();
    }

    /**
     * A null list is ignored; otherwise every uid is deleted in a single call.
     */
    public static void removeForms(List<String> formIds) {
        if (formIds != null) {
            AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
            db.initCacheHelper();
            db.deleteRecordsByUids(formIds);
        }
    }

    /**
     * Each element is read with optString, so non-string entries are passed as their string form.
     */
    public static void deleteFormsFromArray(JSONArray jsonArray) {
        if (CommonUtils.isNonEmptyJsonArray(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                deleteForm(jsonArray.optString(i));
            }
        }
    }

    /**
     * formString is a task unique id; files are collected into a local list and deleted only after
     * the database is closed.
     */
    public static void deleteForm(String formString) {
        ArrayList<String> files = new ArrayList<>();
        FormValueStore fvc = CacheFactory.getFormObjectCache();
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        if (formString != null) collectFormFiles(formString, fvc, db, files);
        db.close();

        deleteFiles(files);
        fvc.release();
    }

    /**
     * Only paths containing ax_ are touched; any other path is skipped silently.
     */
    public static void deleteFiles(List<String> files) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).contains("ax_")) {
                File file = new File(files.get(i));

                if (file.delete()) {
                    Logger.debug("DataSyncHelper", "File with Name: " + file.getName() + " has been deleted");
                } else {
                    // Logging exists() separates a path that was never on disk from one that could
                    // not be removed.
                    Logger.debug("DataSyncHelper", "File with Name: " + file.getName() + " wasn't deleted. File EXIST=" + file.exists());
                }

                // The download lookup uses the bare file name and runs whether or not the delete
                // succeeded; -1 means no download matched.
                long downloadId = DownloadManagerHelper.findDownloadIdByUri(file.getName());

                if (downloadId != -1) {
                    DownloadManagerHelper.removeDownload(downloadId);
                    Logger.debug("DataSyncHelper", "Removed dowload with dowload ID:" + downloadId);
                }

            }
        }
    }

    /**
     * The task's rejection form name doubles as the uid of the rejection form record, which is
     * cleared from both cache and database.
     */
    private static void clearRejectedForm(TaskRecord taskRecord, AndromedaDataManager db, FormValueStore fvc) {
        if (taskRecord == null || CommonUtils.isBlank(taskRecord.getRejectionFormName())) return;
        String uniqueId = taskRecord.getRejectionFormName();
        fvc.removeMatching(uniqueId);
        db.deleteRecordByUid(uniqueId);
        Logger.error("RejectTaskUsingForm", "Rejection form object is cleared from database - " + uniqueId);
    }

    /**
     * Finds the task's workflow instance and takes one of two paths. If a record with the
     * instance's unique id exists, only the current task's form is cleared and the instance is
     * kept. Otherwise the whole instance is removed: every task form, child forms, rejection
     * forms, the parent form unless it is SAVED, and the instance itself. File paths are only
     * appended to files; the caller deletes them.
     */
    private static void collectFormFiles(String taskUniqueId, FormValueStore fvc, AndromedaDataManager dataManager, List<String> files) {
        TaskRecord task = dataManager.getTaskByUniqueId(taskUniqueId);
        if (task == null) return;

        WorkflowInstance workflowInstance = dataManager.getWorkflowInstance(task.getTaskId());
        if (workflowInstance != null) {
            boolean recordPresent = dataManager.isRecordPresent(workflowInstance.getUniqueId());
            if (Cysavex.logCat) Log.d(AndromedaDataManager.logTag, String.valueOf(recordPresent));

            if (recordPresent) {
                // Only the current task's form is cleared
                TaskRecord currentTask = workflowInstance.getTaskRecord();
                if (currentTask != null) {
                    clearRejectedForm(currentTask, dataManager, fvc);
                    AssetFormObject taskAfo = currentTask.getTaskForm();
                    if (taskAfo != null) {
                        for (Map.Entry<String, String> entry : FileUrlCollector.parseEntityForTest(taskAfo.getFieldValueJson()).entrySet()) {
                            // Keys from parseEntityForTest are file names relative to the storage
                            // directory.
                            files.add(new File(Cysavex.getStorageDirectory(), entry.getKey()).getPath());
                        }
                        FileLists collectedFiles = new FileLists();
                        // Stored widget values are read from the cache by uid, so this must run
                        // before removeMatching below clears that uid.
                        collectFormFilesById(taskAfo.getUid(), taskAfo.getAssetFormId(), collectedFiles);
                        files.addAll(collectedFiles.files);
                        fvc.removeMatching(taskAfo.getUid());
                        Log.e("Cache cleared of - ", taskAfo.getUid());
                        // The task is stored before its current-task link is dropped, so the task
                        // row stays once its form link is gone.
                        currentTask.store(Cysavex.getContext());
                        dataManager.deleteCurrentTaskLink(currentTask.getLocalId());
                    }
                }
            } else {
                // Collects file urls across the whole instance, keyed by name relative to storage.
                FileUrlCollector collector = new FileUrlCollector(workflowInstance);
                Map<String, String> fileUrls = collector.getFileUrls();
                for (Map.Entry<String, String> entry : fileUrls.entrySet()) {
                    File file = new File(Cysavex.getStorageDirectory(), entry.getKey());
                    String path = file.getPath();
                    files.add(path);
                }

                AssetFormObject afo = workflowInstance.getFormRecord();
                // The parent form's cache is cleared only when it has a status other than SAVED;
                // the same test at the end decides whether its database row goes.
                if (afo != null && afo.getStatus() != null && !afo.getStatus().equals("SAVED")) {
                    fvc.removeMatching(afo.getUid());
                    if (afo.getChildren() != null) {
                        for (AssetFormObject childAfo : afo.getChildren()) fvc.removeMatching(childAfo.getUid());
                    }
                }


                // Every task form and its children are cleared from cache, and each task form row
                // is removed, along with any rejection form.
                List<TaskRecord> tasks = workflowInstance.getTasks();

                if (tasks != null) {
                    for (TaskRecord taskRecord : tasks) {
                        AssetFormObject taskAfo = taskRecord.getTaskForm();
                        if (taskAfo != null) {
                            fvc.removeMatching(taskAfo.getUid());
                            taskAfo.removeFromDatabase(Cysavex.getContext());

                            if (taskAfo.getChildren() != null) {
                                for (AssetFormObject childAfo : taskAfo.getChildren()) fvc.removeMatching(childAfo.getUid());
                            }

                        }

                        clearRejectedForm(taskRecord, dataManager, fvc);

                    }
                }

                // task now refers to the instance's current task, not the one looked up by id
                // above.
                task = workflowInstance.getTaskRecord();
                if (task != null) {
                    AssetFormObject taskAfo = task.getTaskForm();
                    if (taskAfo != null) {
                        FileLists collectedFiles = new FileLists();
                        // As in the other branch, stored values are read before the cache for this
                        // uid is cleared.
                        collectFormFilesById(taskAfo.getUid(), taskAfo.getAssetFormId(), collectedFiles);
                        files.addAll(collectedFiles.files);
                        fvc.removeMatching(taskAfo.getUid());
                        task.store(Cysavex.getContext());
                        dataManager.deleteCurrentTaskLink(task.getLocalId());
                    }

                    clearRejectedForm(task, dataManager, fvc);
                }

                if (afo != null && afo.getStatus() != null && !afo.getStatus().equals("SAVED")) {
                    workflowInstance.getFormRecord().removeFromDatabase(Cysavex.getContext());
                }

                // The instance row is deleted last, after all its tasks and forms.
                dataManager.deleteWorkflowInstance(workflowInstance.getRecordId());
            }

        }
    }

    /**
     * Dispatches on each field's type. Video, audio and wet-signature values are single file
     * names. Image and file-upload values are JSON arrays of objects with name, and face
     * verification values are one such object. Subform values are nested field arrays and are
     * walked recursively. Each name becomes <storage>/name. Example: image value
     * [{"name":"p1.jpg","make_media_copy":true}] adds <storage>/p1.jpg to copiedFiles, not files.
     * A parse error inside one field is caught there; only a failure reading the array itself
     * reaches the caller.
     */
    public static void collectWidgetFiles(JSONArray fieldsJson, FileLists files) throws JSONException {
        for (int j = 0; j < fieldsJson.length(); j++) {
            JSONObject widget = (JSONObject) fieldsJson.get(j);
            String type = widget.optString("type", "");
            if (type.equals("videocapture-widget") || type.equals("audiocapture-widget") || type.equals("wetsignaturecapture-widget")) {
                // optString returns an empty string when value is absent, which the blank check
                // then skips.
                String value = widget.optString("value");
                if (!CommonUtils.isBlank(value)) files.files.add(Cysavex.getStorageDirectory() + File.separator + value);
            } else if (type.equals("imagecapture-widget")) {
                if (!CommonUtils.isBlank(type)) {
                    try {
                        // getString throws on a missing value; the catch below skips only this
                        // field.
                        JSONArray imageArray = new JSONArray(widget.getString("value"));
                        for (int k = 0; k < imageArray.length(); k++) {
                            JSONObject photoObject = imageArray.getJSONObject(k);
                            String filePath = Cysavex.getStorageDirectory() + File.separator + photoObject.optString("name");

                            // Images flagged make_media_copy go to copiedFiles, everything else to
                            // files.
                            if (photoObject.optBoolean("make_media_copy")) {
                                files.copiedFiles.add(filePath);
                                Logger.error("CopyImage", "Image file is copied path: " + filePath);
                            } else {
                                files.files.add(filePath);
                                Logger.error("CopyImage", "NON copied image file path: " + filePath);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (type.equals("fileupload-widget")) {
                if (!CommonUtils.isBlank(widget.optString("value"))) {
                    try {
                        JSONArray imageArray = new JSONArray(widget.getString("value"));
                        for (int k = 0; k < imageArray.length(); k++) {
                            JSONObject photoObject = imageArray.getJSONObject(k);
                            String filePath = Cysavex.getStorageDirectory() + File.separator + photoObject.optString("name");
                            files.files.add(filePath);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else if (type.equals("verification-widget")) {
                String subType = widget.optString("sub_type", "");
                if (subType.equals("face")) {
                    if (!CommonUtils.isBlank(widget.optString("value"))) {
                        try {
                            JSONObject imageObject = new JSONObject(widget.optString("value"));
                            if (imageObject.has("name")) {
                                String filePath = Cysavex.getStorageDirectory() + File.separator + imageObject.optString("name");
                                files.files.add(filePath);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if ("subform-widget".equals(widget.optString("type"))) {
                try {
                    String value = widget.optString("value");
                    if (!CommonUtils.isBlank(value)) collectWidgetFiles(new JSONArray(value), files);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same type dispatch as collectWidgetFiles, but the field array supplies only types and
     * identifiers. Each value is read from the form value cache under afoId and the field's
     * identifier, so the cache must still hold this form. Subforms recurse with the same afoId.
     */
    public static void collectStoredWidgetFiles(JSONArray fieldsJson, FileLists files, String afoId) throws JSONException {
        FormValueStore fvc = CacheFactory.getFormObjectCache();

        for (int j = 0; j < fieldsJson.length(); j++) {
            JSONObject widget = (JSONObject) fieldsJson.get(j);
            String type = widget.optString("type", "");
            String fieldValue = fvc.getValue(afoId, widget.optString("identifier"));

            if (type.equals("videocapture-widget") || type.equals("audiocapture-widget") || type.equals("wetsignaturecapture-widget")) {
                if (!CommonUtils.isBlank(fieldValue)) files.files.add(Cysavex.getStorageDirectory() + File.separator + fieldValue);
            } else if (type.equals("imagecapture-widget")) {
                if (!CommonUtils.isBlank(type)) {
                    try {
                        JSONArray imageArray = new JSONArray(fieldValue);
                        for (int k = 0; k < imageArray.length(); k++) {
                            JSONObject photoObject = imageArray.getJSONObject(k);
                            String filePath = Cysavex.getStorageDirectory() + File.separator + photoObject.optString("name");

                            if (photoObject.optBoolean("make_media_copy")) {
                                files.copiedFiles.add(filePath);
                                Logger.error("CopyImage", "Image file is copied path: " + filePath);
                            } else {
                                files.files.add(filePath);
                                Logger.error("CopyImage", "NON copied image file path: " + filePath);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (type.equals("fileupload-widget")) {
                if (!CommonUtils.isBlank(fieldValue)) {
                    try {
                        JSONArray imageArray = new JSONArray(fieldValue);

                        for (int k = 0; k < imageArray.length(); k++) {
                            JSONObject photoObject = imageArray.getJSONObject(k);
                            String filePath = Cysavex.getStorageDirectory() + File.separator + photoObject.optString("name");
                            files.files.add(filePath);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else if (type.equals("verification-widget")) {
                String subType = widget.optString("sub_type", "");
                if (subType.equals("face")) {
                    if (!CommonUtils.isBlank(widget.optString("value"))) {
                        try {
                            JSONObject imageObject = new JSONObject(fieldValue);

                            if (imageObject.has("name")) {
                                String filePath = Cysavex.getStorageDirectory() + File.separator + imageObject.optString("name");
                                files.files.add(filePath);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if ("subform-widget".equals(widget.optString("type"))) {
                try {
                    if (!CommonUtils.isBlank(fieldValue)) collectStoredWidgetFiles(new JSONArray(fieldValue), files, afoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns each object's afoid in order; optString gives an empty string when the key is
     * missing, and non-object entries are skipped.
     */
    public static List<String> getAfoIds(JSONArray afosJson) {
        List<String> afoUids = new ArrayList<>();
        for (int i = 0; i < afosJson.length(); i++) {
            try {
                afoUids.add(afosJson.getJSONObject(i).optString("afoid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return afoUids;
    }

    /**
     * Both arrays go into one FileLists; form objects hold their fields under ff and template
     * objects under tfo.ff.
     */
    public static FileLists gatherFiles(JSONArray afosJson, JSONArray tfosJson) {
        FileLists files = new FileLists();
        collectFileFields(afosJson, files);
        collectTemplateFiles(tfosJson, files);
        return files;
    }

    /**
     * Subform objects are expected in the same shape as form objects, with their fields under ff.
     */
    public static FileLists gatherFilesWithSubforms(JSONArray afosJson, JSONArray tfosJson, JSONArray subformJson) {
        FileLists files = new FileLists();
        collectFileFields(afosJson, files);
        collectFileFields(subformJson, files);
        collectTemplateFiles(tfosJson, files);
        return files;
    }

    /**
     * Loads the form definition by formUploadId, then resolves values from the cache under
     * uniqueId. The passed FileLists is filled and returned; the method opens and closes its own
     * database connection.
     */
    public static FileLists collectFormFilesById(String uniqueId, long formUploadId, FileLists files) {
        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();
        FormItem formItem = db.getFormItem(formUploadId);
        try {
            collectStoredWidgetFiles(new JSONArray(formItem.getFormFile()), files, uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        db.close();
        return files;
    }

    public static FileLists collectFileFields(JSONArray afosJson, FileLists files) {

        // One try wraps the whole loop, so the first object without an ff array stops the
        // remaining ones.
        try {
            for (int i = 0; i < afosJson.length(); i++) {
                JSONObject afo = (JSONObject) afosJson.get(i);
                collectWidgetFiles(afo.getJSONArray("ff"), files);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }

    private static FileLists collectTemplateFiles(JSONArray tfosJson, FileLists files) {
        for (int i = 0; i < tfosJson.length(); i++) {
            // Unlike collectFileFields, the try is per item, so a malformed template is skipped
            // and the rest are still read.
            try {
                JSONObject taskObject = (JSONObject) tfosJson.get(i);
                collectWidgetFiles(taskObject.getJSONObject("tfo").getJSONArray("ff"), files);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Task ids from tosJson come first, then those from rtosJson; missing tid values give empty
     * strings and duplicates are kept.
     */
    public static List<String> getTaskIds(JSONArray tosJson, JSONArray rtosJson) {
        List<String> hashes = new ArrayList<>();
        for (int i = 0; i < tosJson.length(); i++) {
            try {
                hashes.add(tosJson.getJSONObject(i).optString("tid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < rtosJson.length(); i++) {
            try {
                hashes.add(rtosJson.getJSONObject(i).optString("tid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashes;
    }

    public static void cleanUpTasks(List<WorkflowInstance> wis) {
        // A null list is a no-op; each instance is persisted in list order.
        if (wis == null) return;
        for (WorkflowInstance wi : wis) wi.persist(Cysavex.getContext());
    }

    /**
     * files holds paths to delete; copiedFiles holds image paths flagged make_media_copy. Both
     * lists allow duplicates.
     */
    public static class FileLists {
        public List<String> files = new ArrayList<>();
        public List<String> copiedFiles = new ArrayList<>();
    }
}
