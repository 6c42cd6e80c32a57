/*
 * Three accessors return a BaseWidget list, a WidgetEventHandler and FormSettings, so callers can
 * reach them without knowing the implementing class.
 */
package app.base;

import app.form.widget.BaseWidget;

import com.cysavex.Models.FormSettings;
import com.cysavex.Widgets.WidgetListManager.WidgetEventHandler;

import java.util.List;

public interface FormPageContext {
    public List<BaseWidget> getPageItems();
    public WidgetEventHandler getWidgetManager();
    public FormSettings getPermissions();
}
