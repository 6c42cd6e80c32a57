/*
 * Binds a picture widget to a row that shows its stored pictures in a swipeable pager, or
 * placeholder text when the value holds none. Bind parses the widget's JSON value into media items
 * and chooses which of the two views is visible. It also wires the camera button to build a picker
 * configuration from the widget's position and picture settings. The picker listener must be set
 * from outside before a capture press does anything, and pager taps are forwarded to the shared
 * row click handler.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.adapters.FormImagePagerAdapter;
import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.MediaItem;
import app.form.widget.PictureWidget;
import app.form.widget.WidgetHints;
import app.imagesource.PickerConfig;
import app.imagesource.PickerListener;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picture widget row: the captured pictures in a pager, or the placeholder text when there are
 * none. When editable, the camera button asks the picker listener to capture with the same
 * settings as CaptureImageFragment; a tap on a picture opens the widget like a tap on the row.
 */
public class CameraImageWidget extends WidgetHolder {
    private ViewPager imagePager;
    private TextView placeholderText;
    private ImageButton captureButton;
    /**
     * Stays null until setListener is called; until then a camera press does nothing.
     */
    private PickerListener listener;

    public CameraImageWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        imagePager = itemView.findViewById(R.id.imageWidgetPager);
        placeholderText = itemView.findViewById(R.id.textValueWidgetValue);
        captureButton = itemView.findViewById(R.id.captureImageButton);
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * The value is a JSON array of pictures; anything else gives none.
     */
    private List<MediaItem> getPictures(BaseWidget widget) {
        // Checked first so that a null or non-array value gives an empty list without throwing;
        // the result is never null.
        if (!CommonUtils.isValidJsonArray(widget.getValue()))
            return new ArrayList<>();
        try {
            return MediaItem.fromJsonArray(new JSONArray(widget.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        // The holder is only for picture widgets; any other widget type throws ClassCastException
        // here.
        PictureWidget pictureWidget = (PictureWidget) widget;

        List<MediaItem> pictures = getPictures(widget);
        if (pictures.isEmpty()) {
            imagePager.setVisibility(View.GONE);
            placeholderText.setVisibility(View.VISIBLE);
            bindValueText("", true, WidgetHints.getPlaceHolderText(Cysavex.getContext(), widget),
                    WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), widget), placeholderText);
        } else {
            placeholderText.setVisibility(View.GONE);
            imagePager.setVisibility(View.VISIBLE);
            // A new adapter is made on every bind, so a recycled row never shows the previous
            // widget's pictures.
            imagePager.setAdapter(new FormImagePagerAdapter(itemView.getContext(), pictures, () -> {
                if (clickHandler != null)
                    clickHandler.onWidgetRowClicked(getIndent(), getWidgetPosition(), getGroupIndex(), getParentId(), null);
            }, null));
        }

        captureButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Set on every bind so that the lambda captures the widget bound last, not an earlier one
        // from a recycled row.
        captureButton.setOnClickListener(v -> {
            if (listener != null) {
                PickerConfig config = new PickerConfig(new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget),
                        pictureWidget.getIaa(), "C");
                config.setWatermark(pictureWidget.getAddTimeStamp());
                config.setCameraSide(pictureWidget.getDefaultCamera());
                listener.onRetake(config);
            }
        });
        setMandatoryState(widget.isRequired(), widget.isEmpty());
    }
}
