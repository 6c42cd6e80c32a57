/*
 * Updates a widget's state by first calling applyDefaults with the form state and then running the
 * shared base workflow.
 */
package app.widget.state;

import app.form.widget.BaseWidget;
import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

public class ClearingWidgetUpdater extends WidgetStateBase {
    @Override
    public void applyWidgetState(BaseWidget widget, AppInfo appInfo, long foid, String tag, boolean forceReload, FormMetaStore metaValues, FormValueStore formState, WidgetDataSource dataSource, boolean reloadValue) {
        // Runs before the base step, so when reloadValue is true the base copies the stored form
        // value into the widget after the defaults.
        widget.applyDefaults(formState);

        super.applyWidgetState(widget,appInfo,foid,tag,forceReload,metaValues,formState,dataSource,reloadValue);
    }
}
