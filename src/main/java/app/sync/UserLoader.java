package app.sync;

import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.model.User;

import java.util.List;

/**
 * Loads a list of User values for the given arguments and reports it through the callback rather
 * than returning it.
 */
public interface UserLoader {
    void load(long appId, String channel, long roleId, String tag,
              TaskHandler<List<User>, List<User>, ApiException, ApiException> callback);

}
