/*
 * Chooses between the server-backed and the local-database task repositories, either by whether a
 * task is already stored locally or by network state combined with the saved online-mode
 * preference; apiRepository always picks the server.
 */
package app.workflow;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.AppPreferences;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;

public class TaskRepositoryFactory {

    AppPreferences localStore;

    public TaskRepositoryFactory() {
        localStore = new AppPreferences(Cysavex.getContext());
    }

    public TaskRepository apiRepository(String appId) {
        return new WebTaskRepository();
    }

    public TaskRepository repositoryFor(String baseName) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();

        // A task found in the local workflow store is served offline even when a network is
        // available.
        boolean exists = dm.isTaskInWorkflow(baseName);
        dm.close();

        if (exists) {
            return new OfflineTaskRepository();
        } else {
            return new WebTaskRepository();
        }
    }

    public TaskRepository defaultRepository() {
        if (AppHelpers.isNetworkConnected()) {
            return localStore.isOnlineMode() ? new WebTaskRepository() : new OfflineTaskRepository();
        } else {
            return new OfflineTaskRepository();
        }
    }
}
