/*
 * Pushes the latest tracking map to the Firebase realtime database and attaches queued action
 * events under a "state" key. locationUpdated and raiseActionEvent both run calculateEvent. If a
 * location is known, calculateEvent writes once per queued event, or once with an empty state when
 * the queue is empty. Events raised before the first location stay queued until one arrives.
 */
package com.cysavex.location;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Map;

@Deprecated
public class TrackLocationToCloud implements TrackLocation {

    private static TrackLocationToCloud trackLocationToCloud;

    private ArrayList<Map<String, String>> events;

    private Map<String, Object> lastLocationMap;

    public TrackLocationToCloud(ArrayList<Map<String, String>> events) {
        this.events = events;
    }

    /**
     * With two queued events and a known location, the node is written twice, each time with one
     * event as state. The queue is drained from the front, so events go out in the order they were
     * raised, and state ends as an empty string.
     */
    private void calculateEvent() {
        if (lastLocationMap != null && events.size() > 0) {
            while (events.size() != 0) {
                Map<String, String> element = events.get(0);
                lastLocationMap.put("state", element);
                syncLocation(lastLocationMap);
                lastLocationMap.put("state", "");
                events.remove(element);
            }
        }
        else {
            if (lastLocationMap != null) {
                lastLocationMap.put("state", "");
                syncLocation(lastLocationMap);
            }
        }
    }

    /**
     * On first call, lazily creates the shared instance with an empty event queue.
     */
    public static TrackLocationToCloud getInstance() {
        if (trackLocationToCloud == null) {
            trackLocationToCloud = new TrackLocationToCloud(new ArrayList<Map<String, String>>());
        }
        return trackLocationToCloud;
    }

    private void syncLocation(Map<String, Object> trackingObject) {

        String firebaseURL = "https://realtime-db.example/";
        FirebaseDatabase.getInstance(firebaseURL)
            .getReference()
            .child("" + trackingObject.get("app_id"))
            .child("live")
            .child("" + trackingObject.get("user_id"))
            .setValue(trackingObject);
    }

    @Override
    public void locationUpdated(Map<String, Object> trackingObject) {
        this.lastLocationMap = trackingObject;
        calculateEvent();
    }

    public synchronized void raiseActionEvent(Map<String, String> stringStringMap) {
        events.add(stringStringMap);
        calculateEvent();
    }


}
