/*
 * Shows a list of Place tasks whose rows carry download, sync, status and assign or release
 * controls. A null entry stands for a load-more row. addLoadingItem appends one and records its
 * index in pendingPosition, removePendingItem takes it out, and getItemViewType and
 * onCreateViewHolder turn it into a LoadMoreHolder. TaskHolder.bind fills a task row from its
 * Place through a series of bind steps. Row clicks go to a DeleteListener with the row's current
 * adapter position, while assign, long-press and download-overlay events go to TaskActionListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ListItemFIleDownloadOverlayNew;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ListItemFileDownloadOverlay;

import app.base.DeleteListener;
import app.core.settings.UserPreferences;
import app.image.ImageLoader;
import app.logging.Logger;
import app.model.Place;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.ProgressIndicator;
import app.util.TimeAgoFormatter;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DeleteListener itemClickListener;
    private TaskActionListener actionListener;
    private List<Place> items;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TimeAgoFormatter formatter = new TimeAgoFormatter(Cysavex.getContext());
    private UserPreferences session;
    /**
     * Index of the null load-more entry, or -1 when there is none. Set by addLoadingItem and reset
     * by removePendingItem.
     */
    private int pendingPosition = -1;
    public TaskListAdapter(List<Place> items) {
        this.items = items;
        session = new UserPreferences(Cysavex.getContext());
    }

    /**
     * Checks only the upper bound: with 5 items, indexes up to 4 pass. Callers test for -1
     * themselves.
     */
    private boolean isPendingPositionValid(){
        return (pendingPosition <= items.size() - 1);
    }

    /**
     * Clears the editable flag on every non-null task. No notify call is made, so visible rows
     * keep their highlight until they are rebound.
     */
    public void clearSelections() {
        for (Place task : items) {
            if (task != null)
                task.setEditable(false);
        }
    }

    /**
     * Does nothing when no entry is pending or the stored index is past the end of the list.
     * Otherwise it removes that entry, notifies the removal and clears pendingPosition.
     */
    public void removePendingItem(){
        if (pendingPosition != -1) {
            if (isPendingPositionValid()) {
                items.remove(pendingPosition);
                notifyItemRemoved(pendingPosition);
                pendingPosition = -1;
            }
        }
    }
    public void setItemClickListener(DeleteListener listener) {
        itemClickListener = listener;
    }

    public void setActionListener(TaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Any entry still at an earlier pendingPosition is removed first; then a null is appended and
     * its index stored. Example: 10 items with none pending give a null at index 10 and
     * pendingPosition 10.
     */
    public void addLoadingItem() {
        if (pendingPosition != -1) {
            if (items.size() > pendingPosition) {
                items.remove(pendingPosition);
                notifyItemRemoved(pendingPosition);
            }
        }
        items.add(null);
        pendingPosition = items.size() - 1;
        notifyItemInserted(pendingPosition);
    }

    /**
     * Marks every item whose task id equals one of the given ids; enabled items show a running
     * sync indicator in bindSyncState.
     */
    public void markItemsSynced(String[] remoteIds) {
        // Compares every id against every item, so cost grows with ids times items; nulls and
        // items without a task id are skipped. Items are only switched on here, and no notify call
        // is made, so the change shows on the next rebind.
        for (String remoteId : remoteIds) {
            for (Place item : items) {
                if (item != null) {
                    if ((item.getTaskId() != null) &&
                            item.getTaskId().equals(remoteId)) {
                        item.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are load-more placeholders (type 2); every other entry is a task row (type
        // 1).
        return items.get(position) == null ? 2 : 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadMoreHolder) {
            // the load-more row needs no binding
        } else if (holder instanceof TaskHolder) {
            TaskHolder taskHolder = (TaskHolder) holder;
            ((TaskHolder) holder).bind(items.get(position));
            // The holder keeps its own copy for the download overlay callbacks. The assign button
            // and the long press read the adapter's field instead.
            taskHolder.setActionListener(actionListener);
            taskHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = taskHolder.getAdapterPosition();
                    if (itemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                        // Uses the holder's current position, so removals without a rebind do not
                        // shift it onto another item.
                        itemClickListener.onDeleted(currentPosition);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the load-more layout and type 1 the task row; any other type returns null.
        if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_load_more, null);
            return new LoadMoreHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_task_list_new, parent, false);
            return new TaskHolder(view);
        }
        return null;
    }


    public class TaskHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ListItemFIleDownloadOverlayNew.OverlayNewListener {
        public View rowView;
        public TextView title;
        public TextView subtitle;
        public TextView assignedBy;
        public TextView timeText;
        public ImageView icon;
        public ImageView statusIcon;
        public FrameLayout statusContainer;
        private TaskActionListener actionListener;
        public ProgressIndicator statusIndicator;
        private ListItemFIleDownloadOverlayNew downloadOverlay;
        Button assignButton;
        private Place item;
        private TextView errorText;


        /**
         * Every view is looked up once here. The overlay, assign button and row get their
         * listeners immediately, so row_task_list_new must contain them.
         */
        public TaskHolder(View itemView) {
            super(itemView);

            this.rowView = itemView;
            this.title = itemView.findViewById(R.id.tvTitle);
            this.subtitle = itemView.findViewById(R.id.tvSubTitle);
            this.assignedBy = itemView.findViewById(R.id.assignedby);
            this.timeText = itemView.findViewById(R.id.taskTime);
            this.icon = itemView.findViewById(R.id.ivtask);
            this.statusIcon = itemView.findViewById(R.id.task_status);
            this.statusContainer = itemView.findViewById(R.id.statusContainer);
            this.downloadOverlay = itemView.findViewById(R.id.listItemDownloadOverlayNew);
            this.assignButton = itemView.findViewById(R.id.assign_release_btn);
            this.errorText = itemView.findViewById(R.id.textview_error);
            // The progress indicator drives the statusIcon view, which bindStatusIcon also sets.
            this.statusIndicator = new ProgressIndicator(statusIcon);
            this.downloadOverlay.setListener(this);
            itemView.setOnLongClickListener(this);
            assignButton.setOnClickListener(this);

        }

        /**
         * Level 2 shows a white pick-task button and level 3 a red release button on another
         * background. Level 0 or any other level hides it. Each visible branch sets text, color
         * and background, so a recycled row does not keep the other state's look.
         */
        private void bindAssignButton() {
            if (item.getLevel() != 0) {
                if (item.getLevel() == 2) {
                    Context context = rowView.getContext();
                    Drawable backgroundDrawable =  ContextCompat.getDrawable(context, R.drawable.ic_pick_task_rectangle);
                    assignButton.setTextColor(Color.WHITE);
                    assignButton.setText(R.string.pick_task);
                    assignButton.setBackground(backgroundDrawable);
                    assignButton.setVisibility(View.VISIBLE);

                } else if (item.getLevel() == 3) {
                    assignButton.setText(R.string.release);
                    Context context = rowView.getContext();
                    Drawable backgroundDrawable =  ContextCompat.getDrawable(context, R.drawable.ic_rectangle_task);
                    assignButton.setTextColor(Color.RED);
                    assignButton.setBackground(backgroundDrawable);
                    assignButton.setVisibility(View.VISIBLE);
                } else {
                    assignButton.setVisibility(View.GONE);
                }
            } else{
                assignButton.setVisibility(View.GONE);
            }
        }
        /**
         * Builds the assigned-by line, time text, icon and title. With a valid humanized date-time
         * setting the line is "Assigned by X", a newline, then the date. Otherwise it reads
         * "Assigned by X, 5 minutes ago".
         */
        private void bindTitles() {
            String timeString = "";
            if ((session.getHumanizeDateTime() != null)
                && session.getHumanizeDateTime().isFormatValid()) {
                            String dateString  = formatter.formatDateOrAgo(item.getCreatedDate(), session.getHumanizeDateTime().isFormatValid(), session.getHumanizeDateTime().getFormat());
                            timeString = "\n" + dateString;
            } else {
                    String timeAgo = formatter.formatTimeAgo(item.getCreatedDate());
                    timeString = ", " + timeAgo;
            }
            // who rejected or assigned it, shown with the time
            if ((item.getRejectedBy() != null) && !item.getRejectedBy().equals("")) {
                String reason = "Rejected by " + item.getRejectedBy();
                assignedBy.setText(reason + timeString);
            } else {
                // A non-empty rejectedBy wins; a blank assignedBy shows the system_user string
                // instead.
                String reason = "Assigned by " + (CommonUtils.isBlank(item.getAssignedBy()) ? Cysavex.getContext().getString(R.string.system_user) : item.getAssignedBy());
                assignedBy.setText(reason + timeString);
            }

            // Set only when present; a null leaves the view's current text.
            if (item.getTimestampText() != null) {
                timeText.setText(item.getTimestampText());
            }
            // load the icon for the assignment
            imageLoader.loadUrlInto(AppHelpers.BASE_URL + item.getIconUrl(), R.drawable.default_asset_icon, icon);


            // set the title of the assignment
            String titleText = "";
            // Example: type "Pole" and label "7" give "Pole: 7"; district "assign_task" turns it
            // into "Assign task for Pole 7".
            titleText = String.format("%s: %s", item.getType(), item.getLabel());
            // Unlisted or null districts keep the default "type: label" title.
            switch (item.getDistrict() == null ? "" : item.getDistrict()) {
                case "assign_task":
                    titleText = String.format("Assign task for %s %s", item.getType(), item.getLabel());
                    break;
                case "assign_task_fill_form":
                case "start":
                case "fill_form":
                    titleText = String.format("%s: %s", item.getType(), item.getLabel());
                    break;
            }
            // A non-blank region replaces any title built above: region "North" titles the row
            // "North" whatever the type, label or district.
            if (!CommonUtils.isBlank(item.getRegion())) {
                titleText = item.getRegion();
            }
            title.setText(titleText);
            Logger.debug("TaskTitle", "Final task title = " + titleText);
        }

        private void bindDownloadState() {
            // 0 shows the download button, 2 retry, 3 progress with its indicator and 4 the
            // downloaded state. Any other value leaves the overlay as it was, including on a
            // recycled row.
            switch (item.getMinCount()) {
                case 0:
                    downloadOverlay.showDownloadButton();
                    break;
                case 2:
                    downloadOverlay.showRetry();
                    break;
                case 3:
                    downloadOverlay.showProgress();
                    downloadOverlay.showProgressIndicator();
                    break;
                case 4:
                    downloadOverlay.showDownloaded();
                    break;
            }
        }


        private void bindErrorText() {
            if (!CommonUtils.isBlank(item.getError())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(item.getError());
            } else {
                errorText.setVisibility(View.GONE);
            }
        }

        /**
         * The indicator runs for enabled items, which markItemsSynced switches on, and stops
         * otherwise.
         */
        private void bindSyncState() {
            if (item.isEnabled()) {
                statusIndicator.start();
            } else {
                statusIndicator.stop();
            }
        }

        private void bindStatusIcon() {
            switch (item.getStatus()) {
                case "DRAFT":
                    statusIcon.setImageResource(R.drawable.ic_edit_black);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusContainer.setVisibility(View.VISIBLE);
                    break;
                case "TODO":
                    statusIcon.setImageResource(R.drawable.ic_to_do);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusContainer.setVisibility(View.VISIBLE);
                    break;
                case "REJECT":
                case "DONE":
                    statusIcon.setImageResource(R.drawable.ic_sync_record);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    statusContainer.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The overlay callbacks map onto the listener under other names: retry calls onDownload,
         * download calls onPause and a click on the progress calls onCancel.
         */
        @Override
        public void onRetry() {
            // Overlay events are dropped while no action listener has been set on this holder.
            if (actionListener != null) {
                actionListener.onDownload(item);
            }
        }

        @Override
        public void onDownload() {
            if (actionListener != null) {
                actionListener.onPause(item);
            }
        }

        @Override
        public void onProgressClick() {
            if (actionListener != null) {
                actionListener.onCancel(item);
            }
        }

        /**
         * item is stored first because every bind step below reads the field. The subtitle prefers
         * the city, then the postal code, then the subtitle: a blank city with postal code "1234"
         * shows "1234".
         */
        public void bind(Place place) {
            item = place;
            String subtitleTxt = "";

            if (!CommonUtils.isBlank(place.getCity())) {
                subtitleTxt = place.getCity();
            } else {
                if (CommonUtils.isBlank(place.getPostalCode())) {
                    subtitleTxt = place.getSubtitle();
                } else {
                    subtitleTxt = place.getPostalCode();
                }
            }
            subtitle.setText(subtitleTxt);
            Logger.debug("TaskTitle", "Final task sub title = " + subtitleTxt);

            // With an alias list the overlay's maximum is 100 per alias, so 3 aliases give 300,
            // and setProgress below reads rank against that maximum. Without aliases the overlay
            // keeps its previous maximum and status.
            if(place.getAliases() != null) {
                downloadOverlay.setMaxProgress(place.getAliases().size() * 100);
                downloadOverlay.updateStatus(place.getMaxCount(), place.getAliases().size(), place.getTotal());
            }

            // The highlight follows the editable flag, which clearSelections resets.
            itemView.setSelected(place.isEditable());
            downloadOverlay.setProgress(item.getRank());
            bindDownloadState();
            bindTitles();
            bindSyncState();
            bindStatusIcon();
            bindAssignButton();
            bindErrorText();
        }

        public void setActionListener(TaskActionListener actionListener) {
            this.actionListener = actionListener;
        }


        @Override
        public void onClick(View v) {
            // Only the assign button uses this listener. It reports through the adapter's action
            // listener rather than the holder's copy.
            if (v.getId() == R.id.assign_release_btn) {
                TaskListAdapter.this.actionListener.onAssign(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed when no listener is set.
            if (TaskListAdapter.this.actionListener == null)
                return false;
            TaskListAdapter.this.actionListener.onLongPress(item);
            return true;
        }

    }
    /**
     * Per-task actions: onAssign comes from the assign button, onLongPress from a long press, and
     * the other three from the download overlay as mapped above.
     */
    public interface TaskActionListener {
        void onCancel(Place task);

        void onDownload(Place task);
        void onLongPress(Place task);
        void onPause(Place task);
        void onAssign(Place task);
    }


    /**
     * Holder for the null placeholder row; it has no views to bind.
     */
    static class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View itemView) {
            super(itemView);

        }
    }
}
