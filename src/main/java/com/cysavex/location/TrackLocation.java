/*
 * Callback for receiving each new tracking map from a location source.
 */
package com.cysavex.location;

import java.util.Map;

public interface TrackLocation {
	void locationUpdated(Map<String, Object> trackingObject);
}
