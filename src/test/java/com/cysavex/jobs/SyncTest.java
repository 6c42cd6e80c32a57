package com.cysavex.jobs;

import static org.junit.Assert.assertTrue;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.room.AndromedaDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.AndromedaDataManager;

/** J31-J34: data sync up to the server, its automatic start, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void emptyDatabase() {
        AndromedaDB.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /** A record of the app's "Inspection" form, submitted and waiting for the data sync. */
    static AssetFormObject submittedRecord(String uid) {
        AssetFormObject record = new AssetFormObject();
        record.setUid(uid);
        record.setAssetFormId(10);
        record.setStatus("DONE");
        record.setFieldValueJson("[{\"type\":\"textbox-widget\",\"identifier\":\"title\",\"sub_type\":\"\",\"value\":\"Pump house\"}]");
        record.save(RuntimeEnvironment.getApplication());
        return record;
    }

    @Test
    public void dataSyncUploadsTheSubmittedRecord() {
        AppsTest.syncedHome();
        submittedRecord("rec-j31");
        assertTrue(new SyncStarter().startDataSync());
        Ui.runStartedServices();
        Ui.waitUntil(() -> TestCysavex.server.stateJson().contains("\"afoid\":\"rec-j31\""));
        assertTrue(TestCysavex.server.stateJson().contains("\"title\":\"Pump house\""));
        Ui.waitUntil(() -> new AndromedaDataManager(RuntimeEnvironment.getApplication()).getJsonDItems().length() == 0);
    }
}
