/*
 * Counter widget built from a JSON definition; it adds only a height, read from "height" and 0
 * when absent, reports widget type 29 and returns -1 for its icon.
 */
package app.form.widget;

import com.cysavex.R;

import org.json.JSONObject;

public class CounterField extends BaseWidget {

    private int height;

    public CounterField(JSONObject object) {
        super(object);
        height = object.optInt("height", 0);
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.counter_default_text_tap_here_to_set;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 29;
    }

    @Override
    public int getIconRes() {
        return -1;
    }
}
