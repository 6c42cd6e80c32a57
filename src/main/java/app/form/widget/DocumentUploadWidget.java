/*
 * Describes a document upload field. The constructor reads an optional main type and passes the
 * "values" text through CommonUtils.extractPath, and getDisplayValue reads a file name back out of
 * the stored JSON value. The widget reports a fixed icon, prompt string and widget type 22.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class DocumentUploadWidget extends BaseWidget implements Serializable {
    /**
     * maxFileSize and documentTitle are not read from the definition; they stay 0 and null until
     * their setters are called.
     */
    private double maxFileSize;
    private String documentTitle;
    private String mainType;
    private String values;

    public DocumentUploadWidget(JSONObject widgetObject) {
        super(widgetObject);

        try {
            if (widgetObject.has("main_type")) {
                this.setMainType(widgetObject.getString("main_type"));
            }
            // Stored exactly as extractPath returns it. hasNoValues reports true only when that
            // result is null, not when it is empty.
            this.values = CommonUtils.extractPath(widgetObject.optString("values"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMainType() {
        return mainType;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_upload_document;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public double getMaxFileSize() {
        return maxFileSize;
    }

    public String getValues() {
        return values;
    }

    public boolean hasNoValues() {
        return values == null ? true : false;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public void setMaxFileSize(double maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @Override
    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    @Override
    public int getWidgetType(boolean isReadable) {
        return 22;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptWidgetSelectDocument;
    }

    @Override
    public String getDisplayValue(boolean getRaw) {

        String displayValue = "";

        try {
            // The value must be a JSON array of objects. Text that fails to parse is logged, and
            // the method returns the empty string.
            JSONArray listLatLong = new JSONArray(this.getValue().toString());

            for (int i = 0; i < listLatLong.length(); i++) {
                JSONObject jsonObject = (JSONObject) listLatLong.get(i);
                // Each pass overwrites the result, so only the last entry's name is shown: entries
                // named a and b give b, and an empty array gives the empty string.
                displayValue = jsonObject.optString("name");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return displayValue;
    }
}
