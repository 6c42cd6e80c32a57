/*
 * Room database for the app's local records, tasks, forms, sync, notification and workflow data,
 * used through one shared instance. On first use, getInstance decides from the build type and the
 * last-login email whether to convert the existing plaintext file to SQLCipher and open it through
 * the SQLCipher factory. rebuildInstance makes the same choice but never converts. Upgrades
 * between schema versions 35 and 42 run the chained migrations. The key comes from a native
 * library that is loaded when the class initialises.
 */
package com.cysavex.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.core.settings.LastLoginPreferences;
import app.analytics.AnalyticsTracker;
import app.util.AppHelpers;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.dao.AppDao;
import com.cysavex.room.dao.AssetRecordDao;
import com.cysavex.room.dao.CalendarDao;
import com.cysavex.room.dao.DeletedRecordDao;
import com.cysavex.room.dao.FormCacheDao;
import com.cysavex.room.dao.FormDataCacheDao;
import com.cysavex.room.dao.FormSearchableDao;
import com.cysavex.room.dao.GlobalTaskCountDao;
import com.cysavex.room.dao.RawQueryDao;
import com.cysavex.room.dao.RecordDao;
import com.cysavex.room.dao.FormItemDao;
import com.cysavex.room.dao.RepopulateWidgetValueDao;
import com.cysavex.room.dao.SyncDao;
import com.cysavex.room.dao.SyncFormDao;
import com.cysavex.room.dao.TaskDao;
import com.cysavex.room.dao.NotificationDao;
import com.cysavex.room.dao.WorkFlowInstanceDao;
import com.cysavex.room.dao.WorkflowCurrentTaskDao;
import com.cysavex.room.dao.WorkflowDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;
import net.sqlcipher.database.SupportFactory;

public abstract class AndromedaDB extends RoomDatabase 
{
	/**
	 * Cached database. getInstance sets it under the class lock, and rebuildInstance replaces it.
	 */
	private static AndromedaDB instance;

    public abstract RecordDao getRecordDao();

    public abstract TaskDao getTaskDao();

    public abstract FormCacheDao getFormCacheDao();

    public abstract FormDataCacheDao getFormDataCacheDao();

    public abstract CalendarDao getCalendarDao();

    public abstract AssetRecordDao getAssetRecordDao();

    public abstract SyncDao getSyncDao();

    public abstract SyncFormDao getSyncFormDao();

    public abstract NotificationDao getNotificationDao();

    public abstract AppDao getAppDao();

    public abstract FormItemDao getFormItemDao();

    public abstract WorkFlowInstanceDao getWorkFlowInstanceDao();

    public abstract RepopulateWidgetValueDao getRepopulateWidgetValueDao();

    public abstract FormSearchableDao getFormSearchableDao();

    public abstract WorkflowCurrentTaskDao getWorkflowCurrentTaskDao();

    public abstract WorkflowDao getWorkflowDao();

    public abstract GlobalTaskCountDao getGlobalTaskCountDao();

    public abstract DeletedRecordDao getDeletedRecordDao();

    public abstract RawQueryDao rawQueryDao();

    /** The shared instance, as getInstance. */
    public static AndromedaDB getDatabase(Context context) {
        return getInstance(context);
    }

    /**
     * Room chains the registered steps, e.g. upgrading from 38 to 42 runs 38→39, 39→40, 40→41 and
     * 41→42 in that order.
     */
    private static RoomDatabase.Builder<AndromedaDB> addMigrations(RoomDatabase.Builder<AndromedaDB> andromedaDBaBuilder)  {
		andromedaDBaBuilder.addMigrations(migration35to36);
		andromedaDBaBuilder.addMigrations(migration36to37);
		andromedaDBaBuilder.addMigrations(migration37to38);
		andromedaDBaBuilder.addMigrations(migration38to39);
		andromedaDBaBuilder.addMigrations(migration39to40);
		andromedaDBaBuilder.addMigrations(migration40to41);
		andromedaDBaBuilder.addMigrations(migration41to42);
		return  andromedaDBaBuilder;
	}

	static final Migration migration35to36 = new Migration(35,36) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			// Existing rows get an empty string in the new column.
			database.execSQL("ALTER TABLE 'AssetFormObjectsTable' ADD COLUMN 'asset_last_updated_date_time' TEXT DEFAULT ''");
		}
	};

	static final Migration migration36to37 = new Migration(36,37) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE GlobalTaskCountsTable (FORM_ID INTEGER PRIMARY KEY NOT NULL, APP_ID INTEGER NOT NULL, ASSET_FORM_ID INTEGER NOT NULL, TASK_COUNT INTEGER NOT NULL DEFAULT 0 );");
		}
	};

	static final Migration migration37to38 = new Migration(37,38) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			// SQLite requires a default when ALTER TABLE adds a NOT NULL column, so existing app
			// rows get -1 and 'downloaded'.
			database.execSQL("ALTER TABLE appTable ADD total_form_count Integer NOT NULL DEFAULT -1");
			database.execSQL("ALTER TABLE appTable ADD app_download_status TEXT NOT NULL DEFAULT 'downloaded'");

			//Changes in Notification Table
			database.execSQL("CREATE TABLE notification_temp " +
					"(notification_title TEXT NOT NULL, " +
					"notification_description TEXT, " +
					"notification_type TEXT NOT NULL, " +
					"notification_identifier REAL NOT NULL, " +
					"notification_app_id INTEGER NOT NULL, " +
					"notification_date TEXT, " +
					"notification_status TEXT," +
					"PRIMARY KEY(notification_app_id,notification_type));");

			database.execSQL("INSERT INTO notification_temp (notification_title, " +
					"notification_description, notification_type, notification_identifier, notification_app_id, " +
					"notification_date, notification_status)  SELECT notification_title, " +
					"notification_description, notification_type, notification_identifier, notification_app_id, " +
					"notification_date, notification_status from NotificationTable");

			// The old table is dropped only after its rows are copied, and the copy is renamed
			// only after the name is free.
			database.execSQL("DROP TABLE NotificationTable");
			database.execSQL("ALTER TABLE notification_temp RENAME TO NotificationTable");
		}
	};

	static final Migration migration38to39 = new Migration(38,39) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE SyncForm (form_id INTEGER PRIMARY KEY NOT NULL, " +
					"app_id INTEGER DEFAULT 0 NOT NULL, status TEXT DEFAULT 'downloaded')");
			database.execSQL("ALTER TABLE appTable ADD app_pagination_count INTEGER DEFAULT 0 NOT NULL");

		}
	};

	static final Migration migration39to40 = new Migration(39,40) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("ALTER TABLE AssetFormObjectsTable ADD asset_error TEXT DEFAULT '' NOT NULL");
			database.execSQL("ALTER TABLE TaskTable ADD rejection_form_id INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE TaskTable ADD rejection_form_object_id TEXT DEFAULT '' NOT NULL");
		}
	};

	static final Migration migration40to41 = new Migration(40,41) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE deletedRecord (deleted_id TEXT PRIMARY KEY NOT NULL, " +
					"app_id TEXT DEFAULT 0 NOT NULL, record_type TEXT DEFAULT '')");
		}
	};

	static final Migration migration41to42 = new Migration(41,42) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("ALTER TABLE AssetFormObjectsTable ADD asset_custom_title TEXT DEFAULT '' NOT NULL");
			database.execSQL("ALTER TABLE AssetFormObjectsTable ADD asset_custom_subtitle TEXT DEFAULT '' NOT NULL");
		}
	};

	static {
		// Runs once when the class initialises, so the native getDatabaseKey is available before
		// any build asks for it.
		System.loadLibrary("keys");
	}

	/**
	 * Key text from native code. It is turned into bytes for both the file conversion and the open
	 * helper, so both use the same key.
	 */
	public static native  String getDatabaseKey();

	/**
	 * Room uses a registered migration path when one covers the upgrade. Otherwise,
	 * fallbackToDestructiveMigration recreates the database without its data. Main-thread queries
	 * are allowed, so DAO calls do not throw on the UI thread. The SQLCipher factory is always
	 * created but is attached only when encryptDatabase is true; otherwise Room opens the file as
	 * plain SQLite.
	 */
	private static AndromedaDB buildDatabase(Context context, boolean encryptDatabase) {
		SupportFactory factory = new SupportFactory(SQLiteDatabase.getBytes(getDatabaseKey().toCharArray()));
		RoomDatabase.Builder<AndromedaDB> andromedaDBaBuilder = Room.databaseBuilder(context.getApplicationContext(), AndromedaDB.class, "andromedaDB.db");
		andromedaDBaBuilder.fallbackToDestructiveMigration();
		andromedaDBaBuilder.allowMainThreadQueries();
		addMigrations(andromedaDBaBuilder);
		if(encryptDatabase) andromedaDBaBuilder.openHelperFactory(factory);
		return andromedaDBaBuilder.build();
	}

	/**
	 * Replaces a plaintext database file with an encrypted copy in place. It reads the user
	 * version with a keyless open, then creates a keyed temp file in the cache directory and
	 * exports the plaintext content into it. It then copies the version across and renames the
	 * temp file over the original. Copying the version keeps Room's migration check working. A
	 * missing file throws FileNotFoundException, and a file that is already encrypted makes the
	 * keyless open or read throw.
	 */
	public static void encryptDatabase(final Context context, final File file, final byte[] passphrase) throws IOException {
		SQLiteDatabase.loadLibs(context);

		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath() + " not found");
		}

		File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
		int version = -1;

		// Open existing database with no password
		SQLiteDatabase existing_db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

		// get the DB version
		version = existing_db.getVersion();
		existing_db.close();

		// Open the new database with the passphrase to receive the export
		SQLiteDatabase pass_db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), passphrase, null, SQLiteDatabase.OPEN_READWRITE, null, null);

		// The attached file is given an empty key so SQLCipher reads it as plaintext.
		// sqlcipher_export then copies its schema and data into the keyed main database.
		SQLiteStatement st = pass_db.compileStatement("ATTACH DATABASE ? AS plaintext KEY ''");
		st.bindString(1, file.getAbsolutePath());
		st.execute();
		pass_db.rawExecSQL("SELECT sqlcipher_export('main', 'plaintext')");
		pass_db.rawExecSQL("DETACH DATABASE plaintext");

		// copy the version to the newly created DB
		pass_db.setVersion(version);

		st.close();
		pass_db.close();

		// The original is deleted only after the export finishes; an earlier exception leaves it
		// in place.
		file.delete();
		newFile.renameTo(file);
	}

	/**
	 * Clears the cached reference and rebuilds it with the same release-build and email test as
	 * getInstance, but never converts the file first.
	 */
	public static AndromedaDB rebuildInstance(final Context context) {
		instance = null;

		LastLoginPreferences lastLoginPreferences = new LastLoginPreferences(context);
		String lastLoginEmail = lastLoginPreferences.getLastLoginEmail();

		// Encryption is chosen only for release builds whose stored last-login email matches one
		// of the listed addresses. The first address is compared exactly and the others ignoring
		// case, and a null email takes the plaintext branch.
		if (AppHelpers.isReleaseBuild() && lastLoginEmail != null && (lastLoginEmail.equals("user.alpha@company.example") || lastLoginEmail.equalsIgnoreCase("user.bravo@company.example") || lastLoginEmail.equalsIgnoreCase("user.charlie@company.example") || lastLoginEmail.equalsIgnoreCase("user.delta@company.example") || lastLoginEmail.equalsIgnoreCase("user.echo@company.example"))) {

			AnalyticsTracker.getInstance().trackDbEncryptionStatus("true");
			instance = buildDatabase(context, true);
		}
		else {
			AnalyticsTracker.getInstance().trackDbEncryptionStatus("false");
			instance = buildDatabase(context, false);
		}
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls return the
	 * cached one.
	 */
	public static synchronized AndromedaDB getInstance(final Context context) {
		if (instance == null) {

			LastLoginPreferences lastLoginPreferences = new LastLoginPreferences(context);
			String lastLoginEmail = lastLoginPreferences.getLastLoginEmail();
			if (AppHelpers.isReleaseBuild() && lastLoginEmail != null && (lastLoginEmail.equals("user.alpha@company.example") || lastLoginEmail.equalsIgnoreCase("user.bravo@company.example") || lastLoginEmail.equalsIgnoreCase("user.charlie@company.example") || lastLoginEmail.equalsIgnoreCase("user.delta@company.example") || lastLoginEmail.equalsIgnoreCase("user.echo@company.example"))) {

                try {
                    AnalyticsTracker.getInstance().trackDbEncryptionStatus("true");
                    // Converts the file before opening it, using the same native key as the open
                    // helper. Any failure is only logged, and the database is then still opened
                    // with encryption.
                    AndromedaDB.encryptDatabase(Cysavex.getContext(), Cysavex.getContext().getDatabasePath("andromedaDB.db"), SQLiteDatabase.getBytes(getDatabaseKey().toCharArray()));
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                instance = buildDatabase(context, true);
			}
			else {
                AnalyticsTracker.getInstance().trackDbEncryptionStatus("false");
                instance = buildDatabase(context, false);
			}
		}
		return instance;
	}
}
