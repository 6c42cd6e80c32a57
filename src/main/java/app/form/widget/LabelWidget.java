/*
 * Represents a form field built from JSON markup that reports no icon and no prompt resource (-1
 * for each) and returns its stored value unchanged as its text.
 */
package app.form.widget;

import org.json.JSONObject;

public class LabelWidget extends BaseWidget {
    public LabelWidget(JSONObject markup) {
        super(markup);
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        return 28;
    }

    @Override
    public int getIconRes() {
        return -1;
    }

    @Override
    public int getPromptStringRes() {
            return -1;
    }

    @Override
    public String getValueText() {
        return getValue();
    }
}
