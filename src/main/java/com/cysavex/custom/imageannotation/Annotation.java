/*
 * Holds one annotation, made of a bounding frame, an ordered list of path segments and a note. It
 * converts single annotations and lists of them to and from org.json objects under the keys
 * "frame", "path" and "notes". Segment conversion goes to PathSegment and frame text to
 * CommonUtils. Null JSON input gives an empty annotation or an empty list, never null.
 */
package com.cysavex.custom.imageannotation;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Annotation  implements Serializable {

    private FloatRect frame;
    private List<PathSegment> points;
    private String notes;

    /**
     * A new annotation starts with an empty segment list and empty notes; its frame stays null
     * until set.
     */
    public Annotation() {
        UUID.randomUUID().toString();
        points = new ArrayList<>();
        this.notes = "";
    }

    public static Annotation fromJson(JSONObject json) {
        Annotation annotation = new Annotation();
        if(json == null) {
             return annotation;
        }
        annotation.setFrame(CommonUtils.parseAnnotationBounds(json.optString("frame")));
        annotation.setPoints(PathSegment.listFromJson(json.optJSONArray("path")));
        annotation.setNotes(json.optString("notes"));
        return annotation;
    }

    public static List<Annotation> listFromJson(JSONArray jArray) {
        List<Annotation> annotations = new ArrayList<>();
        if(jArray == null) {
            return annotations;
        }
        for(int i=0; i<jArray.length(); i++) {
            // optJSONObject gives null for a non-object element, and fromJson turns that into a
            // default annotation, so the result keeps one entry per array element.
            annotations.add(fromJson(jArray.optJSONObject(i)));
        }
        return annotations;
    }

    public static JSONObject toJson(Annotation annotation) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null points list leaves the "path" key out, because
            // PathSegment.listToJson returns null for it.
            jsonObject.putOpt("notes", annotation.getNotes());
            jsonObject.putOpt("frame", CommonUtils.boundsToString(annotation.getFrame()));
            jsonObject.putOpt("path", PathSegment.listToJson(annotation.getPoints()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray listToJson(List<Annotation> annotations) {
        JSONArray jsonArray = new JSONArray();
        if(annotations == null) {
            return jsonArray;
        }
        for(Annotation annotation : annotations) {
            jsonArray.put(toJson(annotation));
        }
        return jsonArray;
    }

    public List<PathSegment > getPoints() { return this.points; }

    public FloatRect getFrame() {
        return this.frame;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setPoints(List<PathSegment> points) {
        this.points = points;
    }

    public void setFrame(FloatRect frame) {
        this.frame = frame;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
