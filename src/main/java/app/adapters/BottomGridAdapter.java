/*
 * Supplies the cells of a bottom navigation grid from HomeMenuItem entries, tinting the selected
 * cell in the home screen's accent color and showing a badge for items with a positive visibility
 * value. Selection lives in selectedMap keyed by position, and a missing key counts as unselected.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Models.HomeMenuItem;
import com.cysavex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomGridAdapter extends BaseAdapter {

    Context context;
    ArrayList<HomeMenuItem> items;
    /**
     * Maps position to selected flag; getView treats a missing key as unselected.
     */
    public HashMap<Integer, Boolean> selectedMap;


    public BottomGridAdapter(Context context, ArrayList<HomeMenuItem> items) {
        this.items = items;
        this.context = context;
        this.selectedMap = new HashMap<>();
        for (int position=0; position < items.size(); position++) {
            selectedMap.put(position, false);
        }
    }

    /**
     * Empties the map instead of writing false, which getView treats the same way, then redraws.
     */
    public void clearSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself. The loop bound is read on each pass and put grows the map, so
     * after clearSelection, selectPosition(3) ends with 0, 1 and 2 false and 3 true, while keys
     * above 3 stay absent.
     */
    public void selectPosition(int position) {
        selectedMap.put(position, true);
        for (int i = 0; i < selectedMap.size(); i++) {
            if (i != position) {
                selectedMap.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        GridItemHolder gridItemHolder;
        // A recycled cell keeps its holder in the tag; both branches rebind title and icon because
        // that cell last showed another position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.single_item_bottom_grid_frame, viewGroup, false);
            gridItemHolder = new GridItemHolder(view);
            view.setTag(gridItemHolder);

            gridItemHolder.titleView.setText(items.get(position).getTitle());
            gridItemHolder.iconView.setImageResource(items.get(position).getIconResId());

        } else {
            gridItemHolder = (GridItemHolder) view.getTag();
            gridItemHolder.titleView.setText(items.get(position).getTitle());
            gridItemHolder.iconView.setImageResource(items.get(position).getIconResId());
        }

        if (Boolean.TRUE.equals(selectedMap.get(position))) {
            gridItemHolder.iconView.setColorFilter(ActAppHomeNew.accentColor);
            gridItemHolder.titleView.setTextColor(ActAppHomeNew.accentColor);
        } else {
            gridItemHolder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.icon_base_color));
            gridItemHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.TextLightGray));
        }

        // The badge is hidden through alpha 0 instead of visibility, so its space stays in the
        // layout.
        if (items.get(position).getVisibility() > 0) {
            gridItemHolder.badgeView.setAlpha(1.0f);
            gridItemHolder.badgeView.setColorFilter(ActAppHomeNew.accentColor);
        } else {
            gridItemHolder.badgeView.setAlpha(0);
            gridItemHolder.badgeView.setColorFilter(ContextCompat.getColor(context, R.color.white));
        }


        return view;
    }

    private class GridItemHolder {

        TextView titleView;
        ImageView iconView;
        ImageView badgeView;

        public GridItemHolder(View itemView) {
            titleView = itemView.findViewById(R.id.textdata);
            iconView = itemView.findViewById(R.id.iconimage);
            badgeView = itemView.findViewById(R.id.dotBadge);
        }
    }
}
