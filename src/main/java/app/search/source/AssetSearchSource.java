/*
 * Common contract for asset lookup, implemented by OnlineAssetSearch and OfflineAssetSearch and
 * chosen by AssetSearchFactory. Callers search by text, form id and location, either unpaged with
 * a progress listener or paged with a PageInfo. They can also fetch one object by uid or search
 * drafts.
 */
package app.search.source;

import com.cysavex.Models.AssetFormObject;

import app.core.response.ProgressListener;
import app.form.widget.GeoPoint;
import app.search.paging.PageInfo;

import java.util.List;

public interface AssetSearchSource {

    List<AssetFormObject> searchAssets(String searchText, long currentAssetFormId,
                                       GeoPoint geoPoint, String searchScope,
                                       ProgressListener listener);

    List<AssetFormObject> searchAssetsPaged(
            String searchText,
            long currentAssetFormId,
            GeoPoint geoPoint,
            PageInfo page,
            String searchScope
    );

    AssetFormObject fetchAssetObject(String assetObjectUid, String dataLevel, boolean forceUnlock);

    List<AssetFormObject> searchDrafts(String searchText, long currentAssetFormId,
                                       GeoPoint geoPoint, PageInfo page, String searchScope);
}
