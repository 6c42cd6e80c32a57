/*
 * Implements ApiService by turning each call into one background job: the method gets a WebApi
 * from the shared factory on the calling thread, wraps a single WebApi call in an anonymous
 * BackgroundTask bound to the caller's handler, and submits it to the TaskExecutor singleton,
 * returning at once. Results and errors reach the caller only through that handler. logout carries
 * the only extra logic: when asked, it reads locally stored records, syncs them through SyncApi
 * and deletes them before calling the web logout.
 */
package app.api;

import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.callbacks.BackgroundTask;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.core.callbacks.WebCancelListener;
import app.core.response.ApiErrors;
import app.core.response.ApiException;
import app.core.response.ProgressListener;
import app.database.AndromedaDataManager;
import app.network.sync.DataSyncHelper;
import app.network.sync.SyncApi;
import app.network.sync.SyncApiFactory;
import app.web.api2.WebApi;
import app.web.api2.WebApiFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {

    /**
     * Shared by every method; each call asks it for a WebApi with createApi(1) instead of holding
     * one in a field.
     */
    private WebApiFactory factory = new WebApiFactory();

    @Override
    public void submitFieldValue(final String formId, final String value,
                             final String fieldId, final String tag,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        // The WebApi is obtained here, on the caller's thread, and captured by the task; only the
        // WebApi call itself runs in the background.
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // The handler goes to the WebApi call as well as to the BackgroundTask; the
                // methods from here through changeStatus do the same, while logout, the list
                // lookups, login, password reset and the version and update checks give WebApi no
                // handler.
                return api.submitFieldValue(formId, value, fieldId, tag, handler);
            }
        });
    }

    @Override
    public void uploadLogs(final String logs, final String tag,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.uploadLogs(logs, tag, handler);
            }
        });
    }

    @Override
    public void requestDeviceOtp(final String formId, final String deviceNumber,
                             final String fieldId, final String tag,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // Served by WebApi.getDeviceField with the same arguments in the same order.
                return api.getDeviceField(formId, deviceNumber, fieldId, tag, handler);
            }
        });
    }

    @Override
    public void submitForm(final String url, final Map<String, String> params,
                           final String tag,
                           TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // The request goes to the caller-supplied url, with params forwarded as given.
                return api.sendRequest(url, params, tag, handler);
            }
        });
    }

    @Override
    public void verifyOtp(final String formId, final String deviceNumber,
                            final String fieldId, final String otp, final String tag,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.verifyOtp(formId, deviceNumber, fieldId, otp, tag, handler);
            }
        });
    }

    @Override
    public void getAccountSettings(final String accountId, final String tag,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.getAccountSettings(accountId, tag, handler);
            }
        });
    }

    @Override
    public void uploadData(final String data, final String tag,
                              TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.uploadData(data, tag, handler);
            }
        });
    }

    @Override
    public void submitFormData(final String url, final String json, final String filePaths,
                            final String tag, final ProgressListener listener,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // The progress listener is handed straight to WebApi together with the handler;
                // this class does nothing with progress itself.
                return api.submitFormData(url, json, filePaths, tag, listener, handler);
            }
        });
    }

    @Override
    public void changeStatus(final String accountId, final int status, final String tag,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // Served by WebApi.updateAccountStatus; status passes through as a plain int.
                return api.updateAccountStatus(accountId, status, tag, handler);
            }
        });
    }

    @Override
    public void logout(final String tag, final String deviceId, final boolean deleteAfter,
                          TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        // Both clients are built before queuing, so the SyncApi is created even when deleteAfter
        // is false and then goes unused.
        final SyncApi syncApi = new SyncApiFactory().create();
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // With deleteAfter the order is fixed: read local state, sync it, and only then
                // delete it, so nothing is deleted unless syncData returns without throwing.
                if (deleteAfter) {
                    // The data manager is open only for the four reads and is closed before any
                    // network work starts.
                    AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                    dataManager.initCacheHelper();

                    JSONArray afoIdsToBeIgnored = dataManager.getDoneRecordsJson();
                    JSONArray taskIdsToBeIgnored = dataManager.getFilledTasksJson();
                    JSONArray assetIdsToBeUpdated = dataManager.getRejectedTasksJson();
                    JSONArray ttIds = dataManager.getAppsJson();

                    dataManager.close();

                    // Ids and file lists are derived from the JSON before syncing; the same lists
                    // drive the deletion afterwards.
                    List<String> afoIds = DataSyncHelper.getAfoIds(afoIdsToBeIgnored);
                    List<String> assetIds = DataSyncHelper.getTaskIds(taskIdsToBeIgnored,
                            assetIdsToBeUpdated);
                    DataSyncHelper.FileLists files = DataSyncHelper.gatherFiles(afoIdsToBeIgnored, taskIdsToBeIgnored);
                    // currentFiles is a separate list holding files and then copiedFiles, built
                    // before the in-place merge below, so the sync gets its own list.
                    List<String> currentFiles = new ArrayList<>();
                    currentFiles.addAll(files.files);
                    currentFiles.addAll(files.copiedFiles);

                    // Merges copiedFiles into files.files in place so deleteAfos removes both
                    // kinds; e.g. files [a] with copiedFiles [b] leaves files.files as [a, b]
                    // while copiedFiles still holds [b].
                    files.files.addAll(files.copiedFiles);

                    try {
                        syncApi.syncData(ttIds, afoIdsToBeIgnored, taskIdsToBeIgnored, assetIdsToBeUpdated, currentFiles, null, tag);
                        DataSyncHelper.deleteAfos(afoIds, assetIds, files);
                    } catch (ApiException ex) {
                        // A 403 goes to ApiErrors.throwSessionExpired and any other ApiException
                        // is rethrown unchanged; because doInBackground declares no checked
                        // exceptions, ApiException must be unchecked.
                        if (ex.getStatusCode() == 403) {
                            ApiErrors.throwSessionExpired();
                        } else {
                            throw ex;
                        }
                    }
                }


                // The web logout runs whether or not deleteAfter was set, and after the sync and
                // deletion when it was.
                try {
                    return api.logout(deviceId, tag);
                } catch (ApiException ex) {
                    // Status 403 goes to throwSessionExpired and -5 to throwLogoutFailed; any
                    // other code is rethrown as it is.
                    if (ex.getStatusCode() == 403) {
                        ApiErrors.throwSessionExpired();
                    } else if (ex.getStatusCode() == -5) {
                        ApiErrors.throwLogoutFailed();
                    } else {
                        throw ex;
                    }

                }
                // Reached only when one of the ApiErrors calls above returns normally.
                return null;
            }
        });
    }

    @Override
    public TaskCancelAction getWidgetItems(final String formId, final String sourceFormId, final String widgetIdentifier,
                                      final String key,
                                      final String parameters, final int currentPage, final int pageSize,
                                      final int applyAccessLevels, final String tag,
                                      TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        // The task is kept in a local so the returned TaskCancelAction can refer to it; it is
        // submitted before the action exists, so the request may already be running when the
        // caller receives the action.
        BackgroundTask<JSONArray, ApiException> task = new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                return api.getWidgetItems(formId, sourceFormId, widgetIdentifier, key, parameters, currentPage, pageSize, applyAccessLevels, tag);
            }
        };
        TaskExecutor.getInstance().submit(task);
        // Cancellation is tagged with the request tag.
        return new TaskCancelAction(task, new WebCancelListener(), tag);
    }

    @Override
    public TaskCancelAction getFieldChoices(final String formId, final String parameters,
                                       final String fieldId,
                                       final String limit, final String offset, final String keyword, final String tag,
                                       TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        BackgroundTask<JSONArray, ApiException> task = new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                // limit, offset and keyword are forwarded as Strings, with no parsing or checks
                // here.
                return api.getFieldChoices(formId, parameters, fieldId, limit, offset, keyword, tag);
            }
        };
        TaskExecutor.getInstance().submit(task);
        // Here too the cancel tag is the request tag.
        return new TaskCancelAction(task, new WebCancelListener(), tag);
    }

    @Override
    public void loadWidgetItems(final String formId, final String sourceFormId, final String widgetIdentifier,
                                      final String key, final String parameters,
                                      final int currentPage, final int pageSize, final int applyAccessLevels,
                                      final String tag, TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                // Uses the same endpoint as getWidgetItems, but returns no cancel action.
                return api.getWidgetItems(formId, sourceFormId, widgetIdentifier, key, parameters, currentPage, pageSize, applyAccessLevels, tag);
            }
        });

    }

    @Override
    public void requestPasswordReset(final String email, final String tag,
                                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.requestPasswordReset(email, tag);
            }
        });

    }

    @Override
    public void login(final String email, final String password, final String deviceType,
                             final String tokenId, final String deviceId, final String phoneNumber,
                             final boolean forceLogin, final String tag, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // forceLogin and the device details go straight to WebApi.login; the result
                // reaches the caller only through the BackgroundTask.
                return api.login(email, password, deviceType, tokenId, deviceId, phoneNumber, forceLogin, tag);
            }
        });
    }

    @Override
    public void checkAppUpdate(final String appId, final String appVersion,
                                         final JSONArray formIds, final JSONArray taskIds,
                                         final int currentPage, final int pageSize, final String tag,
                                         final boolean isSilentUpdate, TaskHandler<JSONObject, ArrayList<Object>, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        // The task's result type is JSONObject, matching the handler's first type argument, while
        // the second is ArrayList<Object>; this class does no conversion between them.
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.checkAppUpdate(appId, appVersion, formIds, taskIds, currentPage, pageSize, tag, isSilentUpdate);

            }
        });
    }

    @Override
    public void checkAppVersion(final String tag, final AppInfo info,
                                        final String clientVersion, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.checkAppVersion(tag, info, clientVersion);
            }
        });

    }
}
