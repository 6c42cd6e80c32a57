/*
 * Finds a widget by identifier in a list held through a weak reference, so the lookup does not
 * keep the list alive. The scan is linear and returns the first match, and a null identifier
 * matches the first widget whose identifier is null. Once the list has been collected, every
 * lookup returns null.
 */
package app.form.state;

import app.form.widget.BaseWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListWidgetLookup implements WidgetLookup {

    private WeakReference<List<BaseWidget>> listRef;

    public ListWidgetLookup(List<BaseWidget> list) {
        this.listRef = new WeakReference<>(list);
    }

    @Override
    public BaseWidget findWidget(String identifier) {

        if (listRef == null) {
            return null;
        }

        if (listRef.get() == null) {
            // may be garbage collected
            return null;
        }

        List<BaseWidget> widgetList = listRef.get();

        if (identifier == null) {
            for (int i = 0; i < widgetList.size(); i++) {
                if (widgetList.get(i).getIdentifier() == null) {
                    return widgetList.get(i);
                }
            }
        } else {
            for (int i = 0; i < widgetList.size(); i++) {
                if (identifier.equals(widgetList.get(i).getIdentifier())) {
                    return widgetList.get(i);
                }
            }
        }

        return null;
    }
}
