/*
 * Converts between one latitude/longitude pair and the JSON shape of a marker widget value: an
 * array holding one object with type "marker", an empty note and a value array of lat/long points.
 * The string overload reads back the first point that the double overload writes.
 */
package com.cysavex.location;

import app.form.widget.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    /**
     * For example 1.5, 2.5 gives [{"type":"marker","value":[{"lat":1.5,"long":2.5}],"note":""}]. A
     * non-finite coordinate makes org.json throw, and the caught exception leaves the returned
     * array empty.
     */
    public static JSONArray getPoint(double latitude, double longitude) {
        JSONArray pointArray = new JSONArray();
        try {
            JSONObject pointObject = new JSONObject();
            pointObject.putOpt("lat", latitude);
            pointObject.putOpt("long", longitude);

            JSONObject widgetObject = new JSONObject();
            widgetObject.put("type", "marker");
            JSONArray array = new JSONArray();
            array.put(pointObject);
            widgetObject.put("value", array);
            widgetObject.put("note", "");
            pointArray.put(widgetObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pointArray;
    }


    /**
     * Returns null for malformed JSON, an empty array, a first entry that is not an object, or a
     * missing or empty value array. Only the first point of the first entry is read.
     */
    public static GeoPoint getPoint(String pointsValues) {

        try
        {
            JSONArray pointsArray = new JSONArray(pointsValues);
            if(pointsArray.length() == 0)
            {
                return  null;
            }
            JSONObject firstPoint = pointsArray.optJSONObject(0);
            if(firstPoint == null)
            {
                return  null;
            }
            JSONArray valueArray = firstPoint.optJSONArray("value");
            if(valueArray == null)
            {
                return  null;
            }

            if(valueArray.length() > 0)
            {
                JSONObject coOrdinate = valueArray.optJSONObject(0);
                GeoPoint location = new GeoPoint();
                // optDouble yields NaN when lat or long is missing or not numeric, so the returned
                // point can hold NaN.
                location.setLatitude(coOrdinate.optDouble("lat"));
                location.setLongitude(coOrdinate.optDouble("long"));
                return location;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
