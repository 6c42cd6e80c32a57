/*
 * Models a link form field built from JSON markup; it uses the auto-number prompt string both as
 * its prompt and as its no-data text.
 */
package app.form.widget;

import java.io.Serializable;

import org.json.JSONObject;

import com.cysavex.R;

public class LinkWidget extends BaseWidget implements Serializable {

    public LinkWidget(JSONObject markup) {
        super(markup);
    }

    @Override
    public String getHtml() {
        // No "-" placeholder is used here, so an empty or null display value is returned as it is.
        return getDisplayValue(false);
    }

    @Override
    public void setValue2(String value) {
        super.setValue2(value);
    }

    @Override
    public int getNoDataResId() {
        return R.string.tvPromptMainWidgetAutoNumberFrag;
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        return 26;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_link;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptMainWidgetAutoNumberFrag;
    }

}
