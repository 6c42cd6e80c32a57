/*
 * Reads a form sync HTTP response by streaming its body through Jackson into a SyncFormResponse,
 * then updates the local form database. parse returns the shared formSyncResponse flag, which is
 * set true at the end of a successful save and set false in several failure paths. On success the
 * returned forms are saved with the user's default sort order, the requested form ids are removed
 * in batches, and forms the server lists as deleted are removed. On every exit the finally block
 * closes the stream and re-enables foreign keys through a fresh data manager.
 */
package com.cysavex.Utilities.apiparser.parser;

import android.database.sqlite.SQLiteConstraintException;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.UserSession;
import com.cysavex.Utilities.apiparser.parser.pojo.SyncFormResponse;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.analytics.AnalyticsTracker;
import app.core.response.ApiErrors;
import app.core.response.HttpClient;
import app.database.AndromedaDataManager;
import app.errors.AppErrors;
import app.form.model.SelectionFlag;
import app.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSyncResponseParser {
    
    /**
     * Upper bound on the number of form ids passed to a single removeSyncForms call.
     */
    private static final int DELETE_FORM_QUERY_LIMIT = 500;
    private final String TAG = FormSyncResponseParser.class.getSimpleName();

    /**
     * Kept between calls on the same instance, so a path that sets no value leaves the previous
     * result in place.
     */
    private SelectionFlag formSyncResponse = new SelectionFlag();

    public SelectionFlag parse(Response responseBody, List<Integer> formIds) {
        processViaJackson(responseBody.body().source().inputStream(), responseBody, formIds);
        return formSyncResponse;
    }

    private void processViaJackson(InputStream inputStream, Response responseBody, List<Integer> formIds) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Lets Jackson close the stream when parsing ends; the finally block also closes it.
        objectMapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        try {
            SyncFormResponse userSyncForm = objectMapper.readValue(inputStream, SyncFormResponse.class);
            if (userSyncForm == null) {
                ApiErrors.throwFromException(new JSONException("Null JSON object received"));
                return;
            } else if ("failed".equals(userSyncForm.status)) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // The response object is serialized back to JSON so the status check and app
                    // error helpers, which take org.json input, can read it.
                    JSONObject jsonObject = new JSONObject(mapper.writeValueAsString(userSyncForm));
                    HttpClient.checkResponse(jsonObject.toString(), responseBody);
                    AppErrors.throwSyncAppsError(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (userSyncForm.formResp == null) {
                    ApiErrors.checkStatusCode(responseBody.code());
                } else if ("success".equals(userSyncForm.status)) {
                    Cysavex.log("-------------------- Status is success --------------------");

                    AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
                    andromedaDataManager.initCacheHelper();
                    // The requested ids are removed only when the server returned at least one
                    // form.
                    if (userSyncForm.formResp.formList.size() > 0) {
                        List<FormItem> formItems = userSyncForm.formResp.formList;
                        for (int i = 0; i < formItems.size(); i++) {
                            // Every form gets the same sort order, the session's default-inline
                            // value, which is reloaded from the session on each iteration.
                            formItems.get(i).setSortOrder(UserSession.loadSession(Cysavex.getContext()).getDefaultFormInline());
                        }
                        andromedaDataManager.saveForms(formItems);
                        // Guava splits the ids into views of at most 500; for example, 1,200 ids
                        // give batches of 500, 500 and 200.
                        List<List<Integer>> partitionList = com.google.common.collect.Lists.partition(formIds, DELETE_FORM_QUERY_LIMIT);
                        for (List<Integer> list : partitionList) {
                            andromedaDataManager.removeSyncForms(list);
                        }
                    }
                    // A null or empty delete list is skipped, and each listed id is handled with
                    // its own data manager.
                    if (userSyncForm.formResp.deleteFormList != null && userSyncForm.formResp.deleteFormList.size() > 0) {
                        for (Integer formId : userSyncForm.formResp.deleteFormList) {
                            deleteFormAndUpdateAppTotalFormCount(formId);
                        }
                    }
                    andromedaDataManager.close();
                    formSyncResponse.selected = true;
                } else {
                    formSyncResponse.selected = false;
                    ApiErrors.throwUnknownError();
                }
            }
        } catch (SQLiteConstraintException e) {
            formSyncResponse.selected = false;
            e.printStackTrace();
            AnalyticsTracker.getInstance().trackSqliteError(e);
        } catch (SocketException socketException) {
            formSyncResponse.selected = false;
            Logger.error("SyncDataError", "Form - Form parser failed and network error status code = socketException");
            throw ApiErrors.fromNoServerConnection();
        } catch (JsonMappingException jsonMappingException) {
            formSyncResponse.selected = false;
            if (jsonMappingException.getCause() instanceof SocketException) {
                Logger.error("SyncDataError", "Form - Form parser failed and network error status code = jsonMappingException");
                throw ApiErrors.fromNoServerConnection();
            }
        } catch (IOException e) {
            formSyncResponse.selected = false;
            Cysavex.log("-------------------- Root parsing error: --------------------" + e.getLocalizedMessage());
            Logger.error("SyncDataError", "Form - Form parser failed and network error status code = IOException");
            // Other I/O failures are reported through the HTTP status code.
            ApiErrors.checkStatusCode(responseBody.code());
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();
            // Runs on every exit, including when an error is thrown from a catch block.
            andromedaDataManager.enableForeignKeys("");
            andromedaDataManager.close();
        }
    }


    /**
     * Looks up the app that owns the form. When one is found, it calls updateAppPaginationCount
     * with 1 for that app and deletes the form, logging each step that changed at least one row. A
     * form with no owning app is only logged, and nothing is deleted.
     */
    private void deleteFormAndUpdateAppTotalFormCount(Integer formId) {
        Logger.debug(TAG, "Found Deleted form in sync: " + formId);
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        AppInfo appInfo = andromedaDataManager.getAppByFormId(formId);
        if (appInfo != null) {
            if (andromedaDataManager.updateAppPaginationCount(appInfo.getAppId(), 1) > 0) {
                Logger.debug(TAG, "App's form count is updated: " + appInfo.getAppId());

            }
            if (andromedaDataManager.deleteForm(formId) > 0) {
                Logger.debug(TAG, "Form deleted in form sync: " + formId);

            }
        } else {
            Logger.debug(TAG, "App not found - Deleted form id from server delete list: " + formId);
        }
        andromedaDataManager.close();
    }

}
