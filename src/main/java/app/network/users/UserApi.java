/*
 * Declares a lookup of users for an app, channel and role.
 */
package app.network.users;

import app.model.Money;

import java.util.List;

public interface UserApi {
    List<Money> fetchUsers(long appId, String channel, long roleId, String tag);
}
