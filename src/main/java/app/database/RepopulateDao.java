package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.logging.Logger;

import com.cysavex.Models.ToolbarEntry;

import java.util.ArrayList;

/**
 * Handles all Data Access Operations on {@link ToolbarEntry} Objects.
 */
public class RepopulateDao {
    /**
     * Log tag
     */
    private final String TAG = RepopulateDao.class.getSimpleName();
    /**
     * Instance of DatabaseHelper
     */
    private AndromedaDataManager.DatabaseHelper helper;
    /**
     * Instance of SQLiteDatabase
     */
    private SQLiteDatabase db;



    /**
     * Deletes database records of the given app from RepopulateWidgetValueTable
     * @param appId Id of application whose records are deleted.
     */
    public void deleteByAppId(int appId)
    {
        // The app ID is quoted and compared as text. Depending on the column affinity it can still
        // match integer rows.
        db.delete("RepopulateWidgetValueTable",
                "APP_ID" + "= '" + appId + "'",
                null);

        Logger.debug(TAG, "Repopulate records deleted from local db : " + appId);
    }

    /**
     * Gets all {@link ToolbarEntry} values from database
     * @return List of entries
     */
    public ArrayList<ToolbarEntry> getAll()
    {
        String[] columns = new String[]{
                "APP_ID",
                "FORM_ID",
                "IDENTIFIER",
                "VALUE"
        };

        Cursor c = db.query("RepopulateWidgetValueTable",
                columns,
                null,
                null,
                null,
                null,
                null);

        int appIdIndex = c.getColumnIndex("APP_ID");
        int formIdIndex = c.getColumnIndex("FORM_ID");
        int identifierIndex = c.getColumnIndex("IDENTIFIER");
        int valueIndex = c.getColumnIndex("VALUE");

        ArrayList<ToolbarEntry> entries = new ArrayList<ToolbarEntry>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            ToolbarEntry entry = new ToolbarEntry();
            // The table columns are mapped onto ToolbarEntry fields: APP_ID to iconResId, FORM_ID
            // to titleResId, IDENTIFIER to title and VALUE to key. saveValue writes them back with
            // the same mapping.
            entry.setIconResId(c.getInt(appIdIndex));
            entry.setTitleResId(c.getInt(formIdIndex));
            entry.setTitle(c.getString(identifierIndex));
            entry.setKey(c.getString(valueIndex));
            entries.add(entry);
        }

        c.close();
        return entries;
    }

    /**
     * Gets all {@link ToolbarEntry} values from database that match a given form ID
     * @param formId ID of parent form
     * @return List of entries
     */
    public ArrayList<ToolbarEntry> getByFormId(int formId)
    {
        String[] columns = new String[]{
                "APP_ID",
                "FORM_ID",
                "IDENTIFIER",
                "VALUE"
        };

        Cursor c = db.query("RepopulateWidgetValueTable",
                columns,
                "FORM_ID" + " = ?",
                new String[]{ String.valueOf(formId) },
                null,
                null,
                null);

        int appIdIndex = c.getColumnIndex("APP_ID");
        int formIdIndex = c.getColumnIndex("FORM_ID");
        int identifierIndex = c.getColumnIndex("IDENTIFIER");
        int valueIndex = c.getColumnIndex("VALUE");

        ArrayList<ToolbarEntry> entries = new ArrayList<ToolbarEntry>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            ToolbarEntry entry = new ToolbarEntry();
            entry.setIconResId(c.getInt(appIdIndex));
            entry.setTitleResId(c.getInt(formIdIndex));
            entry.setTitle(c.getString(identifierIndex));
            entry.setKey(c.getString(valueIndex));
            entries.add(entry);
        }

        c.close();
        return entries;
    }

    /**
     * Saves {@link ToolbarEntry} value into database, replacing an existing row
     * @param entry Entry to save
     */
    public void saveValue(ToolbarEntry entry)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("APP_ID", entry.getIconResId());
        initialValues.put("IDENTIFIER", entry.getTitle());
        initialValues.put("VALUE", entry.getKey());
        initialValues.put("FORM_ID", entry.getTitleResId());

        // replace deletes any row that conflicts on a unique constraint and then inserts. A
        // conflict therefore overwrites rather than fails, and the row gets a new rowid.
        db.replace("RepopulateWidgetValueTable", null, initialValues);
    }

    /**
     * Opens database
     * @return Instance of DAO
     */
    public RepopulateDao open()
    {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes Database
     */
    public void close()
    {

    }

    /**
     * Constructor for RepopulateDao
     * @param context Application context
     * @param helper Instance of DatabaseHelper
     */
    public RepopulateDao(Context context, AndromedaDataManager.DatabaseHelper helper)
    {
        this.helper = helper;
    }
}
