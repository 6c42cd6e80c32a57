/*
 * Updates a widget's state by applying defaults from the form state, running the widget's open
 * event, and then running the shared base workflow.
 */
package app.widget.state;

import app.form.widget.BaseWidget;
import app.util.WidgetFactory;
import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

public class LinkedWidgetUpdater extends WidgetStateBase{
    @Override
    public void applyWidgetState(BaseWidget widget, AppInfo appInfo, long foid, String tag, boolean forceReload, FormMetaStore metaValues, FormValueStore formState, WidgetDataSource dataSource, boolean reloadValue) {
        widget.applyDefaults(formState);
        // Runs after applyDefaults and before the base workflow, so the open event sees the
        // defaulted widget and the base then applies visibility, rules and any reloaded value.
        WidgetFactory.handleOpenEvent(widget, appInfo, tag, formState, dataSource);

        super.applyWidgetState(widget,appInfo,foid,tag,forceReload,metaValues,formState,dataSource,reloadValue);
    }
}
