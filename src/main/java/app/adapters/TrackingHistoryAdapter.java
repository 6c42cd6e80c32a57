/*
 * Adapter that lists a workflow instance's task records as rows with a form icon, a title, a
 * coloured status pill, a subtitle and an "action on, user" stamp. Each bind picks the title
 * through buildTaskTitle and the status look through bindStatus, then highlights the row whose
 * index equals selectedPosition. A row click goes to the context given to the constructor, which
 * must implement RemoveListener, as onTaskSelected with the row's adapter position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.TaskRecord;
import com.cysavex.R;

import app.base.RemoveListener;
import app.image.ImageLoader;
import app.logging.Logger;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;

public class TrackingHistoryAdapter extends RecyclerView.Adapter<TrackingHistoryAdapter.TrackingViewHolder> {

    /**
     * The constructor stores the caller's list itself, so changes made to it appear after a notify
     * call.
     */
    ArrayList<TaskRecord> items = new ArrayList<>();
    Context context;
    AssetFormObject workflowInstance;
    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is
     * highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled with an action word and the record's user data; for example "Submitted" and u give
     * "Submitted on, u".
     */
    private String statusFormat = "%s on, %s";

    public TrackingHistoryAdapter(Context context, AssetFormObject workflowInstance, ArrayList<TaskRecord> items) {
        this.context = context;
        this.workflowInstance = workflowInstance;
        this.items = items;
    }

    /**
     * Prefers the form's tcs text and falls back to its subtitle when that text is blank.
     */
    private String getInstanceTitle(AssetFormObject workflowInstance) {
        return !CommonUtils.isBlank(workflowInstance.getTcsText()) ? workflowInstance.getTcsText() : workflowInstance.getSubtitle();
    }

    /**
     * When the form's tct text cannot be used, the priority picks a template: priority "start"
     * with no avatar URL and instance title T gives "Task: T", and "assign_task" gives "Assign
     * task for Task T".
     */
    private String buildTaskTitle(TaskRecord taskRecord, AssetFormObject workflowInstance) {
        // A record without a task form falls back to the title built from the task priority.
        if (taskRecord.getTaskForm() != null && !CommonUtils.isBlank(taskRecord.getTaskForm().getTctText())) {
            return taskRecord.getTaskForm().getTctText();
        } else {
            String currentSubmitter = taskRecord.getAvatarUrl() == null ? "Task" : taskRecord.getAvatarUrl();
            // A null priority throws NullPointerException from this string switch; any unlisted
            // priority yields an empty title.
            switch (taskRecord.getTaskPriority()) {
                case "fill_form":
                case "assign_task_fill_form":
                case "start":
                    return String.format("%s: %s", currentSubmitter, workflowInstance.getTitle());
                case "assign_task":
                    return String.format("Assign task for %s %s", currentSubmitter, workflowInstance.getTitle());
                default:
                    return "";
            }
        }
    }

    private void bindStatus(TrackingViewHolder holder, TaskRecord taskRecord) {
        String taskStatus = taskRecord.getStatus();
        String userName = taskRecord.getUserData();
        TextView statusTarget = holder.statusView;
        TextView subtitleTarget = holder.subtitleView;
        TextView timeStampTarget = holder.timeStampView;
        Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.rounded_rectangle_full_radius_transparent));
        String timeStampValue = "";
        // Unlike the try block below, this switch is not guarded, so a null status throws out of
        // the bind.
        switch (taskStatus) {
            case "TODO":
                statusTarget.setText(R.string.status_todo);
                statusTarget.setTextColor(context.getResources().getColor(R.color.color_status_todo_text_color));
                DrawableCompat.setTint(background, context.getResources().getColor(R.color.color_status_todo_background));
                statusTarget.setBackground(background.getCurrent());
                timeStampValue = String.format(statusFormat, "Assigned", userName);
                break;
            case "DONE":
                statusTarget.setText(R.string.status_done);
                statusTarget.setTextColor(context.getResources().getColor(R.color.color_status_done_text_color));
                DrawableCompat.setTint(background, context.getResources().getColor(R.color.color_status_done_background));
                statusTarget.setBackground(background.getCurrent());
                timeStampValue = String.format(statusFormat, "Submitted", userName);
                break;
            case "REJECT":
                statusTarget.setText(R.string.status_rejected);
                statusTarget.setTextColor(context.getResources().getColor(R.color.color_status_rejected_text_color));
                DrawableCompat.setTint(background, context.getResources().getColor(R.color.color_status_rejected_background));
                statusTarget.setBackground(background.getCurrent());
                timeStampValue = String.format(statusFormat, "Rejected", userName);
                break;
            case "DRAFT":
                statusTarget.setText(R.string.status_draft);
                statusTarget.setTextColor(context.getResources().getColor(R.color.color_status_todo_text_color));
                DrawableCompat.setTint(background, context.getResources().getColor(R.color.color_status_todo_background));
                statusTarget.setBackground(background.getCurrent());
                timeStampValue = String.format(statusFormat, "Assigned", userName);
                break;
        }
        // The subtitle comes from the record's task form, not the workflow instance; if that
        // lookup throws, for example on a null form, the error is logged and neither the subtitle
        // nor the stamp is set in this bind.
        try {
            String subtitleValue = getInstanceTitle(taskRecord.getTaskForm());
            subtitleTarget.setText(subtitleValue);
            timeStampTarget.setText(timeStampValue);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TrackingHistory", "Error while showing task subtitle and task time");
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(TrackingViewHolder holder, int position) {
        // Called on every bind so recycled holders drop a highlight left from an earlier position.
        holder.setItemSelected(selectedPosition == position);
        switch (holder.viewType) {
            case TrackingViewHolder.LINE_ITEM_HISTORY_STATUS: {
                holder.titleView.setText(items.get(position).getTaskName());
                TaskRecord taskRecord = items.get(position);
                if (taskRecord.getTaskForm() != null) {
                    // The thumbnail path is appended to the base URL, with the default form icon
                    // as placeholder; records without a task form skip the load.
                    String thumbUrl = AppHelpers.BASE_URL + taskRecord.getTaskForm().getThumbnail();
                    imageLoader.loadUrlInto(thumbUrl, R.drawable.ic_default_form_icon_new, holder.iconView);
                }
                // The built title is what the row finally shows, replacing the task name set
                // above.
                String taskTitle = buildTaskTitle(taskRecord, workflowInstance);
                holder.titleView.setText(taskTitle);
                bindStatus(holder, taskRecord);
                break;
            }
        }
    }

    @Override
    public TrackingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tracking_history_bottom_sheet, parent, false);
        return new TrackingViewHolder(view, viewType, context);
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old highlight and sets the new one.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single status type, so onBindViewHolder's switch always takes its one
        // case.
        return TrackingViewHolder.LINE_ITEM_HISTORY_STATUS;
    }

    public class TrackingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int LINE_ITEM_HISTORY_STATUS = 0x1;
        int viewType;
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView timeStampView;
        Context context;
        RemoveListener listener;

        public TrackingViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            LinearLayout container = itemView.findViewById(R.id.drawerItemActWorkflowInstance);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.imageview_icon);
            titleView = itemView.findViewById(R.id.textview_title);
            subtitleView = itemView.findViewById(R.id.textview_subtitle);
            statusView = itemView.findViewById(R.id.textview_status);
            timeStampView = itemView.findViewById(R.id.textview_time_stamp);
            // Any view type other than LINE_ITEM_HISTORY_STATUS is stored as 0, which
            // onBindViewHolder's switch does not handle, leaving only the selection state bound.
            switch (viewType) {
                case LINE_ITEM_HISTORY_STATUS:
                    this.viewType = LINE_ITEM_HISTORY_STATUS;
                    break;
                default:
                    this.viewType = 0;
                    break;
            }
        }

        public void setItemSelected(boolean selected) {
            itemView.setSelected(selected);
        }

        @Override
        public void onClick(View view) {
            try {
                // The cast is retried on every click; a context that does not implement
                // RemoveListener raises a ClassCastException carrying its own description.
                listener = (RemoveListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement OnClickOfRecyclerViewActAFOs");
            }
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
            // adapter position, and that value is passed on unchanged.
            listener.onTaskSelected(getAdapterPosition());
        }
    }
}
