/*
 * Shows a focusable popup containing a RecyclerView list of titled items, with optional icons, a
 * highlighted selection and a click callback. The constructor inflates the popup and builds the
 * adapter once; the adapter reads the outer items list and click listener directly, so setItems
 * must be called before show(). An optional PopupStyle, given only through the constructor, sets
 * the card corner radius and the item font style.
 */
package com.cysavex.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.util.CommonUtils;

import java.util.ArrayList;

public class PopupListWindow {
    private Context context;
    private RecyclerView recyclerView;
    private PopupAdapter adapter;
    private ArrayList<Item> items;
    private OnItemClickListener itemClickListener;
    private PopupWindow popupWindow;
    private CardView cardView;
    /**
     * Stays null with the one-argument constructor, which leaves the layout's radius and the
     * adapter's text style at 0.
     */
    private PopupStyle style = null;

    public PopupListWindow(Context context) {
        this.context = context;
        initView();
    }

    public PopupListWindow(Context context, PopupStyle style) {
        this.context = context;
        this.style = style;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_popup_window, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // open.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(20f);
        }
        recyclerView = view.findViewById(R.id.recycler_view_popup_window);
        cardView = view.findViewById(R.id.custom_popup_card_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new PopupAdapter();
        // Style is applied here only once; a PopupStyle changed after construction has no effect
        // on this window.
        if (style != null) {
            cardView.setRadius(style.getRadius());
            adapter.setTextStyle(style.getTextStyle());
        }
        recyclerView.setAdapter(adapter);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Stores the list reference without notifying the adapter, so it should be set before showing
     * or followed by a selectItem call that refreshes the list.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void selectItem(String value) {
        if (adapter != null) {
            adapter.selectItemByValue(value);
        }
    }

    /**
     * On API 19 and above x, y and gravity are passed through; below that all three are ignored
     * and the popup opens at offset 0,0 under the anchor.
     */
    public void show(View anchor, int x, int y, int gravity) {
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(anchor, x, y, gravity);
        } else {
            popupWindow.showAsDropDown(anchor, 0, 0);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * Value is the key matched by selectItem and must be non-null for that match; data carries any
     * caller payload.
     */
    public static class Item<T> {
        String title, value;
        boolean selected = false;
        int iconRes = 0;
        private T data;

        public Item(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public Item(String title, String value, T data) {
            this.title = title;
            this.value = value;
            this.data = data;
        }

        public Item(int iconRes, String title, String value, boolean isSelected) {
            this.iconRes = iconRes;
            this.title = title;
            this.value = value;
            this.selected = isSelected;
        }

        public String getValue() {
            return value;
        }

        public T getData() {
            return data;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean isSelected) {
            this.selected = isSelected;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private LinearLayout root;

        /**
         * The font style is fixed when the holder is created, combining the current typeface with
         * the adapter's text style.
         */
        public ItemViewHolder(View itemView, int fontStyle) {
            super(itemView);
            this.root = itemView.findViewById(R.id.linearLayout_popup_item_root);
            this.titleView = itemView.findViewById(R.id.textView_popup_title);
            this.iconView = itemView.findViewById(R.id.imageView_popup_icon);
            this.titleView.setTypeface(this.titleView.getTypeface(), fontStyle);
        }

        public void bind(Item item) {
            this.titleView.setText(item.getTitle());
            if (item.isSelected()) {
                this.root.setBackgroundResource(R.color.drawer_selected_item_color);
            } else {
                this.root.setBackgroundResource(R.color.transparent);
            }
            // Icon ids of 0 or below hide the icon, so items built without the icon constructor
            // show no icon.
            if (item.iconRes > 0) {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageResource(item.iconRes);
            } else {
                this.iconView.setVisibility(View.GONE);
            }
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so one set after binding still
                    // receives clicks; clicking does not dismiss the popup.
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(item);
                    }
                }
            });
        }
    }

    /**
     * Inner class that shares the outer items list, so items must be non-null whenever the
     * RecyclerView asks for getItemCount.
     */
    class PopupAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private int textStyle;

        private Item getItem(int pos) {
            return items.get(pos);
        }

        public void selectItemByValue(String value) {
            // A blank value leaves the selection untouched; otherwise every item is marked by
            // equality, e.g. values "a","b" with "b" gives a=false, b=true, and duplicate values
            // are all selected.
            if (!CommonUtils.isBlank(value)) {
                Item item;
                for (int i = 0; i < items.size(); i++) {
                    item = getItem(i);
                    if (getItem(i).getValue().equals(value)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                // One full refresh after the loop redraws every highlighted background.
                notifyDataSetChanged();
            }
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.popup_item, parent, false);
            return new ItemViewHolder(view, this.textStyle);
        }
    }

    /**
     * Defaults of radius 5 and normal font style apply only when this class is used directly
     * rather than through PopupStyleBuilder.
     */
    public static class PopupStyle {
        private float radius = 5;
        private int textStyle = Typeface.NORMAL;

        public float getRadius() {
            return radius;
        }

        public int getTextStyle() {
            return textStyle;
        }

        public void setRadius(float s) {
            this.radius = s;
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }
    }

    public static class PopupStyleBuilder {
        private PopupStyle style = new PopupStyle();
        private float radius;
        private int textStyle;

        /**
         * Copies the builder's own fields, which start at 0, so a build without setRadius gives
         * radius 0 rather than 5; each build returns and changes the same PopupStyle object.
         */
        public PopupStyle build() {
            if (this.style == null) {
                this.style = new PopupStyle();
            }
            this.style.setRadius(radius);
            this.style.setTextStyle(textStyle);
            return this.style;
        }

        // Setters hand back this builder so calls can be chained
        public PopupStyleBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public PopupStyleBuilder setTextStyle(int textStyle) {
            this.textStyle = textStyle;
            return this;
        }
    }
}
