/*
 * A yes/no field stored as "1" or "0". A default_value of 1 in the markup gives "1", and anything
 * else gives "0". That default fills blank values both when the widget's own value is set and,
 * through applyDefaults, in the form value store.
 */
package app.form.widget;

import app.util.CommonUtils;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.store.FormValueStore;

import java.io.Serializable;

import org.json.JSONObject;

public class SwitchWidget extends BaseWidget implements Serializable {

  private String defaultValue;

  public SwitchWidget(JSONObject markup) {
    super(markup);
    defaultValue = markup.optInt("default_value", 2) == 1 ? "1" : "0";
  }

  @Override
  public void applyDefaults(FormValueStore fvs) {
    // Only an exactly empty stored value is replaced; any existing "0" or "1" is kept.
    if (fvs.getValue(formId, getIdentifier()).equals("")) {
      fvs.setValue(formId, getIdentifier(), defaultValue);
    }
  }

  @Override
  public String getHtml() {
    return getDisplayValue(false);
  }

  @Override
  public int getWidgetType(boolean isFormReadonly) {
    // Readonly and editable forms return different constant codes.
    if (isFormReadonly) {
      return 103;
    }
    return 15;
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_yes_no_widget;
  }

  @Override
  public int getPromptStringRes() {
    return R.string.switch_default_text;
  }

  @Override
  public void setValue(String value) {
    // The raw value is stored first and then overwritten when blank. Example: setValue("") with no
    // default_value in the markup stores "0".
    super.setValue(value);
    if (CommonUtils.isBlank(value)) {
      super.setValue(defaultValue);
    }
  }

  @Override
  public String getDisplayValue(boolean isFormReadonly) {
    String value = getValue();
    if (value != null) {
      // Any non-null value other than "1", including "0", shows "No"; only a null value falls back
      // to the resource text.
      return "1".equals(value) ? "Yes" : "No";
    }
    return Cysavex.getContext().getString(R.string.switch_default_text);
  }
}
