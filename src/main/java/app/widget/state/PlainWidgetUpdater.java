/*
 * Updates a widget's state with only the shared base workflow, without applying defaults or
 * running an open event.
 */
package app.widget.state;

import app.form.widget.BaseWidget;
import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

public class PlainWidgetUpdater extends WidgetStateBase{

    @Override
    public void applyWidgetState(BaseWidget widget, AppInfo appInfo, long foid, String tag, boolean forceReload, FormMetaStore metaValues, FormValueStore formState, WidgetDataSource dataSource, boolean reloadValue) {
        super.applyWidgetState(widget,appInfo,foid,tag,forceReload,metaValues,formState,dataSource,reloadValue);
    }
}
