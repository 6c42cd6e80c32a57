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
     * Every method asks this factory for a web API of kind 1.
     */
    private WebApiFactory factory = new WebApiFactory();

    @Override
    public void createRecord(final String baseUrl, final String payload,
                             final String username, final String token,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        // The API object is built on the caller's thread, and the request runs on the executor.
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.submitFieldValue(baseUrl, payload, username, token, handler);
            }
        });
    }

    @Override
    public void deleteRecord(final String baseUrl, final String payload,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.uploadLogs(baseUrl, payload, handler);
            }
        });
    }

    @Override
    public void updateRecord(final String baseUrl, final String payload,
                             final String username, final String token,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.getDeviceField(baseUrl, payload, username, token, handler);
            }
        });
    }

    @Override
    public void submitForm(final String baseUrl, final Map<String, String> payload,
                           final String serviceToken,
                           TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.sendRequest(baseUrl, payload, serviceToken, handler);
            }
        });
    }

    @Override
    public void uploadMedia(final String baseUrl, final String payload,
                            final String username, final String encNewPassword, final String serv,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.verifyOtp(baseUrl, payload, username, encNewPassword, serv, handler);
            }
        });
    }

    @Override
    public void fetchProfile(final String baseUrl, final String token,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.getAccountSettings(baseUrl, token, handler);
            }
        });
    }

    @Override
    public void fetchSettings(final String baseUrl, final String serv,
                              TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.uploadData(baseUrl, serv, handler);
            }
        });
    }

    @Override
    public void sendMessage(final String baseUrl, final String phone, final String payload,
                            final String token, final ProgressListener progressListener,
                            TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.submitFormData(baseUrl, phone, payload, token, progressListener, handler);
            }
        });
    }

    @Override
    public void changeStatus(final String baseUrl, final int status, final String token,
                             TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.updateAccountStatus(baseUrl, status, token, handler);
            }
        });
    }

    @Override
    public void syncForms(final String baseUrl, final String token, final boolean deleteAfter,
                          TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final SyncApi syncApi = new SyncApiFactory().create();
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                // Ids and files are read from the local store first, so the sync covers what was
                // stored at this moment.
                if (deleteAfter) {
                    AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                    dataManager.initCacheHelper();

                    JSONArray afoIdsToBeIgnored = dataManager.getJsonDItems();
                    JSONArray taskIdsToBeIgnored = dataManager.getJsonHItems();
                    JSONArray assetIdsToBeUpdated = dataManager.getJsonAll();
                    JSONArray ttIds = dataManager.getJsonEItems();

                    dataManager.doNothing();

                    List<String> afoIds = DataSyncHelper.getAfoIds(afoIdsToBeIgnored);
                    List<String> assetIds = DataSyncHelper.getTaskIds(taskIdsToBeIgnored,
                            assetIdsToBeUpdated);
                    DataSyncHelper.FileLists files = DataSyncHelper.gatherFiles(afoIdsToBeIgnored, taskIdsToBeIgnored);
                    // The combined list is built before files.files is extended below, so it holds
                    // each path once.
                    List<String> currentFiles = new ArrayList<>();
                    currentFiles.addAll(files.files);
                    currentFiles.addAll(files.copiedFiles);

                    // deleteAfos receives original and copied files together.
                    files.files.addAll(files.copiedFiles);

                    try {
                        syncApi.syncData(ttIds, afoIdsToBeIgnored, taskIdsToBeIgnored, assetIdsToBeUpdated, currentFiles, null, baseUrl);
                        // Local deletion runs only after syncData returns without throwing, so
                        // nothing is removed on failure.
                        DataSyncHelper.deleteAfos(afoIds, assetIds, files);
                    } catch (ApiException ex) {
                        // 403 is turned into a session-expired error. Any other failure is
                        // rethrown and logout is skipped.
                        if (ex.getStatusCode() == 403) {
                            ApiErrors.throwSessionExpired();
                        } else {
                            throw ex;
                        }
                    }
                }


                try {
                    return api.logout(token, baseUrl);
                } catch (ApiException ex) {
                    if (ex.getStatusCode() == 403) {
                        ApiErrors.throwSessionExpired();
                    } else if (ex.getStatusCode() == -5) {
                        ApiErrors.throwLogoutFailed();
                    } else {
                        throw ex;
                    }

                }
                // Reached only when the ApiErrors helper returns without throwing.
                return null;
            }
        });
    }

    @Override
    public TaskCancelAction fetchList(final String baseUrl, final String tag, final String label,
                                      final String status,
                                      final String loanId, final int offset, final int limit,
                                      final int timeout, final String logCallId,
                                      TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        BackgroundTask<JSONArray, ApiException> task = new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                return api.getWidgetItems(baseUrl, tag, label, status, loanId, offset, limit, timeout, logCallId);
            }
        };
        TaskExecutor.getInstance().submit(task);
        // Cancellation is tagged with logCallId.
        return new TaskCancelAction(task, new WebCancelListener(), logCallId);
    }

    @Override
    public TaskCancelAction fetchItems(final String baseUrl, final String viewType,
                                       final String code,
                                       final String query, final String sortBy, final String sortOrder, final String payload,
                                       TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        BackgroundTask<JSONArray, ApiException> task = new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                return api.getFieldChoices(baseUrl, viewType, code, query, sortBy, sortOrder, payload);
            }
        };
        TaskExecutor.getInstance().submit(task);
        // Here the cancel tag is the payload.
        return new TaskCancelAction(task, new WebCancelListener(), payload);
    }

    @Override
    public void loadList(final String baseUrl, final String loan, final String indexLabel,
                                      final String indexKind, final String label,
                                      final int offset, final int limit, final int timeout,
                                      final String logCallId, TaskHandler<JSONArray, JSONArray, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONArray, ApiException>(handler) {
            @Override
            protected JSONArray doInBackground() {
                // Uses the same endpoint as fetchList, but returns no cancel action.
                return api.getWidgetItems(baseUrl, loan, indexLabel, indexKind, label, offset, limit, timeout, logCallId);
            }
        });

    }

    @Override
    public void fetchSummary(final String baseUrl, final String label,
                                      TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.requestPasswordReset(baseUrl, label);
            }
        });

    }

    @Override
    public void saveDraft(final String baseUrl, final String renewedAt, final String org,
                             final String username, final String password, final String amended,
                             final boolean afoEdited, final String afoId, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);

        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.login(baseUrl, renewedAt, org, username, password, amended, afoEdited, afoId);
            }
        });
    }

    @Override
    public void sendBatch(final String baseUrl, final String renewedAt,
                                         final JSONArray resultIdsInScope, final JSONArray resultIdsInCurrentTrip,
                                         final int resultIds, final int result, final String storeId,
                                         final boolean b, TaskHandler<JSONObject, ArrayList<Object>, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.checkAppUpdate(baseUrl, renewedAt, resultIdsInScope, resultIdsInCurrentTrip, resultIds, result, storeId, b);

            }
        });
    }

    @Override
    public void fetchByModel(final String baseUrl, final AppInfo info,
                                        final String payload, TaskHandler<JSONObject, JSONObject, ApiException, ApiException> handler) {
        final WebApi api = factory.createApi(1);
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject, ApiException>(handler) {
            @Override
            protected JSONObject doInBackground() {
                return api.checkAppVersion(baseUrl, info, payload);
            }
        });

    }
}
