/*
 * Stores one step of an annotation outline, a type code plus a FloatRect of coordinates, and
 * converts steps and lists of them to and from JSON under the keys "points" and "type". The
 * drawing view reads a move step's left/top as its target point. It reads a quad step's left/top
 * as the control point and right/bottom as the end point.
 */
package com.cysavex.custom.imageannotation;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathSegment implements Serializable {

    public static String TYPE_MOVE = "m";
    public static String TYPE_QUAD = "q";

    private FloatRect points = new FloatRect();
    /**
     * Defaults to the move code, so a new segment is a move.
     */
    private String type = "m";

    public static PathSegment fromJson(JSONObject json) {
        PathSegment segment = new PathSegment();
        if(json == null) {
            // Unlike Annotation.fromJson, null input gives null, and listFromJson adds that null
            // to its list.
            return null;
        }
        segment.setPoints(CommonUtils.parseAnnotationBounds(json.optString("points")));
        segment.setType(json.optString("type"));
        return segment;
    }

    public static List<PathSegment> listFromJson(JSONArray jArray) {
        List<PathSegment> segments= new ArrayList<>();
        if (jArray == null) {
            return segments;
        }
        for(int i=0; i<jArray.length(); i++) {
            segments.add(fromJson(jArray.optJSONObject(i)));
        }
        return segments;
    }

    public static JSONObject toJson(PathSegment segment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("points", CommonUtils.boundsToString(segment.getPoints()));
            jsonObject.put("type", segment.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray listToJson(List<PathSegment> segments) {
        JSONArray res = new JSONArray();
        if(segments == null) {
            // Null input gives null rather than an empty array.
            return null;
        }
        for(PathSegment segment : segments) {
            res.put(toJson(segment));
        }
        return res;
    }

    public FloatRect getPoints() {
        return this.points;
    }

    public String getType() {
        return this.type;
    }

    public void setPoints(FloatRect points) {
        this.points = points;
    }

    public void setType(String type) {
        this.type = type;
    }
}
