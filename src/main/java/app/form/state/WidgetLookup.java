/*
 * Contract for finding a form widget by its identifier.
 */
package app.form.state;

import app.form.widget.BaseWidget;

public interface WidgetLookup {

    BaseWidget findWidget(String identifier);

}
