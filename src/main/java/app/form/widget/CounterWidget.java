/*
 * Models a counter field whose value is shown followed by its unit, with "-" in HTML in place of
 * an empty value.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.CommonUtils;

public class CounterWidget extends BaseWidget implements Serializable {

	protected String unit;

	public CounterWidget(JSONObject item) {
		super(item);
		// optString gives an empty string when unit is absent, so a value of 5 shows as "5 " with
		// a trailing space.
		unit = item.optString("unit");
	}

	@Override
	public String getHtml() {
		String res = getDisplayValue(false);
		return (res != null && !res.equals("")) ? res : "-";
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public int getPromptStringRes() {
		return R.string.counter_default_text_tap_here_to_set;
	}

	@Override
	public String getDisplayValue(boolean flag) {
		String value = getValue();
		if (CommonUtils.isBlank(value))
			return value;
		else
			return value + " " + getUnit();
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_counter;
	}

	@Override
	public int getWidgetType(boolean withHeader) {

		// A header selects a different view code than the plain row.
		if (withHeader) {
			return 102;
		} else {
			return 7;
		}

	}

}
