/*
 * Builds location-tracking events as string maps and passes them to
 * LocationTrackingServiceHandler. Each map has a "type" key, and the submission events also have a
 * "UUID" key. getInstance creates one shared instance on first use. The public methods can be
 * called in any order, and each call sends at most one event.
 */
package app.tracking;

import com.cysavex.Models.UserSession;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.location.LocationTrackingServiceHandler;

import app.core.settings.LocationTrackingPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationEventSender {

	private static LocationEventSender instance;
	private List<Map<String, String>> pendingEvents = new ArrayList<Map<String, String>>();

	public LocationEventSender() {
	}

	public static LocationEventSender getInstance()
	{
		if (instance == null)
		{
			instance = new LocationEventSender();
		}

		return instance;
	}

	// Events are only raised while tracking is enabled for an app and a user is logged in
	private void sendEvent(Map<String, String> eventData)
	{
		// Preferences and session are read again on every call, so a change in settings or login
		// applies from the next event.
		LocationTrackingPreferences locationTrackingPreferences = new LocationTrackingPreferences(Cysavex.getContext());
		if (locationTrackingPreferences.isLocationTrackingEnabled())
		{
			long appId = locationTrackingPreferences.getTrackAppId();
			UserSession session = UserSession.loadSession(Cysavex.getContext());
			// If the app id or the user id is zero, no event is raised and the event is not kept
			// for later.
			if (appId != 0 && session.getUserId() != 0)
			{
				LocationTrackingServiceHandler.eventRaised(eventData);
			}
		}
	}

	public void submitAsset(String id)
	{
		Map<String, String> eventData = new HashMap<String, String>();
		eventData.put("type", "asset_submit");
		eventData.put("UUID", id);
		sendEvent(eventData);
	}

	public void submitTask(String id)
	{
		Map<String, String> eventData = new HashMap<String, String>();
		eventData.put("type", "task_submit");
		eventData.put("UUID", id);
		sendEvent(eventData);
	}

	public void startLocationTracking()
	{
		Map<String, String> eventData = new HashMap<String, String>();
		eventData.put("type", "loc_track_start");
		sendEvent(eventData);
	}

	public void stopLocationTracking()
	{
		Map<String, String> eventData = new HashMap<String, String>();
		eventData.put("type", "loc_track_stop");
		sendEvent(eventData);
	}

}
