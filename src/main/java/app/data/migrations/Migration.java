package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Interface for version-specific database migrations
 */
public interface Migration {

    /**
     * Apply this migration to the database
     *
     * @param db Database to migrate
     */
    void apply(SQLiteDatabase db);
}
