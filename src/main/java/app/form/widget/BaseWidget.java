/*
 * Holds the parsed definition and current state of one form field, and is the base that concrete
 * widgets override. The JSON constructor passes each markup key through a setter, so a subclass
 * that overrides a setter such as setValue or setMarkup already takes effect during construction.
 * Validation goes through the pluggable formatter; its result is stored and then reported to an
 * optional listener. The script methods borrow the shared form caches from CacheFactory, configure
 * the singleton ScriptEvaluator and release the caches afterwards. The four SelectionState fields
 * link this field to others: refreshCache walks the available values of enabledRules and
 * visibleRules, while the selected values of visibleRules and validRules feed this field's own
 * scripts.
 */
package app.form.widget;

import android.content.Context;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.locale.text.LocalizedField;
import app.util.AppHelpers;
import app.util.CommonUtils;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;
import app.validation.form.MandatoryValidator;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.ScriptEvaluator;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Widgets.WidgetListManager.ValidationListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BaseWidget implements Serializable, LocalizedField.LocaleReceiver {

  private String identifier;

  private String type;

  private String subType;

  private String mainType;

  private String prompt;

  private String helpText;

  /**
   * Kept as the raw markup string; isRequired treats only the exact string "1" as required.
   */
  private String required;

  /**
   * True only when the markup "searchable" string is "1"; a missing key defaults to "2" and so
   * gives false.
   */
  private boolean searchable;
  private String value;

  /**
   * Separate from visible: hidden comes from the "hidden" string ("1" means true), and visible
   * comes from a JSON boolean that defaults to true.
   */
  private boolean hidden = false;

  private boolean visible = true;

  private int sticky;

  private boolean included = true;
  private int displayIndex;

  /**
   * An expression that evaluateFieldScript prefixes with "var value = " so the script's result
   * becomes the visibility value.
   */
  private String conditionsJs;
  protected String invalidityMsg;

  /**
   * Transient, so it is null after deserialization and getPromptText falls back to the raw prompt
   * until initPromptLabel runs again.
   */
  protected transient LocalizedField localized;
  protected String formId;
  /**
   * Used as the form key for metadata lookups and ScriptEvaluator.setFormId, while formId keys the
   * value store and the locale.
   */
  protected long recordId;
  private ValidationResult validationResult;
  private ValidationListener notifier;
  private String markup;
  private String mode;
  private String displayMode;
  private String unique;
  private String onValueChangeScript;
  private int showPrompt;
  /**
   * For visibleRules and enabledRules, the available values list the dependent fields that
   * refreshCache recomputes; the selected values are handed to scripts as the rule value set.
   */
  protected SelectionState visibleRules = new SelectionState();
  protected SelectionState enabledRules = new SelectionState();
  protected SelectionState validRules = new SelectionState();
  /**
   * addRequiredRule fills the available set and addOptionalRule fills the selected set of this
   * same object.
   */
  protected SelectionState requiredRules = new SelectionState();
  /**
   * The default validator; subclasses replace it, as SubformWidget does with SubFormValidator.
   */
  protected Validator formatter = new MandatoryValidator();
  private int indent = 0;
  private boolean repopulate = false;
  private boolean expandHelp = false;
  /**
   * A shared mutable holder kept apart from the plain indent value read from markup.
   */
  private IntHolder indentHolder;
  private String placeHolder; //place holder for edit widget
  private String readonlyPlaceHolder; //place holder for view widget
  private boolean enabled = true;
  private String fontSize;
  private float promptTextSize;
  private float valueTextSize;
  private float unitTextSize;
  private String customData;

  /**
   * Every key is read with opt methods, so a missing key yields "" or the stated default instead
   * of throwing; the catch only reports failures raised inside setters.
   */
  public BaseWidget(JSONObject markup) {
    try {
      setValue(markup.optString("value"));
      setType(markup.optString("type"));
      setIdentifier(markup.optString("identifier"));
      setSubType(markup.optString("sub_type"));
      setMainType(markup.optString("main_type"));
      setPrompt(markup.optString("prompt"));
      setHelpText(markup.optString("help_text"));
      setRequired(markup.optString("required"));
      // Example: {"searchable":"1"} gives true, while an absent key reads "2" and gives false.
      setSearchable(markup.optString("searchable", "2").equals("1"));
      setEncrypt(markup.optString("encrypt"));
      setConditionsJs(markup.optString("conditions_js"));
      setConditions(markup.optString("conditions"));
      setValidityConditionsJs(markup.optString("validity_conditions_js"));
      setInvalidityMsg(markup.optString("invalidity_msg"));
      setVisible(markup.optBoolean("visible", true));
      // Runs through setMarkup, so a subclass override receives this string; SubformWidget stores
      // it in its own field.
      setMarkup(markup.optString("markup", ""));
      setMode(markup.optString("mode", ""));
      setDisplayMode(markup.optString("display_mode", "editable"));
      setUnique(markup.optString("unique", ""));
      setHidden(markup.optString("hidden", "2").equals("1"));
      setOnValueChangeScript(markup.optString("on_value_change", ""));
      setOnApiSuccess(markup.optString("on_api_success", ""));
      setOnApiError(markup.optString("on_api_error", ""));
      // expand_help and repopulate are integers where 1 means true; the default of 2 gives false.
      setExpandHelp(markup.optInt("expand_help", 2) == 1);
      setIndent(markup.optInt("indent", 0));
      setRepopulate(markup.optInt("repopulate", 2) == 1);
      setPlaceHolder(markup.optString("place_holder", ""));
      setReadonlyPlaceHolder(markup.optString("place_holder_readonly", ""));
      // setFontSize looks up dimension resources at once, so the application context must be
      // available whenever a widget is built.
      setFontSize(markup.optString("font_size", ""));
      setShowPrompt(markup.optInt("show_prompt", 1));
      setSticky(markup.optInt("sticky", 0));
      setCustomData(markup.optString("custom_data", ""));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Backed by the order field declared below; the markup never sets it, so it stays 0 until
   * setOrder is called.
   */
  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  private int order;

  /**
   * A no-op hook; SwitchWidget overrides it to write its default into the value store.
   */
  public void applyDefaults(FormValueStore formValueStore) {
  }

  /**
   * Leaves every field at its initializer, so value and prompt are null, visible is true and the
   * text sizes are 0.
   */
  public BaseWidget() {

  }

  public void setSubType(String subType) {
    this.subType = subType;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setMainType(String mainType) {
    this.mainType = mainType;
  }

  public String getMainType() {
    return mainType;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  public String getHelpText() {
    return helpText;
  }

  public String getType() {
    return type;
  }

  public String getSubType() {
    return subType;
  }

  public String getPrompt() {
    return prompt;
  }

  @Override
  public void setLabel(String label) {
    setPrompt(label);
  }

  @Override
  public void setHelpLabel(String label) {
    setHelpText(label);
  }

  public boolean isSearchable() {
    return searchable;
  }

  public void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  public void setRequired(String required) {
    this.required = required;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Routes through setValue so that subclass overrides of setValue still apply.
   */
  public void setValue2(String value) {
    setValue(value);
  }

  public String getRequired() {
    return required;
  }

  /**
   * Example: "1" gives true, while "2", "" or null all give false.
   */
  public boolean isRequired() {
    if ("1".equals(required)) {
      return true;
    }
    return false;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setEncrypt(String value) {
  }

  public long getRecordId() {
    return recordId;
  }

  public void setRecordId(long newValue) {
    recordId = newValue;
  }

  public String getFormId() {
    return formId;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public void initPromptLabel(JSONObject markup) {
    // Passes this widget as the receiver, whose setLabel and setHelpLabel write the localized text
    // back into prompt and helpText.
    localized =
        new LocalizedField<>(
            markup.optString("prompt"),
            markup.optJSONObject("prompt_ml"),
            markup.optString("help_text"),
            markup.optJSONObject("help_text_ml"),
            this);
  }

  /**
   * initPromptLabel must have run first; before that, localized is null.
   */
  public void updatePromptLabel() {
    localized.applyLocale();
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getShowPrompt() {
    return showPrompt;
  }

  public void setShowPrompt(int showPrompt) {
    this.showPrompt = showPrompt;
  }

  public int getSticky() {
    return sticky;
  }

  public void setSticky(int sticky) {
    this.sticky = sticky;
  }

  public String getConditionsJs() {
    return conditionsJs;
  }

  public void setConditionsJs(String conditionsJs) {
    this.conditionsJs = conditionsJs;
  }

  public void setValidityConditionsJs(String value) {
  }

  public String getInvalidityMsg() {
    return invalidityMsg;
  }

  public void setInvalidityMsg(String invalidityMsg) {
    this.invalidityMsg = invalidityMsg;
  }

  public void setConditions(String value) {
  }

  public boolean isIncluded() {
    return included;
  }

  public void setIncluded(boolean included) {
    this.included = included;
  }

  public int getDisplayIndex() {
    return displayIndex;
  }

  public void setDisplayIndex(int displayIndex) {
    this.displayIndex = displayIndex;
  }

  public ValidationResult getValidationResult() {
    return validationResult;
  }

  public void setValidationResult(ValidationResult validationResult) {
    this.validationResult = validationResult;
  }

  public void setOnApiSuccess(String value) {
  }

  public void setOnApiError(String value) {
  }

  public String getMarkup() {
    return markup;
  }

  public void setMarkup(String markup) {
    this.markup = markup;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getMode() {
    return mode;
  }

  /**
   * Both string views default to the raw value; subclasses override them when the display form
   * differs.
   */
  public String getValueString() {
    return getValue();
  }

  public String getValueText() {
    return getValue();
  }

  /**
   * Each concrete widget must override this; the base version always throws.
   */
  public int getWidgetType(boolean isFormReadonly) {
    throw new IllegalArgumentException("Type of Widget must be specified");
  }

  /**
   * Returns the localized prompt, or the raw prompt when no localized text is available.
   */
  public String getPromptText() {
    // Example: if localized is null or returns "", the raw prompt is returned; if it returns a
    // localized label, that label wins.
    String value = localized == null ? "" : localized.getLocalizedValue();
    if (value.equals("")) {
      return prompt;
    }
    return value;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public int hashCode() {
    // Only the identifier takes part, so two widgets of different subclasses that share an
    // identifier are equal and collapse into one entry in a hash set.
    return identifier.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BaseWidget)) {
      return false;
    }
    BaseWidget bw = (BaseWidget) o;
    return identifier.equals(bw.getIdentifier());
  }

  public void setIndentHolder(IntHolder indent) {
    this.indentHolder = indent;
  }

  public IntHolder getIndentHolder() {
    return indentHolder;
  }

  public void setDisplayMode(String displayMode) {
    this.displayMode = displayMode;
  }

  public String getDisplayMode() {
    return displayMode;
  }

  public void setUnique(String unique) {
    this.unique = unique;
  }

  public String getUnique() {
    return unique;
  }

  public String getHtml() {
    throw new IllegalArgumentException("HTML string representation must be specified");
  }

  public void setNotifier(ValidationListener notifier) {
    this.notifier = notifier;
  }

  public ValidationResult validate() {
    // The result is stored before the listener is notified, so a listener that reads
    // getValidationResult sees the new result.
    setValidationResult(formatter.validate(this));
    if (notifier != null) {
      notifier.notifyValidate(this);
    }
    return validationResult;
  }

  // Evaluates this widget's own conditions script and stores the resulting visibility.
  public void evaluateFieldScript() {
    if (CommonUtils.isBlank(getConditionsJs())) {
      return;
    }
    // The selected values of visibleRules are handed to the evaluator as the dependency set for
    // this field's own condition.
    Set<String> currentRuleValues = visibleRules.getSelectedValues();

    FormValueStore cache = CacheFactory.getFormObjectCache();
    FormMetaStore formCache = CacheFactory.getFormCache();
    // The evaluator is a shared singleton, so every setting is reapplied before each call rather
    // than relying on earlier state.
    ScriptEvaluator sc = ScriptEvaluator.getInstance();
    sc.setFormId(recordId);
    sc.setCache(formCache);
    sc.setDataSource(cache);
    sc.setScriptName(getIdentifier());
    try {
      Object value = sc.evaluate("var value = " + getConditionsJs(), currentRuleValues);
      // A null result leaves the stored visibility unchanged; a non-null result must be a Boolean
      // for the cast.
      if (value != null) {
        cache.setVisible(formId, getIdentifier(), (Boolean) value);
      }
    } finally {
      // Released on every path past the blank check; the early return never acquires the caches.
      cache.release();
      formCache.release();
    }
  }

  public SelectionState getVisibleRules() {
    return visibleRules;
  }

  public void setVisibleRules(SelectionState visibleRules) {
    this.visibleRules = visibleRules;
  }

  public void setEnabledRules(SelectionState visibleRules) {
    this.enabledRules = visibleRules;
  }

  public void setValidRules(SelectionState visibleRules) {
    this.validRules = visibleRules;
  }

  public SelectionState getEnabledRules() {
    return enabledRules;
  }

  public SelectionState getValidRules() {
    return validRules;
  }

  public SelectionState getRequiredRules() {
    return requiredRules;
  }

  public void addRequiredRule(String ruleIdentifier) {
    requiredRules.getAvailableValues().add(ruleIdentifier);
  }

  public void addOptionalRule(String ruleIdentifier) {
    requiredRules.getSelectedValues().add(ruleIdentifier);
  }

  public void setExpandHelp(boolean expandHelp) {
    this.expandHelp = expandHelp;
  }

  public String getOnValueChangeScript() {
    return onValueChangeScript;
  }

  public void setOnValueChangeScript(String onValueChangeScript) {
    this.onValueChangeScript = onValueChangeScript;
  }

  public boolean isExpandHelp() {
    return expandHelp;
  }

  public int getIndent() {
    return indent;
  }

  public void setIndent(int indent) {
    this.indent = indent;
  }

  public void addChild(BaseWidget widget) {
  }

  public void setRepopulate(boolean repopulate) {
    this.repopulate = repopulate;
  }

  public boolean isRepopulate() {
    return repopulate;
  }

  public String getPlaceHolder() {
    return placeHolder;
  }

  public void setPlaceHolder(String placeHolder) {
    this.placeHolder = placeHolder;
  }

  public String getReadonlyPlaceHolder() {
    return readonlyPlaceHolder;
  }

  public void setReadonlyPlaceHolder(String readonlyPlaceHolder) {
    this.readonlyPlaceHolder = readonlyPlaceHolder;
  }

  public String getFontSize() {
    return fontSize;
  }

  /**
   * A blank size becomes "medium". The switch is case-sensitive: "LARGE" matches no case and gets
   * the medium dimensions, while the stored fontSize stays "LARGE".
   */
  public void setFontSize(String fontSize) {
    this.fontSize = fontSize;
    if (CommonUtils.isBlank(fontSize)) {
      this.fontSize = "medium";
    }
    if (!CommonUtils.isBlank(this.fontSize)) {
      Context ctx = Cysavex.getContext();
      // getDimension returns the resource scaled to pixels for the current display, which becomes
      // the prompt, value and unit text sizes.
      switch (this.fontSize) {
        case "large":
          this.setPromptTextSize(
              ctx.getResources().getDimension(R.dimen.text_size_large_prompt));
          this.setValueTextSize(ctx.getResources().getDimension(R.dimen.text_size_large_value));
          this.setUnitTextSize(ctx.getResources().getDimension(R.dimen.text_size_large_unit));
          break;
        case "medium":
          this.setPromptTextSize(
              ctx.getResources().getDimension(R.dimen.text_size_medium_prompt));
          this.setValueTextSize(ctx.getResources().getDimension(R.dimen.text_size_medium_value));
          this.setUnitTextSize(ctx.getResources().getDimension(R.dimen.text_size_medium_unit));
          break;
        case "small":
          this.setPromptTextSize(
              ctx.getResources().getDimension(R.dimen.text_size_small_prompt));
          this.setValueTextSize(ctx.getResources().getDimension(R.dimen.text_size_small_value));
          this.setUnitTextSize(ctx.getResources().getDimension(R.dimen.text_size_small_unit));
          break;
        default:
          this.setPromptTextSize(
              ctx.getResources().getDimension(R.dimen.text_size_medium_prompt));
          this.setValueTextSize(ctx.getResources().getDimension(R.dimen.text_size_medium_value));
          this.setUnitTextSize(ctx.getResources().getDimension(R.dimen.text_size_medium_unit));
          break;
      }
    }
  }

  /**
   * WidgetHints uses this when no readonly placeholder is set.
   */
  public int getNoDataResId() {
    return R.string.widget_no_data_available_text;
  }

  public float getPromptTextSize() {
    return promptTextSize;
  }

  public void setPromptTextSize(float promptTextSize) {
    this.promptTextSize = promptTextSize;
  }

  public float getValueTextSize() {
    return valueTextSize;
  }

  public void setValueTextSize(float valueTextSize) {
    this.valueTextSize = valueTextSize;
  }

  public float getUnitTextSize() {
    return unitTextSize;
  }

  public void setUnitTextSize(float unitTextSize) {
    this.unitTextSize = unitTextSize;
  }

  /**
   * The base version throws; WidgetHints calls this whenever a widget has no editable placeholder,
   * so widgets used there override it.
   */
  public int getPromptStringRes() {
    throw new IllegalArgumentException(
        "String resource of prompt Widget must be specified if widget value can be modified");
  }

  // Re-evaluates computed values and the visibility of the fields that depend on this widget.
  public void refreshCache() {
    if (enabledRules.getAvailableValues().size() > 0) {
      FormMetaStore cache = CacheFactory.getFormCache();
      FormValueStore formObjectCache = CacheFactory.getFormObjectCache();
      for (String field : enabledRules.getAvailableValues()) {
        String fieldType = cache.getType(recordId, field);
        // Fields of any other type in enabledRules are skipped; a computed field's script runs
        // with its own declared compute dependencies.
        if ("computedvalue-widget".equals(fieldType)) {
          String computerScript = cache.getComputeJs(recordId, field);
          ScriptEvaluator sc = ScriptEvaluator.getInstance();
          sc.setFormId(recordId);
          sc.setScriptName(field);
          sc.setFormName(formId);
          sc.setCache(cache);
          sc.setDataSource(formObjectCache);
          Object value = sc.evaluateCompute(computerScript,
              new HashSet<String>(Arrays.asList(cache.getComputeDeps(recordId, field))));
          if (value != null) {
            // A null result leaves the stored value untouched; any other result is stored as its
            // toString form.
            formObjectCache.setValue(formId, field, value.toString());
          }
        }
      }
      cache.release();
      formObjectCache.release();
    }

    if (visibleRules.getAvailableValues().size() > 0) {
      FormMetaStore cache = CacheFactory.getFormCache();
      FormValueStore formObjectCache = CacheFactory.getFormObjectCache();
      Set<String> fields = visibleRules.getAvailableValues();
      if (fields != null) {
        for (String field : fields) {
          // The default of false means a script that yields null hides the field.
          boolean visible = evaluateRule(cache, formObjectCache, field, false);
          formObjectCache.setVisible(formId, field, visible);
          formObjectCache.setHidden(formId, field, visible);
          formObjectCache.setHeaderExpandCollapseState(formId, field, visible ? 1 : 0);
          String fieldType = cache.getType(recordId, field);
          // For a group header, each element is re-evaluated too: a nested header uses only its
          // own rule, and other elements combine the header's visibility with their own rule.
          if ("groupheader-widget".equals(fieldType)) {
            formObjectCache.setHeaderExpandCollapseState(formId, field, visible ? 1 : 0);
            String[] elements = cache.getHeaderElements(recordId, field);
            for (String element : elements) {
              String headerType = cache.getType(recordId, element);
              if ("groupheader-widget".equals(headerType)) {
                boolean headerVisible = evaluateRule(cache, formObjectCache, element, false);
                formObjectCache.setVisible(formId, element, headerVisible);
                formObjectCache.setHidden(formId, element, headerVisible);
                formObjectCache.setHeaderExpandCollapseState(formId, element,
                    headerVisible ? 1 : 0);
              } else {
                // The default of true means an element without a script result follows its header.
                // Example: header false and element true gives visible false, with the expand
                // state still set to 1.
                boolean rule = evaluateRule(cache, formObjectCache, element, true);
                formObjectCache
                    .setVisible(formId, element,
                        visible && Boolean.parseBoolean(rule + "") && rule);
                formObjectCache
                    .setHidden(formId, element,
                        visible && Boolean.parseBoolean(rule + "") && rule);
                formObjectCache.setHeaderExpandCollapseState(formId, element, rule ? 1 : 0);
              }

            }
          }
        }
      }
      cache.release();
      formObjectCache.release();
    }
  }

  // Runs the validity script of this widget; status 1 means valid.
  public FieldCheck checkValidity() {
    // A blank validity script counts as valid (status 1), and the cache is released before the
    // early return.
    FormMetaStore cache = CacheFactory.getFormCache();
    String script = cache.getValidityJs(recordId, getIdentifier());
    if (CommonUtils.isBlank(script)) {
      cache.release();
      FieldCheck check = new FieldCheck();
      check.status = 1;
      return check;
    }
    // The selected values of validRules are the dependency set passed to the validity script.
    Set<String> ruleValues = validRules.getSelectedValues();
    ScriptEvaluator sc = ScriptEvaluator.getInstance();
    sc.setFormId(recordId);
    sc.setScriptName(getIdentifier());
    sc.setCache(cache);
    sc.setFormName(formId);
    sc.setDataSource(CacheFactory.getFormObjectCache());
    Object value = sc.evaluate("var value = " + script, ruleValues);
    cache.release();
    FieldCheck check = new FieldCheck();
    check.status = 1;
    // A null result is treated like false: status 0, with the invalidity message copied into the
    // check.
    if (value != null && (Boolean) value) {
      check.status = 1;
    } else {
      check.status = 0;
      check.message = getInvalidityMsg();
    }
    return check;
  }

  public boolean evaluateRule(FormMetaStore cache, FormValueStore formObjectCache,
                              String field, boolean defaultVal) {
    // The field's visibility script and its declared dependencies both come from metadata keyed by
    // recordId; a null result returns defaultVal.
    String script = cache.getVisibilityJs(recordId, field);
    ScriptEvaluator sc = ScriptEvaluator.getInstance();
    sc.setFormId(recordId);
    sc.setFormName(formId);
    sc.setScriptName(field);
    sc.setDataSource(formObjectCache);
    sc.setCache(cache);
    Object value = sc.evaluate("var value = " + script,
        new HashSet<String>(Arrays.asList(cache.getVisibilityDeps(recordId, field))));
    return value == null ? defaultVal : (Boolean) value;
  }

  /**
   * The base version ignores the readonly flag and returns the raw value.
   */
  public String getDisplayValue(boolean isFormReadonly) {
    return value;
  }

  public boolean isEmpty() {
    // Emptiness depends only on the value; SubformWidget overrides this to use its filled-field
    // count.
    if (AppHelpers.isBlank(this.getValue())) {
      return true;
    }
    return false;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getCustomData() {
    return customData;
  }

  public void setCustomData(String customData) {
    this.customData = customData;
  }

  public int getIconRes() {
    throw new IllegalArgumentException("Icon of Widget must be specified");
  }

  @Override
  public String getLocaleKey() {
    // Localization is keyed by the form, not by the individual field.
    return this.formId;
  }
}
