/*
 * Helpers shared by the form tests. logInAndSync fetches the apps and forms 10 and 11 with the
 * same WebApiClient calls the sync makes, and stores what comes back. saveForm stores a form built
 * from raw JSON keys. newRecord builds the intent for a new record, and value reads a widget's
 * stored value from a record. click searches the view tree for a text and clicks the nearest
 * clickable view holding it.
 */
package com.cysavex.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.apiparser.parser.AppSyncResponseParser;
import com.cysavex.Utilities.apiparser.parser.UserOrgJSONParser;
import com.cysavex.Utilities.apiparser.parser.pojo.SyncFormResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import app.database.AndromedaDataManager;
import app.web.api.WebApiClient;

/**
 * Test setup for the form jobs: logs in on the login screen, stores the server's apps through the
 * app sync's parser and the server's forms (forms/ reply) as the form sync reads them.
 */
final class FormData {
    private FormData() {
    }

    static void logInAndSync() {
        // Logging in comes first; the requests below use the logged-in user's organisation through
        // UserOrgJSONParser.
        AppsTest.logIn();

        WebApiClient api = new WebApiClient();
        // The apps reply is parsed and stored by the same parser the app sync uses.
        new AppSyncResponseParser().parse(api.fetchPagedObjects(new JSONArray(),
                new UserOrgJSONParser().parseRequest(RuntimeEnvironment.getApplication()), "apps", 1));
        try {
            // Forms 10 and 11 are fetched in one request; Jackson reads the reply body into
            // SyncFormResponse, and each form is saved.
            SyncFormResponse forms = new ObjectMapper().readValue(
                    api.fetchFormObjects(new JSONArray(Arrays.asList(10, 11)), "forms").body().byteStream(), SyncFormResponse.class);
            AndromedaDataManager data = data();
            for (FormItem form : forms.formResp.formList) data.saveForm(form);
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, so the test fails and callers need not
            // handle a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Stores a form of app 1 with these settings ("fm"), script ("form_script") and widgets ("ff"). */
    static void saveForm(int formId, String name, String settings, String script, String... widgets) {
        try {
            // "ff" becomes a JSON array text by joining the widget definitions with commas. With
            // no widgets it is "[]". The list-view keys stay empty.
            data().saveForm(new FormItem(new JSONObject().put("fid", formId).put("fn", name).put("ft", "A").put("faid", 1)
                    .put("fi", "").put("ff", "[" + String.join(",", widgets) + "]").put("lvt", "").put("lvst", "")
                    .put("lvsf", "").put("lvp", "").put("lvd", "").put("fm", settings).put("form_script", script)));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static AndromedaDataManager data() {
        // A new manager is made on every call, and initCacheHelper runs before it is returned,
        // because callers use it straight away.
        AndromedaDataManager data = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        data.initCacheHelper();
        return data;
    }

    /** A new record of the form, as EventNavigator opens it. */
    static Intent newRecord(long formId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.cysavex.Acts.ActForm.class);
        // The extras for a new record: not a draft, editable, and the form id passed as a long.
        intent.putExtra("IS_DRAFT", false);
        intent.putExtra("com.cysavex.ARG_MODIFY", true);
        intent.putExtra("com.cysavex.extras.FORM_ID", formId);
        return intent;
    }

    /** A text widget's definition. */
    static String text(String identifier, String prompt, String more) {
        // `more` is spliced in just before the closing brace, so it must be empty or begin with a
        // comma, as in ",\"on_value_change\":\"qty_changed\"".
        return "{\"type\":\"textbox-widget\",\"identifier\":\"" + identifier + "\",\"prompt\":\"" + prompt
                + "\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"\"" + more + "}";
    }

    /** The value stored for a widget in a record. */
    static String value(AssetFormObject record, String identifier) {
        try {
            // The record's field values form a JSON array of objects; the first one with a
            // matching identifier gives the result, "" if it has no value key.
            JSONArray fields = new JSONArray(record.getFieldValueJson());
            for (int i = 0; i < fields.length(); i++) {
                if (identifier.equals(fields.getJSONObject(i).optString("identifier"))) return fields.getJSONObject(i).optString("value");
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        // No field with this identifier was found.
        return null;
    }

    /** Clicks the nearest clickable view holding this text. */
    static boolean click(View root, String text) {
        // On a TextView with exactly this text, it walks up through the parents to the first one
        // that has a click listener. It stops when a parent is not a View, and returns what
        // performClick returns.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        // Depth-first over the children in order; the first match wins, and false means no
        // clickable view with this text was found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
