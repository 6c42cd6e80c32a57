/*
 * Declares the operations on app records held as AppInfo: inserts, update by id, delete and
 * truncate, and lookups and existence checks by id or by id plus version. It also returns id lists
 * by title or version status and reads and writes the per-app badge and pagination counts. Most
 * methods return models or scalars, but getFormCountsCursor returns a Cursor with three named
 * columns.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import com.cysavex.Models.AppInfo;

import java.util.List;
import java.util.Set;

/**
 * appTable. AppInfo index is the badge count (app_badge_count), authentication the theme
 * (app_theme), availability the version status, pageCount the published-for-test count,
 * mainVersions the metadata, hostAppMetadata the manifest and widgetPageCount the pagination
 * count.
 */
public interface RecordDao {

    void insert(AppInfo app);

    void insertAll(List<AppInfo> apps);

    /** Updates the row of the app's id. */
    void update(AppInfo app);

    /**
     * Takes an int id, while findById and existsById take a long.
     */
    int delete(int appId);

    void truncate();

    AppInfo findById(long appId);

    List<AppInfo> getAll();

    boolean existsById(long appId);

    boolean existsByIdAndVersion(long appId, String version);

    /** Ids of the apps with the given title. */
    List<Integer> findIdsByTitle(String title);

    /** Ids of the apps with the given version status. */
    List<Integer> findIdsByVersionStatus(String versionStatus);

    /** The badge count of the app. */
    int getBadgeCount(long appId);

    /** Sets the badge count of the app; returns the changed rows. */
    int updateBadgeCount(int badgeCount, long appId);

    /** Number of rows with the app id and the create right (0 or 1). */
    int countByIdAndCreateRight(int appId, int createRight);

    /** Sets the pagination count of the app; returns the changed rows. */
    int updatePaginationCount(int appId, int count);

    /** Columns aId, afcount (total_form_count) and fcount (forms stored) of every app. */
    Cursor getFormCountsCursor();

    /**
     * Takes a Set of app ids, so no id can be passed twice.
     */
    void updateDownloadStatus(Set<Integer> appIds, String status);
}
