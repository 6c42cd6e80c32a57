/*
 * Snapshot of a widget, as stored inside WidgetPosition, holding the identifier, type, sub type
 * and sticky value in public fields. The overridden identifier, type and sticky accessors read and
 * write these fields, so a copy answers those queries without the source widget.
 */
package app.form.state;

import app.form.widget.BaseWidget;

import java.io.Serializable;

/**
 * Lighter copy of a widget that keeps only its identifier, type, sub type and sticky value
 */
public class WidgetCopy extends BaseWidget implements Serializable {
    /**
     * Filled once in the constructor from the source widget and changed afterwards only through
     * the overridden setters.
     */
    public String identifier,widgetType;
    public String subType;
    public int sticky;

    public WidgetCopy(BaseWidget widget) {
       sticky = widget.getSticky();
       identifier = widget.getIdentifier();
       widgetType = widget.getType();
       subType = widget.getSubType();
       widget.getOrder();
       widget.getDisplayIndex();


    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    @Override
    public void setType(String type) {
        this.widgetType = type;
    }

    @Override
    public int getSticky() {
        return sticky;
    }

    @Override
    public String getType() {
        return widgetType;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
