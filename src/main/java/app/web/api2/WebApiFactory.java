/*
 * Hands out WebApi instances; createApi returns a new WebApiImpl on each call.
 */
package app.web.api2;

public class WebApiFactory {

    public WebApi createApi(int type) {
        return new WebApiImpl();
    }
}
