/*
 * Runs the user list fetch off the caller's thread: load wraps a UserApi request in a
 * BackgroundTask bound to the callback and submits it to the TaskExecutor.
 */
package app.sync;

import app.core.callbacks.BackgroundTask;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.model.Money;
import app.network.users.UserApi;
import app.network.users.UserApiFactory;

import java.util.List;

public class ListLoaderImpl implements ListLoader {
    private UserApiFactory source = new UserApiFactory();

    /**
     * load returns nothing, so unlike the RemoteApiImpl calls it gives no handle for cancelling
     * the submitted task.
     */
    @Override
    public void load(final long appId, final String channel, final long roleId, final String tag,
                     TaskHandler<List<Money>, List<Money>, ApiException, ApiException> callback) {
        BackgroundTask<List<Money>, ApiException> task = new BackgroundTask<List<Money>, ApiException>(callback) {
            @Override
            protected List<Money> doInBackground() {
                // A new UserApi is requested from the factory each time the task runs, inside
                // doInBackground rather than in load.
                UserApi userApi = source.create();
                // Arguments are passed through in the order they were received, so the interface
                // and fetchUsers must agree on parameter order.
                return userApi.fetchUsers(appId, channel, roleId, tag);
            }
        };
        TaskExecutor.getInstance().submit(task);
    }
}
