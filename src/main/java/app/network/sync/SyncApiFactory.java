/*
 * Returns a new SyncApiClient on each call.
 */
package app.network.sync;

public class SyncApiFactory {
    public SyncApi create() {
        return new SyncApiClient();
    }
}
