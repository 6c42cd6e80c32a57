/*
 * Produces a one-element JSON array describing the attached form model, with title, subtitle, uid,
 * thumbnail, location and the value of the first geofence field. Only choice-list widgets of
 * subtype reference_list with source type history get this array; every other case returns "". The
 * model is held through a weak reference, so once it is gone the result is "" as well.
 */
package app.widget.state;

import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;

import com.cysavex.Models.AssetFormObject;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the history entry of the attached form model for history-sourced reference choice lists.
 */
public class HistoryDataSource implements WidgetDataSource {
    public HistoryDataSource(){
    }

    /**
     * Transient and weak: null after deserialization and it does not keep the model alive; either
     * way buildHistoryJson returns "".
     */
    transient WeakReference<AssetFormObject>  modelRef;
    public void setModel(AssetFormObject model) {
        this.modelRef = new WeakReference<>(model);
    }

    public String buildHistoryJson(BaseWidget widget) {
        switch (widget.getType()) {
            default:
                return "";
            case "choicelist-widget":
                // Needs both the reference_list subtype and the history source, plus a live model.
                if (!("reference_list".equals(((ChoiceListWidget) widget).getSubType()) &&
                        ((ChoiceListWidget) widget).getSourceType().equals("history"))
                        || modelRef == null || modelRef.get() == null)
                    return "";
                AssetFormObject model = modelRef.get();
                JSONObject history = new JSONObject();
                try {
                    // The model's field values are read as an array of field objects; a parse
                    // error only drops the geofence entry and the rest is still built.
                    JSONArray vals = new JSONArray(model.getFieldValueJson());
                    for (int i = 0; i < vals.length(); i++) {
                        JSONObject field = vals.getJSONObject(i);
                        // Only the first geofence-widget is used, since the loop stops there.
                        if ("geofence-widget".equals(field.optString("type"))) {
                            history.putOpt("geofence", field.optString("value"));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // putOpt skips null values, so missing model data leaves its key out, giving
                    // e.g. [{"fot":"A","loc":{"lat":1.0,"long":2.0}}].
                    history.putOpt("fot", model.getTitle());
                    history.putOpt("fost", model.getSubtitle());
                    history.putOpt("foid", model.getUid());
                    history.putOpt("pic", model.getThumbnail());
                    JSONObject location = new JSONObject();
                    location.putOpt("lat", model.getLatitude());
                    location.putOpt("long", model.getLongitude());
                    history.putOpt("loc", location);
                    JSONArray array = new JSONArray();
                    array.put(history);
                    return array.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
        }
    }
}
