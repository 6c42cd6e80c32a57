/*
 * Hands out a new WebApiClient on every create call, typed as the WebApi interface.
 */
package app.web.api;

public class WebApiFactory {
    public WebApi create() {
        return new WebApiClient();
    }
}
