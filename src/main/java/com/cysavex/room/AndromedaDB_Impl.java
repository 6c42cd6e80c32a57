/*
 * Implements the Room database: it declares an eighteen-table SQLite schema, checks an existing
 * file against that schema when it is opened, and hands out one lazily built DAO object per DAO
 * interface. createOpenHelper wires a RoomOpenHelper delegate whose createAllTables,
 * dropAllTables, onOpen and onValidateSchema callbacks run while the file is created, migrated or
 * opened. Each DAO getter builds its implementation once, passing this database, under
 * double-checked locking on a volatile field, and returns that same object afterwards.
 * clearAllTables, the invalidation tracker, table creation, dropping and validation all name the
 * same table set, so a table added to one belongs in all of them.
 */
package com.cysavex.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cysavex.room.dao.AppDao;
import com.cysavex.room.dao.AppDaoImpl;
import com.cysavex.room.dao.AssetFormObjectDao;
import com.cysavex.room.dao.AssetRecordDao;
import com.cysavex.room.dao.CalendarDao;
import com.cysavex.room.dao.CalendarDaoImpl;
import com.cysavex.room.dao.DeletedRecordDao;
import com.cysavex.room.dao.DeletedRecordDaoImpl;
import com.cysavex.room.dao.EventDaoImpl;
import com.cysavex.room.dao.FormCacheDao;
import com.cysavex.room.dao.FormCacheDaoImpl;
import com.cysavex.room.dao.FormDaoImpl;
import com.cysavex.room.dao.FormDataCacheDao;
import com.cysavex.room.dao.FormObjectCacheDao;
import com.cysavex.room.dao.FormSearchableDao;
import com.cysavex.room.dao.FormSearchableDaoImpl;
import com.cysavex.room.dao.FormShortcutDaoImpl;
import com.cysavex.room.dao.GlobalTaskCountDao;
import com.cysavex.room.dao.GlobalTaskCountDaoImpl;
import com.cysavex.room.dao.HostAppLogDao;
import com.cysavex.room.dao.NotificationDaoImpl;
import com.cysavex.room.dao.RawQueryDao;
import com.cysavex.room.dao.RawQueryDaoImpl;
import com.cysavex.room.dao.RecordDao;
import com.cysavex.room.dao.FormItemDao;
import com.cysavex.room.dao.RepopulateWidgetValueDao;
import com.cysavex.room.dao.RepopulateWidgetValueDaoImpl;
import com.cysavex.room.dao.SyncDao;
import com.cysavex.room.dao.SyncFormDao;
import com.cysavex.room.dao.SyncFormDaoImpl;
import com.cysavex.room.dao.TaskDao;
import com.cysavex.room.dao.NotificationDao;
import com.cysavex.room.dao.TaskDaoImpl;
import com.cysavex.room.dao.WorkFlowInstanceDao;
import com.cysavex.room.dao.WorkFlowInstanceDaoImpl;
import com.cysavex.room.dao.WorkflowCurrentTaskDao;
import com.cysavex.room.dao.WorkflowCurrentTaskDaoImpl;
import com.cysavex.room.dao.WorkflowDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overrides the abstract DAO getters and Room hooks of AndromedaDB; the inherited transaction
 * methods, open helper, mDatabase field and mCallbacks list come from the superclass chain and are
 * used throughout.
 */
public final class AndromedaDB_Impl extends AndromedaDB {
  /**
   * Every DAO field starts null and is assigned at most once, by its own getter inside the lock;
   * volatile lets a thread that reads a non-null value outside the lock see a fully constructed
   * object.
   */
  private volatile AssetRecordDao assetRecordDao;

  private volatile WorkflowDao workflowDao;

  private volatile WorkFlowInstanceDao workFlowInstanceDao;

  private volatile WorkflowCurrentTaskDao workflowCurrentTaskDao;

  private volatile CalendarDao calendarDao;

  private volatile TaskDao taskDao;

  private volatile GlobalTaskCountDao globalTaskCountDao;

  private volatile FormCacheDao formCacheDao;

  private volatile FormDataCacheDao formDataCacheDao;

  private volatile SyncFormDao syncFormDao;

  private volatile DeletedRecordDao deletedRecordDao;

  private volatile FormItemDao formItemDao;

  private volatile FormSearchableDao formSearchableDao;

  private volatile AppDao appDao;

  private volatile SyncDao syncDao;

  private volatile RepopulateWidgetValueDao repopulateWidgetValueDao;

  private volatile RecordDao recordDao;

  private volatile NotificationDao notificationDao;

  private volatile RawQueryDao rawQueryDao;

  /**
   * Double-checked locking: the unlocked null test skips the lock once the DAO exists, and the
   * second test inside the lock stops two threads that both saw null from each building one. Every
   * call after the first returns the same AppDaoImpl, constructed with this database.
   */
  @Override
  public RecordDao getRecordDao() {
    if (recordDao != null) {
      return recordDao;
    } else {
      // All getters synchronize on this database object, so a first-time construction in one
      // getter makes first-time calls to any other getter wait until it finishes.
      synchronized(this) {
        if(recordDao == null) {
          // The field is written only here, under the lock; because it is volatile, the unlocked
          // read sees it only after the AppDaoImpl constructor has completed.
          recordDao = new AppDaoImpl(this);
        }
        return recordDao;
      }
    }
  }

  /**
   * Same lazy pattern; the object cached for the TaskDao interface is an AssetFormObjectDao, and
   * every caller receives that one instance.
   */
  @Override
  public TaskDao getTaskDao() {
    if (taskDao != null) {
      return taskDao;
    } else {
      synchronized(this) {
        if(taskDao == null) {
          taskDao = new AssetFormObjectDao(this);
        }
        return taskDao;
      }
    }
  }

  /**
   * Lazily builds and caches one FormCacheDaoImpl; concurrent first calls still yield a single
   * instance because the null test is repeated under the lock.
   */
  @Override
  public FormCacheDao getFormCacheDao() {
    if (formCacheDao != null) {
      return formCacheDao;
    } else {
      synchronized(this) {
        if(formCacheDao == null) {
          formCacheDao = new FormCacheDaoImpl(this);
        }
        return formCacheDao;
      }
    }
  }

  /**
   * The FormDataCacheDao interface is served by a FormObjectCacheDao object, built once on the
   * first call and shared by later callers.
   */
  @Override
  public FormDataCacheDao getFormDataCacheDao() {
    if (formDataCacheDao != null) {
      return formDataCacheDao;
    } else {
      synchronized(this) {
        if(formDataCacheDao == null) {
          formDataCacheDao = new FormObjectCacheDao(this);
        }
        return formDataCacheDao;
      }
    }
  }

  /**
   * Returns the shared CalendarDaoImpl, creating it on the first call; the lock is taken only
   * while the field is still null.
   */
  @Override
  public CalendarDao getCalendarDao() {
    if (calendarDao != null) {
      return calendarDao;
    } else {
      synchronized(this) {
        if(calendarDao == null) {
          calendarDao = new CalendarDaoImpl(this);
        }
        return calendarDao;
      }
    }
  }

  /**
   * Returns the shared DeletedRecordDaoImpl; once it exists, calls read the volatile field and
   * return without locking.
   */
  @Override
  public DeletedRecordDao getDeletedRecordDao() {
    if (deletedRecordDao != null) {
      return deletedRecordDao;
    } else {
      synchronized(this) {
        if(deletedRecordDao == null) {
          deletedRecordDao = new DeletedRecordDaoImpl(this);
        }
        return deletedRecordDao;
      }
    }
  }

  /**
   * The AssetRecordDao interface is served by an EventDaoImpl, built once and then returned
   * without locking.
   */
  @Override
  public AssetRecordDao getAssetRecordDao() {
    if (assetRecordDao != null) {
      return assetRecordDao;
    } else {
      synchronized(this) {
        if(assetRecordDao == null) {
          assetRecordDao = new EventDaoImpl(this);
        }
        return assetRecordDao;
      }
    }
  }

  /**
   * The FormItemDao interface is served by a FormDaoImpl, built once on first use and reused by
   * every later call.
   */
  @Override
  public FormItemDao getFormItemDao() {
    if (formItemDao != null) {
      return formItemDao;
    } else {
      synchronized(this) {
        if(formItemDao == null) {
          formItemDao = new FormDaoImpl(this);
        }
        return formItemDao;
      }
    }
  }

  /**
   * Returns the single FormSearchableDaoImpl, built under the shared lock on the first call.
   */
  @Override
  public FormSearchableDao getFormSearchableDao() {
    if (formSearchableDao != null) {
      return formSearchableDao;
    } else {
      synchronized(this) {
        if(formSearchableDao == null) {
          formSearchableDao = new FormSearchableDaoImpl(this);
        }
        return formSearchableDao;
      }
    }
  }

  /**
   * The SyncDao interface is served by a FormShortcutDaoImpl, built once and then shared.
   */
  @Override
  public SyncDao getSyncDao() {
    if (syncDao != null) {
      return syncDao;
    } else {
      synchronized(this) {
        if(syncDao == null) {
          syncDao = new FormShortcutDaoImpl(this);
        }
        return syncDao;
      }
    }
  }

  /**
   * Returns the shared GlobalTaskCountDaoImpl, created on the first call under the lock.
   */
  @Override
  public GlobalTaskCountDao getGlobalTaskCountDao() {
    if (globalTaskCountDao != null) {
      return globalTaskCountDao;
    } else {
      synchronized(this) {
        if(globalTaskCountDao == null) {
          globalTaskCountDao = new GlobalTaskCountDaoImpl(this);
        }
        return globalTaskCountDao;
      }
    }
  }

  /**
   * The AppDao interface is served by a HostAppLogDao object, built once on first use and reused
   * afterwards.
   */
  @Override
  public AppDao getAppDao() {
    if (appDao != null) {
      return appDao;
    } else {
      synchronized(this) {
        if(appDao == null) {
          appDao = new HostAppLogDao(this);
        }
        return appDao;
      }
    }
  }

  /**
   * Lazily creates the one notification DAO; a null field means no caller has asked for it yet,
   * and the repeated test under the lock keeps a racing second caller from replacing it.
   */
  @Override
  public NotificationDao getNotificationDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          // Builds a NotificationDaoImpl, used through the NotificationDao interface.
          notificationDao = new NotificationDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }

  /**
   * Returns the shared RepopulateWidgetValueDaoImpl, built on the first call under the lock.
   */
  @Override
  public RepopulateWidgetValueDao getRepopulateWidgetValueDao() {
    if (repopulateWidgetValueDao != null) {
      return repopulateWidgetValueDao;
    } else {
      synchronized(this) {
        if(repopulateWidgetValueDao == null) {
          repopulateWidgetValueDao = new RepopulateWidgetValueDaoImpl(this);
        }
        return repopulateWidgetValueDao;
      }
    }
  }

  /**
   * Returns the shared SyncFormDaoImpl, built on the first call under the lock.
   */
  @Override
  public SyncFormDao getSyncFormDao() {
    if (syncFormDao != null) {
      return syncFormDao;
    } else {
      synchronized(this) {
        if(syncFormDao == null) {
          syncFormDao = new SyncFormDaoImpl(this);
        }
        return syncFormDao;
      }
    }
  }

  /**
   * The WorkflowDao interface is served by a TaskDaoImpl object, separate from the
   * AssetFormObjectDao that getTaskDao builds; each getter keeps its own instance in its own
   * field.
   */
  @Override
  public WorkflowDao getWorkflowDao() {
    if (workflowDao != null) {
      return workflowDao;
    } else {
      synchronized(this) {
        if(workflowDao == null) {
          workflowDao = new TaskDaoImpl(this);
        }
        return workflowDao;
      }
    }
  }

  /**
   * Returns the shared WorkflowCurrentTaskDaoImpl, built on the first call.
   */
  @Override
  public WorkflowCurrentTaskDao getWorkflowCurrentTaskDao() {
    if (workflowCurrentTaskDao != null) {
      return workflowCurrentTaskDao;
    } else {
      synchronized(this) {
        if(workflowCurrentTaskDao == null) {
          workflowCurrentTaskDao = new WorkflowCurrentTaskDaoImpl(this);
        }
        return workflowCurrentTaskDao;
      }
    }
  }

  /**
   * Returns the shared WorkFlowInstanceDaoImpl, built on the first call.
   */
  @Override
  public WorkFlowInstanceDao getWorkFlowInstanceDao() {
    if (workFlowInstanceDao != null) {
      return workFlowInstanceDao;
    } else {
      synchronized(this) {
        if(workFlowInstanceDao == null) {
          workFlowInstanceDao = new WorkFlowInstanceDaoImpl(this);
        }
        return workFlowInstanceDao;
      }
    }
  }

  /**
   * Same lazy pattern for the raw-query DAO, although this method has no get prefix; it returns
   * the single RawQueryDaoImpl.
   */
  @Override
  public RawQueryDao rawQueryDao() {
    if (rawQueryDao != null) {
      return rawQueryDao;
    } else {
      synchronized(this) {
        if(rawQueryDao == null) {
          rawQueryDao = new RawQueryDaoImpl(this);
        }
        return rawQueryDao;
      }
    }
  }

  /**
   * Empties every table in one transaction. Foreign keys are checked only at commit, so the order
   * of the deletes does not matter.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    // Opens the database if it is not open yet; the same handle is used after the transaction ends
    // for the checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the superclass so Room's own transaction bookkeeping runs, letting observers
      // of the emptied tables be notified once the transaction ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Each DELETE has no WHERE clause and removes every row; a parent delete may also cascade
      // into child tables, which are then already empty when their own statement runs.
      _db.execSQL("DELETE FROM `AssetFormObjectsTable`");
      _db.execSQL("DELETE FROM `CalendarTable`");
      _db.execSQL("DELETE FROM `Events`");
      _db.execSQL("DELETE FROM `FormSearchable`");
      _db.execSQL("DELETE FROM `HostAppLogsTable`");
      _db.execSQL("DELETE FROM `NotificationTable`");
      _db.execSQL("DELETE FROM `RepopulateWidgetValueTable`");
      _db.execSQL("DELETE FROM `TaskTable`");
      _db.execSQL("DELETE FROM `WorkFlowInstanceTable`");
      _db.execSQL("DELETE FROM `WorkflowCurrentTaskMapHandler`");
      _db.execSQL("DELETE FROM `appTable`");
      _db.execSQL("DELETE FROM `formShortcuts`");
      _db.execSQL("DELETE FROM `formsTable`");
      _db.execSQL("DELETE FROM `AX_formCache`");
      _db.execSQL("DELETE FROM `AX_formObjectCache`");
      _db.execSQL("DELETE FROM `GlobalTaskCountsTable`");
      _db.execSQL("DELETE FROM `SyncForm`");
      _db.execSQL("DELETE FROM `deletedRecord`");
      // Reached only when every delete succeeded; if one throws, endTransaction in the finally
      // block rolls all of them back and the exception propagates to the caller.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the checkpoint and the VACUUM check below are
      // also attempted after a failed delete.
      super.endTransaction();
      // Forces a full WAL checkpoint outside the transaction so committed content is copied back
      // into the main database file; the cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still has an outer
      // transaction open on this connection; in that case the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room which tables can change, so queries and observers on them are refreshed after
   * writes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table here is a shadow table and no views are declared, so the
    // tracker watches exactly the table names passed below.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The list holds the same eighteen tables that createAllTables creates and clearAllTables
    // empties; a table missing here would not notify observers when it changes.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "AssetFormObjectsTable","CalendarTable","Events","FormSearchable","HostAppLogsTable","NotificationTable","RepopulateWidgetValueTable","TaskTable","WorkFlowInstanceTable","WorkflowCurrentTaskMapHandler","appTable","formShortcuts","formsTable","AX_formCache","AX_formObjectCache","GlobalTaskCountsTable","SyncForm","deletedRecord");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(42) passes 42 as the schema version; the framework helper compares it with the
    // file's stored version to decide whether to create, upgrade or just open the database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(42) {
      // Runs only for a new file; every statement uses IF NOT EXISTS, and a child table may be
      // created before its parent because SQLite checks a foreign key's parent only when rows are
      // written.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Two foreign keys cascade deletes: removing a formsTable row removes its asset objects,
        // and removing an asset object removes every row whose key_parent_object_asset_uid holds
        // its uid, then their children in turn.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetFormObjectsTable` (`asset_form_object_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `asset_form_object_uid` TEXT NOT NULL, `asset_form_object_title` TEXT, `asset_form_object_subtitle` TEXT, `asset_form_id` INTEGER NOT NULL, `asset_field_value_json` TEXT, `asset_longitude` REAL NOT NULL, `asset_form_object_field_json` REAL NOT NULL, `asset_track_object_id` INTEGER NOT NULL, `asset_status` TEXT, `asset_picture` TEXT DEFAULT '', `asset_form_object_identifier_status` TEXT DEFAULT '', `asset_form_object_identifier_status_image` TEXT DEFAULT '', `key_parent_object_asset_uid` TEXT, `asset_update_time` INTEGER NOT NULL DEFAULT 0, `asset_copy_fields` TEXT, `asset_last_updated_date_time` TEXT, `asset_error` TEXT NOT NULL DEFAULT '', `asset_custom_title` TEXT NOT NULL DEFAULT '', `asset_custom_subtitle` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`asset_form_id`) REFERENCES `formsTable`(`form_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`key_parent_object_asset_uid`) REFERENCES `AssetFormObjectsTable`(`asset_form_object_uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index on asset_form_object_uid makes that column a valid parent key for the
        // self-reference; SQLite reports a foreign-key mismatch on writes when a parent column has
        // no unique index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AssetFormObjectsTable_asset_form_object_uid` ON `AssetFormObjectsTable` (`asset_form_object_uid`)");
        // Indexes the child column asset_form_id so cascades from formsTable and lookups by form
        // id need not scan the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_AssetFormObjectsTable_asset_form_id` ON `AssetFormObjectsTable` (`asset_form_id`)");
        // Parent of Events: deleting a calendar row removes its events through their cascading
        // foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarTable` (`id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        // event_calender_id is nullable; SQLite skips the foreign-key check for a NULL value, so
        // an event need not belong to a calendar.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Events` (`event_id` TEXT NOT NULL, `event_type` TEXT, `event_name` TEXT, `event_date` TEXT, `event_status` TEXT, `type` TEXT, `event_calender_id` TEXT, `event_details` TEXT DEFAULT '', `event_form_id` INTEGER NOT NULL DEFAULT 0, `event_afoid` TEXT DEFAULT '', `event_title` TEXT DEFAULT '', PRIMARY KEY(`event_id`), FOREIGN KEY(`event_calender_id`) REFERENCES `CalendarTable`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Events_event_id` ON `Events` (`event_id`)");
        // Keyed on form_id alone, so one identifiers string is stored per form, with no foreign
        // key to formsTable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormSearchable` (`form_id` INTEGER NOT NULL, `identifiers` TEXT, PRIMARY KEY(`form_id`))");
        // Keyed on the text host_id and without foreign keys, so deleting an appTable row leaves
        // these log rows in place; synced defaults to 0 for rows inserted without it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HostAppLogsTable` (`host_id` TEXT NOT NULL, `synced` INTEGER NOT NULL DEFAULT 0, `title` TEXT, `subtitle` TEXT, `logtype` TEXT, `description` TEXT, `created_date` INTEGER NOT NULL, `form_id` INTEGER NOT NULL, `form_name` TEXT, `related_entity` TEXT, `related_entity_type` TEXT, `app_id` INTEGER NOT NULL, `app_version` TEXT DEFAULT 'P', `sub_type` TEXT, `account_id` INTEGER NOT NULL, `app_version_status` TEXT, `user` TEXT, PRIMARY KEY(`host_id`))");
        // The composite key (notification_app_id, notification_type) allows one row per app and
        // notification type; inserting a second row with the same pair conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationTable` (`notification_title` TEXT NOT NULL, `notification_description` TEXT, `notification_type` TEXT NOT NULL, `notification_identifier` REAL NOT NULL, `notification_app_id` INTEGER NOT NULL, `notification_date` TEXT, `notification_status` TEXT, PRIMARY KEY(`notification_app_id`, `notification_type`))");
        // The composite key (app_id, identifier) holds one stored value per identifier within an
        // app; value defaults to null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RepopulateWidgetValueTable` (`app_id` INTEGER NOT NULL DEFAULT 0, `identifier` TEXT NOT NULL, `value` TEXT DEFAULT null, `form_id` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`app_id`, `identifier`))");
        // Two cascading foreign keys: deleting a WorkFlowInstanceTable row or a formsTable row
        // deletes every task that points at it, and the two indexes below cover both child
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskTable` (`task_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `user` TEXT, `workflow_instance` INTEGER NOT NULL, `tracking_form_object_id` TEXT, `update_date` TEXT, `form_id` INTEGER NOT NULL, `key_status` TEXT, `tracking_action_verb` TEXT, `task_type` TEXT, `task_description` TEXT, `is_rejectable` INTEGER NOT NULL DEFAULT 0, `assigned_by_id` TEXT, `assigned_by` TEXT, `rejected_by_id` TEXT, `rejected_by` TEXT, `rejection_comments` TEXT, `created_date` TEXT, `gui` TEXT, `creation_type` TEXT DEFAULT 'assign', `rejected_source_task_id` TEXT DEFAULT '', `rejected_task_id` TEXT DEFAULT '', `rejected_by_name` TEXT DEFAULT '', `assignment_status` INTEGER NOT NULL DEFAULT 0, `rejection_form_id` INTEGER NOT NULL DEFAULT 0, `rejection_form_object_id` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`workflow_instance`) REFERENCES `WorkFlowInstanceTable`(`wfi_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`form_id`) REFERENCES `formsTable`(`form_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskTable_workflow_instance` ON `TaskTable` (`workflow_instance`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskTable_form_id` ON `TaskTable` (`form_id`)");
        // Has no foreign keys of its own; TaskTable rows reference it through workflow_instance,
        // so deleting an instance deletes its tasks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkFlowInstanceTable` (`wfi_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wfi_current_task_id` INTEGER NOT NULL, `wfi_asset_form_object_id` TEXT, `wfi_key_status` TEXT, `wfi_gui` TEXT)");
        // Stands alone, with no foreign keys and no indexes besides the autoincrement key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkflowCurrentTaskMapHandler` (`wfct_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wfct__guid` TEXT, `wfct_workflow_instance_id` TEXT, `wfct_task_id` INTEGER NOT NULL, `wfct_status` TEXT)");
        // Top of the cascade chain: deleting an app row deletes its formsTable rows through
        // form_app_id, which in turn deletes the AssetFormObjectsTable and TaskTable rows for
        // those forms. total_form_count defaults to -1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appTable` (`app_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_title` TEXT NOT NULL, `app_version` TEXT NOT NULL, `app_description` TEXT, `app_icon` TEXT, `app_owner` TEXT, `app_video_url` TEXT, `app_create_right` INTEGER NOT NULL, `app_version_status` TEXT DEFAULT 'p', `app_badge_count` INTEGER NOT NULL, `app_theme` TEXT, `app_published_for_test_count` INTEGER NOT NULL DEFAULT 0, `app_account_id` INTEGER NOT NULL DEFAULT 0, `app_metadata_value` TEXT DEFAULT '', `app_manifest_value` TEXT DEFAULT '', `app_minor_version` TEXT DEFAULT '0', `app_widget_shortcuts` TEXT DEFAULT '', `total_form_count` INTEGER NOT NULL DEFAULT -1, `app_pagination_count` INTEGER NOT NULL DEFAULT 0, `app_download_status` TEXT NOT NULL DEFAULT 'downloaded')");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `formShortcuts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_id` INTEGER NOT NULL DEFAULT 0, `app_id` INTEGER NOT NULL DEFAULT 0, `form_name` TEXT DEFAULT '', `form_image` TEXT DEFAULT '')");
        // Child of appTable and parent of AssetFormObjectsTable and TaskTable; inline_mode_status
        // defaults to 1 while the other integer flags default to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `formsTable` (`form_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_name` TEXT, `form_type` TEXT, `form_app_id` INTEGER NOT NULL, `track_asset_id` INTEGER NOT NULL, `form_icon` TEXT, `form_field_json` TEXT, `form_object_value_title` TEXT, `form_object_value_subtitle` TEXT, `form_object_value_subtitle_format` TEXT, `form_picture` TEXT, `form_location` TEXT, `key_parent_form_id` INTEGER NOT NULL, `key_action_verb` TEXT, `key_badge_count` INTEGER NOT NULL, `inline_mode_status` INTEGER NOT NULL DEFAULT 1, `form_hide` INTEGER NOT NULL DEFAULT 0, `custom_lable_name_title` TEXT DEFAULT '', `custom_lable_name_subtitle` TEXT DEFAULT '', `form_script` TEXT DEFAULT '', `report_template` TEXT DEFAULT '', `report_template_resource` TEXT DEFAULT '', `generate_report_onsubmit` INTEGER NOT NULL DEFAULT 0, `form_manifest` TEXT DEFAULT '', `form_help` TEXT DEFAULT '', `object_identifier_status` TEXT DEFAULT '', `form_cache_status` INTEGER NOT NULL DEFAULT 0, `is_searchable_offline` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`form_app_id`) REFERENCES `appTable`(`app_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_formsTable_form_app_id` ON `formsTable` (`form_app_id`)");
        // Key-value store with a text primary key; writing an existing key conflicts unless the
        // DAO replaces it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AX_formCache` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        // Same key-value shape as AX_formCache but a separate table, created, cleared and
        // validated on its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AX_formObjectCache` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        // Keyed on FORM_ID alone, so one task count is kept per form; the upper-case column names
        // must match exactly in validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GlobalTaskCountsTable` (`FORM_ID` INTEGER NOT NULL, `APP_ID` INTEGER NOT NULL, `ASSET_FORM_ID` INTEGER NOT NULL, `TASK_COUNT` INTEGER NOT NULL, PRIMARY KEY(`FORM_ID`))");
        // Keyed on form_id; status defaults to 'downloaded' and app_id to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncForm` (`form_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL DEFAULT 0, `status` TEXT DEFAULT 'downloaded', PRIMARY KEY(`form_id`))");
        // Keyed on the text deleted_id, so each deleted id is recorded once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deletedRecord` (`deleted_id` TEXT NOT NULL, `app_id` TEXT NOT NULL, `record_type` TEXT, PRIMARY KEY(`deleted_id`))");
        // Room's bookkeeping table; it is not listed in the invalidation tracker or in
        // clearAllTables, so clearing data keeps the stored hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here equals the first hash given to RoomOpenHelper below, so a freshly
        // created file passes the identity check on every later open until the schema hash
        // changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b85fa55f181eb8435733964ab72adf4')");
      }

      // Called by RoomOpenHelper for a destructive migration when no migration path exists and
      // fallback is allowed; createAllTables then rebuilds the empty schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AssetFormObjectsTable`");
        _db.execSQL("DROP TABLE IF EXISTS `CalendarTable`");
        _db.execSQL("DROP TABLE IF EXISTS `Events`");
        _db.execSQL("DROP TABLE IF EXISTS `FormSearchable`");
        _db.execSQL("DROP TABLE IF EXISTS `HostAppLogsTable`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationTable`");
        _db.execSQL("DROP TABLE IF EXISTS `RepopulateWidgetValueTable`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskTable`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkFlowInstanceTable`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkflowCurrentTaskMapHandler`");
        _db.execSQL("DROP TABLE IF EXISTS `appTable`");
        _db.execSQL("DROP TABLE IF EXISTS `formShortcuts`");
        _db.execSQL("DROP TABLE IF EXISTS `formsTable`");
        _db.execSQL("DROP TABLE IF EXISTS `AX_formCache`");
        _db.execSQL("DROP TABLE IF EXISTS `AX_formObjectCache`");
        _db.execSQL("DROP TABLE IF EXISTS `GlobalTaskCountsTable`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncForm`");
        _db.execSQL("DROP TABLE IF EXISTS `deletedRecord`");
        // mCallbacks is null when no callback was added to the builder; otherwise each callback is
        // told after the drop, in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards the event to the registered
      // callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection in the inherited field first, so it is available to the tracker
        // setup and the callbacks that follow.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker's state on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations; removes any Room FTS sync triggers so migration SQL can alter
      // tables without them firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the actual one from the file and stops
      // at the first difference, returning a failed result whose message shows both;
      // RoomOpenHelper then refuses to open a database whose columns, keys or indices differ.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAssetFormObjectsTable = new HashMap<String, TableInfo.Column>(20);
        // Column arguments are name, SQL type, NOT NULL flag, primary-key position (1 for a sole
        // key column, 0 otherwise) and default as SQL text; each must match the CREATE TABLE, e.g.
        // asset_picture TEXT DEFAULT '' is nullable with default "''".
        _columnsAssetFormObjectsTable.put("asset_form_object_id", new TableInfo.Column("asset_form_object_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_uid", new TableInfo.Column("asset_form_object_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_title", new TableInfo.Column("asset_form_object_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_subtitle", new TableInfo.Column("asset_form_object_subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_id", new TableInfo.Column("asset_form_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_field_value_json", new TableInfo.Column("asset_field_value_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_longitude", new TableInfo.Column("asset_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_field_json", new TableInfo.Column("asset_form_object_field_json", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_track_object_id", new TableInfo.Column("asset_track_object_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_status", new TableInfo.Column("asset_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_picture", new TableInfo.Column("asset_picture", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_identifier_status", new TableInfo.Column("asset_form_object_identifier_status", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_form_object_identifier_status_image", new TableInfo.Column("asset_form_object_identifier_status_image", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("key_parent_object_asset_uid", new TableInfo.Column("key_parent_object_asset_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_update_time", new TableInfo.Column("asset_update_time", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_copy_fields", new TableInfo.Column("asset_copy_fields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_last_updated_date_time", new TableInfo.Column("asset_last_updated_date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_error", new TableInfo.Column("asset_error", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_custom_title", new TableInfo.Column("asset_custom_title", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAssetFormObjectsTable.put("asset_custom_subtitle", new TableInfo.Column("asset_custom_subtitle", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // ForeignKey arguments are the referenced table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns; the second entry describes the self-reference on
        // asset_form_object_uid.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetFormObjectsTable = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAssetFormObjectsTable.add(new TableInfo.ForeignKey("formsTable", "CASCADE", "NO ACTION", Arrays.asList("asset_form_id"), Arrays.asList("form_id")));
        _foreignKeysAssetFormObjectsTable.add(new TableInfo.ForeignKey("AssetFormObjectsTable", "CASCADE", "NO ACTION", Arrays.asList("key_parent_object_asset_uid"), Arrays.asList("asset_form_object_uid")));
        final HashSet<TableInfo.Index> _indicesAssetFormObjectsTable = new HashSet<TableInfo.Index>(2);
        // Index arguments are name, unique flag, columns and sort orders; both indexes created for
        // this table must be present under exactly these names.
        _indicesAssetFormObjectsTable.add(new TableInfo.Index("index_AssetFormObjectsTable_asset_form_object_uid", true, Arrays.asList("asset_form_object_uid"), Arrays.asList("ASC")));
        _indicesAssetFormObjectsTable.add(new TableInfo.Index("index_AssetFormObjectsTable_asset_form_id", false, Arrays.asList("asset_form_id"), Arrays.asList("ASC")));
        final TableInfo _infoAssetFormObjectsTable = new TableInfo("AssetFormObjectsTable", _columnsAssetFormObjectsTable, _foreignKeysAssetFormObjectsTable, _indicesAssetFormObjectsTable);
        // Reads the live table's columns, foreign keys and indices from the file, so a migration
        // that missed a column or index is caught here.
        final TableInfo _existingAssetFormObjectsTable = TableInfo.read(_db, "AssetFormObjectsTable");
        // Equality compares columns, foreign keys and indices; on a mismatch the remaining tables
        // are not checked.
        if (! _infoAssetFormObjectsTable.equals(_existingAssetFormObjectsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "AssetFormObjectsTable(com.cysavex.Models.AssetFormObject).\n"
                  + " Expected:\n" + _infoAssetFormObjectsTable + "\n"
                  + " Found:\n" + _existingAssetFormObjectsTable);
        }
        // Expects a text primary key id and a nullable name, with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsCalendarTable = new HashMap<String, TableInfo.Column>(2);
        _columnsCalendarTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarTable = new TableInfo("CalendarTable", _columnsCalendarTable, _foreignKeysCalendarTable, _indicesCalendarTable);
        final TableInfo _existingCalendarTable = TableInfo.read(_db, "CalendarTable");
        if (! _infoCalendarTable.equals(_existingCalendarTable)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarTable(com.cysavex.Models.CalendarDBModel).\n"
                  + " Expected:\n" + _infoCalendarTable + "\n"
                  + " Found:\n" + _existingCalendarTable);
        }
        // Also expects the unique index on the primary-key column, so a migrated Events table
        // without index_Events_event_id fails validation.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(11);
        _columnsEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_name", new TableInfo.Column("event_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_date", new TableInfo.Column("event_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_status", new TableInfo.Column("event_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_calender_id", new TableInfo.Column("event_calender_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_details", new TableInfo.Column("event_details", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_form_id", new TableInfo.Column("event_form_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_afoid", new TableInfo.Column("event_afoid", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_title", new TableInfo.Column("event_title", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEvents.add(new TableInfo.ForeignKey("CalendarTable", "CASCADE", "NO ACTION", Arrays.asList("event_calender_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(1);
        _indicesEvents.add(new TableInfo.Index("index_Events_event_id", true, Arrays.asList("event_id"), Arrays.asList("ASC")));
        final TableInfo _infoEvents = new TableInfo("Events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "Events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "Events(com.cysavex.Models.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // Expects form_id as the integer primary key and a nullable identifiers column.
        final HashMap<String, TableInfo.Column> _columnsFormSearchable = new HashMap<String, TableInfo.Column>(2);
        _columnsFormSearchable.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSearchable.put("identifiers", new TableInfo.Column("identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormSearchable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormSearchable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormSearchable = new TableInfo("FormSearchable", _columnsFormSearchable, _foreignKeysFormSearchable, _indicesFormSearchable);
        final TableInfo _existingFormSearchable = TableInfo.read(_db, "FormSearchable");
        if (! _infoFormSearchable.equals(_existingFormSearchable)) {
          return new RoomOpenHelper.ValidationResult(false, "FormSearchable(com.cysavex.Models.FormSearchable).\n"
                  + " Expected:\n" + _infoFormSearchable + "\n"
                  + " Found:\n" + _existingFormSearchable);
        }
        // Seventeen columns with host_id as primary key; app_version must carry the default 'P'
        // exactly as written in the CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsHostAppLogsTable = new HashMap<String, TableInfo.Column>(17);
        _columnsHostAppLogsTable.put("host_id", new TableInfo.Column("host_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("logtype", new TableInfo.Column("logtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("related_entity", new TableInfo.Column("related_entity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("related_entity_type", new TableInfo.Column("related_entity_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("app_version", new TableInfo.Column("app_version", "TEXT", false, 0, "'P'", TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("sub_type", new TableInfo.Column("sub_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("account_id", new TableInfo.Column("account_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("app_version_status", new TableInfo.Column("app_version_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostAppLogsTable.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHostAppLogsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHostAppLogsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHostAppLogsTable = new TableInfo("HostAppLogsTable", _columnsHostAppLogsTable, _foreignKeysHostAppLogsTable, _indicesHostAppLogsTable);
        final TableInfo _existingHostAppLogsTable = TableInfo.read(_db, "HostAppLogsTable");
        if (! _infoHostAppLogsTable.equals(_existingHostAppLogsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "HostAppLogsTable(com.cysavex.Models.HostAppLog).\n"
                  + " Expected:\n" + _infoHostAppLogsTable + "\n"
                  + " Found:\n" + _existingHostAppLogsTable);
        }
        // Primary-key positions follow the key order: notification_app_id is 1 and
        // notification_type is 2, matching PRIMARY KEY(notification_app_id, notification_type); a
        // migration declaring them in the other order fails this check.
        final HashMap<String, TableInfo.Column> _columnsNotificationTable = new HashMap<String, TableInfo.Column>(7);
        _columnsNotificationTable.put("notification_title", new TableInfo.Column("notification_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_description", new TableInfo.Column("notification_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_type", new TableInfo.Column("notification_type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_identifier", new TableInfo.Column("notification_identifier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_app_id", new TableInfo.Column("notification_app_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_date", new TableInfo.Column("notification_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationTable.put("notification_status", new TableInfo.Column("notification_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationTable = new TableInfo("NotificationTable", _columnsNotificationTable, _foreignKeysNotificationTable, _indicesNotificationTable);
        final TableInfo _existingNotificationTable = TableInfo.read(_db, "NotificationTable");
        if (! _infoNotificationTable.equals(_existingNotificationTable)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationTable(com.cysavex.Models.Notification).\n"
                  + " Expected:\n" + _infoNotificationTable + "\n"
                  + " Found:\n" + _existingNotificationTable);
        }
        // app_id is key position 1 with default "0", identifier is position 2; the default "null"
        // for value mirrors DEFAULT null in the CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsRepopulateWidgetValueTable = new HashMap<String, TableInfo.Column>(4);
        _columnsRepopulateWidgetValueTable.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepopulateWidgetValueTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRepopulateWidgetValueTable.put("value", new TableInfo.Column("value", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsRepopulateWidgetValueTable.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRepopulateWidgetValueTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRepopulateWidgetValueTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRepopulateWidgetValueTable = new TableInfo("RepopulateWidgetValueTable", _columnsRepopulateWidgetValueTable, _foreignKeysRepopulateWidgetValueTable, _indicesRepopulateWidgetValueTable);
        final TableInfo _existingRepopulateWidgetValueTable = TableInfo.read(_db, "RepopulateWidgetValueTable");
        if (! _infoRepopulateWidgetValueTable.equals(_existingRepopulateWidgetValueTable)) {
          return new RoomOpenHelper.ValidationResult(false, "RepopulateWidgetValueTable(com.cysavex.Models.AxRepopulateModel).\n"
                  + " Expected:\n" + _infoRepopulateWidgetValueTable + "\n"
                  + " Found:\n" + _existingRepopulateWidgetValueTable);
        }
        // Twenty-six columns with two cascading foreign keys and two non-unique indexes, all of
        // which must exist on a migrated file.
        final HashMap<String, TableInfo.Column> _columnsTaskTable = new HashMap<String, TableInfo.Column>(26);
        _columnsTaskTable.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("workflow_instance", new TableInfo.Column("workflow_instance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("tracking_form_object_id", new TableInfo.Column("tracking_form_object_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("update_date", new TableInfo.Column("update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("key_status", new TableInfo.Column("key_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("tracking_action_verb", new TableInfo.Column("tracking_action_verb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("task_type", new TableInfo.Column("task_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("task_description", new TableInfo.Column("task_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("is_rejectable", new TableInfo.Column("is_rejectable", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("assigned_by_id", new TableInfo.Column("assigned_by_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("assigned_by", new TableInfo.Column("assigned_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejected_by_id", new TableInfo.Column("rejected_by_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejected_by", new TableInfo.Column("rejected_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejection_comments", new TableInfo.Column("rejection_comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("created_date", new TableInfo.Column("created_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("gui", new TableInfo.Column("gui", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("creation_type", new TableInfo.Column("creation_type", "TEXT", false, 0, "'assign'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejected_source_task_id", new TableInfo.Column("rejected_source_task_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejected_task_id", new TableInfo.Column("rejected_task_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejected_by_name", new TableInfo.Column("rejected_by_name", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("assignment_status", new TableInfo.Column("assignment_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejection_form_id", new TableInfo.Column("rejection_form_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTable.put("rejection_form_object_id", new TableInfo.Column("rejection_form_object_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskTable = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysTaskTable.add(new TableInfo.ForeignKey("WorkFlowInstanceTable", "CASCADE", "NO ACTION", Arrays.asList("workflow_instance"), Arrays.asList("wfi_id")));
        _foreignKeysTaskTable.add(new TableInfo.ForeignKey("formsTable", "CASCADE", "NO ACTION", Arrays.asList("form_id"), Arrays.asList("form_id")));
        final HashSet<TableInfo.Index> _indicesTaskTable = new HashSet<TableInfo.Index>(2);
        _indicesTaskTable.add(new TableInfo.Index("index_TaskTable_workflow_instance", false, Arrays.asList("workflow_instance"), Arrays.asList("ASC")));
        _indicesTaskTable.add(new TableInfo.Index("index_TaskTable_form_id", false, Arrays.asList("form_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaskTable = new TableInfo("TaskTable", _columnsTaskTable, _foreignKeysTaskTable, _indicesTaskTable);
        final TableInfo _existingTaskTable = TableInfo.read(_db, "TaskTable");
        if (! _infoTaskTable.equals(_existingTaskTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskTable(com.cysavex.Models.Task).\n"
                  + " Expected:\n" + _infoTaskTable + "\n"
                  + " Found:\n" + _existingTaskTable);
        }
        // Five columns with wfi_id as primary key and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsWorkFlowInstanceTable = new HashMap<String, TableInfo.Column>(5);
        _columnsWorkFlowInstanceTable.put("wfi_id", new TableInfo.Column("wfi_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowInstanceTable.put("wfi_current_task_id", new TableInfo.Column("wfi_current_task_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowInstanceTable.put("wfi_asset_form_object_id", new TableInfo.Column("wfi_asset_form_object_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowInstanceTable.put("wfi_key_status", new TableInfo.Column("wfi_key_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkFlowInstanceTable.put("wfi_gui", new TableInfo.Column("wfi_gui", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkFlowInstanceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkFlowInstanceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkFlowInstanceTable = new TableInfo("WorkFlowInstanceTable", _columnsWorkFlowInstanceTable, _foreignKeysWorkFlowInstanceTable, _indicesWorkFlowInstanceTable);
        final TableInfo _existingWorkFlowInstanceTable = TableInfo.read(_db, "WorkFlowInstanceTable");
        if (! _infoWorkFlowInstanceTable.equals(_existingWorkFlowInstanceTable)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkFlowInstanceTable(com.cysavex.Models.WorkFlowInstance).\n"
                  + " Expected:\n" + _infoWorkFlowInstanceTable + "\n"
                  + " Found:\n" + _existingWorkFlowInstanceTable);
        }
        // Five columns with wfct_id as primary key and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsWorkflowCurrentTaskMapHandler = new HashMap<String, TableInfo.Column>(5);
        _columnsWorkflowCurrentTaskMapHandler.put("wfct_id", new TableInfo.Column("wfct_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowCurrentTaskMapHandler.put("wfct__guid", new TableInfo.Column("wfct__guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowCurrentTaskMapHandler.put("wfct_workflow_instance_id", new TableInfo.Column("wfct_workflow_instance_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowCurrentTaskMapHandler.put("wfct_task_id", new TableInfo.Column("wfct_task_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflowCurrentTaskMapHandler.put("wfct_status", new TableInfo.Column("wfct_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkflowCurrentTaskMapHandler = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkflowCurrentTaskMapHandler = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkflowCurrentTaskMapHandler = new TableInfo("WorkflowCurrentTaskMapHandler", _columnsWorkflowCurrentTaskMapHandler, _foreignKeysWorkflowCurrentTaskMapHandler, _indicesWorkflowCurrentTaskMapHandler);
        final TableInfo _existingWorkflowCurrentTaskMapHandler = TableInfo.read(_db, "WorkflowCurrentTaskMapHandler");
        if (! _infoWorkflowCurrentTaskMapHandler.equals(_existingWorkflowCurrentTaskMapHandler)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkflowCurrentTaskMapHandler(com.cysavex.Models.WorkflowCurrentTaskMap).\n"
                  + " Expected:\n" + _infoWorkflowCurrentTaskMapHandler + "\n"
                  + " Found:\n" + _existingWorkflowCurrentTaskMapHandler);
        }
        // Twenty columns with app_id as primary key; several defaults, such as "'p'", "'0'" and
        // "-1", must match the CREATE TABLE text.
        final HashMap<String, TableInfo.Column> _columnsAppTable = new HashMap<String, TableInfo.Column>(20);
        _columnsAppTable.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_title", new TableInfo.Column("app_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_description", new TableInfo.Column("app_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_icon", new TableInfo.Column("app_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_owner", new TableInfo.Column("app_owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_video_url", new TableInfo.Column("app_video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_create_right", new TableInfo.Column("app_create_right", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_version_status", new TableInfo.Column("app_version_status", "TEXT", false, 0, "'p'", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_badge_count", new TableInfo.Column("app_badge_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_theme", new TableInfo.Column("app_theme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_published_for_test_count", new TableInfo.Column("app_published_for_test_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_account_id", new TableInfo.Column("app_account_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_metadata_value", new TableInfo.Column("app_metadata_value", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_manifest_value", new TableInfo.Column("app_manifest_value", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_minor_version", new TableInfo.Column("app_minor_version", "TEXT", false, 0, "'0'", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_widget_shortcuts", new TableInfo.Column("app_widget_shortcuts", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("total_form_count", new TableInfo.Column("total_form_count", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_pagination_count", new TableInfo.Column("app_pagination_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTable.put("app_download_status", new TableInfo.Column("app_download_status", "TEXT", true, 0, "'downloaded'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppTable = new TableInfo("appTable", _columnsAppTable, _foreignKeysAppTable, _indicesAppTable);
        final TableInfo _existingAppTable = TableInfo.read(_db, "appTable");
        if (! _infoAppTable.equals(_existingAppTable)) {
          return new RoomOpenHelper.ValidationResult(false, "appTable(com.cysavex.Models.App).\n"
                  + " Expected:\n" + _infoAppTable + "\n"
                  + " Found:\n" + _existingAppTable);
        }
        // Five columns with id as primary key; form_id and app_id default to 0 and the text
        // columns to an empty string.
        final HashMap<String, TableInfo.Column> _columnsFormShortcuts = new HashMap<String, TableInfo.Column>(5);
        _columnsFormShortcuts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormShortcuts.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormShortcuts.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormShortcuts.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormShortcuts.put("form_image", new TableInfo.Column("form_image", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormShortcuts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormShortcuts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormShortcuts = new TableInfo("formShortcuts", _columnsFormShortcuts, _foreignKeysFormShortcuts, _indicesFormShortcuts);
        final TableInfo _existingFormShortcuts = TableInfo.read(_db, "formShortcuts");
        if (! _infoFormShortcuts.equals(_existingFormShortcuts)) {
          return new RoomOpenHelper.ValidationResult(false, "formShortcuts(com.cysavex.Models.FormShortcut).\n"
                  + " Expected:\n" + _infoFormShortcuts + "\n"
                  + " Found:\n" + _existingFormShortcuts);
        }
        // Twenty-eight columns plus the cascading foreign key to appTable and its index on
        // form_app_id.
        final HashMap<String, TableInfo.Column> _columnsFormsTable = new HashMap<String, TableInfo.Column>(28);
        _columnsFormsTable.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_type", new TableInfo.Column("form_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_app_id", new TableInfo.Column("form_app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("track_asset_id", new TableInfo.Column("track_asset_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_icon", new TableInfo.Column("form_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_field_json", new TableInfo.Column("form_field_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_object_value_title", new TableInfo.Column("form_object_value_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_object_value_subtitle", new TableInfo.Column("form_object_value_subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_object_value_subtitle_format", new TableInfo.Column("form_object_value_subtitle_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_picture", new TableInfo.Column("form_picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_location", new TableInfo.Column("form_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("key_parent_form_id", new TableInfo.Column("key_parent_form_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("key_action_verb", new TableInfo.Column("key_action_verb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("key_badge_count", new TableInfo.Column("key_badge_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("inline_mode_status", new TableInfo.Column("inline_mode_status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_hide", new TableInfo.Column("form_hide", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("custom_lable_name_title", new TableInfo.Column("custom_lable_name_title", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("custom_lable_name_subtitle", new TableInfo.Column("custom_lable_name_subtitle", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_script", new TableInfo.Column("form_script", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("report_template", new TableInfo.Column("report_template", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("report_template_resource", new TableInfo.Column("report_template_resource", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("generate_report_onsubmit", new TableInfo.Column("generate_report_onsubmit", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_manifest", new TableInfo.Column("form_manifest", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_help", new TableInfo.Column("form_help", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("object_identifier_status", new TableInfo.Column("object_identifier_status", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("form_cache_status", new TableInfo.Column("form_cache_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFormsTable.put("is_searchable_offline", new TableInfo.Column("is_searchable_offline", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormsTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysFormsTable.add(new TableInfo.ForeignKey("appTable", "CASCADE", "NO ACTION", Arrays.asList("form_app_id"), Arrays.asList("app_id")));
        final HashSet<TableInfo.Index> _indicesFormsTable = new HashSet<TableInfo.Index>(1);
        _indicesFormsTable.add(new TableInfo.Index("index_formsTable_form_app_id", false, Arrays.asList("form_app_id"), Arrays.asList("ASC")));
        final TableInfo _infoFormsTable = new TableInfo("formsTable", _columnsFormsTable, _foreignKeysFormsTable, _indicesFormsTable);
        final TableInfo _existingFormsTable = TableInfo.read(_db, "formsTable");
        if (! _infoFormsTable.equals(_existingFormsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "formsTable(com.cysavex.Models.Form).\n"
                  + " Expected:\n" + _infoFormsTable + "\n"
                  + " Found:\n" + _existingFormsTable);
        }
        // Two columns: a required text key and a nullable value.
        final HashMap<String, TableInfo.Column> _columnsAxFormCache = new HashMap<String, TableInfo.Column>(2);
        _columnsAxFormCache.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAxFormCache.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAxFormCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAxFormCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAxFormCache = new TableInfo("AX_formCache", _columnsAxFormCache, _foreignKeysAxFormCache, _indicesAxFormCache);
        final TableInfo _existingAxFormCache = TableInfo.read(_db, "AX_formCache");
        if (! _infoAxFormCache.equals(_existingAxFormCache)) {
          return new RoomOpenHelper.ValidationResult(false, "AX_formCache(com.cysavex.Models.AX_formCache).\n"
                  + " Expected:\n" + _infoAxFormCache + "\n"
                  + " Found:\n" + _existingAxFormCache);
        }
        // Same expected shape as AX_formCache, checked under its own table name.
        final HashMap<String, TableInfo.Column> _columnsAxFormObjectCache = new HashMap<String, TableInfo.Column>(2);
        _columnsAxFormObjectCache.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAxFormObjectCache.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAxFormObjectCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAxFormObjectCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAxFormObjectCache = new TableInfo("AX_formObjectCache", _columnsAxFormObjectCache, _foreignKeysAxFormObjectCache, _indicesAxFormObjectCache);
        final TableInfo _existingAxFormObjectCache = TableInfo.read(_db, "AX_formObjectCache");
        if (! _infoAxFormObjectCache.equals(_existingAxFormObjectCache)) {
          return new RoomOpenHelper.ValidationResult(false, "AX_formObjectCache(com.cysavex.Models.AX_formObjectCache).\n"
                  + " Expected:\n" + _infoAxFormObjectCache + "\n"
                  + " Found:\n" + _existingAxFormObjectCache);
        }
        // Four required integer columns keyed on FORM_ID.
        final HashMap<String, TableInfo.Column> _columnsGlobalTaskCountsTable = new HashMap<String, TableInfo.Column>(4);
        _columnsGlobalTaskCountsTable.put("FORM_ID", new TableInfo.Column("FORM_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalTaskCountsTable.put("APP_ID", new TableInfo.Column("APP_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalTaskCountsTable.put("ASSET_FORM_ID", new TableInfo.Column("ASSET_FORM_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalTaskCountsTable.put("TASK_COUNT", new TableInfo.Column("TASK_COUNT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGlobalTaskCountsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGlobalTaskCountsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGlobalTaskCountsTable = new TableInfo("GlobalTaskCountsTable", _columnsGlobalTaskCountsTable, _foreignKeysGlobalTaskCountsTable, _indicesGlobalTaskCountsTable);
        final TableInfo _existingGlobalTaskCountsTable = TableInfo.read(_db, "GlobalTaskCountsTable");
        if (! _infoGlobalTaskCountsTable.equals(_existingGlobalTaskCountsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "GlobalTaskCountsTable(com.cysavex.Models.GlobalTaskCount).\n"
                  + " Expected:\n" + _infoGlobalTaskCountsTable + "\n"
                  + " Found:\n" + _existingGlobalTaskCountsTable);
        }
        // Three columns keyed on form_id, with defaults 0 for app_id and 'downloaded' for status.
        final HashMap<String, TableInfo.Column> _columnsSyncForm = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncForm.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncForm.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncForm.put("status", new TableInfo.Column("status", "TEXT", false, 0, "'downloaded'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncForm = new TableInfo("SyncForm", _columnsSyncForm, _foreignKeysSyncForm, _indicesSyncForm);
        final TableInfo _existingSyncForm = TableInfo.read(_db, "SyncForm");
        if (! _infoSyncForm.equals(_existingSyncForm)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncForm(com.cysavex.Models.SyncForm).\n"
                  + " Expected:\n" + _infoSyncForm + "\n"
                  + " Found:\n" + _existingSyncForm);
        }
        // deleted_id is the key and app_id is a required text column here.
        final HashMap<String, TableInfo.Column> _columnsDeletedRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsDeletedRecord.put("deleted_id", new TableInfo.Column("deleted_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeletedRecord.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeletedRecord.put("record_type", new TableInfo.Column("record_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeletedRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeletedRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeletedRecord = new TableInfo("deletedRecord", _columnsDeletedRecord, _foreignKeysDeletedRecord, _indicesDeletedRecord);
        final TableInfo _existingDeletedRecord = TableInfo.read(_db, "deletedRecord");
        if (! _infoDeletedRecord.equals(_existingDeletedRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "deletedRecord(com.cysavex.Models.DeletedRecord).\n"
                  + " Expected:\n" + _infoDeletedRecord + "\n"
                  + " Found:\n" + _existingDeletedRecord);
        }
        // Reached only when every table matched its expected description.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b85fa55f181eb8435733964ab72adf4", "79e98ba3bea58fd98f25b6a76c7c64a8");
    // The file name and callback come from the builder configuration; RoomOpenHelper receives the
    // create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the builder configuration, so the SQLite binding actually used
    // is chosen outside this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No auto-migrations are declared, so version upgrades rely on migrations added to the builder
   * or on destructive fallback.
   */
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * Returns an empty set: no AutoMigrationSpec instance has to be supplied to the builder.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation requires; Room uses this
   * to check that required converters were supplied to the builder.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each value comes from a static method on the class that the matching getter constructs: for
    // example RecordDao pairs with AppDaoImpl as in getRecordDao, FormItemDao with FormDaoImpl as
    // in getFormItemDao, and AppDao with HostAppLogDao as in getAppDao.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FormItemDao uses FormDaoImpl, the class built by getSyncFormDao.
    _typeConvertersMap.put(FormItemDao.class, FormDaoImpl.emptyClassList());
    // The FormSearchableDao entry uses FormSearchableDaoImpl, the class getFormSearchableDao
    // builds.
    _typeConvertersMap.put(FormSearchableDao.class, FormSearchableDaoImpl.getRequiredConverters());
    // AppDao is paired with HostAppLogDao, the class built by getSyncDao.
    _typeConvertersMap.put(AppDao.class, HostAppLogDao.getDependencies());
    // The SyncDao entry uses FormShortcutDaoImpl, the class getSyncDao builds.
    _typeConvertersMap.put(SyncDao.class, FormShortcutDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RepopulateWidgetValueDao.class, RepopulateWidgetValueDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, AppDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.getRequiredConverters());
    // The AssetRecordDao entry uses EventDaoImpl, the class getAssetRecordDao builds.
    _typeConvertersMap.put(AssetRecordDao.class, EventDaoImpl.getRequiredConverters());
    // The WorkflowDao entry uses TaskDaoImpl, the class getWorkflowDao builds.
    _typeConvertersMap.put(WorkflowDao.class, TaskDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WorkFlowInstanceDao.class, WorkFlowInstanceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WorkflowCurrentTaskDao.class, WorkflowCurrentTaskDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CalendarDao.class, CalendarDaoImpl.getRequiredConverters());
    // The TaskDao entry uses AssetFormObjectDao, the class getTaskDao builds.
    _typeConvertersMap.put(TaskDao.class, AssetFormObjectDao.getRequiredConverters());
    _typeConvertersMap.put(GlobalTaskCountDao.class, GlobalTaskCountDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FormCacheDao.class, FormCacheDaoImpl.getRequiredConverters());
    // The FormDataCacheDao entry uses FormObjectCacheDao, the class getFormDataCacheDao builds.
    _typeConvertersMap.put(FormDataCacheDao.class, FormObjectCacheDao.getRequiredConverters());
    _typeConvertersMap.put(SyncFormDao.class, SyncFormDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DeletedRecordDao.class, DeletedRecordDaoImpl.getRequiredConverters());
    // The RawQueryDao entry uses RawQueryDaoImpl, the class rawQueryDao builds.
    _typeConvertersMap.put(RawQueryDao.class, RawQueryDaoImpl.getRequiredConverters());
    // A new map is built on each call, so callers may change it without affecting later calls.
    return _typeConvertersMap;
  }
}
