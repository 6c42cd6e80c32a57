/*
 * Shows a searchable grid of apps, one cell per AppInfo, with an icon, a name, a task-count badge
 * and a look that follows the app's download state. The adapter keeps two lists: allItems, the
 * full set from the constructor, and items, which is what is drawn. The Filter builds a new items
 * list from allItems, and publishResults swaps it in and reports it through the result callback.
 * Clicks go to the hosting Activity when it implements GridActions. While binding, the adapter
 * also records the positions of unpublished apps, and that map is emptied whenever a filter result
 * is published.
 */
package app.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.AppInfo;
import com.cysavex.R;
import com.cysavex.badgemanager.BadgeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.callback.Callback;
import app.database.AndromedaDataManager;
import app.database.SyncBadgeHelper;
import app.image.ImageLoader;
import app.onboarding.OnboardingPrompts;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class with a ViewHolder implementation
 * to display the list of Apps.
 */

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.GridHolder> implements Filterable {

    /**
     * Implemented by the host Activity; GridHolder picks it up by casting the activity it is
     * given.
     */
    public interface GridActions {
        void onItemClick(int appId);

        void onItemLongClick(View view, int appId);

        void onOpenItem(AppInfo appInfo);
    }

    private Activity activity;
    private ArrayList<AppInfo> items;
    private ArrayList<AppInfo> allItems;
    private Callback<ArrayList<AppInfo>> resultCallback;
    /**
     * Maps an app id to the adapter position it was last bound at, for apps that are not
     * published.
     */
    private HashMap<Integer, Integer> positions = new HashMap<>();

    public AppGridAdapter(Activity activity, ArrayList<AppInfo> items) {
        this.items = items;
        this.activity = activity;
        // Both fields start as the same list object; filtering later points items at a new list
        // but leaves allItems alone.
        allItems = items;
    }

    private void recordPosition(AppInfo app, int position) {
        // Published apps are skipped, so the map only ever holds unpublished ones.
        if (app.isPublished()) return;
        positions.put(app.getAppId(), position);
    }

    public HashMap<Integer, Integer> getPositions() {
        return positions;
    }

    public AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GridHolder holder, int position) {
        AppInfo appInfo = items.get(position);
        holder.bind(appInfo);
        recordPosition(appInfo, position);
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_my_apps, null);
        return new GridHolder(view, activity);
    }

    /**
     * Must be set before any filtering, since publishResults calls it on every non-null result.
     */
    public void setResultCallback(Callback<ArrayList<AppInfo>> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        // One FilterResults instance is reused for every search rather than a new one per call.
        final FilterResults filterResults = new FilterResults();

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String searchString = charSequence.toString();
            ArrayList<AppInfo> listData = new ArrayList<AppInfo>();
            // A blank query returns allItems itself, which restores the full list. Otherwise the
            // match is a case-insensitive substring test on the name; for example, "MA" keeps both
            // "Maps" and "Email".
            if (CommonUtils.isBlank(searchString)) {
                listData = allItems;
            } else {
                for (AppInfo app : allItems) {
                    if (app.getName().toLowerCase().contains(searchString.toLowerCase())) {
                        listData.add(app);
                    }
                }
            }
            filterResults.values = listData;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                items = (ArrayList<AppInfo>) filterResults.values;
                // Positions recorded against the old list no longer hold once the list changes, so
                // they are dropped and rebuilt as the new rows bind.
                positions.clear();
                AppGridAdapter.this.notifyDataSetChanged();
                resultCallback.onResult(items);
            }
        }
    };

    /**
     * The first cell gets type 1 and all others get 0. onCreateViewHolder ignores the type, so it
     * only serves GridHolder.bind to decide where the launch prompt appears.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public ArrayList<AppInfo> getAllItems() {
        return allItems;
    }

    public static class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        RelativeLayout layoutContainer;
        TextView titleText;
        ImageView appIcon;
        ImageView shortcutIcon;
        TextView versionStatus;
        TextView badgeCount;
        FrameLayout frame;
        AppInfo app;
        /**
         * Stays null when the activity does not implement GridActions.
         */
        GridActions listener;
        ImageLoader imageLoader = ImageLoader.getInstance();
        ShimmerFrameLayout shimmer;
        ImageView errorIcon;
        private Activity activity;

        GridHolder(View itemView, Activity activity) {
            super(itemView);
            layoutContainer = (RelativeLayout) itemView.findViewById(R.id.layoutGridMyApp);
            frame = (FrameLayout) itemView.findViewById(R.id.frmlayout);
            shimmer = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmer_layout_app);
            errorIcon = (ImageView) itemView.findViewById(R.id.imageview_error_shimmer);
            titleText = (TextView) itemView.findViewById(R.id.tvGridMyApp);
            appIcon = (ImageView) itemView.findViewById(R.id.ivGridMyApp);
            shortcutIcon = (ImageView) itemView.findViewById(R.id.imageView_shortcut_icon);
            badgeCount = (BadgeView) itemView.findViewById(R.id.badgeCount);
            versionStatus = (TextView) itemView.findViewById(R.id.tv_test_version_status);
            this.activity = activity;
            if (activity instanceof GridActions) {
                listener = (GridActions) activity;
            }
            getItemView().setOnClickListener(this);
            getItemView().setOnLongClickListener(this);
        }

        /**
         * Builds a fresh data manager on each call and counts pending tasks for this app id. A
         * count of 0 or less hides the badge, while a count of 3 shows "3".
         */
        private void updateBadge(Activity activity, TextView badge, AppInfo appInfo) {
            AndromedaDataManager dataManager = new AndromedaDataManager(activity);
            dataManager.initCacheHelper();
            int taskCount = SyncBadgeHelper.countTasksForEvent(activity, appInfo.getAppId(), dataManager);
            if (taskCount > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(String.valueOf(taskCount));
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        public View getItemView() {
            return itemView;
        }

        public void bind(final AppInfo appInfo) {
            // Runs on every bind, since a recycled cell still carries the shimmer, alpha and icons
            // of the app it showed before.
            applyDownloadState(appInfo, layoutContainer, shimmer, frame, errorIcon);
            app = appInfo;
            String title = appInfo.getName();
            titleText.setText(title);
            versionStatus.setVisibility(appInfo.isAvailable() ? View.VISIBLE : View.GONE);
            imageLoader.loadUrlInto(AppHelpers.API_BASE + app.getIconUrl(), 2131230890, appIcon);
            updateBadge(activity, badgeCount, appInfo);
            // The shortcut marker is shown only for published apps, which onClick opens directly
            // instead of reporting a click.
            shortcutIcon.setVisibility(app.isPublished() ? View.VISIBLE : View.GONE);
            // Only the first grid cell gets the onboarding prompt. It is posted 200 ms later on
            // this thread's looper, so it runs after this bind has returned.
            if (getItemViewType() == 1) {
                View itemView = getItemView();
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        OnboardingPrompts.showLaunchAppPrompt(activity, itemView);
                    }
                };
                handler.postDelayed(r, 200);
            }
        }

        @Override
        public void onClick(View v) {
            // Published apps are opened through onOpenItem with the whole AppInfo; other apps are
            // reported by id to onItemClick.
            if (app.isPublished()) {
                listener.onOpenItem(app);
            } else {
                if (listener != null) {
                    listener.onItemClick(app.getAppId());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, app.getAppId());
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }

    }

    /**
     * Sets the cell's look from its publication and download status. Published apps and
     * "downloaded" ones are shown normally. "not_downloaded" hides the content frame behind a
     * running shimmer, and "failed" keeps the frame at half opacity with the error icon. Any other
     * status leaves the views as they were.
     */
    private static void applyDownloadState(AppInfo appInfo, RelativeLayout layout, ShimmerFrameLayout shimmer, FrameLayout frame, ImageView errorIcon) {
        if (appInfo.isPublished()) {
            layout.setAlpha(1.0F);
            shimmer.stopShimmer();
            shimmer.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            return;
        }
        String downloadStatus = appInfo.getDownloadStatus();
        switch (downloadStatus) {
            case "not_downloaded": {
                layout.setAlpha(1.0F);
                shimmer.startShimmer();
                shimmer.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);
                break;
            }
            case "failed": {
                errorIcon.setVisibility(View.VISIBLE);
                layout.setAlpha(0.5F);
                frame.setVisibility(View.VISIBLE);
                shimmer.setVisibility(View.GONE);
                break;
            }
            case "downloaded": {
                layout.setAlpha(1.0F);
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
