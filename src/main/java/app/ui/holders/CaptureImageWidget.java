/*
 * Binds an inline photo row that shows a thumbnail of the first stored picture and the picture
 * count. When the value holds no pictures, the row shows the widget's placeholder text instead.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.BaseWidget;
import app.form.widget.MediaItem;
import app.form.widget.WidgetHints;
import app.image.ImageLoader;
import app.util.CommonUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Compact inline photo row: a thumbnail of the first captured picture and the number of pictures.
 * Capturing happens in the widget's own screen, opened by a tap on the row.
 */
public class CaptureImageWidget extends WidgetHolder {
    private ImageView thumbnail;
    private TextView countText;

    public CaptureImageWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        thumbnail = itemView.findViewById(R.id.capturedImageThumbnail);
        countText = itemView.findViewById(R.id.textValueWidgetValue);
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);

        // Stays null when the value is not a JSON array or fails to parse, and the check below
        // treats that like an empty list.
        List<MediaItem> pictures = null;
        if (CommonUtils.isValidJsonArray(widget.getValue())) {
            try {
                pictures = MediaItem.fromJsonArray(new JSONArray(widget.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (pictures == null || pictures.isEmpty()) {
            thumbnail.setVisibility(View.GONE);
            bindValueText("", true, WidgetHints.getPlaceHolderText(Cysavex.getContext(), widget),
                    WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), widget), countText);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            // Only the first picture is shown, loaded from its file path, with the photo icon
            // drawable passed along to the loader.
            ImageLoader.getInstance().loadFileInto(new File(pictures.get(0).getFilePath()), R.drawable.ic_photo, thumbnail);
            // For three pictures the row reads "3"; the placeholder texts are empty because the
            // count is never empty.
            bindValueText(String.valueOf(pictures.size()), false, "", "", countText);
        }
        setMandatoryState(widget.isRequired(), widget.isEmpty());
    }
}
