/*
 * Checks for the legacy storage directory and starts or stops the migration service, using the
 * context from Cysavex for every intent.
 */
package app.storage.migration;

import android.content.Intent;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.migrations.Handler.ProgressViewDialog;
import com.cysavex.Utilities.migrations.Handler.SDK29StorageMigrationService;

import java.io.File;

//SDK 29
public class StorageMigrationHelper {
  public static boolean isLegacyStorageExists(){
    String legacyStorageDirectory = Cysavex.getLegacyStorageDirectory();
    File legacyFile = new File(legacyStorageDirectory);
    // True when anything exists at that path, whether a file or a directory.
    if(legacyFile.exists()) return true;
    else return false;
  }

  public static void startMigration(){
    Intent progressViewIntent = new Intent(Cysavex.getContext(), ProgressViewDialog.class);
    // NEW_TASK is required to start an activity from a context that is not an Activity; SINGLE_TOP
    // avoids a second dialog when one is already on top.
    progressViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    Cysavex.getContext().startActivity(progressViewIntent);

    Intent intent = new Intent(Cysavex.getContext(), SDK29StorageMigrationService.class);
    Cysavex.getContext().startService(intent);
  }

  public static void stopMigration(){
    Intent intentActivity = new Intent(Cysavex.getContext(), SDK29StorageMigrationService.class);
    Cysavex.getContext().stopService(intentActivity);
  }
}
