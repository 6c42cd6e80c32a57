/*
 * Maintains per-form task counts in the global task count table, with lookups by form, app and
 * asset, totals, and read-modify-write changes. adjustQuantity and setQuantity both start from
 * findQuantity and then rewrite the found row; setQuantity instead inserts a new row when none is
 * found. That new row's asset form id comes from the form record loaded through
 * AndromedaDataManager. saveQuantity picks update or insert by hasQuantity, and saveQuantityList
 * builds rows from sync links and calls save on each.
 */
package com.cysavex.room.app;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.GlobalTaskCount;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.GlobalTaskCountDao;

import app.database.AndromedaDataManager;

import java.util.List;

public class QuantityDao {

    public static void adjustQuantity(int formId, int quantity, AndromedaDB mDb) {
        // Nothing changes when no row exists for the form or its stored count is zero or less.
        // Otherwise a new row with the same app and asset form ids gets count minus quantity, so 5
        // and 2 give 3. No lower bound is applied, so 1 and 3 give -2.
        GlobalTaskCount formQuantity = QuantityDao.findQuantity(formId, mDb);
        GlobalTaskCountDao quantityDao = mDb.getGlobalTaskCountDao();
        if (formQuantity != null) {
            int count = formQuantity.getTaskCount();
            if (count > 0) {
                GlobalTaskCount valueQuantity = new GlobalTaskCount();
                valueQuantity.setAppId(formQuantity.getAppId());
                valueQuantity.setFormId(formId);
                valueQuantity.setAssetFormId(formQuantity.getAssetFormId());
                valueQuantity.setTaskCount(count - quantity);
                quantityDao.update(valueQuantity);
            }
        }
    }

    public static void clearQuantities(AndromedaDB mDb) {
        mDb.getGlobalTaskCountDao().deleteAll();
    }

    public static int getQuantity(int formId, AndromedaDB mDb) {
        return mDb.getGlobalTaskCountDao().getTaskCount(formId);
    }

    public static boolean hasQuantity(int formId, AndromedaDB mDb) {
        return QuantityDao.findQuantity(formId,mDb) != null;

    }

    public static int getTotalQuantity(AndromedaDB mDb) {
        return mDb.getGlobalTaskCountDao().getTotalTaskCount();
    }

    public static int getQuantityCount(long appId, AndromedaDB mDb) {
        return mDb.getGlobalTaskCountDao().getTotalTaskCountByApp(appId);
    }

    public static int getQuantityCountByItem(int itemId, AndromedaDB mDb) {
        return mDb.getGlobalTaskCountDao().getTotalTaskCountByAsset(itemId);
    }

    public static GlobalTaskCount findQuantity(int formId, AndromedaDB mDb) {
        return mDb.getGlobalTaskCountDao().findByFormId(formId);
    }

    public static void setQuantity(int itemId, int appId, int quantity,AndromedaDB mDb) {
        GlobalTaskCount formQuantity = QuantityDao.findQuantity(itemId, mDb);
        GlobalTaskCountDao quantityDao = mDb.getGlobalTaskCountDao();
        if (formQuantity != null) {
            // An existing row is increased, so a stored 4 plus a quantity of 3 is written as 7.
            quantityDao.updateTaskCount(itemId, appId, formQuantity.getTaskCount() + quantity);
        } else {
            GlobalTaskCount valueQuantity = new GlobalTaskCount();
            valueQuantity.setAppId(appId);
            valueQuantity.setFormId(itemId);
            valueQuantity.setTaskCount(quantity);
            // The form is loaded through a new AndromedaDataManager on the application context,
            // not through mDb. The new row takes the form's task access value as its asset form id
            // when that value is positive, otherwise 0.
            AndromedaDataManager dbHelper = new AndromedaDataManager(Cysavex.getContext());
            FormItem formDetails = dbHelper.getFormById(itemId);
            if (formDetails.getTaskAccess() > 0) {
                valueQuantity.setAssetFormId(formDetails.getTaskAccess());
            } else {
                valueQuantity.setAssetFormId(0);
            }
            quantityDao.insert(valueQuantity);
        }
    }

    public static void saveQuantity(GlobalTaskCount valueQuantity, AndromedaDB mDb) {
        GlobalTaskCountDao quantityDao = mDb.getGlobalTaskCountDao();
        // This is an upsert keyed on form id: hasQuantity decides whether the given row replaces
        // the existing one or is inserted.
        if (QuantityDao.hasQuantity(valueQuantity.getFormId(),mDb)) {
            quantityDao.update(valueQuantity);
        } else {
            quantityDao.insert(valueQuantity);
        }

    }

    public static void saveQuantityList(List<SyncResponse.AppLink> appLinkList) {
        // Null or empty lists are ignored; each link's approval count becomes the task count.
        if (appLinkList != null && appLinkList.size() > 0) {
            SyncResponse.AppLink appLink;
            for (int i = 0; i < appLinkList.size(); i++) {
                appLink = appLinkList.get(i);
                GlobalTaskCount globalTaskCount = new GlobalTaskCount();
                globalTaskCount.setAppId(appLink.getAppId());
                globalTaskCount.setFormId(appLink.getFormId());
                globalTaskCount.setAssetFormId(appLink.getAppFormId());
                globalTaskCount.setTaskCount(appLink.getApprovalCount());
                globalTaskCount.save();

            }
        }
    }
}
