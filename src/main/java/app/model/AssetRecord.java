package app.model;

import com.cysavex.Models.ResponseData;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Segments are held both in a list, keeping insertion order, and in a map keyed by category for
 * lookup.
 */
public class AssetRecord implements Serializable {

    private List<ResponseData> actions = new ArrayList<ResponseData>();
    private Map<String, ResponseData> actionMap = new HashMap<String, ResponseData>();

    private List<String> tags;

    private String label;
    private String title;
    String comment;
    private String notes;
    private String uid;
    private String owner;
    private String code;
    private String category;

    private int priority;
    private int stops;
    private int seats;
    private int capacity;


    private long startMillis;
    private long endMillis;
    private long duration;
    private long startTime;

    private boolean shared;
    private boolean active;
    private boolean favorite;

    protected Map<String, Long> timings = new HashMap<>();

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getCode() {
        return code;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getPriority() {
        return priority;
    }


    public boolean isActive() {
        return active;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isShared() {
        return shared;
    }

    public String getNotes() {
        return notes;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCategory() {
        return category;
    }

    public int getCapacity() {
        return capacity;
    }

    public boolean isValid() {
        // String.valueOf on a long is never blank, so these two checks never fail.
        if (CommonUtils.isBlank(String.valueOf(startMillis))) {
            return false;
        } else if (CommonUtils.isBlank(String.valueOf(endMillis))) {
            return false;
        } else if (endMillis < startMillis) {
            return false;
        }
        return true;
    }

    public String getLabel() {
        return label;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ResponseData> getActions() {
        return actions;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Returns 1 when no segment exists for the category.
     */
    public int getActionLevel(String category) {
        ResponseData segment = actionMap.get(category);
        if (segment != null) {
            return segment.getCount();
        }
        return 1;
    }

    /**
     * Returns -1 when no segment exists for the category; otherwise the segment's item id.
     */
    public long getActionId(String category) {
        ResponseData segment = actionMap.get(category);
        if (segment != null) {
            return segment.getItemId();
        }
        return -1;
    }

    public int getStops() {
        return stops;
    }

    public int getSeats() {
        return seats;
    }

    public Map<String, Long> getTimings() {
        return timings;
    }


    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setTags(List<String> tags) {
        this.tags = tags;
    }


    public void setStops(int stops) {
        this.stops = stops;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void onChange(String trip) {

    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Adding a second segment with the same category replaces its map entry but keeps both in the
     * list, so lookups see only the newer one.
     */
    public void addAction(String category, long duration, int count) {
        ResponseData segment = new ResponseData(duration, category, count);
        actionMap.put(category, segment);
        actions.add(segment);
    }

    public void setTimings(Map<String, Long> timings) {
        this.timings = timings;
    }


    /**
     * Equality goes by uid alone; hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any non-AssetRecord argument throws ClassCastException, and a null uid throws
        // NullPointerException.
        AssetRecord trip = (AssetRecord) obj;
        if (uid.equals(trip.getUid())) {
            return true;
        }
        return false;
    }
}
