/*
 * Shows a choice-list field whose choices carry images, laid out in centered wrapping rows, and
 * stores the selected choice keys as a JSON array on the widget. bind parses the widget's choices
 * JSON into items with a label, image path and key, then reselects the keys found in the stored
 * value. It attaches a tap listener only when the holder is editable. A tap copies the adapter's
 * selection, saves it, notifies the data source, redraws the tapped item and refreshes validation.
 * When there are no choices, or they fail to parse, the plain value view replaces the list.
 */
package app.ui.holders.choice;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import app.adapters.ImageChoiceAdapter;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;
import app.ui.holders.Marker;
import app.ui.holders.WidgetHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageChoicesViewHolder extends WidgetHolder implements Marker {
    private ImageChoiceAdapter choiceAdapter;
    private ChoiceListWidget model;
    private RecyclerView recyclerView;
    /**
     * Tracks the selected items as the adapter reports them, and toJson writes only their keys.
     */
    private Set<ImageChoiceAdapter.ImageChoiceItem> selectedItems = new LinkedHashSet<>();
    private TextView valueView;

    public ImageChoicesViewHolder(View itemView, boolean editable) {
        super(itemView, editable);
        choiceAdapter = new ImageChoiceAdapter();

        mandatoryIcon = itemView.findViewById(com.cysavex.R.id.mandatoryIcon);
        valueView = itemView.findViewById(com.cysavex.R.id.textValueWidgetValue);
        recyclerView = itemView.findViewById(com.cysavex.R.id.fixedImageChoicesRecyclerView);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(itemView.getContext());
        // setFlexDirection and setJustifyContent configure the flex layout as it stands.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(choiceAdapter);
    }

    /**
     * Selected items with keys a and c give ["a","c"].
     */
    private JSONArray toJson() {
        JSONArray arr = new JSONArray();

        try {
            for (ImageChoiceAdapter.ImageChoiceItem imageChoiceItem: selectedItems) {
                arr.put(imageChoiceItem.key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    private void notifyChange() {
        if (dataSource != null) {
            // The position passed on comes from the model's own order and display index rather
            // than from the holder's position.
            dataSource.onEntryChanged(model.getOrder(), model.getDisplayIndex(), getParentId());
        }
    }

    private void saveChoices() {
        model.setValue2(toJson().toString());
        notifyChange();

        setMandatoryState(model.isRequired(), model.isEmpty());
    }

    /**
     * Stored values are matched to items directly by key, with no localization step.
     */
    private void restoreChoices(String forState) {
        try {
            if (!forState.isEmpty()) {
                JSONArray keys = new JSONArray(forState);
                Set<String> values = new LinkedHashSet<>();

                for (int i = 0; i < keys.length(); i++)
                    values.add(keys.optString(i));

                choiceAdapter.selectItems(values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadChoices() {
        try {
            List<ImageChoiceAdapter.ImageChoiceItem> images = new ArrayList<>();
            // Each choice is an object with txt, img and val fields, and a missing field becomes
            // an empty string through optString. A non-object entry yields null and ends in the
            // catch branch, which hides the list.
            JSONArray choices = new JSONArray(model.getChoices());

            for (int i = 0; i < choices.length(); i++) {
                ImageChoiceAdapter.ImageChoiceItem choiceItem = new ImageChoiceAdapter.ImageChoiceItem();
                JSONObject imageChoice = choices.optJSONObject(i);
                choiceItem.label = imageChoice.optString("txt");
                choiceItem.imagePath = imageChoice.optString("img");
                choiceItem.key = imageChoice.optString("val");
                images.add(choiceItem);
            }

            // Only a non-empty list replaces the adapter items. With zero choices, the earlier
            // items stay in the adapter but the list is hidden.
            if (images.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.GONE);
                choiceAdapter.setItems(images);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                valueView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            valueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind(BaseWidget widget) {
        this.model = (ChoiceListWidget) widget;
        super.bind(widget);

        choiceAdapter.setSingleSelect(model.isMultiSelect());

        selectedItems.clear();
        loadChoices();
        restoreChoices(widget.getValue());

        if (editable) {
            // The listener is replaced on every bind so a reused holder saves into the newly bound
            // model. It is cleared when not editable, so no save happens from this holder.
            choiceAdapter.setListener((imageView, imageChoiceItem) -> {
                selectedItems = choiceAdapter.getSelectedItems();
                saveChoices();

                // The tapped view's layout position locates the item to redraw. A negative value
                // means the view is no longer laid out, so nothing is redrawn or revalidated.
                int pos = recyclerView.getChildLayoutPosition(imageView);
                if (pos >= 0) {
                    choiceAdapter.notifyItemChanged(pos);
                    if (widget != null) {
                        refreshValidation(widget);
                    }
                }
            });
        } else {
            choiceAdapter.setListener(null);
        }
        setMandatoryState(widget.isRequired(), widget.isEmpty());
    }
}
