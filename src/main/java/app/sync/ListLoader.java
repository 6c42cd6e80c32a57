/*
 * Declares one asynchronous load whose List of Money result arrives through a TaskHandler.
 */
package app.sync;

import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.model.Money;

import java.util.List;

public interface ListLoader {
    void load(long appId, String channel, long roleId, String tag,
              TaskHandler<List<Money>, List<Money>, ApiException, ApiException> callback);

}
