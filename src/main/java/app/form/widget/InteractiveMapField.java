/*
 * Widget for selecting items on an interactive map. It is configured by a map path, a reference
 * form id and a JSON colour style for available, unavailable and selected chairs. The value is a
 * JSON array of selections, and the display text is just their count. The full map address is the
 * API base followed by the configured path.
 */
package app.form.widget;

import app.util.AppHelpers;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveMapField extends BaseWidget implements Serializable {

    private String interactivePath;
    /**
     * Public and non-final, so changing it alters the default path for instances built afterwards.
     */
    public static String DEFAULT_MAP_PATH = "";
    private String chairColorStyle;
    private long referenceFormId;


    public InteractiveMapField(JSONObject object) {
        super(object);

        try {
            // A missing "reference_form_id" gives 0.
            setReferenceFormId(object.optLong("reference_form_id", 0l));
            setInteractivePath(object.optString("interactive_map_path", DEFAULT_MAP_PATH));

            // A supplied style is stored as given. Otherwise the built-in style JSON is parsed and
            // serialized again, so the default is kept as compact JSON text.
            if (object.has("chair_color_style")) {
                setChairColorStyle(object.optString("chair_color_style"));
            } else {
                chairColorStyle = new JSONObject("{\n" +
                        "    \"color_available\": \"#EA2D36\",\n" +
                        "    \"color_unavailable\": \"#646464\",\n" +
                        "    \"color_selected\": \"#866EFF\"\n" +
                        "  }").toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setValue2(String value) {
        super.setValue2(value);
    }

    public String getInteractivePath() {
        return interactivePath;
    }

    public String getFullMapPath() {
        // Plain concatenation with no separator added, so the path must supply any slash the base
        // lacks; an empty path yields just the base.
        return AppHelpers.API_BASE + getInteractivePath();
    }

    public String getChairColorStyle() {
        return chairColorStyle;
    }

    public long getReferenceFormId() {
        return referenceFormId;
    }

    public void setInteractivePath(String interactivePath) {
        this.interactivePath = interactivePath;
    }

    public void setChairColorStyle(String chairColorStyle) {
        this.chairColorStyle = chairColorStyle;
    }

    public void setReferenceFormId(long referenceFormId) {
        this.referenceFormId = referenceFormId;
    }

    @Override
    public String getDisplayValue(boolean isPrompt) {
        // Stays empty for a null value, an empty array, or a value that does not parse.
        String displayValue = "";

        try {
            if (getValue() != null) {
                JSONArray array = new JSONArray(getValue());
                if (array.length() > 0) {
                    // For example, a value holding three selections gives "3 Selected".
                    displayValue = array.length() + " Selected";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayValue;
    }


    @Override
    public String getHtml() {
        return "NA";
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvStaticMediaText;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 38;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_video_player_placeholder;
    }


}
