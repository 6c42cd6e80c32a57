/*
 * Holds the working data of one sync batch, tied to a stage fixed at construction. JSON arrays
 * hold normal assets, added, updated and deleted drafts, normal tasks and the final payload.
 * Alongside them sit the file lists result, error messages and failed file names. getStagePayload
 * returns the array matching the stage, and every getter returns the field itself, so callers fill
 * the batch in place.
 */
package com.cysavex.Sync.model;

import app.network.sync.DataSyncHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SyncBatch {
    /**
     * Package-private with no setters, so outside this package the data is reached only by
     * mutating what the getters return.
     */
    JSONArray normalAssets = new JSONArray();
    JSONArray addedAssetDrafts = new JSONArray();
    JSONArray updatedAssetDrafts = new JSONArray();
    JSONArray deletedDrafts = new JSONArray();

    JSONArray normalTasks = new JSONArray();

    JSONArray finalPayload = new JSONArray();
    DataSyncHelper.FileLists syncResult = new DataSyncHelper.FileLists();
    List<String> errorMessages = new ArrayList<>();
    List<String> failedFiles = new ArrayList<>();

    /**
     * Set once by the constructor and never changed; getStagePayload depends on it.
     */
    private SyncStage stage;

    public SyncBatch(SyncStage stage) {
        this.stage = stage;
    }

    public JSONArray getAddedAssetDrafts() {
        return addedAssetDrafts;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public JSONArray getNormalAssets() {
        return normalAssets;
    }

    public JSONArray getDeletedDrafts() {
        return deletedDrafts;
    }

    public DataSyncHelper.FileLists getSyncResult() {
        return syncResult;
    }

    /**
     * The stage must not be null, because a switch on a null enum throws NullPointerException.
     * Stages with no case here, namely DELETED_DRAFT, REJECTED_TASKS and FINAL_PAYLOAD, get a new
     * empty array that the batch does not keep. Their data is reached through getDeletedDrafts or
     * getFinalPayload.
     */
    public JSONArray getStagePayload() {
        switch (stage) {
            case NORMAL_ASSET:
                return getNormalAssets();
            case ASSET_ADDED_DRAFT:
                return getAddedAssetDrafts();

            case ASSET_UPDATED_DRAFT:
                return getUpdatedAssetDrafts();

            case NORMAL_TASK:
                return getNormalTasks();

            case TASK_ADDED_DRAFT:
                return getNormalTasks();

            case TASK_UPDATED_DRAFT:
                return getNormalTasks();
        }

        return new JSONArray();
    }

    public SyncStage getStage() {
        return stage;
    }

    public JSONArray getFinalPayload() {
        return finalPayload;
    }

    public List<String> getFailedFiles() {
        return failedFiles;
    }

    public JSONArray getNormalTasks() {
        return normalTasks;
    }

    public JSONArray getUpdatedAssetDrafts() {
        return updatedAssetDrafts;
    }

    /**
     * Stage names select which array getStagePayload returns. Only some stages have a dedicated
     * array field.
     */
    public enum SyncStage {
        NORMAL_ASSET,
        ASSET_ADDED_DRAFT,
        ASSET_UPDATED_DRAFT,
        DELETED_DRAFT,
        NORMAL_TASK,
        TASK_ADDED_DRAFT,
        TASK_UPDATED_DRAFT,
        REJECTED_TASKS,
        FINAL_PAYLOAD
    }
}
