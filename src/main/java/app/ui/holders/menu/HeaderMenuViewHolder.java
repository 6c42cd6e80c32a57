/*
 * Shows a menu section header above a five-column grid of its child entries. bind copies the
 * section's children into the items list that the child adapter was built with. Taps on a child
 * come back through onOptionSelected, which passes the child config on to this holder's own
 * listener.
 */
package app.ui.holders.menu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.config.BaseConfig;
import com.cysavex.Models.config.ChildrenConfig;
import com.cysavex.R;

import app.adapters.AdvanceMenuAdapter;
import app.base.OptionSelectedListener;
import app.logging.Logger;

import java.util.ArrayList;

public class HeaderMenuViewHolder extends BaseMenuViewHolder implements OptionSelectedListener{
    private TextView headerView;
    private RecyclerView childList;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    public ArrayList<BaseConfig> items = new ArrayList<>();
    private AdvanceMenuAdapter childAdapter;

    public HeaderMenuViewHolder(View itemView) {
        super(itemView);

        headerView = itemView.findViewById(R.id.textview_advance_menu_header);
        childList = itemView.findViewById(R.id.recycler_view_child_modules);
        childAdapter = new AdvanceMenuAdapter(items, this);
    }

    @Override
    public void onOptionSelected(BaseConfig config, int position, int selectedPosition) {
        // selectedPosition indexes items, and a null entry there is skipped without notifying the
        // listener.
        if (items.get(selectedPosition) != null) {
            BaseConfig child = items.get(selectedPosition);
            // The child config is forwarded with getBindingAdapterPosition() as the position
            // argument and the child index as the selected position.
            listener.onOptionSelected(child, getBindingAdapterPosition(), selectedPosition);
        }
    }

    @Override
    public void bind(BaseConfig baseConfig) {
        super.bind(baseConfig);
        ChildrenConfig childrenConfig = (ChildrenConfig) baseConfig;
        Logger.error("AdvanceAppMenu", "Title = "+childrenConfig.getTitle());
        headerView.setText(childrenConfig.getTitle());

        items.clear();
        items.addAll(childrenConfig.getChildren());

        // A new five-column grid manager is set on each bind, and the adapter is set again so the
        // grid rebuilds from the refilled items.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 5);
        childList.setLayoutManager(layoutManager);

        childList.setAdapter(childAdapter);
    }
}
