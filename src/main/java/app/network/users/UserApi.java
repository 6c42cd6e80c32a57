package app.network.users;

import app.model.User;

import java.util.List;

/**
 * Loads the users of one role for an app and channel, parsed into User entries.
 */
public interface UserApi {
    List<User> fetchUsers(long appId, String channel, long roleId, String tag);
}
