/*
 * Returns a new UserApiClient on each call.
 */
package app.network.users;

public class UserApiFactory {
    public UserApi create() {
        return new UserApiClient();
    }
}
