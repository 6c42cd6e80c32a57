/*
 * Host callbacks for a form item opening, a widget result arriving, and an action on a stop's form
 * item.
 */
package app.actionmode;

import com.cysavex.Models.FormItem;

import app.form.state.WidgetPosition;
import app.model.Stop;

public interface ItemActionListener {
    void onItemOpened(FormItem item, WidgetPosition position, int requestCode);

    Object onItemResult(String result, int value, String widgetId);

    void onItemAction(Stop stop, FormItem formItem, WidgetPosition position, int requestCode);
}
