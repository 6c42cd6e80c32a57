/*
 * Forwards to DialogFactory to show the no-internet error screen.
 */
package app.util;

public class NoInternetDialogHelper {

    public static void showNoInternetErrorActivity() {
        DialogFactory.showNoInternetErrorActivity();
    }
}
