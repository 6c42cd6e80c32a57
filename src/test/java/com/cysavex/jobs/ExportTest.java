/*
 * setUp stores the synced forms and then rewrites form 10. It replaces the form's meta with a CSV
 * export flag and sets its form text to a report template. Each test fills records through
 * RecordsTest, opens the screen that offers the export action and clicks it. shared() then
 * resolves the file that the share chooser offers, and its content is checked.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The records of a form exported to CSV and shared, a record's PDF report from the form's template. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
        FormItem form = FormData.data().getForm(10);
        // This replaces the whole meta with the CSV export flag alone.
        form.setFormMeta("{\"isCSVExportEnable\":true}");
        // The form text serves as the report template; {{title}} is filled from the record's
        // title.
        form.setFormText("<p>Inspection of {{title}}</p>");
        FormData.data().saveForm(form);
    }

    @Test
    public void recordsExportToCsvAndAreShared() throws IOException {
        RecordsTest.fill("East gate", false);
        RecordsTest.fill("West wall", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalAFOTabActivity.class)
                .putExtra("currentAFOID", 10).putExtra("currentAppID", 1).putExtra("canCreateNewAFO", true);
        FinalAFOTabActivity tabs = Robolectric.buildActivity(FinalAFOTabActivity.class, intent).setup().visible().get();
        // Background loading has to finish before the records and the menu are checked.
        RecordsTest.settle();
        // The export item must be visible, which depends on the flag set in setUp.
        assertTrue(((Toolbar) tabs.findViewById(R.id.toolbar_afo_tab)).getMenu().findItem(R.id.menu_export_csv).isVisible());
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menu_export_csv));

        // The file named in the shared URI is resolved against the CSV directory and read as
        // UTF-8.
        String csv = new String(Files.readAllBytes(shared(shadowOf(tabs).getNextStartedActivity(), Cysavex.getCSVStorageDirectory()).toPath()), StandardCharsets.UTF_8);
        // The header "Title" and both filled records must appear in the CSV.
        assertTrue(csv, csv.contains("Title") && csv.contains("East gate") && csv.contains("West wall"));
    }

    @Test
    public void recordReportIsWrittenFromTheTemplate() throws IOException {
        RecordsTest.fill("East gate", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActForm.class)
                .putExtra("ASSET_FORM_OBJECT", FormData.data().getRootRecords(1, "DRAFT", 10, "").get(0));
        ActForm record = Robolectric.buildActivity(ActForm.class, intent).setup().visible().get();
        // Opening the record starts an activity of its own; taking it here makes the next call
        // return the report's share chooser instead.
        shadowOf(record).getNextStartedActivity();
        assertTrue(shadowOf(record).clickMenuItem(R.id.menu_pdf_report));
        RecordsTest.settle();

        // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding errors
        // while its plain text can still be searched.
        String pdf = new String(Files.readAllBytes(shared(shadowOf(record).getNextStartedActivity(), Cysavex.getReportStorageDirectory()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Inspection of East gate"));
    }

    /** The one file a share chooser offers through the app's FileProvider, found in its directory. */
    private static File shared(Intent chooser, String directory) {
        // The chooser wraps an ACTION_SEND_MULTIPLE intent; only its first stream URI is used. The
        // URI's authority must be the app's FileProvider, and its last segment is the file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri uri = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.cysavex.fileprovider", uri.getAuthority());
        return new File(directory, uri.getLastPathSegment());
    }
}
