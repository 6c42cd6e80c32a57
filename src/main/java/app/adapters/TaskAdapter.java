/*
 * Displays Place tasks in a RecyclerView, either in a full layout with assignment details, time
 * and a download overlay, or in a compact layout with a circular overlay and an error icon, as
 * chosen by the inherited isDefaultMode. A null entry added by addLoadMoreItem becomes a load-more
 * row and is taken out again by removeLoadingItem, with selectedPosition remembering its index.
 * onBindViewHolder gives each task to TaskHolder.bind, which fills text, icon, download progress,
 * action button and error views from the task's fields. User actions leave through TaskListener
 * for downloads, releases and long presses, and through DeleteListener for row clicks.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ListItemFIleDownloadOverlayNew;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ListItemFileDownloadOverlayNewCircular;

import app.base.DeleteListener;
import app.base.FormAdapter;
import app.model.Place;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogUtils;
import app.util.TimeAgoFormatter;
import app.image.ImageLoader;
import app.core.settings.UserPreferences;

import java.util.List;

public class TaskAdapter extends FormAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Index of the null load-more placeholder in tasks, or -1 when none has been added.
     */
    private int selectedPosition = -1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DeleteListener clickListener;
    private TaskListener taskListener;
    private TimeAgoFormatter assetHelper;
    private List<Place> tasks;
    private UserPreferences downloadHelper;
    /**
     * Row cap for getItemCount; 0 means no cap.
     */
    private int maxCount;

    public TaskAdapter(List<Place> tasks, int maxCount) {
        // The same argument is stored both as the inherited viewMode and as the row cap below.
        viewMode = maxCount;
        assetHelper = new TimeAgoFormatter(Cysavex.getContext());
        this.tasks = tasks;
        this.maxCount = maxCount;
        downloadHelper = new UserPreferences(Cysavex.getContext());
    }

    /**
     * Checks only the upper bound; the caller tests for -1 separately before using it.
     */
    private boolean hasValidPosition() {
        return selectedPosition <= tasks.size() - 1;
    }

    @Override
    public int getItemCount() {
        // Example: with 10 tasks and maxCount 3 only 3 rows show; with maxCount 0 all 10 show.
        if (maxCount != 0 && tasks.size() > maxCount)
            return maxCount;
        return tasks.size();
    }

    /**
     * Clears the editable flag that bind uses for the row's selected state; null placeholders are
     * skipped, and no refresh is triggered here.
     */
    public void unselectAll() {
        for (Place task : tasks) {
            if (task != null) {
                task.setEditable(false);
            }
        }
    }

    /**
     * Removes the placeholder at selectedPosition and animates its removal, then resets the index
     * so a second call does nothing.
     */
    public void removeLoadingItem() {
        if (selectedPosition != -1 && hasValidPosition()) {
            tasks.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
            selectedPosition = -1;
        }
    }

    // A null entry stands for the "load more" row.
    @Override
    public int getItemViewType(int position) {
        return tasks.get(position) == null ? 2 : 1;
    }

    public void setClickListener(DeleteListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Any earlier placeholder is removed first, so only one stays in the list. Example: with 5
     * entries and a placeholder at 4, that one is removed, a new null goes to index 4 and
     * selectedPosition becomes 4.
     */
    public void addLoadMoreItem() {
        if (selectedPosition != -1) {
            if (tasks.size() > selectedPosition) {
                tasks.remove(selectedPosition);
                notifyItemRemoved(selectedPosition);
            }
        }
        tasks.add(null);
        selectedPosition = tasks.size() - 1;
        notifyItemInserted(selectedPosition);
    }

    public void selectByIds(String[] renewedTasksIds) {
        // Every id is compared against every task, so the cost grows with ids times tasks.
        for (String id : renewedTasksIds) {
            for (Place task : tasks) {
                // Tasks are matched by getTaskId against each id. Matches are marked enabled,
                // but nothing here notifies the view.
                if (task != null && task.getTaskId() != null && task.getTaskId().equals(id))
                    task.setEnabled(true);
            }
        }
    }

    /**
     * Fields belonging to the other mode's layout stay null, so each method branches on
     * isDefaultMode before touching them.
     */
    public class TaskHolder extends RecyclerView.ViewHolder implements ListItemFIleDownloadOverlayNew.OverlayNewListener, View.OnClickListener, ListItemFileDownloadOverlayNewCircular.CircularOverlayListener, View.OnLongClickListener {
        public TextView titleView;
        public ImageView iconView;
        public TextView subtitleView;
        public TextView assignedByView;
        public TextView timeView;
        public View itemView;
        Button actionButton;
        private Place task;
        private TaskListener listener;
        private ListItemFIleDownloadOverlayNew downloadOverlay;
        private ListItemFileDownloadOverlayNewCircular circularOverlay;
        private TextView errorText;
        private ImageView errorIcon;


        public TaskHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.tvTitle);
            iconView = view.findViewById(R.id.ivtask);

            // Only the full layout has subtitle, assignment, time, bar overlay and error text, and
            // only it reacts to long presses; the compact layout has the error icon and circular
            // overlay.
            if (isDefaultMode()) {
                subtitleView = view.findViewById(R.id.tvSubTitle);
                assignedByView = view.findViewById(R.id.assignedby);
                timeView = view.findViewById(R.id.taskTime);
                downloadOverlay = view.findViewById(R.id.listItemDownloadOverlayNew);
                errorText = view.findViewById(R.id.textview_error);
                downloadOverlay.setListener(this);
                view.setOnLongClickListener(this);
            } else {
                errorIcon = view.findViewById(R.id.imageview_error);
                circularOverlay = view.findViewById(R.id.listItemDownloadOverlayNewHome);
                circularOverlay.setListener(this);
            }
            // The assign or release button exists in both layouts.
            actionButton = view.findViewById(R.id.assign_release_btn);
            actionButton.setOnClickListener(this);
        }

        /**
         * Fallback chain: city if not blank, else postal code, else subtitle; a task with blank
         * city and postal code "1010" shows "1010".
         */
        private String getTaskTitle(Place task) {
            if (!CommonUtils.isBlank(task.getCity()))
                return task.getCity();
            else if (!CommonUtils.isBlank(task.getPostalCode()))
                return task.getPostalCode();
            else return task.getSubtitle();
        }

        /**
         * A non-blank region wins over the district-based text.
         */
        private String getTaskDescription(Place task) {
            String taskDescription = "";
            if (!CommonUtils.isBlank(task.getRegion())) taskDescription = task.getRegion();
            else {
                // Unknown or null getDistrict values leave the description empty.
                if (task.getDistrict() != null) switch (task.getDistrict()) {
                    case "fill_form":
                    case "start":
                    case "assign_task_fill_form":
                        taskDescription = String.format("%s: %s", task.getType(), task.getLabel());
                        break;
                    case "assign_task":
                        taskDescription = String.format("Assign task for %s %s", task.getType(), task.getLabel());
                        break;
                }
            }
            return taskDescription;

        }

        /**
         * Level 2 shows a white "pick task" button, level 3 a red "release" button, and any other
         * level hides it.
         */
        private void updateActionButton() {
            if (task.getLevel() == 2) {
                Drawable background = androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_pick_task_rectangle);
                actionButton.setTextColor(Color.WHITE);
                actionButton.setText(R.string.pick_task);
                actionButton.setBackground(background);
                actionButton.setVisibility(View.VISIBLE);

            } else if (task.getLevel() == 3) {
                actionButton.setText(R.string.release);
                Drawable background = androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_rectangle_task);
                actionButton.setTextColor(Color.RED);
                actionButton.setBackground(background);
                actionButton.setVisibility(View.VISIBLE);
            } else
                actionButton.setVisibility(View.GONE);

        }

        /**
         * Writes the assignment line with its time suffix, loads the icon and sets a first title
         * that bind later replaces.
         */
        private void bindTaskInfo() {
            String taskTime;
            // When a valid humanized date format is set, the time goes on a new line in that
            // format; otherwise it follows a comma as relative time.
            if (downloadHelper.getHumanizeDateTime() != null && downloadHelper.getHumanizeDateTime().isFormatValid())
                taskTime = "\n" + assetHelper.formatDateOrAgo(task.getCreatedDate(), downloadHelper.getHumanizeDateTime().isFormatValid(), downloadHelper.getHumanizeDateTime().getFormat());

            else
                taskTime = ", " + assetHelper.formatTimeAgo(task.getCreatedDate());

            // A non-empty rejecter takes precedence over the assigner; a blank assigner is shown
            // as the system user string.
            if (task.getRejectedBy() != null && !task.getRejectedBy().equals("")) {
                String rejectedBy = "Rejected by " + task.getRejectedBy();
                assignedByView.setText(rejectedBy + taskTime);
            } else {
                String assignedBy = "Assigned by " + (CommonUtils.isBlank(task.getAssignedBy()) ? Cysavex.getContext().getString(R.string.system_user) : task.getAssignedBy());
                assignedByView.setText(assignedBy + taskTime);
            }


            // Icon paths are appended to the base URL, so they must start with a slash.
            if (task.getIconUrl().charAt(0) != '/')
                task.setIconUrl("/" + task.getIconUrl());
            imageLoader.loadUrlInto(AppHelpers.BASE_URL + task.getIconUrl(), R.drawable.default_asset_icon, iconView);
            // The default title is "type: label"; the district switch below changes it only for
            // "assign_task".
            titleView.setText(task.getType() + ": " + task.getLabel());


            if (task.getDistrict() != null) switch (task.getDistrict()) {
                case "fill_form":
                case "start":
                case "assign_task_fill_form":
                    titleView.setText(task.getType() + ": " + task.getLabel());
                    break;
                case "assign_task":
                    titleView.setText("Assign task for " + task.getType() + " " + task.getLabel());
                    break;
            }
        }

        /**
         * The download state code picks the overlay view: 0 download button, 2 retry, 3 progress
         * with indicator, 4 downloaded; other values leave the overlay as updateDownloadState set
         * it.
         */
        private void updateProgress() {
            switch (task.getMinCount()) {
                case 0:
                    if (isDefaultMode())
                        downloadOverlay.showDownloadButton();
                    else circularOverlay.showStartDownloadIcon();
                    break;
                case 2:
                    if (isDefaultMode())
                        downloadOverlay.showRetry();
                    else circularOverlay.showRetryIcon();
                    break;
                case 3:
                    if (isDefaultMode()) {
                        downloadOverlay.showProgress();
                        downloadOverlay.showProgressIndicator();
                    } else {
                        circularOverlay.showProgress();
                        circularOverlay.showProgressIndicator();
                    }

                    break;
                case 4:
                    if (isDefaultMode())
                        downloadOverlay.showDownloaded();
                    else
                        circularOverlay.showDownloaded();
                    break;
            }
        }

        /**
         * The street field carries the error text: shown as text in the full layout, and behind a
         * tappable icon that opens a dialog in the compact layout.
         */
        private void updateErrorView() {
            if (isDefaultMode()) {
                if (!CommonUtils.isBlank(task.getStreet())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(task.getStreet());
                } else errorText.setVisibility(View.GONE);
            } else {
                // The dialog uses the context saved in onCreateViewHolder; the click handler is
                // set even when the icon ends up hidden.
                errorIcon.setOnClickListener(v -> DialogUtils.showSimpleDialog(
                        context,
                        Cysavex.getContext().getString(R.string.title_error),
                        task.getStreet(),
                        Cysavex.getContext().getString(R.string.ok), true));
                if (!CommonUtils.isBlank(task.getStreet()))
                    errorIcon.setVisibility(View.VISIBLE);
                else errorIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Runs before updateProgress in bind, so for state codes 0, 2, 3 and 4 the later call
         * decides what the overlay shows.
         */
        private void updateDownloadState() {
            if (isDefaultMode()) {
                if (task.isOpen())
                    downloadOverlay.showProgressIndicator();
                else downloadOverlay.showDownloadButton();
            } else if (task.isOpen())
                circularOverlay.showProgressIndicator();
            else circularOverlay.showStartDownloadIcon();
        }

        private void markSeen() {
            if (task.isEnabled())
                ;
            else
                ;
        }

        private void checkTaskStatus() {
            switch (task.getStatus()) {
                case "REJECT":
                    break;
                case "DONE":
                    break;
                case "TODO":
                    break;
                case "DRAFT":
                    break;
            }
        }

        @Override
        public void onStartDownload() {
            // These overlay callbacks use the per-holder listener set after bind, so nothing is
            // reported before setListener has run.
            if (listener != null)
                listener.onTaskDownloadStarted(task);
        }

        @Override
        public void onProgressClick() {
            if (listener != null)
                listener.onTaskDownloadPaused(task);
        }

        @Override
        public void onRetry() {
            // A retry is reported as onTaskOpened rather than a new download start.
            if (listener != null)
                listener.onTaskOpened(task);
        }

        @Override
        public void onDownload() {
            onStartDownload();
        }

        /**
         * Binding order matters: mode-specific views first, then the title from
         * getTaskDescription, which replaces any title bindTaskInfo set, even with an empty
         * string.
         */
        public void bind(Place task) {
            this.task = task;
            if (isDefaultMode()) {
                subtitleView.setText(getTaskTitle(task));
                if (task.getTimestampText() != null)
                    timeView.setText(task.getTimestampText());
                if (task.getAliases() != null) {
                    // Maximum progress is 100 per alias; three aliases give 300.
                    downloadOverlay.setMaxProgress(task.getAliases().size() * 100);
                    downloadOverlay.updateStatus(task.getMaxCount(), task.getAliases().size(), task.getTotal());
                }
                // The selected state follows the editable flag that unselectAll clears.
                itemView.setSelected(task.isEditable());
                downloadOverlay.setProgress(task.getRank());
                updateDownloadState();
                bindTaskInfo();
                markSeen();
                checkTaskStatus();

            } else {
                if (task.getAliases() != null) {
                    circularOverlay.setMaxProgress(task.getAliases().size() * 100);
                    circularOverlay.updateStatus(task.getMaxCount(), task.getAliases().size(), task.getTotal());
                }
                circularOverlay.setProgress(task.getRank());
                // Prefixes a slash on the task itself before building the URL, so later binds see
                // the already prefixed path.
                if (task.getIconUrl().charAt(0) != '/')
                    task.setIconUrl("/" + task.getIconUrl());
                imageLoader.loadUrlInto(AppHelpers.BASE_URL + task.getIconUrl(), R.drawable.default_asset_icon, iconView);
            }

            titleView.setText(getTaskDescription(task));
            updateProgress();
            updateActionButton();
            updateErrorView();
        }

        public void setListener(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Uses the adapter's taskListener, not the holder's listener, so a release is reported
            // only when one has been set.
            if (v.getId() == R.id.assign_release_btn) {
                taskListener.onTaskReleased(task);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false when there is no listener leaves the long press unconsumed; only the
            // full layout registers this handler.
            if (taskListener == null)
                return false;
            else {
                taskListener.onTaskLongPressed(task);
                return true;
            }
        }
    }

    /**
     * Holds the load-more row, which needs no binding.
     */
    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks a screen implements to react to task rows: open, download start, long press,
     * download pause and release.
     */
    public interface TaskListener {
        void onTaskOpened(Place task);

        void onTaskDownloadStarted(Place task);

        void onTaskLongPressed(Place task);

        void onTaskDownloadPaused(Place task);

        void onTaskReleased(Place task);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The parent's context is kept for the error dialog opened from the compact layout.
        context = parent.getContext();
        // Type 2 is the load-more row, inflated without a parent; type 1 uses the full or compact
        // row layout depending on mode.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_view_load_more, null);
            return new LoadMoreHolder(view);
        } else if (viewType == 1) {
            if (isDefaultMode())
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_frag_app_tasks, parent, false);
            else
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_frag_app_tasks_home, parent, false);
            return new TaskHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            // Load-more rows have nothing to bind.
            return;
        } else if (holder instanceof TaskHolder) {
            TaskHolder taskHolder = (TaskHolder) holder;
            taskHolder.bind(tasks.get(position));
            // The listener is attached after bind, which needs it only for later overlay
            // callbacks.
            taskHolder.setListener(taskListener);

            // Row clicks report the position captured at bind time through
            // DeleteListener.onDeleted, and only when a click listener has been set.
            taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onDeleted(position);
                }
            });
        }
    }
}
