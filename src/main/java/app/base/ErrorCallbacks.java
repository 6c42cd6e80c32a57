package app.base;

import com.cysavex.Widgets.WidgetListManager.WidgetListManager;

public interface ErrorCallbacks {
    /**
     * requestCode on errors and warnings lets the caller tell apart which request failed.
     */
    void onAnswerSaved(int pos, String key,String tag);

    void showError(String errorMessage,int requestCode);

    void showWarning(String message,int requestCode);

    WidgetListManager getWidgetListManager();
}
