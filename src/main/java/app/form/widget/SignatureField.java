/*
 * Signature widget whose value is an image file name under the app's storage directory. Its
 * definition supplies a note, an optional auto-GPS setting and a "values" path. getHtml renders
 * the stored image as a full-size img tag, or a fixed message when nothing has been captured.
 */
package app.form.widget;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class SignatureField extends BaseWidget implements Serializable {

    private String note;
    private String values;

    public SignatureField(JSONObject object) {
        super(object);
        try {
            // optString gives an empty note when the key is absent.
            setNote(object.optString("note"));
            if (object.has("auto_gps")) {
                setAutoGps(object.getString("auto_gps"));
            }
            // Kept as whatever extractPath returns; isValuesMissing reports only whether that
            // result is null.
            values = CommonUtils.extractPath(object.optString("values"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAutoGps(String autoGps) {
    }

    @Override
    public String getHtml() {
        if (getValue() != null && !getValue().equals("")) {
            // The value is taken as a path relative to the storage directory, joined with the
            // platform separator.
            String imgPath = Cysavex.getStorageDirectory() + File.separator + getValue();
            Attributes attr = new Attributes();
            attr.put("class", "img-reposnsive");
            attr.put("src", imgPath);
            attr.put("onerror", "");
            attr.put("style", "width: 100%;height:100%");
            return (new Element(Tag.valueOf("img"), "", attr)).toString();
        }
        // Returned instead of markup for a null or empty value.
        return "No signature captured!";
    }

    public String getNote() {
        return note;
    }

    public String getValues() {
        return values;
    }

    public boolean isValuesMissing() {
        return values == null;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tap_here_to_sign_text;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 11;
    }

    @Override
    public int getIconRes() {
        return 2131231536;
    }
}
