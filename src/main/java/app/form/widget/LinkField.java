/*
 * Widget showing a fixed link taken from the "url" key of its definition. The stored value is kept
 * equal to that url. getHtml renders it as an anchor whose href and text are both the url.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class LinkField extends BaseWidget implements Serializable {

    private String url;

    public LinkField(JSONObject object) {
        super(object);
        try {
            // url must be assigned before setValue2, because the override stores the url field; a
            // missing "url" key throws before either call runs, leaving url null.
            setUrl(object.getString("url"));
            setValue2(getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHtml() {
        // Uses the inherited display value only to decide whether there is anything to show; the
        // anchor itself is built from getValue.
        if (getDisplayValue(false) != null && !getDisplayValue(false).equals("")) {
            Attributes attr = new Attributes();
            attr.put("href", getValue());
            // jsoup builds the element and escapes the text when it is serialized, producing an a
            // tag with the url as href and text.
            Element link = new Element(Tag.valueOf("a"), "", attr);
            link.text(getValue());
            return link.toString();
        }
        // "-" stands for an empty link in the HTML output.
        return "-";
    }

    // The stored value is always the configured url
    @Override
    public void setValue2(String value) {
        super.setValue2(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvActualTextWidgetDatePicker;
    }

    @Override
    public int getWidgetType(boolean isMainForm) {
        return 9;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_link;
    }
}
