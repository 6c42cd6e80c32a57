/*
 * Checks widgets that open forms of their own: a child-records widget and a subform widget.
 * Robolectric does not run activity transitions, so each test builds every screen from the intent
 * its caller recorded. It pauses the screen underneath and hands each result back to the caller
 * with receiveResult. Values go from the inner step to its form, from the form back to the step or
 * parent, and finally into the saved record that the assertions read from the database.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Child records of a record, and a subform's nested widgets. */
@RunWith(RobolectricTestRunner.class)
public class ChildFormsTest {
    @Before
    public void setUp() {
        // Each test starts logged in with synced data.
        FormData.logInAndSync();
    }

    @Test
    public void addsAChildRecordToTheParent() throws JSONException {
        // The child form is saved first, so the parent's widget can name it through child_form.
        FormData.saveForm(51, "Defect", "{}", "", FormData.text("item", "Item", ""));
        FormData.saveForm(50, "Audit", "{}", "", FormData.text("site", "Site", ""),
                "{\"type\":\"childrecords-widget\",\"identifier\":\"defects\",\"prompt\":\"Defects\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"[]\",\"child_form\":51}");
        ActForm parent = Robolectric.buildActivity(ActForm.class, FormData.newRecord(50)).setup().visible().get();
        // Takes any start recorded while the form opened, so the next read belongs to the click.
        shadowOf(parent).getNextStartedActivity();
        FormData.click(parent.getWindow().getDecorView(), "Defects");
        Intent next = shadowOf(parent).getNextStartedActivity();
        ActivityController<ActTraverseWidgets> stepScreen = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible();
        ActTraverseWidgets step = stepScreen.get();
        View screen = step.getWindow().getDecorView();
        // With no child records yet the step opens the child form at once.
        Intent add = shadowOf(step).getNextStartedActivity();
        // Paused while the child form is in front, as Android would do.
        stepScreen.pause();
        ActForm child = Robolectric.buildActivity(ActForm.class, add).setup().visible().get();
        shadowOf(child).getNextStartedActivity();
        FormData.click(child.getWindow().getDecorView(), "Item");
        Intent itemStep = shadowOf(child).getNextStartedActivity();
        ActTraverseWidgets item = Robolectric.buildActivity(ActTraverseWidgets.class, itemStep).setup().visible().get();
        FormsTest.edit(item.getWindow().getDecorView()).setText("Cracked post");
        // Going back returns the typed value as the step's result; it is handed to the child form
        // by hand.
        item.onBackPressed();
        shadowOf(child).receiveResult(itemStep, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        // Submitting saves the child record and finishes the child form with its result.
        FormsTest.tap(child.getWindow().getDecorView(), R.id.btnSubmitActForm);
        assertTrue(child.isFinishing());
        shadowOf(step).receiveResult(add, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Resuming lets the step reload its list of child records; RecordsTest.settle waits for
        // that.
        stepScreen.resume();
        RecordsTest.settle();
        // The child form has no title field: its row shows the form's name.
        assertTrue(Ui.showsText(screen, "Defect"));

        step.onBackPressed();
        shadowOf(parent).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        // Saving puts the record in the result intent, where it is read below.
        assertTrue(shadowOf(parent).clickMenuItem(R.id.menu_save));
        AssetFormObject record = (AssetFormObject) shadowOf(parent).getResultIntent().getSerializableExtra("com.cysavex.DATA_ASSET_RECORD_VIEW_MODEL");
        // The widget's value is a JSON array of child record uids.
        JSONArray children = new JSONArray(FormData.value(FormData.data().getAssetFormObjectByUid(record.getUid()), "defects"));
        assertEquals(1, children.length());
        AssetFormObject stored = FormData.data().getAssetFormObjectByUid(children.getString(0));
        assertEquals("Cracked post", FormData.value(stored, "item"));
        // The child points back at its parent through the parent uid.
        assertEquals(record.getUid(), stored.getParentUid());
    }

    @Test
    public void fillsASubformsWidgets() {
        // A one-widget markup array; it is quoted into the subform widget's markup field as a JSON
        // string.
        String markup = "[" + FormData.text("depth", "Depth", "") + "]";
        FormData.saveForm(52, "Survey", "{}", "", FormData.text("site", "Site", ""),
                "{\"type\":\"subform-widget\",\"identifier\":\"layers\",\"prompt\":\"Layers\",\"sub_type\":\"\",\"required\":\"2\",\"value\":\"\",\"markup\":"
                        + org.json.JSONObject.quote(markup) + "}");
        ActForm parent = Robolectric.buildActivity(ActForm.class, FormData.newRecord(52)).setup().visible().get();
        shadowOf(parent).getNextStartedActivity();
        FormData.click(parent.getWindow().getDecorView(), "Layers");
        Intent next = shadowOf(parent).getNextStartedActivity();
        ActivityController<ActTraverseWidgets> stepScreen = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible();
        ActTraverseWidgets step = stepScreen.get();

        // The subform's step opens its own widgets at once.
        Intent nested = shadowOf(step).getNextStartedActivity();
        // This action makes the inner step walk the subform's widgets instead of the parent's.
        assertEquals("com.cysavex.actions.TRAVERSE_FOR_SUBFORM", nested.getAction());
        // Paused while the inner step is in front.
        stepScreen.pause();
        ActTraverseWidgets inner = Robolectric.buildActivity(ActTraverseWidgets.class, nested).setup().visible().get();
        View innerScreen = inner.getWindow().getDecorView();
        assertTrue(Ui.showsText(innerScreen, "Depth"));
        FormsTest.edit(innerScreen).setText("3 m");
        inner.onBackPressed();
        // The inner step's result carries the subform values back to the outer step.
        shadowOf(step).receiveResult(nested, shadowOf(inner).getResultCode(), shadowOf(inner).getResultIntent());
        stepScreen.resume();

        step.onBackPressed();
        shadowOf(parent).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        assertTrue(shadowOf(parent).clickMenuItem(R.id.menu_save));
        AssetFormObject record = (AssetFormObject) shadowOf(parent).getResultIntent().getSerializableExtra("com.cysavex.DATA_ASSET_RECORD_VIEW_MODEL");
        String layers = FormData.value(FormData.data().getAssetFormObjectByUid(record.getUid()), "layers");
        // The typed value must appear in the stored subform value; on failure the message shows
        // what was stored.
        assertTrue(layers, layers.contains("3 m"));
    }
}
