/*
 * Routes a form's searchable columns to one of two stores. When the static useRoom flag is set,
 * IdentifierDao reads and saves them through the manager's Room database; otherwise the manager's
 * searchables handler does. Each instance owns its own AndromedaDataManager, and open and close
 * pass straight to it.
 */
package app.database;

import android.content.Context;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.app.IdentifierDao;

/**
 * Reads and writes the searchable column list of a form (FormSearchable in Room,
 * FormSearchableHandler in the old SQLite database). useRoom picks the database the searchable
 * tables live in; legacyDatabase gives the old SQLite helper.
 */
public class DatabaseHelper {

    /**
     * Static and mutable, so changing it switches every DatabaseHelper at once, not just one
     * instance.
     */
    public static boolean useRoom = true;
    public static final AndromedaDataManager legacyDatabase = new AndromedaDataManager(Cysavex.getContext());

    private final AndromedaDataManager dataManager;

    public DatabaseHelper(Context context) {
        this.dataManager = new AndromedaDataManager(context);
    }

    public void open() {
        dataManager.open();
    }

    public void close() {
        dataManager.close();
    }

    /**
     * Reads the flag on each call, so two reads can hit different stores if useRoom changes in
     * between.
     */
    public String[] getSearchableColumns(long formId) {
        return useRoom ? IdentifierDao.getIdentifiers(formId, dataManager.roomDatabase())
                : dataManager.searchables().getIdentifiers(formId);
    }

    /**
     * Writes to the same store that getSearchableColumns reads, so a save is only read back while
     * useRoom keeps the same value.
     */
    public void saveSearchableColumns(long formId, String columns) {
        if (useRoom) IdentifierDao.saveIdentifier(formId, columns, dataManager.roomDatabase());
        else dataManager.searchables().insertSearchable(formId, columns);
    }
}
