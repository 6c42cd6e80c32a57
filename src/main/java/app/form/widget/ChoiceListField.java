/*
 * Widget for picking one language from a list defined in the field's JSON. The constructor parses
 * the "languages_source" array into Choice objects and remembers the default code.
 * applyDefaultChoice finds that code among the choices and stores the matching choice's JSON as
 * the value. Every value set through setValue2 is parsed again, so the selected name and code stay
 * in step with the stored JSON, and the name is what the widget displays.
 */
package app.form.widget;

import app.analytics.AnalyticsTracker;
import app.util.CommonUtils;

import com.cysavex.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListField extends BaseWidget implements Serializable {

    /**
     * Language code read from "lang_default"; stays null when that key is absent.
     */
    private String defaultLanguage;
    private ArrayList<Choice> choices = new ArrayList<>();

    private String languageCode;
    private String languageName;

    @Override
    public void setValue2(String json) {
        super.setValue2(json);
        try {
            if (getValue() != null) {
                JSONObject selectedLang = new JSONObject(getValue());
                languageName = selectedLang.optString("name", "");
                languageCode = selectedLang.optString("code", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            languageName = "";
            languageCode = "";
        }
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void applyDefaultChoice() {
        // Takes the first choice whose code matches; with no match, or a null default, the value
        // is left unchanged. Going through setValue2 refreshes the language name and code as well.
        for (Choice choice : getChoices()) {
            if (choice.getCode().equals(getDefaultLanguage())) {
                try {
                    setValue2(choice.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    public void loadChoices(String json) {
        // Clearing first means a blank or unparsable source leaves the list empty rather than
        // keeping old choices.
        choices.clear();

        if (!CommonUtils.isBlank(json)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Parsing succeeded above, so jsonArray is not null here.
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for entries that are not objects; the Choice
                // constructor catches the resulting failure and keeps its fields empty.
                Choice choice = new Choice(jsonArray.optJSONObject(i));
                choices.add(choice);
            }
        }
    }


    public class Choice implements Serializable {
        private String json = "";
        private String name = "";
        private String code = "";

        /**
         * Reads name before code, so when either key is missing the catch leaves json, name and
         * code all empty; code is never assigned because it is read last.
         */
        public Choice(JSONObject choiceJson) {
            try {
                json = choiceJson.toString();
                name = choiceJson.getString("name");
                code = choiceJson.getString("code");
            } catch (Exception e) {
                e.printStackTrace();
                json = "";
                name = "";
            }

        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject(json);
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return this.json.toString();
        }
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public boolean isEmpty() {
        if ("[]".equals(getValue())) return true;
        return super.isEmpty();
    }

    public ChoiceListField(JSONObject object) {
        super(object);
        try {
            if (object.has("languages_source")) {
                loadChoices(object.getString("languages_source"));
                // Analytics receives the raw source string together with the widget identifier.
                AnalyticsTracker.getInstance().trackLanguageWidget(getIdentifier(), object.getString("languages_source"));
            }
            if (object.has("lang_default")) {
                setDefaultLanguage(object.getString("lang_default"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayValue(boolean isPrompt) {
        // Returns the same text in prompt and non-prompt mode: the name parsed in setValue2.
        return getLanguageName();
    }

    @Override
    public int getPromptStringRes() {
        return R.string.choice_list_default_text;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 30;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_choice_list;
    }
}
