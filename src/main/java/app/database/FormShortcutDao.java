/*
 * Saves FormShortcut entries in the formShortcuts table and reads them all back, using each row's
 * id as the shortcut's position. Shortcuts can be removed all at once, by one app id or by a list
 * of app ids. open() must run first, because it sets the database field that every query and
 * delete uses.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cysavex.Models.FormShortcut;

import java.util.ArrayList;
import java.util.List;

public class FormShortcutDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public FormShortcutDao(Context context, AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    private List<FormShortcut> queryShortcuts(String sql) {
        Cursor cursor = database.rawQuery(sql, null);
        int idIndex = cursor.getColumnIndex("id");
        int formIdIndex = cursor.getColumnIndex("FORM_ID"); //INT
        int appIdIndex = cursor.getColumnIndex("APP_ID"); //INT
        int formNameIndex = cursor.getColumnIndex("FORM_NAME"); //STRING
        int formImageIndex = cursor.getColumnIndex("FORM_IMAGE"); //STRING
        List<FormShortcut> shortcuts = new ArrayList<>();
        while (cursor.moveToNext()) {
            FormShortcut formShortcut = new FormShortcut();
            // Position is the table's id value, not the index of the shortcut in the returned
            // list.
            formShortcut.setPosition(cursor.getInt(idIndex));
            formShortcut.setFormId(cursor.getInt(formIdIndex));
            formShortcut.setAppId(cursor.getInt(appIdIndex));
            formShortcut.setFormName(cursor.getString(formNameIndex));
            formShortcut.setFormImage(cursor.getString(formImageIndex));
            shortcuts.add(formShortcut);
        }
        cursor.close();
        return shortcuts;
    }

    public long insertShortcut(FormShortcut formShortcut) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FORM_ID", formShortcut.getFormId());
        contentValues.put("APP_ID", formShortcut.getAppId());
        contentValues.put("FORM_NAME", formShortcut.getFormName());
        contentValues.put("FORM_IMAGE", formShortcut.getFormImage());
        // No id is written, so the database assigns it, and queryShortcuts later reads it back as
        // the position. A constraint clash replaces the old row.
        return database.insertWithOnConflict("formShortcuts", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        database.delete("formShortcuts", null, null);
    }

    /**
     * The app id is placed straight into the where clause as a number. The call returns the count
     * of deleted rows.
     */
    public int deleteByAppId(int appId) {
        return database.delete("formShortcuts",
                "APP_ID=" + appId, null);
    }

    /**
     * For example, [3, 5] joins to "3,5" and deletes rows matching APP_ID in (3,5). An empty list
     * joins to "", so the method returns 0 without touching the database.
     */
    public int deleteByAppIds(List<Integer> appIds) {
        String join = TextUtils.join(",", appIds);
        return join.length() > 0 ? database.delete("formShortcuts",
                "APP_ID in (" + join + ")", null) : 0;
    }

    public List<FormShortcut> getAllShortcuts() {
        return queryShortcuts("SELECT * FROM formShortcuts;");
    }

    public FormShortcutDao open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void close() {
    }
}
