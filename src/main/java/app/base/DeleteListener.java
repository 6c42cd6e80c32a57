/*
 * Single void callback that receives an int page number argument.
 */
package app.base;

public interface DeleteListener {
    public void onDeleted(int pageNo);
}
