/*
 * Shows image choices and tracks selection by key in a key-to-flag map next to a key-to-item
 * index, both filled by setItems. selectItems presets flags by key, and getSelectedItems maps the
 * true flags back to items. A holder installs click handling only if a listener was already set
 * when it was created; a click flips the clicked item's flag and then notifies that listener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.image.ImageLoader;
import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for rendering a list of image choices; for selecting items that are pictures.
 */
public class ImageChoiceAdapter extends RecyclerView.Adapter<ImageChoiceAdapter.ImageChoiceViewHolder> {

    //------------------------------
    //  NESTED
    //------------------------------

    public static class ImageChoiceItem {

        /**
         * key identifies the item in both maps; items with the same key share one flag, and the
         * later item wins in the index.
         */
        public String key;
        public String label;
        /**
         * Relative path; bind prefixes it with the base URL.
         */
        public String imagePath;
    }

    public interface OnImageChoiceClickListener {

        void onItemClick(View view, ImageChoiceItem item);
    }

    //------------------------------
    //  INSTANCE DATA
    //------------------------------

    private List<ImageChoiceItem> items = new ArrayList<>();
    /**
     * Has an entry for every key of the current items, false until selected.
     */
    private Map<String, Boolean> selections = new HashMap<>();
    private Map<String, ImageChoiceItem> itemsByKey = new HashMap<>();
    private boolean singleSelect;

    private OnImageChoiceClickListener listener;

    //------------------------------
    //  PUBLIC METHODS
    //------------------------------

    public Set<ImageChoiceItem> getSelectedItems() {
        // The LinkedHashSet keeps the selections map's iteration order, which for a HashMap is not
        // the list order.
        Set<ImageChoiceItem> selectedItems = new LinkedHashSet<ImageChoiceItem>();
        for (Map.Entry<String, Boolean> selection : selections.entrySet()) {
            if (selection.getValue()) {
                // The index lookup drops any key that has no item.
                ImageChoiceItem selectedItem = itemsByKey.get(selection.getKey());
                if (selectedItem != null) {
                    selectedItems.add(selectedItem);

                }
            }
        }
        return selectedItems;
    }

    /**
     * Unknown keys are ignored and existing flags are kept, so this adds to the selection rather
     * than replacing it.
     */
    public void selectItems(Set<String> selectedValues) {
        for (String selectedValue : selectedValues) {
            ImageChoiceItem item = itemsByKey.get(selectedValue);
            if (item != null) {
                selections.put(selectedValue, true);
            }
        }
        notifyDataSetChanged();
    }

    //------------------------------
    //  ADAPTER METHODS
    //------------------------------

    @Override
    public void onBindViewHolder(ImageChoiceViewHolder holder, int position) {
        ImageChoiceItem item = items.get(position);
        // Unboxing the flag relies on setItems having stored one for every key.
        holder.bind(item, selections.get(item.key));
    }

    @Override
    public ImageChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inline_fixed_image_choice_list_widget_item, parent, false);
        return new ImageChoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //------------------------------
    //  GETTERS / SETTERS
    //------------------------------

    public void setItems(List<ImageChoiceItem> list) {
        // Flags are reset to false for the new list, while the key index is added to without being
        // cleared.
        items.clear();
        selections.clear();
        items.addAll(list);
        for (ImageChoiceItem item : items) {
            selections.put(item.key, false);
            itemsByKey.put(item.key, item);
        }
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setListener(OnImageChoiceClickListener listener) {
        this.listener = listener;
    }

    //------------------------------
    //  VIEWHOLDER
    //------------------------------


    public class ImageChoiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private ImageChoiceItem item;

        public ImageChoiceViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.choiceListImageItem);
            this.textView = (TextView) itemView.findViewById(R.id.text);
            // Later setListener calls do not reach holders that already exist, because the handler
            // is attached only here.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read before any clearing, so clicking a selected item
                        // deselects it.
                        boolean selected = !selections.get(item.key);
                        if (!singleSelect) {
                            clearSelections();
                        }
                        selections.put(item.key, selected);

                        if (listener != null) {
                            listener.onItemClick(v, item);
                        }
                    }
                });
            }
        }

        private void clearSelections() {
            for (ImageChoiceItem item : items) {
                selections.put(item.key, false);
            }
            notifyDataSetChanged();
        }

        public void bind(ImageChoiceItem item, boolean selected) {
            this.item = item;
            String path = AppHelpers.BASE_URL + item.imagePath;
            // The launcher icon stands in while the image loads.
            ImageLoader.getInstance().loadUrlInto(path, R.drawable.ic_launcher, imageView);
            imageView.setSelected(selected);
            textView.setText(item.label);
        }
    }
}
