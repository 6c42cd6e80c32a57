/*
 * A field that holds a nested form: its markup string describes the child form, and its value is a
 * JSON array that starts as "[]" and is mirrored into an AssetFormObject. The caller fills the
 * child widget list and its primary and secondary groupings. updateFieldCounts tallies the
 * children, so that isEmpty and getDisplayValue report progress instead of the raw value.
 * Validation uses SubFormValidator, and the constructor marks the field as not required.
 */
package app.form.widget;

import app.validation.form.SubFormValidator;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubformWidget extends BaseWidget implements Serializable {
  protected FormItem markupModel = new FormItem();
  protected AssetFormObject dataModel = new AssetFormObject();
  protected String subformMarkup;
  private String entryMode;
  /**
   * Transient, so it is recreated with zero counts in readObject after deserialization.
   */
  private transient FieldCounter fieldCounter = new FieldCounter();

  private ArrayList<WidgetGroup> primaryItems = new ArrayList<>();

  private ArrayList<WidgetGroup> secondaryItems = new ArrayList<>();

  private ArrayList<BaseWidget> widgets;

  private boolean completed = false;

  /**
   * Recreates the transient counter so isEmpty and getDisplayValue work after deserialization; the
   * counts read zero until updateFieldCounts runs.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    fieldCounter = new FieldCounter();
  }

  public SubformWidget(JSONObject markup) {
    // The super constructor calls the overridden setMarkup, which already fills subformMarkup
    // before it is assigned again below.
    super(markup);

    setEntryMode(markup.optString("entry_mode", "default"));

    widgets = new ArrayList<>();
    formatter = new SubFormValidator();
    // "2" makes isRequired false whatever the markup said.
    setRequired("2");

    // Replaces any markup value with an empty array, so the data model starts from "[]".
    setValue(new JSONArray().toString());

    subformMarkup = markup.optString("markup");

    markupModel.setFormFile(subformMarkup);
    markupModel.setFormName(getPrompt());
    try {
      dataModel.setFieldValueJson(new JSONArray(this.getValue()).toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getMarkup() {
    return subformMarkup;
  }

  public String getEntryMode() {
    return entryMode;
  }

  public FormItem getMarkupModel() {
    return markupModel;
  }

  public AssetFormObject getDataModel() {
    return dataModel;
  }

  public ArrayList<BaseWidget> getWidgets() {
    return widgets;
  }

  public ArrayList<WidgetGroup> getPrimaryItems() {
    return primaryItems;
  }

  public ArrayList<WidgetGroup> getSecondaryItems() {
    return secondaryItems;
  }

  public boolean isCompleted() {
    return completed;
  }

  /**
   * Counts do not follow changes on their own; call this after child widgets or their values
   * change.
   */
  public void updateFieldCounts() {
    this.fieldCounter.updateCounts(widgets, getValue());
  }

  @Override
  public int getWidgetType(boolean isFormReadonly) {
    return 14;
  }

  public void setEntryMode(String entryMode) {
    this.entryMode = entryMode;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_subform_icon;
  }

  @Override
  public int getPromptStringRes() {
    return R.string.stopwatch_default_text_tap_here;
  }

  @Override
  public void setMarkup(String newValue) {
    subformMarkup = newValue;
  }

  @Override
  public boolean isEmpty() {
    // Always true before the first updateFieldCounts, since filledCount starts at 0.
    return this.fieldCounter.filledCount == 0;
  }

  @Override
  public String getDisplayValue(boolean isFormReadonly) {
    // Example: 1 of 3 gives "1 field filled out of 3", while 0 of 0 gives "0 fields filled out of
    // 0".
    if (this.fieldCounter.filledCount == 1) {
      return this.fieldCounter.filledCount + " field filled out of " + this.fieldCounter.totalCount;
    } else {
      return this.fieldCounter.filledCount + " fields filled out of "
          + this.fieldCounter.totalCount;
    }
  }

  @Override
  public String getHtml() {
    return "NA";
  }

  // Counts the visible, non-group child widgets and how many of them hold a value.
  private class FieldCounter implements Serializable {

    int totalCount = 0;

    int filledCount = 0;

    public void updateCounts(final ArrayList<BaseWidget> fields, String subformValueJson) {
      // Both counts are reset first, so repeated calls do not accumulate. Example: visible
      // children [text "a", text "", group] give total 2 and filled 1.
      filledCount = 0;
      totalCount = 0;
      for (BaseWidget widget : fields) {
        if (widget instanceof WidgetGroup) {
          continue;
        }
        if (!widget.isVisible()) {
          continue;
        }
        if (!widget.isEmpty()) {
          ++filledCount;
        }
        ++totalCount;
      }
    }
  }
}
