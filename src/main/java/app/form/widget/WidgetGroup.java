/*
 * Acts as a container widget: it holds a mutable list of child widgets and reports fixed
 * placeholders for its icon, HTML, prompt and widget type. copyState moves a group's own settings
 * onto another group, and clone exposes the inherited clone publicly.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.validation.form.NoOpValidator;

public class WidgetGroup extends BaseWidget implements Serializable, Cloneable {
    /**
     * getChildren returns this list itself, so callers add and remove children directly on it.
     */
    private ArrayList<BaseWidget> children = new ArrayList<>();
    public static String identifierKey = "identifier";
    public static String expandKey = "expand";

    public WidgetGroup(JSONObject widgetObject) {
        super(widgetObject);

        // Only the JSON constructor installs the no-op validator; the no-argument constructor
        // below does not set one.
        this.formatter = new NoOpValidator();

        // Both constructors start the display index at -1, and copyState overwrites it with the
        // source's value.
        this.setDisplayIndex(-1);
    }

    /**
     * Copies identity, visibility, ordering and text sizes from source to target; children are
     * not copied.
     */
    public static void copyState(WidgetGroup source, WidgetGroup target) {
        target.setIdentifier(source.getIdentifier());
        target.setType(source.getType());
        target.setSubType(source.getSubType());
        target.setMainType(source.getMainType());
        target.setPrompt(source.getPrompt());
        target.setVisible(source.isVisible());
        target.setHidden(source.isHidden());
        target.setEnabled(source.isEnabled());
        target.setDisplayMode(source.getDisplayMode());
        target.setOrder(source.getOrder());
        target.setDisplayIndex(source.getDisplayIndex());
        target.setFontSize(source.getFontSize());
        target.setPromptTextSize(source.getPromptTextSize());
        target.setUnitTextSize(source.getUnitTextSize());
        target.setValueTextSize(source.getValueTextSize());
    }

    public ArrayList<BaseWidget> getChildren() {
        return children;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Widened to public so callers can copy a group; the result is whatever the inherited
        // clone returns.
        return super.clone();
    }

    @Override
    public int getIconRes() {
        // -1 stands in for an icon resource, so callers must not treat it as a real drawable.
        return -1;
    }

    public WidgetGroup() {
        this.setDisplayIndex(-1);
    }

    @Override
    public String getHtml() {
        return "NA";
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvActualTextWidgetDatePicker;
    }

    @Override
    public int getWidgetType(boolean isReadable) {
        return 20;
    }
}
