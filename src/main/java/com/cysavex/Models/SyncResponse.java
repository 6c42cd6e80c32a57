/*
 * Carries the result of a sync: whether anything changed, the last-updated time, and lists of
 * place records and app links. The outer class is filled only through setters, so both lists stay
 * null until set. AppLink reads its four ids from a JSON object.
 */
package com.cysavex.Models;

import java.util.List;

import org.json.JSONObject;

public class SyncResponse {
    private boolean changed;
    private List<PlaceRecord> places;
    private List<AppLink> links;
    private long lastUpdated;

    public long getLastUpdated() {
        return lastUpdated;
    }

    public List<AppLink> getLinks() {
        return links;
    }

    public List<PlaceRecord> getPlaces() {
        return places;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLinks(List<AppLink> links) {
        this.links = links;
    }

    public void setPlaces(List<PlaceRecord> places) {
        this.places = places;
    }

    public static class AppLink {
        private int appId;
        private int appFormId;
        private int formId;
        private int approvalCount;

        /**
         * A null object leaves every field at 0, and optInt also gives 0 for a missing or
         * non-numeric key, so an id of 0 can mean absent. The keys map app_id to appId, fid to
         * formId, afid to appFormId and aoc to approvalCount.
         */
        public AppLink(JSONObject jsonObject) {

            if (jsonObject != null) {
                setAppId(jsonObject.optInt("app_id"));
                setFormId(jsonObject.optInt("fid"));
                setAppFormId(jsonObject.optInt("afid"));
                setApprovalCount(jsonObject.optInt("aoc"));
            }
        }

        public int getAppId() {
            return appId;
        }

        public int getAppFormId() {
            return appFormId;
        }

        public int getApprovalCount() {
            return approvalCount;
        }

        public int getFormId() {
            return formId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public void setAppFormId(int appFormId) {
            this.appFormId = appFormId;
        }

        public void setApprovalCount(int approvalCount) {
            this.approvalCount = approvalCount;
        }

        public void setFormId(int formId) {
            this.formId = formId;
        }
    }
}
