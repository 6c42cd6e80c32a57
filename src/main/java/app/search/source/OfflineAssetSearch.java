/*
 * Serves asset search from the local database. Paged search and single-object fetch each open the
 * cache helper, query it and close it before returning. Unpaged search always throws the
 * no-server-connection error, and draft search always returns a new empty list.
 */
package app.search.source;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.response.ApiErrors;
import app.core.response.ProgressListener;
import app.database.AndromedaDataManager;
import app.form.widget.GeoPoint;
import app.location.GroupDistanceComparator;
import app.search.paging.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineAssetSearch implements AssetSearchSource {
    @Override
    public List<AssetFormObject> searchAssets(String searchText, long currentAssetFormId, GeoPoint geoPoint, String searchScope, ProgressListener listener) {
        throw ApiErrors.fromNoServerConnection();
    }

    @Override
    public List<AssetFormObject> searchAssetsPaged(String searchText, long currentAssetFormId, GeoPoint geoPoint,
                                                   PageInfo page,
                                                   String str_set_list) {
        // geoPoint, the page window and the scope string are not read, so the whole matching set
        // of saved root records comes back.
        AndromedaDataManager LocalDatabaseManager = new AndromedaDataManager(Cysavex.getContext());

        LocalDatabaseManager.initCacheHelper();
        // The stored form supplies both the asset form id and the form id, which are passed with
        // "SAVED" and the search text to filter root records.
        FormItem formItem = LocalDatabaseManager.getStoredForm(currentAssetFormId);

        List<AssetFormObject> list = LocalDatabaseManager.getRootRecords(formItem.getAssetFormId(),
                "SAVED", formItem.getFormId(), searchText);

        LocalDatabaseManager.close();
        // Sorting happens after the database is closed and reorders the returned list in place
        // using GroupDistanceComparator.
        Collections.sort(list, new GroupDistanceComparator());

        return list;
    }

    /**
     * dataLevel and forceUnlock play no part offline; the record is read straight from the local
     * cache by uid and returned as is.
     */
    @Override
    public AssetFormObject fetchAssetObject(String assetObjectUid, String surveyor, boolean forceUnlocked) {
        AndromedaDataManager localDatabaseManager = new AndromedaDataManager(Cysavex.getContext());

        // initialize local cache
        localDatabaseManager.initCacheHelper();


        AssetFormObject sfo = localDatabaseManager.getRecordByUid(assetObjectUid);

        // free local cache
        localDatabaseManager.close();

        return sfo;
    }

    @Override
    public List<AssetFormObject> searchDrafts(String searchText, long currentFormId, GeoPoint geoPoint, PageInfo page, String strSetList) {
        return new ArrayList<>();
    }
}
