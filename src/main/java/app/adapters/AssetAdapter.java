/*
 * Lists form items either as a full list (maxItems 0, one layout) or as a capped preview (another
 * layout, at most maxItems rows). The adapter keeps allItems as the full set and items as the rows
 * shown. A SearchFilter built over allItems writes its matches back into items and passes them to
 * the filter callback. updateItems replaces both lists. Each holder binds a badge, name,
 * description, icon and add button, and sends clicks to the AssetActions listener.
 */
package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.badgemanager.BadgeView;
import com.cysavex.Acts.fragments.AppAssetsFragment;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;

import app.base.ResultCallback;
import app.base.ViewClickListener;
import app.database.SyncBadgeHelper;
import app.filter.SearchFilter;
import app.image.ImageLoader;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetHolder> implements Filterable {

    private AssetActions listener;
    private ViewClickListener hintController;
    private ArrayList<FormItem> items;
    private int viewMode = 0;
    private Filter filter;
    private int maxItems;
    private ResultCallback<List<FormItem>> filterCallback;
    private final List<FormItem> allItems = new ArrayList<>();
    /**
     * Static, so the value from the most recent constructor applies to every AssetHolder of every
     * adapter.
     */
    private static boolean hideBadges = false;

    public AssetAdapter(ArrayList<FormItem> items, boolean hideBadges, int viewMode, int maxItems, ResultCallback<List<FormItem>> resultListener) {
        this.items = items;
        this.viewMode = viewMode;
        this.maxItems = maxItems;
        filterCallback = resultListener;
        // The list passed in is the one copyItems clears, so the caller's list is emptied here and
        // the adapter shows nothing until updateItems is called.
        resetItems(Collections.emptyList());
        this.hideBadges = hideBadges;
    }

    private void copyItems(List<FormItem> items) {
        allItems.clear();
        // this.items is cleared and refilled in place rather than replaced, so the list object
        // given to the constructor stays the one being drawn. A null input leaves both lists
        // empty.
        this.items.clear();
        if (items != null) {
            allItems.addAll(items);
            this.items.addAll(items);

        }
    }

    /**
     * The filter reads allItems by reference, so later copyItems calls are seen. The callback
     * receives the filtered results.
     */
    private void createFilter(List<FormItem> items) {
        filter = new SearchFilter(allItems, filteredResults -> {
            // Results are copied into the same items list, and that live list is what the callback
            // receives.
            this.items.clear();
            this.items.addAll(filteredResults);
            notifyDataSetChanged();
            filterCallback.onResult(this.items);
        });
    }

    private void resetItems(List<FormItem> items) {
        copyItems(items);
        createFilter(items);
    }

    public void setListener(AssetActions listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AssetHolder holder, int position) {
        holder.bind(items.get(position), listener, hintController, viewMode, maxItems);
    }

    @NonNull
    @Override
    public AssetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // A maxItems of 0 selects the full-list layout; any other value uses the home preview
        // layout, and AssetHolder looks up different views for each.
        if (maxItems == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_app_assets, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_app_assets_home, parent, false);
        }
        return new AssetHolder(view, maxItems);
    }

    public void updateItems(ArrayList<FormItem> items) {
        resetItems(items);
        notifyDataSetChanged();
    }

    public void setHintController(ViewClickListener hintController) {
        this.hintController = hintController;
    }

    public static class AssetHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView icon;
        ImageView fabAdd;
        Context context;
        LinearLayout layoutContainer;
        TextView formLabel;
        ImageView formAssetButton;
        ImageView assetListButton;
        BadgeView badge;

        public AssetHolder(View itemView, int maxItems) {
            super(itemView);
            context = itemView.getContext();
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutGridMyApp);
            nameText = (TextView) itemView.findViewById(R.id.tvGridMyApp);
            fabAdd = (ImageView) itemView.findViewById(R.id.fab_add);
            icon = (ImageView) itemView.findViewById(R.id.ivGridMyApp);
            badge = new BadgeView(itemView.getContext(), layoutContainer);
            // Only the full-list layout has the description label and its asset button. In preview
            // mode the same id is held as assetListButton, so the field not used by the current
            // mode stays null.
            if (maxItems == 0) {
                formLabel = (TextView) itemView.findViewById(R.id.llFormLable);
                formAssetButton = (ImageView) itemView.findViewById(R.id.show_asset_list);
                TextView timeStamp = (TextView) itemView.findViewById(R.id.timeStamp);
            } else {
                assetListButton = (ImageView) itemView.findViewById(R.id.show_asset_list);
            }
        }

        private void updateBadge(BadgeView badge, FormItem item) {
            int taskCount = 0;
            taskCount = SyncBadgeHelper.maxTaskCount(item, context);
            // The badge shows only when the item's task count is above 0 and badges are not
            // hidden; for example, a count of 2 with hideBadges false shows "2" in red.
            if (taskCount > 0 && !hideBadges) {
                badge.setBadgeColor(context.getResources().getColor(R.color.red));
                badge.setText(String.valueOf(taskCount));
                badge.show();
            } else {
                badge.hide();
            }
        }

        public void bind(final FormItem item, final AssetActions action, ViewClickListener hintController, int viewMode, int maxItems) {
            updateBadge(badge, item);
            nameText.setText(item.getFormName());
            if (maxItems == 0) {
                String description = item.getDescription();
                // In the full list, a non-null description replaces the name with the display
                // name. An empty description hides the label and left-aligns the name, and a null
                // one shows a fixed hint text.
                if (description != null) {
                    if (description.isEmpty()) {
                        formLabel.setVisibility(View.GONE);
                        nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    } else {
                        formLabel.setVisibility(View.VISIBLE);
                    }
                    nameText.setText(item.getDisplayName());
                    formLabel.setText(description);
                } else {
                    formLabel.setVisibility(View.VISIBLE);
                    formLabel.setText("Click here to open the form. Fill the form and submit it.");
                }
                formAssetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onItemClick(item, true);
                    }
                });
            } else {
                // In the preview, the display name overrides the form name only when it is not
                // blank.
                if (!CommonUtils.isBlank(item.getDisplayName())) {
                    nameText.setText(item.getDisplayName());
                }
                assetListButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onItemClick(item, true);
                    }
                });
            }
            final FormSettings settings = new FormSettings(item.getFormMeta());
            // The add button is hidden when adding is set to 2, when viewMode is 0, when the form
            // type is not an asset form, or when the form is read-only. It shows only if none of
            // these hold.
            if (settings.getAllowAdding() == 2 || viewMode == 0 || !AppAssetsFragment.isAssetForm(item.getFormType()) || settings.isReadOnly()) {
                fabAdd.setVisibility(View.GONE);
            } else {
                fabAdd.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().loadUrlInto(AppHelpers.BASE_URL + item.getFormImage(), R.drawable.ic_default_form, icon);
            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onFabClick(item);
                }
            });
            fabAdd.setOnLongClickListener(v -> {
                action.onItemLongClick(item);
                // Returning false leaves the long press unconsumed, so a click on the add button
                // can still fire after onItemLongClick.
                return false;
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onItemClick(item, true);
                }
            });//one onclick for whole layout
            //Card Fab Hint Controller
            if (getAdapterPosition() == 0) {
                // Only the row at adapter position 0 shows the hint, which needs setHintController
                // to have been called before that row binds.
                hintController.showHint(fabAdd);
            }
        }
    }


    @Override
    public int getItemCount() {
        // A maxItems of 0 means no cap; otherwise the count is capped. For example, maxItems 4
        // gives 4 rows with 10 items and 3 rows with 3 items.
        if (maxItems == 0 || items.size() <= maxItems) {
            return items.size();
        } else {
            return maxItems;
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public interface AssetActions {
        void onItemClick(FormItem item, boolean delay);

        void onItemLongClick(FormItem item);

        void onFabClick(FormItem item);
    }
}
