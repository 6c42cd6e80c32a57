/*
 * AssetFormObject holds one filled-in form record: its database id and uid, display text,
 * location, its field values as a JSON array string, and a tree of child records. Records are
 * built from server JSON by the two JSON constructors, or filled by copying from other records
 * with copyFieldValues and copyFields. cacheValues pushes the field values into the shared form
 * value cache, keyed by record uid and widget identifier, and into the search data store. save
 * writes the record tree to the database, choosing insert or update by uid. Database work opens an
 * AndromedaDataManager, calls initCacheHelper first and closes the manager afterwards.
 */
package com.cysavex.Models;

import android.content.Context;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;

import app.database.AndromedaDataManager;
import app.files.WidgetValues;
import app.network.sync.DataSyncHelper;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.util.CommonUtils;
import app.util.FieldMerger;
import app.util.FileUrlCollector;
import app.util.WidgetFactory;
import app.core.response.ApiErrors;
import app.form.state.FormUtils;
import app.form.state.ListWidgetLookup;
import app.form.state.MapWidgetLookup;
import app.search.query.DataStoreFactory;
import app.logging.Logger;
import app.form.widget.BaseWidget;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetFormObject implements Serializable {


    /**
     * Row id. When save inserts this record, it sets the id from insertRecord's result, and save
     * returns it.
     */
    private long id;
    /**
     * Every new instance gets a generated uuid with its hyphens removed. The JSON constructors
     * overwrite it with the "foid" value.
     */
    private String uid = CommonUtils.generateUuid().replace("-", "");
    private String title;
    private String subtitle;
    private long assetFormId;
    private long rowVersion;
    /**
     * The values set in this class are "SAVED", "DRAFT" and "DONE". save treats null as "SAVED".
     */
    private String status;
    private String thumbnail;
    /**
     * This list is only set and read through its accessors here.
     */
    private ArrayList<BaseWidget> widgetArrayList;
    private double longitude;
    private double latitude;
    private String sectionName;

    /**
     * A JSON array of widget objects, each with "identifier", "type" and "value".
     * cacheWidgetValues and the merge calls read it in that shape.
     */
    private String fieldValueJson;

    /**
     * Uid of the parent record. The copy paths and loadChildren set it to the parent's uid.
     */
    private String parentUid;
    /**
     * In-memory child records. It is null until loadChildren, reloadChildren, copyFields or
     * copyChildRecords creates it. save, removeFromDatabase and cacheValues walk it recursively.
     */
    private ArrayList<AssetFormObject> children;
    private int trackAssetObjectId;
    private int pendingCount;

    private String note = "";
    private String childForms;
    private String sourceName, targetName;

    /**
     * Maps a widget identifier to a copied value. Only identifiers that are searchable columns of
     * this record's form are recorded, by copyFields and copyChildRecords. clearCopiedValues
     * empties it.
     */
    HashMap<String, String> copiedValues = new HashMap<>();

    private String tctText = "";
    private String tcsText = "";

    /**
     * The output includes the full field value JSON, so it can be very long for large forms.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AssetFormObject{");
        sb.append("ID=").append(this.id);
        sb.append(", UID='").append(this.uid).append('\'');
        sb.append(", TITLE='").append(this.title).append('\'');
        sb.append(", SUBTITLE='").append(this.subtitle).append('\'');
        sb.append(", ASSET_FORM_ID=").append(this.assetFormId);
        sb.append(", parentAssetFormObjectUid='").append(this.parentUid).append('\'');
        sb.append(", TRACK_ASSET_OBJECT_ID=").append(this.trackAssetObjectId);
        sb.append(", STATUS='").append(this.status).append('\'');
        sb.append(", FIELD_VALUE_JSON='").append(this.fieldValueJson).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Opens and closes its own data manager on the application context for each call, independent
     * of any manager the caller holds.
     */
    public static boolean isStoredUid(String uid) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        boolean isStored = dataManager.hasRecordWithUid(uid);
        dataManager.close();
        return isStored;
    }

    /**
     * Passes the whole object to saveRecord without an insert-or-update check and without touching
     * children. save decides when this path is used.
     */
    public void saveToDatabase(Context context) {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.saveRecord(this);
        dataManager.close();
    }

    /**
     * Deletes by uid, then recurses into the in-memory children only. Child rows that exist in the
     * database but were never loaded into children are not reached by this loop.
     */
    public void removeFromDatabase(Context context) {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.deleteRecordByUid(this.getUid());
        AnalyticsTracker.getInstance().trackAssetFormDeleted(this.getUid());
        dataManager.close();

        if (this.getChildren() != null)
            for (AssetFormObject assetFormObject : this.getChildren()) {
                assetFormObject.removeFromDatabase(context);
            }
    }

    /**
     * Writes this record and its children and returns the row id. A stored uid is updated through
     * saveToDatabase; a new uid is inserted. Each child repeats the same check, so a mixed tree of
     * new and existing children is handled.
     */
    public long save(Context context) {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        // A null status defaults to "SAVED" before writing. An existing status such as "DRAFT" is
        // kept.
        if (this.getStatus() == null) {
            setStatus("SAVED");
        }

        if (isStoredUid(this.getUid())) {
            this.saveToDatabase(context);

            if (this.getChildren() != null && this.getChildren().size() > 0) {
                for (AssetFormObject childForm : this.getChildren()) {
                    if (isStoredUid(childForm.getUid())) {
                        // A stored child may carry no row id in memory, for example after being
                        // built from JSON. Its id is copied from the stored record before the
                        // update.
                        childForm.setId(dataManager.getRecordByUid(childForm.getUid()).getId());
                        childForm.saveToDatabase(context);
                    } else {
                        // A child not yet stored is saved recursively, which inserts it and then
                        // handles its own children.
                        childForm.save(context);
                    }
                }
            }

        } else {
            // A new record is inserted first and its id kept before the children are saved, so the
            // children are written after their parent.
            this.id = dataManager.insertRecord(this);

            if (this.getChildren() != null) {
                for (AssetFormObject childForm : this.getChildren()) {
                    childForm.save(context);
                }
            }
        }
        // This manager stays open while the recursive child saves run, each of which opens and
        // closes its own.
        dataManager.close();

        return this.id;
    }

    public AssetFormObject() {

    }


    /**
     * Copies values from the record with uid `uid` into this record, in the form value cache. The
     * fields to copy come from the form definition `formId`: each field whose copy_field names a
     * source identifier gets that source value under its own identifier. Fields without a
     * copy_field are skipped, except subforms, which are checked per markup entry.
     */
    public void copyFieldValues(long formId, String uid) {
        FormValueStore goCache = CacheFactory.getFormObjectCache();
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        FormItem formItem = dataManager.getFormItemById(formId);
        dataManager.close();

        try {
            // The form file is parsed as a JSON array of field definitions. If it cannot be
            // parsed, the JSONException ends the whole copy and is only printed.
            JSONArray formFieldsArray = new JSONArray(formItem.getFormFile());
            for (int j = 0; j < formFieldsArray.length(); j++) {
                JSONObject widgetJson = formFieldsArray.optJSONObject(j);

                String widgetType = widgetJson.optString("type", "");
                String copyField = widgetJson.optString("copy_field", "");

                // For a subform, each markup entry with a copy_field and an identifier is copied
                // one by one. A rebuilt widget JSON for each copied entry is also collected as the
                // subform's own value.
                if ("subform-widget".equals(widgetType)) {
                    JSONArray markUpArray = widgetJson.optJSONArray("markup");
                    JSONArray copyMaskupArray = new JSONArray();
                    // set once at least one markup field has been copied
                    boolean isSucess = false;

                    for (int i = 0; i < markUpArray.length(); i++) {
                        JSONObject maskUpObj = markUpArray.optJSONObject(i);
                        if (!CommonUtils.isBlank(maskUpObj.optString("copy_field", ""))) {
                            String value = goCache.getValue(uid, maskUpObj.optString("copy_field", ""));
                            if (!maskUpObj.optString("identifier", "").equals("")) {
                                goCache.setValue(this.getUid(),
                                        maskUpObj.optString("identifier", ""), value);
                                ActionLogger.logWorkflow("Copying " + maskUpObj.optString("copy_field", "") + " -----> " + maskUpObj.optString("identifier", "") + " & value = " + value);
                                copyMaskupArray.put(buildWidgetJson(maskUpObj, value));
                                isSucess = true;
                            }
                        }
                    }
                    // The subform value is written only when at least one entry was copied, so a
                    // subform with nothing to copy keeps its current cache value.
                    if (isSucess) {
                        goCache.setValue(this.getUid(),
                                widgetJson.optString("identifier", ""), copyMaskupArray.toString());
                        ActionLogger.logWorkflow("Copying SUB FORM -----> " + widgetJson.optString("identifier", "") + " & value = " + copyMaskupArray);
                    }
                } else if (!CommonUtils.isBlank(copyField)) {
                    // For a child record field, the source value is a JSON array of child uids.
                    // Each source child is duplicated into a new DRAFT child under this record.
                    // The array of new uids replaces the field value, so for source ["a","b"] the
                    // target gets two fresh uids in that order.
                    if ("childrecords-widget".equals(widgetType)) {
                        String values = goCache.getValue(uid, copyField);
                        try {
                            JSONArray copyArray = new JSONArray(values);
                            JSONArray childTargetFormUids = new JSONArray();
                            long childFormId = widgetJson.optLong("child_form");
                            for (int i = 0; i < copyArray.length(); i++) {
                                // Only string entries are treated as uids. Other entry types in
                                // the array are skipped.
                                if (copyArray.get(i) instanceof String) {
                                    String childSourceUid = (String) copyArray.get(i);
                                    if (childSourceUid != null) {

                                        AssetFormObject sourceChildForm = dataManager.getRecordByUid(childSourceUid);

                                        AssetFormObject targetChildForm = new AssetFormObject();
                                        targetChildForm.setAssetFormId(childFormId);
                                        targetChildForm.setTitle(sourceChildForm.getTitle());
                                        targetChildForm.setSubtitle(sourceChildForm.getSubtitle());
                                        targetChildForm.setStatus("DRAFT");
                                        targetChildForm.setParentUid(this.getUid());
                                        FormItem childformItem = dataManager.getFormItemById(childFormId);

                                        // The new child's field values are built by
                                        // FieldMerger.copyCopyFields from the child form file and
                                        // the source child's stored values.
                                        JSONArray copyFormArray = FieldMerger.
                                                copyCopyFields(childformItem.getFormFile(), sourceChildForm.getFieldValueJson());
                                        targetChildForm.setFieldValueJson(copyFormArray.toString());
                                        // The child is saved before its values are copied. Its
                                        // generated uid is not stored, so this inserts a new row.
                                        targetChildForm.save(Cysavex.getContext());
                                        // The recursive copy reads the source child's cached
                                        // values through its copy fields, which also duplicates
                                        // grandchildren.
                                        targetChildForm.copyFieldValues(targetChildForm.getAssetFormId(), sourceChildForm.uid);
                                        childTargetFormUids.put(targetChildForm.getUid());
                                    }
                                }
                            }
                            // If any step above throws, this write is skipped and the field keeps
                            // its previous cache value. The exception is only printed.
                            goCache.setValue(this.getUid(), widgetJson.optString("identifier", ""),
                                    childTargetFormUids.toString());
                            ActionLogger.logWorkflow("Copying " + widgetJson.optString("copy_field", "") + " -----> " + widgetJson.optString("identifier", "") + " & value = " + childTargetFormUids);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("imagecapture-widget".equals(widgetType)) {
                        // The stored value is the result of WidgetValues.applyMakeMediaCopy for
                        // this widget type, not the raw source value.
                        String value = goCache.getValue(uid, widgetJson.optString("copy_field", ""));
                        if (!widgetJson.optString("identifier", "").equals("")) {
                            goCache.setValue(this.getUid(),
                                    widgetJson.optString("identifier", ""),
                                    WidgetValues.applyMakeMediaCopy(widgetType, value));
                            Logger.debug("CopyImage", "Action Form update Image Array: " + WidgetValues.applyMakeMediaCopy(widgetType, value));
                            ActionLogger.logWorkflow("Copying " + widgetJson.optString("copy_field", "") + " -----> " + widgetJson.optString("identifier", "") + " & value = " + value);
                        }

                    } else {
                        // Any other widget type copies the cached string unchanged. Nothing is
                        // written when the target identifier is empty.
                        String value = goCache.getValue(uid, widgetJson.optString("copy_field", ""));
                        if (!widgetJson.optString("identifier", "").equals("")) {
                            goCache.setValue(this.getUid(),
                                    widgetJson.optString("identifier", ""), value);
                            ActionLogger.logWorkflow("Copying " + widgetJson.optString("copy_field", "") + " -----> " + widgetJson.optString("identifier", "") + " & value = " + value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies values given as a JSON array of {identifier, type, value} entries into this record's
     * cache. Child record entries are duplicated as children of parentForm. childFormJson is the
     * form definition array used to find each child record field's child_form id. The method
     * returns false, with no side effects beyond creating the children list, when copyFields is
     * null, "", "[]" or not a JSON array; otherwise it returns true.
     */
    public boolean copyFields(String copyFields, String childFormJson, AssetFormObject parentForm) {
        if (children == null) {
            children = new ArrayList<>();
        }

        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();

        if (copyFields == null ||
                copyFields.equals("") ||
                copyFields.equals("[]") ||
                !CommonUtils.isValidJsonArray(copyFields)) {
            dataManager.close();
            return false;
        }

        String cacheKey = "";
        try {
            ActionLogger.logWorkflow("WorkFlowInstance Copy field started");
            // The cache key is fetched before the loop so the finally block can clear this helper
            // transaction whatever happens; if disableForeignKeys itself fails, the empty key is what
            // gets cleared.
            cacheKey = dataManager.disableForeignKeys();

            // These are the searchable columns of this record's form. They decide which copied
            // values are also kept in copiedValues.
            List<String> formFieldsList = Arrays.asList(DataStoreFactory.getStore().getSearchableColumns(this.getAssetFormId()));

            JSONArray jsonArray = new JSONArray(copyFields);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry must be a JSON object. The cast is not guarded by the JSONException
                // handler below.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String targetIdentifier = jsonObject.optString("identifier", "");

                // entries without a type are skipped
                if (!jsonObject.has("type")) {
                    continue;

                } else {
                    String url;
                    switch (jsonObject.optString("type", "")) {
                        // Image values are transformed by applyMakeMediaCopy. The result is stored
                        // both with setValue and with putValueEverywhere under this record's uid.
                        case "imagecapture-widget":
                            url = WidgetValues.applyMakeMediaCopy("imagecapture-widget", jsonObject.optString("value"));
                            CacheFactory.getFormObjectCache().setValue(this.getUid(), targetIdentifier, url);
                            CacheFactory.getFormObjectCache().putValueEverywhere(this.getUid(), targetIdentifier, url);
                            Logger.debug("COPY_IMAGE_ASSIGN_TASK", "Cache Updated from assign task: " + url);
                            break;
                        case "childrecords-widget":
                            JSONArray childFormArray = new JSONArray(childFormJson);
                            // If no field definition in childFormJson has the target identifier,
                            // the children are created with form id 0.
                            long childFormId = 0;
                            for (int j = 0; j < childFormArray.length(); j++) {
                                JSONObject formObj = (JSONObject) childFormArray.get(j);
                                String identifier = formObj.optString("identifier");
                                if (identifier.equals(targetIdentifier)) {
                                    childFormId = formObj.optInt("child_form");
                                    break;
                                }
                            }

                            // The value is an array whose entries are the children's own field
                            // value arrays, not uids. A missing or non-array value makes
                            // copyChildRecords do nothing.
                            JSONArray childFormUids = jsonObject.optJSONArray("value");
                            copyChildRecords(parentForm, childFormUids, targetIdentifier, childFormId, formFieldsList);
                            break;
                        default:
                            // Entries of other types need an "identifier" key. An entry without
                            // one is skipped.
                            if (jsonObject.has("identifier")) {
                                CacheFactory.getFormObjectCache().setValue(this.getUid(), targetIdentifier, jsonObject.optString("value"));
                                CacheFactory.getFormObjectCache().putValueEverywhere(this.getUid(), targetIdentifier, jsonObject.optString("value"));
                                ActionLogger.logWorkflow("WorkflowInstance: Copying ------> into " + targetIdentifier + " value = " + jsonObject.optString("value"));
                                if (formFieldsList.contains(targetIdentifier))
                                    copiedValues.put(targetIdentifier, jsonObject.optString("value"));
                            } else {
                                continue;
                            }

                            break;
                    }
                }
            }
            ActionLogger.logWorkflow("WorkFlowInstance Copy field finished");
        } catch (
                JSONException e) {
            e.printStackTrace();
            ActionLogger.logWorkflow("WorkflowInstance: Error while copying fields = " + e.getLocalizedMessage());
        } finally {
            dataManager.enableForeignKeys(cacheKey);
            dataManager.close();
        }
        // True is returned even when a JSONException stopped the loop partway, so some entries may
        // not have been copied.
        return true;
    }

    /**
     * Replaces any existing children with new records built from the JSON array. Each child gets
     * this record as its parent and the status "SAVED".
     */
    public void loadChildren(JSONArray childArray) {
        this.children = new ArrayList<>();
        for (int i = 0; i < childArray.length(); i++) {
            try {
                JSONObject childJson = childArray.getJSONObject(i);
                // Each child is built against its own "fid" form id. A child whose JSON lacks fid,
                // or that is not an object, throws JSONException and is skipped while the loop
                // continues.
                AssetFormObject assetFormObject = new AssetFormObject(childJson, Long.valueOf(childJson.getLong("fid")));
                assetFormObject.setParentUid(this.getUid());
                assetFormObject.setStatus("SAVED");
                this.children.add(assetFormObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the in-memory children with the child records stored under this uid. An existing
     * list is cleared and refilled rather than replaced, so references obtained from getChildren
     * see the reload.
     */
    public void reloadChildren() {
        if (children != null)
            children.clear();
        else
            children = new ArrayList<>();

        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        children.addAll(dataManager.getChildRecords(this.getUid()));
        dataManager.close();
    }

    /**
     * Changes only the in-memory status of direct children. Nothing is written until a later save.
     */
    public void resetChildrenToDraft() {
        if (this.children != null)
            for (AssetFormObject childForm : this.children) {
                childForm.setStatus("DRAFT");
            }
    }

    public ArrayList<AssetFormObject> getChildren() {
        return children;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Builds a record from server JSON. "foid", "fot", "fost" and "ff" are required: a missing one
     * throws JSONException, which is caught at the end. The fields that follow the failing read
     * then keep their defaults, and children are not loaded.
     */
    public AssetFormObject(JSONObject jsonObject) {
        try {
            this.setUid(jsonObject.getString("foid"));
            this.setTitle(jsonObject.getString("fot"));
            this.setSubtitle(jsonObject.getString("fost"));
            this.setTctText(jsonObject.optString("tct"));
            this.setTcsText(jsonObject.optString("tcs"));

            JSONArray jsonArray = jsonObject.getJSONArray("ff");
            String valueJson = jsonArray.toString();
            this.setFieldValueJson(valueJson);

            // Coordinates default to "0" when absent. A non-numeric string is caught and also
            // becomes 0.0, so a bad value never aborts the constructor.
            try {
                this.setLongitude(Double.parseDouble(jsonObject.optString("folnt", "0")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.setLongitude(0.0);
            }

            try {
                this.setLatitude(Double.parseDouble(jsonObject.optString("folat", "0")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.setLatitude(0.0);
            }

            if (jsonObject.has("fid"))
                this.setAssetFormId(jsonObject.getInt("fid"));

            // Source and target names are always reset to "" here. The two-argument constructor
            // leaves them null.
            this.setSourceName("");
            this.setTargetName("");

            try {
                this.setThumbnail(jsonObject.optString("thumbnail"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonObject.has("children")) {
                JSONArray childArray = jsonObject.optJSONArray("children");
                loadChildren(childArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SneakyThrows
    public AssetFormObject(JSONObject jsonObject, Long formId) {
        // optString gives "" for a missing "foid", which replaces the generated uid.
        this.setUid(jsonObject.optString("foid"));
        this.setTctText(jsonObject.optString("tct", ""));
        this.setTcsText(jsonObject.optString("tcs", ""));
        this.setTitle(jsonObject.optString("fot", ""));
        this.setSubtitle(jsonObject.optString("fost", ""));

        // Coordinates are parsed only when present and non-empty. A non-numeric value throws
        // NumberFormatException out of the constructor, unlike the one-argument constructor.
        if (jsonObject.optString("folnt", "").length() > 0) {
            this.setLongitude(Double.parseDouble(jsonObject.optString("folnt")));
        }

        if (jsonObject.optString("folat", "").length() > 0) {
            this.setLatitude(Double.parseDouble(jsonObject.optString("folat")));
        }

        this.setAssetFormId(formId);

        JSONArray fieldArray = jsonObject.optJSONArray("ff");
        this.setFieldValueJson(fieldArray == null ? new JSONArray().toString() : fieldArray.toString());

        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        FormItem formItem = dataManager.getFormItemById(formId.longValue());
        dataManager.close();

        if (formItem == null) {
            AnalyticsTracker.getInstance().trackFormNotFound(formId);
            throw ApiErrors.fromFormNotFound();
        }

        // The record's values are merged into the form definition so that widgets can be built
        // with both layout and values.
        JSONArray mergedFormArray = FieldMerger.mergeFieldValues(formItem.getFormFile(),
                (fieldArray == null ? new JSONArray() : fieldArray).toString());
        WidgetListManagerImp widgetListManager;
        try {
            // On a WidgetLoadException the manager attached to the exception is used, so a partly
            // loaded widget set still yields display fields.
            widgetListManager = WidgetFactory.buildWidgetListManager(mergedFormArray, formItem.getFormId(), this.getUid(), false, null, false);
        } catch (WidgetFactory.WidgetLoadException e) {
            widgetListManager = e.getWidgetListManager();
        }

        if (widgetListManager != null) {
            HashMap<String, BaseWidget> widgetHashMap = widgetListManager.getWidgetIdentifierMap();
            FormUtils.SubmitData submitData = FormUtils.buildSubmitData(new MapWidgetLookup(widgetHashMap), formItem);
            // Each display field is overwritten only when the submit data is non-blank, so "fot",
            // "fost" and the thumbnail survive empty widget results.
            if (!CommonUtils.isBlank(submitData.remarks)) {
                this.setTitle(submitData.remarks);
            }
            if (!CommonUtils.isBlank(submitData.status)) {
                this.setSubtitle(submitData.status);
            }
            if (!CommonUtils.isBlank(submitData.codeDesc)) {
                this.setThumbnail(submitData.codeDesc);
            }
        }

        // childForms becomes the "cf" array as a string, or "" when the key is missing or not an
        // array.
        if (jsonObject.has("cf")) {
            JSONArray childFormsArray = jsonObject.optJSONArray("cf");
            if (childFormsArray != null) {
                this.setChildForms(childFormsArray.toString());
            } else {
                this.setChildForms("");
            }
        } else {
            this.setChildForms("");
        }

        if (jsonObject.has("children")) {
            loadChildren(jsonObject.optJSONArray("children"));
        }
    }

    /**
     * Pushes this record's field values, then each child's, into the form value cache and the
     * search store. A blank field value JSON returns before the children are visited. Invalid JSON
     * is printed and skips the children too.
     */
    public void cacheValues() {
        try {
            if (CommonUtils.isBlank(this.getFieldValueJson())) {
                return;
            }

            JSONArray widgetJsonArray = new JSONArray(this.getFieldValueJson());

            cacheWidgetValues(widgetJsonArray);

            if (this.children != null) {
                for (AssetFormObject childForm : this.children) {
                    childForm.cacheValues();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearCopiedValues() {
        if (this.copiedValues != null) {
            this.copiedValues.clear();
        }
    }

    /**
     * Writes each widget value under this record's uid. Child record values are first normalized
     * to a JSON array of unique uid strings. Subform values are walked recursively under the same
     * uid, so their inner identifiers share this record's key space.
     */
    private void cacheWidgetValues(JSONArray widgetJsonArray) {
        FormValueStore goCache = CacheFactory.getFormObjectCache();
        String formUid = getUid();
        // Fetched once per call and put into a set for the per-widget membership check.
        List<String> formFieldsList = Arrays.asList(DataStoreFactory.getStore().getSearchableColumns(this.getAssetFormId()));
        HashSet<String> formFieldsSet = new HashSet<>(formFieldsList);

        for (int j = 0; j < widgetJsonArray.length(); j++) {
            JSONObject widgetJson = widgetJsonArray.optJSONObject(j);

            String identifier = widgetJson.optString("identifier");
            String type = widgetJson.optString("type");
            String value = widgetJson.optString("value");

            if (type.equals("childrecords-widget")) {
                try {
                    JSONArray valueArray;
                    // A value that is not a JSON array is treated as empty and stored as "[]".
                    if (CommonUtils.isValidJsonArray(value)) {
                        valueArray = new JSONArray(value);
                    } else {
                        valueArray = new JSONArray();
                    }

                    JSONObject childRecordJsonObj = new JSONObject();

                    // Each entry becomes a uid. An object contributes its "id" when that is
                    // non-empty; a string or other value contributes its string form. Using the
                    // JSONObject's keys as a set removes duplicates, so ["a", {"id":"b"}, "a"]
                    // gives two uids.
                    for (int i = 0; i < valueArray.length(); i++) {
                        if (valueArray.get(i) instanceof JSONObject) {
                            JSONObject childJson = valueArray.optJSONObject(i);

                            if (childJson != null) {
                                String childUid = childJson.optString("id", "");

                                if (!childUid.equals("")) {
                                    childRecordJsonObj.put(childUid, "");
                                }
                            }
                        } else if (valueArray.get(i) instanceof JSONArray) {
                            // A nested array entry is replaced by the uids of all in-memory
                            // children and ends the scan. With no children loaded, the entry is
                            // skipped and the scan continues.
                            if (children != null && children.size() > 0) {
                                for (int x = 0; x < children.size(); x++) {
                                    childRecordJsonObj.put(children.get(x).getUid(), "");
                                }
                                break;
                            }
                        } else {
                            String uid = valueArray.optString(i);
                            childRecordJsonObj.put(uid, "");
                        }
                    }

                    // The uid array follows the JSONObject's key iteration order, which is not
                    // necessarily the order the entries appeared in.
                    Iterator<String> keys = childRecordJsonObj.keys();
                    JSONArray uidArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        uidArray.put(key);
                    }
                    value = uidArray.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The value is cached even when normalization failed partway. In that case the
            // original string is stored.
            goCache.setValue(formUid, identifier, value);

            // Only identifiers that are searchable columns of this form are written to the data
            // store as well.
            if (formFieldsSet.contains(identifier))
                DataStoreFactory.getStore().saveValue(true, this.getAssetFormId(), this.getUid(), identifier, value);

            // A subform whose value does not parse as an array is printed and not walked.
            if ("subform-widget".equals(type)) {

                JSONArray markupArray = null;
                try {
                    markupArray = new JSONArray(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (markupArray != null)
                    cacheWidgetValues(markupArray);
            }
        }
    }

    /**
     * Recomputes title and subtitle from the record's current values through the same merge and
     * widget build as the two-argument constructor. It returns early for a null record or blank
     * values.
     */
    public static void refreshWidgetValues(AssetFormObject assetFormObject) {
        if (assetFormObject == null)
            return;

        if (CommonUtils.isBlank(assetFormObject.getFieldValueJson()))
            return;

        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        FormItem formItem = dataManager.getFormItemById(assetFormObject.getAssetFormId());
        dataManager.close();

        JSONArray mergedFormArray = FieldMerger.mergeFieldValues(formItem.getFormFile(), assetFormObject.getFieldValueJson() == null ?
                new JSONArray().toString() : assetFormObject.getFieldValueJson());
        WidgetListManagerImp widgetListManager = null;
        try {
            widgetListManager = WidgetFactory.buildWidgetListManager(mergedFormArray, formItem.getFormId(), assetFormObject.getUid(), false, null, false);
        } catch (WidgetFactory.WidgetLoadException e) {
            widgetListManager = e.getWidgetListManager();
        }
        if (widgetListManager != null) {
            HashMap<String, BaseWidget> widgetHashMap = widgetListManager.getWidgetIdentifierMap();
            FormUtils.SubmitData submitData = FormUtils.buildSubmitData(new MapWidgetLookup(widgetHashMap), formItem);
            // Unlike the constructor, title and subtitle are set even when the submit data is
            // blank.
            assetFormObject.setTitle(submitData.remarks);
            assetFormObject.setSubtitle(submitData.status);
        }
    }

    /**
     * Builds a copy of a widget definition with the given value. The source must have
     * "identifier": if it is missing, the first put throws and an empty object is returned.
     * record_limit is added only for child record widgets.
     */
    public JSONObject buildWidgetJson(JSONObject sourceJson, String value) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("identifier", sourceJson.getString("identifier"));
            jsonObject.put("type", sourceJson.optString("type"));
            jsonObject.put("sub_type", sourceJson.optString("sub_type"));
            jsonObject.put("prompt", sourceJson.optString("prompt"));
            jsonObject.put("value", value);
            jsonObject.put("values", sourceJson.optString("values"));
            jsonObject.put("verification_status", sourceJson.optString("verification_status"));

            // A missing "type" throws here after the other keys are set, so the result then lacks
            // only record_limit.
            if (sourceJson.getString("type").equals("childrecords-widget")) {
                jsonObject.put("record_limit", sourceJson.optString("record_limit"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public ArrayList<BaseWidget> getWidgetArrayList() {
        return widgetArrayList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getAssetFormId() {
        return assetFormId;
    }

    public void setAssetFormId(long assetFormId) {
        this.assetFormId = assetFormId;
    }


    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }


    public int getTrackAssetObjectId() {
        return trackAssetObjectId;
    }

    public void setTrackAssetObjectId(int trackAssetObjectId) {
        this.trackAssetObjectId = trackAssetObjectId;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /** Marks the record as submitted and stores it. */
    public void markSubmitted(Context context) {
        // This writes only through saveToDatabase, so children are not written and no
        // insert-or-update check by uid is made.
        setStatus("DONE");
        saveToDatabase(context);
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getFieldValueJson() {
        return fieldValueJson;
    }

    public void setFieldValueJson(String fieldValueJson) {
        this.fieldValueJson = fieldValueJson;
    }

    public void setWidgetArrayList(ArrayList<BaseWidget> widgetArrayList) {
        this.widgetArrayList = widgetArrayList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Deletes the local files referenced by this record's field values. Any exception, including
     * one from parsing or deleting, is printed and swallowed. Children's files are not touched.
     */
    public void deleteFiles() {
        try {
            String fieldValueJson = getFieldValueJson();

            // Only the keys of the returned map are used, as file names.
            Map<String, String> fileNameMap = FileUrlCollector.parseEntityForTest(fieldValueJson);

            List<String> fileNameList = new ArrayList<>();
            for (String fileName : fileNameMap.keySet()) {
                // Each name is resolved against the app storage directory, and the full paths are
                // passed on for deletion.
                File localFile = new File(Cysavex.getStorageDirectory(), fileName);
                fileNameList.add(localFile.getPath());
            }

            DataSyncHelper.deleteFiles(fileNameList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getNote() {
        return note;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTctText() {
        return tctText;
    }

    public void setTctText(String tctText) {
        this.tctText = tctText;
    }

    public String getTcsText() {
        return tcsText;
    }

    public void setTcsText(String tcsText) {
        this.tcsText = tcsText;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getChildForms() {
        return childForms;
    }

    public void setChildForms(String childForms) {
        this.childForms = childForms;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public HashMap<String, String> getCopiedValues() {
        return copiedValues;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Creates one new DRAFT child of parentForm for each entry of childFormUids. Each entry is the
     * child's field value array as a string. The method caches each child's values, fills its
     * display fields from its widgets, and writes the array of new uids under targetIdentifier for
     * the parent. The children are held only in memory. Their generated uids are not stored, so a
     * later save on the parent inserts them.
     */
    private void copyChildRecords(AssetFormObject parentForm, JSONArray childFormUids,  String targetIdentifier, long childFormId, List<String> formFieldsList) {
        if (childFormUids != null) {
            JSONArray childTargetFormUids = new JSONArray();

            if (parentForm.children == null)
                parentForm.children = new ArrayList<>();

            for (int i = 0; i < childFormUids.length(); i++) {
                String childValueJson = childFormUids.optString(i);
                // Every copy gets a fresh generated uid, so copying the same source twice yields
                // two distinct children.
                AssetFormObject targetChildForm = new AssetFormObject();
                targetChildForm.setAssetFormId(childFormId);
                targetChildForm.setFieldValueJson(childValueJson);
                targetChildForm.setParentUid(parentForm.getUid());
                targetChildForm.setStatus("DRAFT");
                // Values are cached under the new uid before any nested copy, so the nested
                // copyFields call overwrites only the typed entries it handles.
                targetChildForm.cacheValues();

                // nested child records are copied as well, with the new child as parent
                try {
                    JSONArray childValueArray = new JSONArray(childValueJson);
                    AndromedaDataManager localDataManager = new AndromedaDataManager(Cysavex.getContext());
                    localDataManager.initCacheHelper();
                    for (int j = 0; j < childValueArray.length(); j++) {
                        JSONObject childWidget = (JSONObject) childValueArray.get(j);
                        if (childWidget.optString("type").equals("childrecords-widget")) {
                            FormItem formItem = localDataManager.getFormItemById(childFormId);
                            String formJson = childValueArray.toString();

                            // The child's own value array is passed as the copy input, and the
                            // child form file supplies child_form ids for nested child record
                            // fields. The break limits this to one call per child, and that call
                            // walks the whole array.
                            targetChildForm.copyFields(formJson, formItem.getFormFile(), targetChildForm);

                            break;
                        }
                    }

                    localDataManager.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                ArrayList<BaseWidget> childFormArray = null;

                try {
                    // On a WidgetLoadException the partly loaded widget list is used. Invalid JSON
                    // leaves the list null.
                    childFormArray = WidgetFactory.loadWidgets(new JSONArray(targetChildForm.getFieldValueJson()), childFormId, targetChildForm.getUid(), false);
                } catch (WidgetFactory.WidgetLoadException e) {
                    e.printStackTrace();
                    childFormArray = e.getWidgetArrayList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                dataManager.initCacheHelper();
                FormItem childFormItem = dataManager.getFormItemById(childFormId);
                dataManager.close();

                // Display and location fields of the new child are all overwritten from the submit
                // data, including with blank or zero results.
                FormUtils.SubmitData submitData = FormUtils.buildSubmitData(new ListWidgetLookup(childFormArray), childFormItem);
                targetChildForm.setTargetName(submitData.statusImage);
                targetChildForm.setSourceName(submitData.code);
                targetChildForm.setLatitude(submitData.latitude);
                targetChildForm.setLongitude(submitData.longitude);

                targetChildForm.setTitle(submitData.remarks);
                targetChildForm.setSubtitle(submitData.status);
                targetChildForm.setThumbnail(submitData.codeDesc);

                parentForm.children.add(targetChildForm);

                childTargetFormUids.put(targetChildForm.getUid());
            }

            // The uid array is written both with setValue and with putValueEverywhere under the
            // parent's uid. For two copied entries it is a two-element array of the new uids.
            CacheFactory.getFormObjectCache().setValue(parentForm.getUid(), targetIdentifier,
                    childTargetFormUids.toString());
            CacheFactory.getFormObjectCache().putValueEverywhere(parentForm.getUid(), targetIdentifier,
                    childTargetFormUids.toString());
            ActionLogger.logWorkflow("WorkflowInstance: Copying ------> into " + targetIdentifier + " value = " + childTargetFormUids);

            // The uid array is kept in copiedValues of the record this method runs on, not of
            // parentForm, and only for searchable identifiers.
            if (formFieldsList.contains(targetIdentifier))
                copiedValues.put(targetIdentifier,
                        childTargetFormUids.toString());
        }
    }
}
