package app.base;

import com.cysavex.Widgets.WidgetListManager.WidgetListManager;

public interface ErrorCallbacks {
    /**
     * position on writeWidgetValue and applyWidgetValue is the index of the widget whose value is set.
     */
    void onAnswerSaved(int pos, String key,String tag);

    void writeWidgetValue(String value,int position);

    void applyWidgetValue(String value,int position);

    WidgetListManager getWidgetListManager();
}
