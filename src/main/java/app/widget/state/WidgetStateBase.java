package app.widget.state;

import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListField;
import app.form.widget.WidgetGroup;
import app.util.CommonUtils;
import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

import java.util.ArrayList;

/**
 * Common workflow of updating state of widget.
 */
public abstract class WidgetStateBase {

    /**
     * Workflow method to sync the visibility of widget from values of type {@link FormValueStore} to corresponding {@link BaseWidget}
     * @param widgets List of widgets
     * @param scope Scope of the {@link BaseWidget}.
     * @param values values containing just the state of form.
     * @param updateValue true if values of computed value widgets are to be updated also.
     */
    public void updateWidgets(ArrayList<BaseWidget> widgets, String scope, FormValueStore values, boolean updateValue) {
        // Only visibility is synced for every widget; values are copied only for computed value
        // widgets and only when updateValue is true.
        for (BaseWidget widget : widgets) {
            widget.setVisible(values.isVisible(scope, widget.getIdentifier()));
            if(updateValue)
                switch (widget.getType()) {
                    case "computedvalue-widget":
                        widget.setValue2(values.getValue(scope, widget.getIdentifier()));
                        break;
                    default:
                        break;
                }
        }
    }

    public void applyWidgetState(BaseWidget widget, AppInfo appInfo, long foid, String tag, boolean forceReload, FormMetaStore metaValues, FormValueStore formState, WidgetDataSource dataSource, boolean reloadValue) {
        // An empty stored value for a choice list is replaced by its default choice, and that
        // choice is written back so later reads of the form state see it.
        if (widget instanceof ChoiceListField
                && formState.getValue(tag, widget.getIdentifier()).equals("")) {
            ((ChoiceListField) widget).applyDefaultChoice();
            formState.setValue(tag, widget.getIdentifier(), widget.getValue());
        }
        // Widgets in "onsubmit" mode or marked hidden are never shown, whatever the stored
        // visibility says.
        if ("onsubmit".equals(widget.getMode()) || widget.isHidden()) {
            widget.setVisible(false);
        } else {
            widget.setVisible(formState.isVisible(tag, widget.getIdentifier()));
        }
        // Writing the resolved visibility back keeps the form state in step with the widget,
        // including the forced-hidden cases above.
        formState.setVisible(tag, widget.getIdentifier(), widget.isVisible());

        widget.setVisibleRules(metaValues.getVisibilityDependencies(foid, widget.getIdentifier()));
        widget.setValidRules(metaValues.getValidityDependencies(foid, widget.getIdentifier()));
        widget.setEnabledRules(metaValues.getComputeDependencies(foid, widget.getIdentifier()));

        // A stored expand/collapse state of -1 means none was recorded; only then does the form
        // metadata decide, and a blank metadata value leaves the enabled flag untouched.
        if(formState.getHeaderExpandCollapseState(tag,widget.getIdentifier())!=-1){
            widget.setEnabled(formState.getHeaderExpandCollapseState(tag,widget.getIdentifier()) == 1 ? true : false);
        }else {
            if(!CommonUtils.isBlank(metaValues.getHeaderExpandCollapseState(foid,widget.getIdentifier()))){
                widget.setEnabled(metaValues.getHeaderExpandCollapseState(foid,widget.getIdentifier()).equals(WidgetGroup.expandKey));
            }
        }
        // The cache is refreshed after every change above, so it must stay the last step.
        if(reloadValue) widget.setValue2(formState.getValue(tag, widget.getIdentifier()));
        widget.refreshCache();
    }
}
