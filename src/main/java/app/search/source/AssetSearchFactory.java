/*
 * Chooses between online and offline asset search. createSource decides from the opened field's
 * locally stored record and the network state. createDefaultSource decides from connectivity, the
 * online-mode preference and the custom-OS check.
 */
package app.search.source;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.AppPreferences;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetSearchFactory {
    public AssetSearchSource createSource(String openedFieldUid, boolean forceOnlineMode) {

        // Forced online mode, or a uid that isn't a locally stored one, skips the database
        // entirely.
        if (forceOnlineMode || !AssetFormObject.isStoredUid(openedFieldUid))
            return new OnlineAssetSearch();

        AndromedaDataManager localDatabaseManager = new AndromedaDataManager
                (Cysavex.getContext());

        // initialize local cache
        localDatabaseManager.initCacheHelper();

        AssetFormObject openedFieldObject = localDatabaseManager.
                getRecordByUid(openedFieldUid);

        // free local cache
        localDatabaseManager.close();

        // A missing record, or a field value that isn't a JSON array, falls through to online
        // search at the end.
        if (openedFieldObject != null &&
                CommonUtils.isValidJsonArray(openedFieldObject.getFieldValueJson())) {
            try {
                JSONArray objects = new JSONArray(openedFieldObject.getFieldValueJson());

                // Order matters here. A value with entries such as "[1,2]" searches offline even
                // when connected, while "[]" searches online only if the network is up and offline
                // otherwise.
                if (objects.length() > 0)
                    return new OfflineAssetSearch();

                if (AppHelpers.isNetworkConnected())
                    return new OnlineAssetSearch();

                return new OfflineAssetSearch();

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return new OnlineAssetSearch();

    }

    public AssetSearchSource createDefaultSource() {
        AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());

        // Any one of these forces offline search: no network, online mode turned off, or a custom
        // OS.
        if (!AppHelpers.isNetworkConnected() || !appPreferences.isOnlineMode() ||
                AppHelpers.isCustomOs())
            return new OfflineAssetSearch();

        return new OnlineAssetSearch();
    }
}
