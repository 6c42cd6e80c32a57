/*
 * Maps rows of the SQLite table formsTable to FormItem objects and back, and answers narrower
 * lookups such as badge counts, inline-mode flags and display summaries. A caller builds the
 * object with a Context and a DatabaseHelper, then must call open() before anything else, because
 * every query and write goes through the database field that only open() assigns. Read paths query
 * a column list, resolve each column index by name and copy rows into new FormItem objects, either
 * through the shared helpers readForm and readForms or through inline loops of the same shape, and
 * each closes its cursor before returning. Write paths build ContentValues from a FormItem's
 * getters, turn booleans into 1 or 0 and add the session's default inline setting. Boolean columns
 * read back as true only when the stored value is 1.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.logging.Logger;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.ResponseData;
import com.cysavex.Models.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep no copy of any rows; each call goes to the table, so results reflect its contents
 * at the moment of the call.
 */
public class FormDao {

	/**
	 * Used only to load the UserSession whose default inline value insertForm and updateForm write
	 * into INLINE_MODE_STATUS.
	 */
	private final Context context;
	/**
	 * Stays null until open() runs, so any query or write before that fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	/**
	 * Source of the writable database that open() fetches; the constructor only stores it.
	 */
	private AndromedaDataManager.DatabaseHelper dbHelper;
	private final String TAG = FormDao.class.getSimpleName();

	/**
	 * Stores its arguments without touching the database, so open() must still be called before
	 * use.
	 */
	public FormDao(Context context, AndromedaDataManager.DatabaseHelper dbHelper) {

		this.context = context;
		this.dbHelper = dbHelper;
	}

	/**
	 * Builds a FormItem from the cursor and closes it. Every row is read into a fresh object, so
	 * the result comes from the last row read; with no rows the loop never runs and null is
	 * returned. getForm passes a cursor already filtered by FORM_ID.
	 */
	private FormItem readForm(Cursor cursor)
	{
		FormItem form = null;
		// Indexes are resolved by name, so the order of columns in the caller's projection does
		// not matter; a column absent from the projection gives -1.
		int VAL_FORMID =					cursor.getColumnIndex("FORM_ID");
		int VAL_FORMNAME = 					cursor.getColumnIndex("FORM_NAME");
		int VAL_FORMTYPE = 					cursor.getColumnIndex("FORM_TYPE");
		int VAL_APPID =						cursor.getColumnIndex("APP_ID");
		int VAL_TRACK_ASSET_ID=				cursor.getColumnIndex("TRACK_ASSET_ID");
		int VAL_ICON =						cursor.getColumnIndex("KEY_ICON");
		int VAL_FORMFILE =					cursor.getColumnIndex("FORM_FIELD_JSON");
		int VAL_BADGE_COUNT =				cursor.getColumnIndex("KEY_BADGE_COUNT");
		int VAL_PARENT_FORM_ID	=			cursor.getColumnIndex("KEY_PARENT_FORM_ID");
		int VAL_ACTIONVERB=					cursor.getColumnIndex("KEY_ACTION_VERB");
		int VAL_HIDE = 						cursor.getColumnIndex("HIDE");
		int VAL_CUSTOM_LABEL_NAME_TITLE =	cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int VAL_CUSTOM_LABEL_NAME_SUBTITLE =cursor.getColumnIndex("CUSTOM_LABEL_NAME_SUBTITLE");
		int VAL_OBJECT_IDENTIFIER_STATUS=	cursor.getColumnIndex("OBJECT_IDENTIFIER_STATUS");
		int VAL_OBJECT_VALUE_TITLE=			cursor.getColumnIndex("OBJECT_VALUE_TITLE");
		int VAL_OBJECT_VALUE_SUBTITLE=		cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE");
		int VAL_OBJECT_VALUE_LOCATION=		cursor.getColumnIndex("OBJECT_VALUE_LOCATION");
		int VAL_OBJECT_VALUE_PICTURE=		cursor.getColumnIndex("OBJECT_VALUE_PICTURE");
		int VAL_OBJECT_VALUE_SUBTITLE_FORMAT=cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE_FORMAT");
		int VAL_FORM_SCRIPT=				cursor.getColumnIndex("FORM_SCRIPT");
		int VAL_FORM_MANIFEST=				cursor.getColumnIndex("FORM_MANIFEST");
		int VAL_FORM_HELP=					cursor.getColumnIndex("FORM_HELP");
		int VAL_FORM_CACHE_STATUS=			cursor.getColumnIndex("FORM_CACHE_STATUS");
		int VAL_IS_SEARCHABLE_OFFLINE = 	cursor.getColumnIndex("IS_SEARCHABLE_OFFLINE");
		int VAL_REPORT_TEMPLATE = 			cursor.getColumnIndex("REPORT_TEMPLATE");
		int VAL_GENERATE_REPORT_ON_SUBMIT= 	cursor.getColumnIndex("GENERATE_REPORT_ON_SUBMIT");
		int VAL_REPORT_TEMPLATE_RESOURCES = cursor.getColumnIndex("REPORT_TEMPLATE_RESOURCES");
		
		// On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast test
		// ends the loop at once.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			 form = new FormItem();
			 // Column names and setter names differ: APP_ID feeds setAssetFormId, TRACK_ASSET_ID
			 // feeds setTaskAccess, KEY_PARENT_FORM_ID feeds setFormPoints and the OBJECT_VALUE
			 // columns feed the lastVisit setters. insertForm and updateForm use the matching
			 // getters, so a change to one side must be made on the other as well.
			 form.setFormId(cursor.getInt(VAL_FORMID));
			 form.setFormName(cursor.getString(VAL_FORMNAME));
			 form.setFormType(cursor.getString(VAL_FORMTYPE));
			 form.setAssetFormId(cursor.getInt(VAL_APPID));
			 form.setTaskAccess(cursor.getInt(VAL_TRACK_ASSET_ID));
			 form.setFormImage(cursor.getString(VAL_ICON));
			 form.setFormFile(cursor.getString(VAL_FORMFILE));
			 form.setPendingCount(cursor.getInt(VAL_BADGE_COUNT));
			 form.setFormPoints(cursor.getLong(VAL_PARENT_FORM_ID));
			 form.setTaskValue(cursor.getString(VAL_ACTIONVERB));
	 		 // The write methods store 1 or 0 here; any other stored value reads as false.
	 		 form.setHidden((cursor.getInt(VAL_HIDE)==1));
	 		 form.setClientTitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_TITLE));
	 		 form.setClientSubtitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_SUBTITLE));
	 		 form.setLastVisitTime(cursor.getString(VAL_OBJECT_VALUE_TITLE));
	 		 form.setLastVisitStatus(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE));
	 		 form.setLastVisitDate(cursor.getString(VAL_OBJECT_VALUE_LOCATION));
	 		 form.setLastVisitPrompt(cursor.getString(VAL_OBJECT_VALUE_PICTURE));
	 		 form.setLastVisitSubmission(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE_FORMAT));
	 		 form.setLastValues(cursor.getString(VAL_OBJECT_IDENTIFIER_STATUS));
	 		 form.setFormScript(cursor.getString(VAL_FORM_SCRIPT));
	 		 form.setLocked((cursor.getInt(VAL_FORM_CACHE_STATUS)==1));
	 		 form.setOffline((cursor.getInt(VAL_IS_SEARCHABLE_OFFLINE)==1));
	 		 form.setFormText(cursor.getString(VAL_REPORT_TEMPLATE));
	 		 form.setGrossMode((cursor.getInt(VAL_GENERATE_REPORT_ON_SUBMIT)==1));
	 		 form.setRawText(cursor.getString(VAL_REPORT_TEMPLATE_RESOURCES));
	 		 form.setFormMeta(cursor.getString(VAL_FORM_MANIFEST));
	 		 form.setFormHeader(cursor.getString(VAL_FORM_HELP));
	       
	          cursor.moveToNext();
		}
		// The cursor is closed here, so callers must not use it after passing it in.
		cursor.close();
		return form;
		
	}
	
	/**
	 * Same column-to-setter mapping as readForm, but every row is collected into the list in
	 * cursor order. An empty cursor gives an empty list, never null, and the cursor is closed
	 * before returning.
	 */
	private ArrayList<FormItem> readForms(Cursor cursor){
		ArrayList<FormItem> alforms = new ArrayList<FormItem>();
		
		int VAL_FORMID =					cursor.getColumnIndex("FORM_ID");
		int VAL_FORMNAME = 					cursor.getColumnIndex("FORM_NAME");
		int VAL_FORMTYPE = 					cursor.getColumnIndex("FORM_TYPE");
		int VAL_APPID =						cursor.getColumnIndex("APP_ID");
		int VAL_TRACK_ASSET_ID=				cursor.getColumnIndex("TRACK_ASSET_ID");
		int VAL_ICON =						cursor.getColumnIndex("KEY_ICON");
		int VAL_FORMFILE =					cursor.getColumnIndex("FORM_FIELD_JSON");
		int VAL_BADGE_COUNT =				cursor.getColumnIndex("KEY_BADGE_COUNT");
		int VAL_PARENT_FORM_ID	=			cursor.getColumnIndex("KEY_PARENT_FORM_ID");
		int VAL_ACTIONVERB=					cursor.getColumnIndex("KEY_ACTION_VERB");
		int VAL_HIDE = 						cursor.getColumnIndex("HIDE");
		int VAL_CUSTOM_LABEL_NAME_TITLE =	cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int VAL_CUSTOM_LABEL_NAME_SUBTITLE =cursor.getColumnIndex("CUSTOM_LABEL_NAME_SUBTITLE");
		int VAL_OBJECT_VALUE_TITLE=			cursor.getColumnIndex("OBJECT_VALUE_TITLE");
		int VAL_OBJECT_VALUE_SUBTITLE=		cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE");
		int VAL_OBJECT_VALUE_LOCATION=		cursor.getColumnIndex("OBJECT_VALUE_LOCATION");
		int VAL_OBJECT_VALUE_PICTURE=		cursor.getColumnIndex("OBJECT_VALUE_PICTURE");
		int VAL_OBJECT_VALUE_SUBTITLE_FORMAT=cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE_FORMAT");
		int VAL_OBJECT_IDENTIFIER_STATUS=	cursor.getColumnIndex("OBJECT_IDENTIFIER_STATUS");
		int VAL_FORM_SCRIPT=				cursor.getColumnIndex("FORM_SCRIPT");
		int VAL_FORM_CACHE_STATUS=			cursor.getColumnIndex("FORM_CACHE_STATUS");
		int VAL_IS_SEARCHABLE_OFFLINE = 	cursor.getColumnIndex("IS_SEARCHABLE_OFFLINE");
		int VAL_REPORT_TEMPLATE = 			cursor.getColumnIndex("REPORT_TEMPLATE");
		int VAL_GENERATE_REPORT_ON_SUBMIT= 	cursor.getColumnIndex("GENERATE_REPORT_ON_SUBMIT");
		int VAL_REPORT_TEMPLATE_RESOURCES = cursor.getColumnIndex("REPORT_TEMPLATE_RESOURCES");
		int VAL_FORM_MANIFEST=				cursor.getColumnIndex("FORM_MANIFEST");
		int VAL_FORM_HELP=					cursor.getColumnIndex("FORM_HELP");
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			FormItem form = new FormItem();
			 form.setFormId(cursor.getInt(VAL_FORMID));
			 form.setFormName(cursor.getString(VAL_FORMNAME));
			 form.setFormType(cursor.getString(VAL_FORMTYPE));
			 form.setAssetFormId(cursor.getInt(VAL_APPID));
			 form.setTaskAccess(cursor.getInt(VAL_TRACK_ASSET_ID));
			 form.setFormImage(cursor.getString(VAL_ICON));
			 form.setFormFile(cursor.getString(VAL_FORMFILE));
			 form.setPendingCount(cursor.getInt(VAL_BADGE_COUNT));
			 form.setFormPoints(cursor.getLong(VAL_PARENT_FORM_ID));
			 form.setTaskValue(cursor.getString(VAL_ACTIONVERB));
	 		 form.setHidden((cursor.getInt(VAL_HIDE)==1));
	 		 form.setClientTitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_TITLE));
	 		 form.setClientSubtitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_SUBTITLE));
	 		 form.setLastVisitTime(cursor.getString(VAL_OBJECT_VALUE_TITLE));
	 		 form.setLastVisitStatus(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE));
	 		 form.setLastVisitDate(cursor.getString(VAL_OBJECT_VALUE_LOCATION));
	 		 form.setLastVisitPrompt(cursor.getString(VAL_OBJECT_VALUE_PICTURE));
	 		 form.setLastVisitSubmission(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE_FORMAT));
	 		 form.setLastValues(cursor.getString(VAL_OBJECT_IDENTIFIER_STATUS));
	 		 form.setFormScript(cursor.getString(VAL_FORM_SCRIPT));
	 		 form.setLocked((cursor.getInt(VAL_FORM_CACHE_STATUS)==1));
	 		 form.setOffline((cursor.getInt(VAL_IS_SEARCHABLE_OFFLINE)==1));
	 		 form.setFormText(cursor.getString(VAL_REPORT_TEMPLATE));
	 		 form.setGrossMode((cursor.getInt(VAL_GENERATE_REPORT_ON_SUBMIT)==1));
	 		 form.setRawText(cursor.getString(VAL_REPORT_TEMPLATE_RESOURCES));
	 		 form.setFormMeta(cursor.getString(VAL_FORM_MANIFEST));
	 		 form.setFormHeader(cursor.getString(VAL_FORM_HELP));
			 Logger.debug(TAG, "in db :"+cursor.getInt(VAL_FORMNAME)+(cursor.getString(VAL_ICON))+cursor.getString(VAL_FORMTYPE));	       
	          // Each row gets its own FormItem, so list entries never share an object.
	          alforms.add(form);
	          cursor.moveToNext();
		}
		cursor.close();
		return alforms;
	}
	

	/**
	 * Writes a new row from every persisted FormItem field and returns the new row id, or -1 when
	 * SQLite reports an error, since SQLiteDatabase.insert returns -1 rather than throwing.
	 */
	public long insertForm(FormItem form)
	{

		ContentValues contentValues = new ContentValues();
		// FORM_ID is taken from the item instead of being generated, so the caller supplies the id
		// that getForm, updateForm and deleteForm later match on.
		contentValues.put("FORM_ID", form.getFormId());
		contentValues.put("FORM_NAME", form.getFormName());
		contentValues.put("FORM_TYPE", form.getFormType());
		contentValues.put("APP_ID", form.getAssetFormId());
		contentValues.put("TRACK_ASSET_ID", form.getTaskAccess());
		contentValues.put("KEY_ICON", form.getFormImage());
		contentValues.put("FORM_FIELD_JSON", form.getFormFile());
		contentValues.put("KEY_BADGE_COUNT", form.getPendingCount());
		contentValues.put("KEY_PARENT_FORM_ID", form.getFormPoints());
		contentValues.put("KEY_ACTION_VERB", form.getTaskValue());
		contentValues.put("OBJECT_VALUE_TITLE", form.getLastVisitTime());
        contentValues.put("OBJECT_VALUE_SUBTITLE", form.getLastVisitStatus());
        contentValues.put("OBJECT_VALUE_LOCATION", form.getLastVisitDate());
        contentValues.put("OBJECT_VALUE_PICTURE", form.getLastVisitPrompt());
        contentValues.put("OBJECT_VALUE_SUBTITLE_FORMAT", form.getLastVisitSubmission());
        contentValues.put("OBJECT_IDENTIFIER_STATUS", form.getLastValues());
        contentValues.put("REPORT_TEMPLATE", form.getFormText());
        // Written through getGrossModeFlag, while the readers turn the stored value into a boolean
        // with ==1 and setGrossMode. Both sides must therefore treat 1 as on.
        contentValues.put("GENERATE_REPORT_ON_SUBMIT", form.getGrossModeFlag());
        contentValues.put("REPORT_TEMPLATE_RESOURCES", form.getRawText());
        contentValues.put("HIDE", form.isHidden()?1:0);
        contentValues.put("CUSTOM_LABEL_NAME_TITLE",form.getClientTitle());
        contentValues.put("CUSTOM_LABEL_NAME_SUBTITLE",form.getClientSubtitle());
        contentValues.put("FORM_SCRIPT",form.getFormScript());
        contentValues.put("FORM_MANIFEST",form.getFormMeta());
        // FormItem does not carry this value. Each insert stores the current session's default,
        // and setInlineModeStatus can change it per form afterwards.
        contentValues.put("INLINE_MODE_STATUS",UserSession.loadSession(context).getDefaultFormInline());
        contentValues.put("FORM_HELP",form.getFormHeader());
        contentValues.put("FORM_CACHE_STATUS",form.isLocked()?1:0);
        contentValues.put("IS_SEARCHABLE_OFFLINE",form.isOffline()?1:0);
		return database.insert("formsTable", null, contentValues);
	}
	/**
	 * Removes every form whose APP_ID equals appId and returns how many rows went. When the app
	 * has none, the result is 0 and nothing is logged.
	 */
	public int deleteFormsForApp(int appId) {
		int countFormsDeleted = database.delete("formsTable","APP_ID" + "=" + appId, null);
		if(countFormsDeleted>0){
			Log.d(TAG, "App forms deleted for app with AppId :"+appId);
		}
		
		return countFormsDeleted;
		
	}

	/**
	 * Removes the form row with this id and returns how many rows went (0 or 1).
	 */
	public int deleteForm(int formId) {
		return database.delete("formsTable", "FORM_ID = ?", new String[]{String.valueOf(formId)});
	}

	/**
	 * Loads every row of formsTable with no filter or ordering, so the list follows the order
	 * SQLite returns; an empty table gives an empty list.
	 */
	public List<FormItem> getAllForms() {

		// Unlike the projections passed to readForms, this one includes INLINE_MODE_STATUS, which
		// the loop below reads.
		String[] cols = {"FORM_ID","FORM_NAME",
				"FORM_TYPE","APP_ID","TRACK_ASSET_ID",
				"KEY_ICON","FORM_FIELD_JSON",
				"KEY_BADGE_COUNT","KEY_PARENT_FORM_ID",
				"KEY_ACTION_VERB",
				"OBJECT_VALUE_TITLE",
				"OBJECT_VALUE_SUBTITLE",
				"OBJECT_VALUE_LOCATION",
				"OBJECT_VALUE_PICTURE",
				"OBJECT_VALUE_SUBTITLE_FORMAT",
				"OBJECT_IDENTIFIER_STATUS",
				"HIDE",
				"CUSTOM_LABEL_NAME_TITLE",
				"CUSTOM_LABEL_NAME_SUBTITLE",
				"FORM_SCRIPT",
				"REPORT_TEMPLATE",
				"GENERATE_REPORT_ON_SUBMIT",
				"REPORT_TEMPLATE_RESOURCES",
				"FORM_MANIFEST",
				"FORM_HELP",
				"FORM_CACHE_STATUS",
				"IS_SEARCHABLE_OFFLINE",
                "INLINE_MODE_STATUS"};
		Cursor cursor = database.query("formsTable", cols, null, null, null, null, null);
		int VAL_FORMID =					cursor.getColumnIndex("FORM_ID");
		int VAL_FORMNAME = 					cursor.getColumnIndex("FORM_NAME");
		int VAL_FORMTYPE = 					cursor.getColumnIndex("FORM_TYPE");
		int VAL_APPID =						cursor.getColumnIndex("APP_ID");
		int VAL_TRACK_ASSET_ID=				cursor.getColumnIndex("TRACK_ASSET_ID");
		int VAL_ICON =						cursor.getColumnIndex("KEY_ICON");
		int VAL_FORMFILE =					cursor.getColumnIndex("FORM_FIELD_JSON");
		int VAL_BADGE_COUNT =				cursor.getColumnIndex("KEY_BADGE_COUNT");
		int VAL_PARENT_FORM_ID	=			cursor.getColumnIndex("KEY_PARENT_FORM_ID");
		int VAL_ACTIONVERB=					cursor.getColumnIndex("KEY_ACTION_VERB");
		int VAL_HIDE = 						cursor.getColumnIndex("HIDE");
		int VAL_CUSTOM_LABEL_NAME_TITLE =	cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int VAL_CUSTOM_LABEL_NAME_SUBTITLE =cursor.getColumnIndex("CUSTOM_LABEL_NAME_SUBTITLE");
		int VAL_OBJECT_IDENTIFIER_STATUS=	cursor.getColumnIndex("OBJECT_IDENTIFIER_STATUS");
		int VAL_OBJECT_VALUE_TITLE=			cursor.getColumnIndex("OBJECT_VALUE_TITLE");
		int VAL_OBJECT_VALUE_SUBTITLE=		cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE");
		int VAL_OBJECT_VALUE_LOCATION=		cursor.getColumnIndex("OBJECT_VALUE_LOCATION");
		int VAL_OBJECT_VALUE_PICTURE=		cursor.getColumnIndex("OBJECT_VALUE_PICTURE");
		int VAL_OBJECT_VALUE_SUBTITLE_FORMAT=cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE_FORMAT");
		int VAL_FORM_SCRIPT=				cursor.getColumnIndex("FORM_SCRIPT");
		int VAL_FORM_MANIFEST=				cursor.getColumnIndex("FORM_MANIFEST");
		int VAL_FORM_HELP=					cursor.getColumnIndex("FORM_HELP");
		int VAL_FORM_CACHE_STATUS=			cursor.getColumnIndex("FORM_CACHE_STATUS");
		int VAL_IS_SEARCHABLE_OFFLINE = 	cursor.getColumnIndex("IS_SEARCHABLE_OFFLINE");
		int VAL_REPORT_TEMPLATE = 			cursor.getColumnIndex("REPORT_TEMPLATE");
		int VAL_GENERATE_REPORT_ON_SUBMIT= 	cursor.getColumnIndex("GENERATE_REPORT_ON_SUBMIT");
		int VAL_REPORT_TEMPLATE_RESOURCES = cursor.getColumnIndex("REPORT_TEMPLATE_RESOURCES");
        int VAL_INLINE_MODE_STATUS =        cursor.getColumnIndex("INLINE_MODE_STATUS");

		List<FormItem> formsList = new ArrayList<FormItem>();
		
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			 FormItem form = new FormItem();
			 form.setFormId(cursor.getInt(VAL_FORMID));
			 form.setFormName(cursor.getString(VAL_FORMNAME));
			 form.setFormType(cursor.getString(VAL_FORMTYPE));
			 form.setAssetFormId(cursor.getInt(VAL_APPID));
			 form.setTaskAccess(cursor.getInt(VAL_TRACK_ASSET_ID));
			 form.setFormImage(cursor.getString(VAL_ICON));
			 form.setFormFile(cursor.getString(VAL_FORMFILE));
			 form.setPendingCount(cursor.getInt(VAL_BADGE_COUNT));
			 form.setFormPoints(cursor.getLong(VAL_PARENT_FORM_ID));
			 form.setTaskValue(cursor.getString(VAL_ACTIONVERB));
	 		 form.setHidden((cursor.getInt(VAL_HIDE)==1));
	 		 form.setClientTitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_TITLE));
	 		 form.setClientSubtitle(cursor.getString(VAL_CUSTOM_LABEL_NAME_SUBTITLE));
	 		 form.setLastVisitTime(cursor.getString(VAL_OBJECT_VALUE_TITLE));
	 		 form.setLastVisitStatus(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE));
	 		 form.setLastVisitDate(cursor.getString(VAL_OBJECT_VALUE_LOCATION));
	 		 form.setLastVisitPrompt(cursor.getString(VAL_OBJECT_VALUE_PICTURE));
	 		 form.setLastVisitSubmission(cursor.getString(VAL_OBJECT_VALUE_SUBTITLE_FORMAT));
	 		 form.setLastValues(cursor.getString(VAL_OBJECT_IDENTIFIER_STATUS));
	 		 form.setFormScript(cursor.getString(VAL_FORM_SCRIPT));
	 		 form.setLocked((cursor.getInt(VAL_FORM_CACHE_STATUS)==1));
	 		 form.setOffline((cursor.getInt(VAL_IS_SEARCHABLE_OFFLINE)==1));
	 		 form.setFormText(cursor.getString(VAL_REPORT_TEMPLATE));
	 		 form.setGrossMode((cursor.getInt(VAL_GENERATE_REPORT_ON_SUBMIT)==1));
	 		 form.setRawText(cursor.getString(VAL_REPORT_TEMPLATE_RESOURCES));
	 		 form.setFormMeta(cursor.getString(VAL_FORM_MANIFEST));
	 		 form.setFormHeader(cursor.getString(VAL_FORM_HELP));
	 		 // INLINE_MODE_STATUS reaches the item as its sort order; no other reader in this
	 		 // class sets that field.
	 		 form.setSortOrder(cursor.getInt(VAL_INLINE_MODE_STATUS));
	          formsList.add(form);
	          
	          cursor.moveToNext();
		}
		cursor.close();
	
		return formsList;
	}
	
	
	
	/**
	 * Returns KEY_BADGE_COUNT for the given form, or 0 when no row matches; if several rows
	 * matched, the last one read wins.
	 */
	public int getBadgeCount(long formID) {
		String[] cols = {"FORM_ID","KEY_BADGE_COUNT"};
		int VAL_BADGE_COUNT =0;
		
		int badgecount=0;
		Cursor cursor = database.query("formsTable", cols, "FORM_ID" + "=" + formID, null, null, null, null);
		// The index is looked up after the query because it depends on the projection; with cols
		// as above it is 1.
		VAL_BADGE_COUNT = cursor.getColumnIndex("KEY_BADGE_COUNT"); 
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			badgecount = cursor.getInt(VAL_BADGE_COUNT);
			   cursor.moveToNext();
		}
			
		   cursor.close();
		   return badgecount;
	}


	/**
	 * Fetches one form through readForm and returns null when no row matches. formID is a double,
	 * so it enters the where clause in Java's double form: 42 becomes FORM_ID=42.0, which SQLite
	 * compares numerically with the stored id.
	 */
	public FormItem getForm(double formID) {
		String[] cols = {"FORM_ID","FORM_NAME","FORM_TYPE",
				"APP_ID","TRACK_ASSET_ID","KEY_ICON","FORM_FIELD_JSON",
				"KEY_BADGE_COUNT","KEY_PARENT_FORM_ID","KEY_ACTION_VERB",
				"OBJECT_VALUE_TITLE",
				"OBJECT_VALUE_SUBTITLE",
				"OBJECT_VALUE_LOCATION",
				"OBJECT_VALUE_PICTURE",
				"OBJECT_VALUE_SUBTITLE_FORMAT",
				"OBJECT_IDENTIFIER_STATUS",
				"HIDE",
				"CUSTOM_LABEL_NAME_TITLE",
				"CUSTOM_LABEL_NAME_SUBTITLE",
				"FORM_SCRIPT",
				"REPORT_TEMPLATE",
				"GENERATE_REPORT_ON_SUBMIT",
				"REPORT_TEMPLATE_RESOURCES",
				"FORM_MANIFEST",
				"FORM_HELP",
				"FORM_CACHE_STATUS",
				"IS_SEARCHABLE_OFFLINE",
                "INLINE_MODE_STATUS"};
		
		Cursor cursor = database.query("formsTable", cols, "FORM_ID" + "=" + formID, null, null, null, null);
		return readForm(cursor);
	}

	/**
	 * Look up a form by ID and return a summary of its information.
	 */
	public ResponseData getFormSummary(long formID) {
		String[] cols = {"FORM_ID",
				"FORM_NAME",
	 		 	"CUSTOM_LABEL_NAME_TITLE",
	 		 	"KEY_ACTION_VERB",
	 		 	"FORM_MANIFEST"};

		Cursor cursor = database.query(
				"formsTable", cols, "FORM_ID" + "=" + formID, null, null, null, null);

		int VAL_FORMID =						cursor.getColumnIndex("FORM_ID");
		int VAL_ACTIONVERB=						cursor.getColumnIndex("KEY_ACTION_VERB");
		int VAL_FORMNAME = 						cursor.getColumnIndex("FORM_NAME");
		int VAL_CUSTOM_LABEL_NAME_TITLE =		cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int VAL_FORM_MANIFEST=					cursor.getColumnIndex("FORM_MANIFEST");
		ArrayList<FormItem> alforms = new ArrayList<FormItem>();
		cursor.moveToFirst();

		// Only the first row is used. It is read, the cursor is closed and the method returns
		// inside the first pass, so this loop acts as an if; with no row it falls through to the
		// null return.
		while(!cursor.isAfterLast()) {
			long formId = cursor.getLong(VAL_FORMID);
			String action = cursor.getString(VAL_ACTIONVERB);
			String typeName = cursor.getString(VAL_FORMNAME);
			String brandName = cursor.getString(VAL_CUSTOM_LABEL_NAME_TITLE);
			String manifest = cursor.getString(VAL_FORM_MANIFEST);
			cursor.close();
			// The manifest string is parsed by FormSettings, and its getAllowAdHoc value is what
			// ResponseData receives as its third argument.
			FormSettings formSettings = new FormSettings(manifest);
			int childFormCount = formSettings.getAllowAdHoc();
			// The display name comes from FormItem.nameOrJoin, called with the custom title,
			// action verb and form name in that order.
			String displayName = FormItem.nameOrJoin(brandName, action, typeName);
			return new ResponseData(formId, displayName, childFormCount);
		}
		cursor.close();
		return null;
	}

	/**
	 * Retrieves summary items for all forms that track the given asset.
	 * @param assetId id of the tracked asset
	 * @return list with all corresponding summary items
	 */
	public List<ResponseData> getFormSummariesForTrackedAsset(long assetId) {
		String[] cols = {"FORM_ID",
						 "FORM_NAME",
						 "CUSTOM_LABEL_NAME_TITLE",
						 "KEY_ACTION_VERB",
						 "FORM_MANIFEST"};

		// Unlike getFormSummary, every matching row becomes a summary, in cursor order; when
		// nothing matches, the list is empty.
		Cursor cursor = database.query(
				"formsTable", cols, "TRACK_ASSET_ID" + "=" + assetId, null, null, null, null);

		int VAL_FORMID =						cursor.getColumnIndex("FORM_ID");
		int VAL_ACTIONVERB=						cursor.getColumnIndex("KEY_ACTION_VERB");
		int VAL_FORMNAME = 						cursor.getColumnIndex("FORM_NAME");
		int VAL_CUSTOM_LABEL_NAME_TITLE =		cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int VAL_FORM_MANIFEST=					cursor.getColumnIndex("FORM_MANIFEST");
		List<ResponseData> results = new ArrayList<ResponseData>();
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			long formId = cursor.getLong(VAL_FORMID);
			String action = cursor.getString(VAL_ACTIONVERB);
			String typeName = cursor.getString(VAL_FORMNAME);
			String brandName = cursor.getString(VAL_CUSTOM_LABEL_NAME_TITLE);
			String manifest = cursor.getString(VAL_FORM_MANIFEST);
			FormSettings formSettings = new FormSettings(manifest);
			int childFormCount = formSettings.getAllowAdHoc();
			String displayName = FormItem.nameOrJoin(brandName, action, typeName);
			results.add(new ResponseData(formId, displayName, childFormCount));
			cursor.moveToNext();
		}

		cursor.close();
		return results;
	}


	/**
	 * Returns, through readForms, the forms of one app that have the given FORM_TYPE; no match
	 * gives an empty list. typeForm must not be null, because toString() is called on it.
	 */
	public ArrayList<FormItem> getFormsByAppAndType(int appId, String typeForm) {
		Logger.debug(TAG, "app Id :"+appId+"type :"+typeForm);
		String[] cols = {
				"FORM_ID",
				"FORM_NAME",
				"FORM_TYPE",
				"APP_ID",
				"TRACK_ASSET_ID",
				"KEY_ICON",
				"FORM_FIELD_JSON",
				"KEY_BADGE_COUNT",
				"OBJECT_VALUE_TITLE",
				"OBJECT_VALUE_SUBTITLE",
				"OBJECT_VALUE_LOCATION",
				"OBJECT_IDENTIFIER_STATUS",
				"OBJECT_VALUE_PICTURE",
				"OBJECT_VALUE_SUBTITLE_FORMAT",
				"KEY_PARENT_FORM_ID", 
				"KEY_ACTION_VERB",
				"HIDE",
				"CUSTOM_LABEL_NAME_TITLE",
				"CUSTOM_LABEL_NAME_SUBTITLE",
				"FORM_SCRIPT",
				"REPORT_TEMPLATE",
				"GENERATE_REPORT_ON_SUBMIT",
				"REPORT_TEMPLATE_RESOURCES",
				"FORM_MANIFEST",
				"FORM_HELP",
				"FORM_CACHE_STATUS",
				"IS_SEARCHABLE_OFFLINE"};
		
		// typeForm is bound to the ? placeholder and matched as a literal string. Example: appId 3
		// and typeForm "A" produce APP_ID=3 AND FORM_TYPE=? with "A" bound.
		Cursor cursor = database.query("formsTable", cols,   "APP_ID"+"="+appId+" AND "+"FORM_TYPE"+"=?", new String[]{typeForm.toString()}, null, null, null);
		return readForms(cursor);
	}
	
	/**
	 * Builds a combined list. It holds one entry per qualifying asset form of the app, carrying
	 * the joined actions of its tracking forms, plus one entry per visible tracking form of the
	 * app, carrying its asset's name.
	 */
	public ArrayList<FormItem> getAssetsWithTrackingForms(int AppId){
		// Filled in the order in which rows arrive from the UNION ALL query below.
		ArrayList<FormItem> formsList = new ArrayList<FormItem>();
		// Asset forms with their tracking actions joined, followed by the visible tracking forms with their asset's name
		String fetchCommand="select IFNULL(GROUP_CONCAT(CASE WHEN trackingForm.TRACK_ASSET_ID = assetForm.FORM_ID THEN trackingForm.KEY_ACTION_VERB || ' ' || trackingForm.FORM_NAME END,', '),'') as trackingActionVerbsForAsset, "+
				 "assetForm.FORM_ID, assetForm.FORM_NAME, assetForm.FORM_MANIFEST, assetForm.FORM_TYPE, assetForm.APP_ID, assetForm.KEY_ICON, "+
		         "assetForm.KEY_BADGE_COUNT, assetForm.OBJECT_VALUE_TITLE, assetForm.OBJECT_VALUE_SUBTITLE, assetForm.OBJECT_VALUE_PICTURE, "+
		         "assetForm.OBJECT_VALUE_SUBTITLE_FORMAT, assetForm.KEY_PARENT_FORM_ID, assetForm.KEY_ACTION_VERB, "+
		         "assetForm.CUSTOM_LABEL_NAME_TITLE, assetForm.CUSTOM_LABEL_NAME_SUBTITLE, assetForm.FORM_NAME as assetNameColumnName " + 
		        " from formsTable assetForm, formsTable trackingForm" + 
		        	" where" + 
		           " (trackingForm.TRACK_ASSET_ID = assetForm.FORM_ID or trackingForm.TRACK_ASSET_ID = 0)" + 
		        	" and assetForm.FORM_TYPE='A' and assetForm.APP_ID = "+
		        	AppId+" and (assetForm.HIDE=1 OR assetForm.KEY_PARENT_FORM_ID <> 0)"+"=0" + 
		        	" group by assetForm.FORM_ID " + 
	        " UNION ALL " + 
	        " select '' as trackingActionVerbsForAsset,  trackingForm.FORM_ID, trackingForm.FORM_NAME, trackingForm.FORM_MANIFEST, trackingForm.FORM_TYPE, "+ 
	        	"trackingForm.APP_ID, trackingForm.KEY_ICON, trackingForm.KEY_BADGE_COUNT, trackingForm.OBJECT_VALUE_TITLE, trackingForm.OBJECT_VALUE_SUBTITLE, "+ 
		     	"trackingForm.OBJECT_VALUE_PICTURE, trackingForm.OBJECT_VALUE_SUBTITLE_FORMAT, trackingForm.KEY_PARENT_FORM_ID, trackingForm.KEY_ACTION_VERB, "+ 
		     	"trackingForm.CUSTOM_LABEL_NAME_TITLE, trackingForm.CUSTOM_LABEL_NAME_SUBTITLE, assetForm.FORM_NAME as assetNameColumnName from " + 
	        " formsTable trackingForm, formsTable assetForm" + 
	        	" where" +
        	" trackingForm.APP_ID ="+AppId+" and trackingForm.HIDE=0  and trackingForm.TRACK_ASSET_ID = assetForm.FORM_ID and trackingForm.FORM_TYPE='T';";
		// The first select keeps asset forms with FORM_TYPE 'A' and this app where (HIDE=1 OR
		// KEY_PARENT_FORM_ID<>0) equals 0, that is, not hidden and with parent 0. Each is paired
		// with rows whose TRACK_ASSET_ID is its FORM_ID or 0 and grouped by FORM_ID. GROUP_CONCAT
		// joins "verb name" of the rows pointing at it with ", ", and IFNULL turns no match into
		// ''. Example: tracking forms Inspect/Pump and Repair/Valve on asset 10 give "Inspect
		// Pump, Repair Valve", in no fixed order.
		Cursor cursor = database.rawQuery(fetchCommand, null);
	
		// The second select lists tracking forms (FORM_TYPE 'T', this app, HIDE=0) joined to their
		// asset form, with '' for the concatenation and the asset's name as assetNameColumnName.
		// In the first select that alias holds the asset's own name. Both selects list the same 17
		// columns in the same order, which UNION ALL needs, and the result takes its column names
		// from the first select.
		int NON_TRACKING___VAL_FORMID =									cursor.getColumnIndex("FORM_ID");
		int NON_TRACKING___VAL_FORMNAME = 								cursor.getColumnIndex("FORM_NAME");
		int NON_TRACKING___VAL_FORMTYPE = 								cursor.getColumnIndex("FORM_TYPE");
		int NON_TRACKING___VAL_APPID =									cursor.getColumnIndex("APP_ID");
		int NON_TRACKING___VAL_ICON =									cursor.getColumnIndex("KEY_ICON");
		int NON_TRACKING___VAL_BADGE_COUNT =							cursor.getColumnIndex("KEY_BADGE_COUNT");
		int NON_TRACKING___VAL_PARENT_FORM_ID	=						cursor.getColumnIndex("KEY_PARENT_FORM_ID");
		int NON_TRACKING___VAL_ACTIONVERB=								cursor.getColumnIndex("KEY_ACTION_VERB");
		cursor.getColumnIndex("HIDE");
		int NON_TRACKING___VAL_CUSTOM_LABEL_NAME_TITLE =				cursor.getColumnIndex("CUSTOM_LABEL_NAME_TITLE");
		int NON_TRACKING___VAL_CUSTOM_LABEL_NAME_SUBTITLE =				cursor.getColumnIndex("CUSTOM_LABEL_NAME_SUBTITLE");
		int NON_TRACKING___VAL_OBJECT_VALUE_TITLE=						cursor.getColumnIndex("OBJECT_VALUE_TITLE");
		int NON_TRACKING___VAL_OBJECT_VALUE_SUBTITLE=					cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE");
		int NON_TRACKING___VAL_OBJECT_VALUE_PICTURE=					cursor.getColumnIndex("OBJECT_VALUE_PICTURE");
		int NON_TRACKING___VAL_OBJECT_VALUE_SUBTITLE_FORMAT=			cursor.getColumnIndex("OBJECT_VALUE_SUBTITLE_FORMAT");
		
		cursor.moveToFirst();
		// These lookups come after moveToFirst but before any read; column indexes do not depend
		// on cursor position.
		int FORM_MANIFEST =												cursor.getColumnIndex("FORM_MANIFEST");
		int ACTION_ITEM___CONCATENATED_TRACKING_ACTIONS_FOR_ASSET=		cursor.getColumnIndex("trackingActionVerbsForAsset");
		int TRACKING_RECIPIENT___ASSET_NAME_FIELD_NAME=					cursor.getColumnIndex("assetNameColumnName");
		
		while (!cursor.isAfterLast()) {
			 FormItem form = new FormItem();
			 // Only the selected columns are copied. Fields such as the form file, script, hidden
			 // and offline flags are left unset on these entries.
			 form.setFormId(cursor.getInt(NON_TRACKING___VAL_FORMID));
			 form.setFormName(cursor.getString(NON_TRACKING___VAL_FORMNAME));
			 form.setFormType(cursor.getString(NON_TRACKING___VAL_FORMTYPE));
			 form.setAssetFormId(cursor.getInt(NON_TRACKING___VAL_APPID));
			 form.setFormImage(cursor.getString(NON_TRACKING___VAL_ICON));
			 form.setPendingCount(cursor.getInt(NON_TRACKING___VAL_BADGE_COUNT));
			 form.setFormPoints(cursor.getLong(NON_TRACKING___VAL_PARENT_FORM_ID));
			 form.setTaskValue(cursor.getString(NON_TRACKING___VAL_ACTIONVERB));
	 		 form.setClientTitle(cursor.getString(NON_TRACKING___VAL_CUSTOM_LABEL_NAME_TITLE));
	 		 form.setClientSubtitle(cursor.getString(NON_TRACKING___VAL_CUSTOM_LABEL_NAME_SUBTITLE));
	 		 form.setLastVisitTime(cursor.getString(NON_TRACKING___VAL_OBJECT_VALUE_TITLE));
	 		 form.setLastVisitStatus(cursor.getString(NON_TRACKING___VAL_OBJECT_VALUE_SUBTITLE));
	 		 form.setLastVisitPrompt(cursor.getString(NON_TRACKING___VAL_OBJECT_VALUE_PICTURE));
	 		 form.setLastVisitSubmission(cursor.getString(NON_TRACKING___VAL_OBJECT_VALUE_SUBTITLE_FORMAT));
	 		 // target receives the joined tracking actions, which are empty for tracking rows, and
	 		 // recipient receives the asset name.
	 		 form.setTarget(cursor.getString(ACTION_ITEM___CONCATENATED_TRACKING_ACTIONS_FOR_ASSET));
	 		 form.setRecipient(cursor.getString(TRACKING_RECIPIENT___ASSET_NAME_FIELD_NAME));
	 		 form.setFormMeta(cursor.getString(FORM_MANIFEST));
			 Logger.debug(TAG, "in db :"+cursor.getInt(NON_TRACKING___VAL_FORMNAME)+(cursor.getString(NON_TRACKING___VAL_ICON))+cursor.getString(NON_TRACKING___VAL_FORMTYPE));	       
 			 formsList.add(form);
 	          
	          cursor.moveToNext();
		}
		
		cursor.close();
	
		return formsList;
	}

	/**
	 * Returns true only when the first matching row stores 1; no row, or any other value, gives
	 * false. formId is a double, so the where clause carries it as, for example, FORM_ID=7.0.
	 */
	public boolean isInlineModeEnabled(double formId){
		String[] cols = {"INLINE_MODE_STATUS"};
		Cursor cursor = database.query("formsTable", cols, "FORM_ID" + "=" + formId, null, null, null, null);
		int VAL_INLINE_MODE_STATUS =		cursor.getColumnIndex("INLINE_MODE_STATUS");

		int status = 0;

		if (cursor.moveToFirst())
			status = cursor.getInt(VAL_INLINE_MODE_STATUS);

		cursor.close();
		return status == 1;
	}
	
	/**
	 * Returns, through readForms, the forms whose IS_SEARCHABLE_OFFLINE flag insertForm or
	 * updateForm wrote as 1 from isOffline(). When there are none, the list is empty.
	 */
	public ArrayList<FormItem> getSearchableOfflineForms()
	{
		String[] cols = {
				"FORM_ID",
				"FORM_NAME",
				"FORM_TYPE",
				"APP_ID",
				"TRACK_ASSET_ID",
				"KEY_ICON",
				"FORM_FIELD_JSON",
				"KEY_BADGE_COUNT",
				"OBJECT_VALUE_TITLE",
				"OBJECT_VALUE_SUBTITLE",
				"OBJECT_VALUE_LOCATION",
				"OBJECT_IDENTIFIER_STATUS",
				"OBJECT_VALUE_PICTURE",
				"OBJECT_VALUE_SUBTITLE_FORMAT",
				"KEY_PARENT_FORM_ID", 
				"KEY_ACTION_VERB",
				"HIDE",
				"CUSTOM_LABEL_NAME_TITLE",
				"CUSTOM_LABEL_NAME_SUBTITLE",
				"FORM_SCRIPT",
				"REPORT_TEMPLATE",
				"GENERATE_REPORT_ON_SUBMIT",
				"REPORT_TEMPLATE_RESOURCES",
				"FORM_MANIFEST",
				"FORM_HELP",
				"FORM_CACHE_STATUS",
				"IS_SEARCHABLE_OFFLINE"};
		Cursor cursor = database.query("formsTable", cols,   "IS_SEARCHABLE_OFFLINE"+"='1'", null, null, null, null);
		return readForms(cursor);
	}
	/**
	 * Reads the current count with getBadgeCount, adds one, writes it back and returns the number
	 * of rows updated. Example: a count of 3 becomes 4 and 1 is returned. For an unknown id
	 * getBadgeCount gives 0, the update matches nothing and 0 is returned.
	 */
	public int incrementBadgeCount(long formID){
		int curBadge = getBadgeCount(formID);
		curBadge++; //incrementing badge count
		ContentValues cValues = new ContentValues();
		cValues.put("KEY_BADGE_COUNT", curBadge);
		Log.d(TAG, "Form badge count updated:"+formID);
		return database.update("formsTable", cValues, "FORM_ID"+"="+formID,null);
		
	}
	public void releaseResources()
	{
	}
	/**
	 * Obtains the writable database from the helper and returns this, so calls chain as
	 * dao.open().getAllForms(). Every other data method in this class depends on this having run.
	 */
	public FormDao open() { 
		database = dbHelper.getWritableDatabase();
		return this;
	}


	/**
	 * Overwrites every persisted column of the row whose FORM_ID equals the item's id. It returns
	 * the number of rows changed, not a row id, and 0 when no such row exists.
	 */
	public long updateForm(FormItem form) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("FORM_ID", form.getFormId());
		contentValues.put("FORM_NAME", form.getFormName());
		contentValues.put("FORM_TYPE", form.getFormType());
		contentValues.put("APP_ID", form.getAssetFormId());
		contentValues.put("TRACK_ASSET_ID", form.getTaskAccess());
		contentValues.put("KEY_ICON", form.getFormImage());
		contentValues.put("FORM_FIELD_JSON", form.getFormFile());
		contentValues.put("KEY_BADGE_COUNT", form.getPendingCount());
		contentValues.put("KEY_PARENT_FORM_ID", form.getFormPoints());
		contentValues.put("KEY_ACTION_VERB", form.getTaskValue());
		contentValues.put("OBJECT_VALUE_TITLE", form.getLastVisitTime());
        contentValues.put("OBJECT_VALUE_SUBTITLE", form.getLastVisitStatus());
        contentValues.put("OBJECT_VALUE_LOCATION", form.getLastVisitDate());
        contentValues.put("OBJECT_VALUE_PICTURE", form.getLastVisitPrompt());
        contentValues.put("OBJECT_VALUE_SUBTITLE_FORMAT", form.getLastVisitSubmission());
        contentValues.put("OBJECT_IDENTIFIER_STATUS", form.getLastValues());
        contentValues.put("REPORT_TEMPLATE", form.getFormText());
        contentValues.put("GENERATE_REPORT_ON_SUBMIT", form.getGrossModeFlag());
        contentValues.put("REPORT_TEMPLATE_RESOURCES", form.getRawText());
        contentValues.put("HIDE", form.isHidden()?1:0);
        contentValues.put("CUSTOM_LABEL_NAME_TITLE",form.getClientTitle());
        contentValues.put("CUSTOM_LABEL_NAME_SUBTITLE",form.getClientSubtitle());
        contentValues.put("FORM_SCRIPT",form.getFormScript());
        contentValues.put("FORM_MANIFEST",form.getFormMeta());
        // Reset to the session default on every update, so a value set earlier through
        // setInlineModeStatus is replaced.
        contentValues.put("INLINE_MODE_STATUS",UserSession.loadSession(context).getDefaultFormInline());
        contentValues.put("FORM_HELP",form.getFormHeader());
        contentValues.put("FORM_CACHE_STATUS",form.isLocked()?1:0);
        contentValues.put("IS_SEARCHABLE_OFFLINE",form.isOffline()?1:0);
		
		return database.update("formsTable", contentValues, "FORM_ID"+" = "+form.getFormId(), null);
	}


    /**
     * Sets only INLINE_MODE_STATUS for one form, leaves the other columns as they are and returns
     * the number of rows changed; isInlineModeEnabled reads this value back. A later insertForm or
     * updateForm for the same form writes the session default again.
     */
    public int setInlineModeStatus(double formID, boolean inlineMode) {
        ContentValues cValues = new ContentValues();
        cValues.put("INLINE_MODE_STATUS", inlineMode ? 1 : 0);
        Log.d(TAG, "Form inline mode status updated:" + formID + "status: " + (inlineMode ? 1 : 0));
        return database.update("formsTable", cValues, "FORM_ID" + "=" + formID, null);
    }
}
