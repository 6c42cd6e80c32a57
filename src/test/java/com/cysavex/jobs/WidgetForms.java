/*
 * Stores a record form of app 1 built from raw widget JSON, caches it, and opens ActForm on it for
 * a new record. A test then calls openStep to tap a row and build the step screen. It then saves
 * the step, or calls returnToForm, to hand the step's result back. Finally savedRecord and
 * storedValue read the record the form screen returned. The two controllers carry state between
 * these calls, so they must run in that order.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.cache.FormCacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.database.AndromedaDataManager;

/**
 * A form holding the widgets under test, stored as the server's forms/ reply gives it, opened on the
 * form screen (ActForm); a widget row opens its step screen (ActTraverseWidgets) as ActForm starts it.
 */
final class WidgetForms {
    /**
     * Set by open; every later call reads the form screen through it.
     */
    ActivityController<ActForm> form;
    /**
     * Null until openStep builds it; returnToForm and saveStep need it set.
     */
    ActivityController<ActTraverseWidgets> step;

    /**
     * Stores a record form with these widgets ("ff") and settings ("fm"), caches its scripts as the form
     * cache service does after a sync, and opens it for a new record.
     */
    static WidgetForms open(String settings, String... widgets) {
        // Every open overload stores under form id 50 and name "Widgets", so each call overwrites
        // the same form.
        return open(settings, "", widgets);
    }

    /** As open, with this form script ("form_script"). */
    static WidgetForms openScripted(String script, String... widgets) {
        return open("", script, widgets);
    }

    /** As openScripted, in list mode (form_entry_mode "inline"). */
    static WidgetForms openInlineScripted(String script, String... widgets) {
        return open("{\"form_entry_mode\":\"inline\"}", script, widgets);
    }

    private static WidgetForms open(String settings, String script, String[] widgets) {
        WidgetForms forms = new WidgetForms();
        // The form is stored and cached before ActForm is built, so the screen finds it when it
        // starts.
        save(50, "Widgets", settings, script, widgets);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActForm.class);
        // Only FORM_ID is passed, with no record, so ActForm opens a new record.
        intent.putExtra("com.cysavex.extras.FORM_ID", 50);
        forms.form = Robolectric.buildActivity(ActForm.class, intent).setup().visible();
        return forms;
    }

    /** Stores a record form of app 1 (stored first if absent) as the server's forms/ reply gives it, as a sync does. */
    static void store(int formId, String name, String settings, String... widgets) {
        save(formId, name, settings, "", widgets);
    }

    private static void save(int formId, String name, String settings, String script, String[] widgets) {
        try {
            AndromedaDataManager data = new AndromedaDataManager(RuntimeEnvironment.getApplication());
            // The helper cache is initialised before any read or write, here and in savedRecord,
            // and the manager is closed once done.
            data.initCacheHelper();
            // App 1 is saved only when absent, so repeated saves keep a single app row.
            if (data.getApp(1) == null) data.saveApp(new AppInfo(new JSONObject().put("a", 1).put("n", "Site Inspections").put("v", "1")
                    .put("desc", "").put("i", "").put("o", "").put("vu", "")));
            // The short keys follow the server reply. The widgets are joined inside brackets into
            // one JSON array string, so two widgets w1 and w2 give "ff" as "[w1,w2]".
            JSONObject json = new JSONObject().put("fid", formId).put("fn", name).put("ft", "A").put("faid", 1)
                    .put("fi", "").put("ff", "[" + String.join(",", widgets) + "]").put("lvt", "").put("lvst", "")
                    .put("lvsf", "").put("lvp", "").put("lvd", "").put("fm", settings).put("form_script", script);
            FormItem item = new FormItem(json);
            data.saveForm(item);
            FormCacher.cacheForm(item);
            data.close();
        } catch (JSONException e) {
            // A JSON error becomes an AssertionError, so the test fails without callers declaring
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the row showing this prompt on the form screen and shows the step screen it starts. */
    ActTraverseWidgets openStep(String prompt) {
        FormData.click(form.get().getWindow().getDecorView(), prompt);
        Intent next = shadowOf(form.get()).getNextStartedActivity();
        step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible();
        return step.get();
    }

    /** Hands the step screen's result back to the form screen, as Android does when it finishes. */
    void returnToForm() {
        // receiveResult delivers the step's starting intent, result code and result data to the
        // form screen, as onActivityResult would.
        shadowOf(form.get()).receiveResult(step.getIntent(), shadowOf(step.get()).getResultCode(),
                shadowOf(step.get()).getResultIntent());
    }

    /** Saves the open step screen, hands it back to the form screen, and reads the widget's stored value. */
    String saveStep(String identifier) {
        // If the widget refuses the value, the screen is not finishing and the assertion fails
        // before any record is read.
        step.get().findViewById(R.id.btnSaveTraverseWidgets).performClick();
        assertTrue(step.get().isFinishing());
        returnToForm();
        return storedValue(savedRecord(), identifier);
    }

    /** The value stored for a widget in the saved record. */
    static String storedValue(AssetFormObject record, String identifier) {
        try {
            // The record's field values form an array of objects. The first one whose identifier
            // matches gives its value, which is an empty string when the value key is missing; the
            // method returns null when no field matches.
            JSONArray fields = new JSONArray(record.getFieldValueJson());
            for (int i = 0; i < fields.length(); i++) {
                if (identifier.equals(fields.getJSONObject(i).optString("identifier"))) {
                    return fields.getJSONObject(i).optString("value");
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** The record the form screen returned. */
    AssetFormObject savedRecord() {
        // The saved record's uid comes from the form screen's result extra, so this reads what the
        // form returned after the step result was handed back.
        String uid = shadowOf(form.get()).getResultIntent().getStringExtra("com.cysavex.DATA_CHILD_RECORD_FORM_OBJECT");
        AndromedaDataManager data = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        data.initCacheHelper();
        AssetFormObject record = data.getAssetFormObjectByUid(uid);
        data.close();
        return record;
    }
}
