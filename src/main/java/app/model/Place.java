/*
 * Mutable data holder for a place record, filled through setters and read back through getters.
 * setType is the one setter that rewrites its input: it replaces null, the text "null" or an empty
 * string with "Task". The aliases list and counts map start as empty collections, and no other
 * setter checks or converts its argument.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Place {


    private String status;

    /**
     * Starts empty rather than null, but setAliases stores whatever it receives, so getAliases can
     * return null after setAliases(null).
     */
    private List<String> aliases = new ArrayList<>();

    /**
     * The setters for minCount and maxCount are independent, so nothing keeps minCount at or below
     * maxCount.
     */
    private int minCount;
    private int maxCount;
    private int total;
    private int rank;
    private int level;

    private String assignedBy;
    private String type;
    private String label;
    private String street;
    private String city;
    private String district;
    private String region;
    private String postalCode;
    private String subtitle;
    private String rejectedBy;
    private String iconUrl;
    private String error;
    private String timestampText;
    private String taskId;
    private String key;

    /**
     * Has no setter; callers fill it through the map returned by getCounts.
     */
    private Map<String, Long> counts = new HashMap<>();
    private Date createdDate;

    private int version;

    private boolean open;

    private boolean editable;
    private boolean enabled;


    public boolean isOpen() {
        return open;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onRankChanged(int rank) {

    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void adjustLatitude(double latitude) {
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void setTimestampText(String timestampText) {
        this.timestampText = timestampText;
    }

    public void adjustLongitude(double longitude) {
    }

    public void adjustAltitude(double altitude) {
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void onTagChanged(String tag) {
    }

    public void setRejectedBy(String rejectedBy) {
        this.rejectedBy = rejectedBy;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getLevel() {
        return level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStreet() {
        return street;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCity() {
        return city;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getRegion() {
        return region;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Returns the stored Date object itself, so mutating the result changes this Place's
     * createdDate.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Normalizes missing types to "Task". setType(null), setType("null") and setType("") all store
     * "Task", while setType(" ") keeps the space because isEmpty checks only length, and
     * setType("Route") stores "Route". Until setType is called, type stays null.
     */
    public void setType(String type) {
        // The null test comes first so that equals and isEmpty are never called on null; the
        // comparison with "null" is case-sensitive, so "NULL" is kept as given.
        if (type == null || type.equals("null") || type.isEmpty()) {
            this.type = "Task";
        } else {
            this.type = type;
        }
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the live map, not a copy; puts on the result change this Place.
     */
    public Map<String, Long> getCounts() {
        return counts;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getError() {
        return error;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the current list object itself, so adding to it changes this Place's aliases.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public String getTimestampText() {
        return timestampText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public int getRank() {
        return rank;
    }

    public String getRejectedBy() {
        return rejectedBy;
    }

    public String getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getDistrict() {
        return district;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getKey() {
        return key;
    }

    public boolean isEditable() {
        return editable;
    }
}
