/*
 * Stopwatch widget whose definition must hold "allow_pause", which is kept as a string. Elapsed
 * time is not read from the definition and changes only through its setter. HTML output shows the
 * display text, or "-" when there is none.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StopwatchField extends BaseWidget implements Serializable {

    private String allowPause;
    private String elapsedTime;

    public StopwatchField(JSONObject object) {
        super(object);
        try {
            // A missing key is logged and leaves allowPause null.
            setAllowPause(object.getString("allow_pause"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHtml() {
        return getDisplayValue(false) == null || getDisplayValue(false).equals("") ? "-" : getDisplayValue(false);
    }


    public String getAllowPause() {
        return allowPause;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setAllowPause(String allowPause) {
        this.allowPause = allowPause;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.stopwatch_default_text_tap_here;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 13;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_stopwatch;
    }
}
