/*
 * Represents a unique-id form field built from JSON markup; beyond the base fields it keeps only a
 * "url" string, which is "" when the key is absent.
 */
package app.form.widget;

import java.io.Serializable;

import org.json.JSONObject;

import com.cysavex.R;

public class UniqueIdWidget extends BaseWidget implements Serializable {
    protected String  url;

    public UniqueIdWidget(JSONObject markup) {
        super(markup);
        url = markup.optString("url");
    }

    @Override
    public String getHtml() {
        // Shows "-" when the display value is null or empty.
        return getDisplayValue(false) != null && !getDisplayValue(false).equals("") ? getDisplayValue(false) : "-";
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        return 18;
    }

    @Override
    public int getIconRes() {
        return 2131231521;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.unique_id_default_text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
