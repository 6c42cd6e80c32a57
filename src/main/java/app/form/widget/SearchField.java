/*
 * Search widget that passes "search_by" from its definition, defaulting to "prompt", to
 * setSearchBy. It reports widget type 44 and renders its display text, or "-", as HTML.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchField extends BaseWidget implements Serializable {

    public SearchField(JSONObject object) {
        super(object);
        try {
            setSearchBy(object.optString("search_by", "prompt"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchBy(String validation) {
    }

    @Override
    public String getHtml() {
        return getDisplayValue(false) == null || getDisplayValue(false).equals("") ? "-" : getDisplayValue(false);
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 44;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_search;
    }
}
