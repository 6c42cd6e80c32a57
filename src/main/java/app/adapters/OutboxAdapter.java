/*
 * Lists outbox entries, each a TripHolder wrapping either a task item (kind 1) or an asset record,
 * in one of two row layouts chosen by isDefaultMode(). Default rows show title, subtitle,
 * timestamp and an inline error line. Rows in the other layout show title, icon and an error icon
 * that opens a dialog. onBindViewHolder hands each entry to OutboxHolder.bindItem, which branches
 * on kind, and wires a row click to the DeleteListener and a long press to the
 * ItemLongClickListener. The adapter shares the caller's entry objects, so clearSelections changes
 * them in place.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.base.DeleteListener;
import app.base.FormAdapter;
import app.core.settings.UserPreferences;
import app.image.ImageLoader;
import app.model.TripHolder;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogUtils;
import app.util.TimeAgoFormatter;

import java.util.List;

public class OutboxAdapter extends FormAdapter<RecyclerView.ViewHolder> {
    private ItemLongClickListener longClickListener;
    private List<TripHolder> items;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once with the application context and used for both the absolute and the relative time
     * texts.
     */
    private TimeAgoFormatter formatter = new TimeAgoFormatter(Cysavex.getContext());
    private UserPreferences session;
    private Context context;
    private int viewMode2;

    private DeleteListener listener;
    /**
     * items is kept by reference, so the caller's list is what the adapter shows and what
     * clearSelections changes.
     */
    public OutboxAdapter(List<TripHolder> items , int viewMode) {
        this.viewMode = viewMode;
        this.items = items;
        viewMode2 = viewMode;
        session = new UserPreferences(Cysavex.getContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved from the parent so the error dialog is shown with the RecyclerView's context. It
        // stays null until the first holder is created.
        context = parent.getContext();
        // Both branches build the same holder type with different layouts. The holder constructor
        // repeats the isDefaultMode check so it looks up only the views that layout has.
        if (isDefaultMode()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_outbox, parent, false);
            return new OutboxHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_outbox_home, parent, false);
            return new OutboxHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OutboxHolder outboxHolder = (OutboxHolder) holder;
        // position is fixed into the click listener at bind time, so a click reports the index
        // this row had when it was last bound.
        outboxHolder.bindItem(items.get(position),viewMode2);
        // This writes the adapter-wide field through the holder, so it sets the same listener for
        // every row.
        outboxHolder.setLongClickListener(longClickListener);
        outboxHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleted(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Kind 1 entries clear the task's editable flag and other entries clear the asset record's
     * selected flag; nulls are skipped. No notify call is made, so rows on screen keep their
     * highlight until they are rebound.
     */
    public void clearSelections() {
        for (TripHolder holder : items) {
            if (holder != null) {
                if (holder.getKind() == 1) {
                    holder.getTaskItem().setEditable(false);
                } else {
                    holder.getAssetRecord().setSelected(false);
                }
            }
        }
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? 2 : 1;
    }
    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public class OutboxHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView title;
        public TextView subtitle;
        public TextView timestamp;
        public ImageView icon;
        public ImageView errorIcon;
        public TextView errorText;
        public View rowView;
        private TripHolder item;


        /**
         * subtitle, timestamp and errorText are looked up only in default mode and stay null
         * otherwise, which is why every use of them checks isDefaultMode().
         */
        public OutboxHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.title = itemView.findViewById(R.id.drafts_title);
            if (isDefaultMode()) {
                this.subtitle = itemView.findViewById(R.id.drafts_subtitle);
                this.timestamp = itemView.findViewById(R.id.drafts_timestamp);
                this.errorText = itemView.findViewById(R.id.textview_error);
            }
            this.icon = itemView.findViewById(R.id.drafts_icon);
            this.errorIcon = itemView.findViewById(R.id.imageview_error);
            itemView.setOnLongClickListener(this);
        }

        /**
         * With a valid humanized date-time setting, the date goes after a newline ("Assigned by
         * X", newline, date). Otherwise a relative time follows a comma ("Assigned by X, 5 minutes
         * ago").
         */
        private void bindAssignment() {
            String timeString = "";
            if ((session.getHumanizeDateTime() != null) && session.getHumanizeDateTime().isFormatValid()) {
                String dateString  = formatter.formatDateOrAgo(item.getTaskItem().getCreatedDate(), session.getHumanizeDateTime().isFormatValid(), session.getHumanizeDateTime().getFormat());
                timeString = "\n" + dateString;
            } else {
                String timeAgo = formatter.formatTimeAgo(item.getTaskItem().getCreatedDate());
                timeString = ", " + timeAgo;
            }
            // who rejected or assigned it, shown with the time
            if ((item.getTaskItem().getRejectedBy() != null) && !item.getTaskItem().getRejectedBy().equals("")) {
                String reason = "Rejected by " + item.getTaskItem().getRejectedBy();
                if (isDefaultMode()) {
                    timestamp.setText(reason + timeString);
                }
            } else {
                // A non-empty rejectedBy wins over assignedBy, and a blank assignedBy falls back
                // to the system_user string. The other layout has no timestamp view, so the text
                // is set only in default mode.
                String reason = "Assigned by " + (CommonUtils.isBlank(item.getTaskItem().getAssignedBy()) ? Cysavex.getContext().getString(R.string.system_user) : item.getTaskItem().getAssignedBy());
                if (isDefaultMode()) {
                    timestamp.setText(reason + timeString);
                }
            }

            // load the icon for the assignment
            imageLoader.loadUrlInto(AppHelpers.BASE_URL + item.getTaskItem().getIconUrl(), R.drawable.default_asset_icon, icon);
            // set the title of the assignment
            title.setText(item.getTaskItem().getType() + ": " + item.getTaskItem().getLabel());
            // Unlisted or null district values keep the "type: label" title set above.
            if (item.getTaskItem().getDistrict() != null) switch (item.getTaskItem().getDistrict()) {
                // Example: type "Pole" and label "17" with district "assign_task" give "Assign
                // task for Pole 17". The other listed districts set the same "Pole: 17" as the
                // default.
                case "assign_task":
                    title.setText("Assign task for " + item.getTaskItem().getType() + " " + item.getTaskItem().getLabel());
                    break;
                case "assign_task_fill_form":
                case "start":
                case "fill_form":
                    title.setText(item.getTaskItem().getType() + ": " + item.getTaskItem().getLabel());
                    break;
            }
        }

        /**
         * The error comes from the task item for kind 1 and from the asset record's note
         * otherwise. Default mode shows it inline. The other layout shows an error icon whose
         * click opens a dialog with the error.
         */
        private void bindErrorState(TripHolder item) {
            String finalError = null;
            if (item.getKind() == 1)
                finalError = item.getTaskItem().getError();
            else
                finalError = item.getAssetRecord().getNote();

            if (isDefaultMode()) {
                if (!CommonUtils.isBlank(finalError)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(finalError);
                } else {
                    errorText.setVisibility(View.GONE);
                }
            } else {
                // Copied into an effectively final local so the lambda can capture it. The
                // listener is replaced on every bind, so a recycled row shows its current item's
                // error.
                String tempError= finalError;
                errorIcon.setOnClickListener(view -> DialogUtils.showSimpleDialog(context, 
                        Cysavex.getContext().getString(R.string.title_error), 
                        tempError, 
                        Cysavex.getContext().getString(R.string.ok), 
                        true));

                if (!CommonUtils.isBlank(finalError)) {
                    errorIcon.setVisibility(View.VISIBLE);
                } else {
                    errorIcon.setVisibility(View.GONE);
                }
            }
        }

        public void setLongClickListener(ItemLongClickListener longClickListener) {
            OutboxAdapter.this.longClickListener = longClickListener;
        }

        /**
         * Binds the given item to this row.
         */
        public void bindItem(TripHolder item, int viewType) {
            // item is set first because bindAssignment and onLongClick read the field rather than
            // a parameter.
            this.item = item;

            String subtitle = "";
            if (item.getKind() == 1) {
                bindAssignment();
                // A blank postal code falls back to the task's subtitle, so either the postal code
                // or the subtitle ends up in the subtitle line.
                if (CommonUtils.isBlank(item.getTaskItem().getPostalCode())) {
                    subtitle = item.getTaskItem().getSubtitle();
                } else {
                    subtitle = item.getTaskItem().getPostalCode();
                }
                // Runs after bindAssignment, so a non-null timestamp text replaces the "Assigned
                // by" line just written.
                if (item.getTaskItem().getTimestampText() != null && isDefaultMode()) {
                    timestamp.setText(item.getTaskItem().getTimestampText());
                }
                itemView.setSelected(item.getTaskItem().isEditable());
            } else {
                // An empty asset title shows the literal "Title" only for status DONE. With any
                // other status the title view keeps its previous text.
                if (TextUtils.isEmpty(item.getAssetRecord().getTitle())) {
                    if ("DONE".equals(item.getAssetRecord().getStatus()))
                        title.setText("Title");
                } else {
                    title.setText(item.getAssetRecord().getTitle());
                }
                // For asset rows in default mode, a non-null section name takes the timestamp
                // line.
                if(item.getAssetRecord().getSectionName() != null && isDefaultMode())
                    timestamp.setText(item.getAssetRecord().getSectionName());
                subtitle = item.getAssetRecord().getSubtitle();
                itemView.setSelected(item.getAssetRecord().isSelected());
            }

            if (isDefaultMode()) {
                // A null or empty subtitle (postal code fallback or asset subtitle) clears the text.
                if (TextUtils.isEmpty(subtitle))
                    this.subtitle.setText("");
                else
                    this.subtitle.setText(subtitle);
            }


            bindErrorState(item);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed when no listener is set.
            if (longClickListener == null)
                return false;
            longClickListener.onItemLongClick(item);
            return true;
        }
    }
    public interface ItemLongClickListener {
        void onItemLongClick(TripHolder holder);
    }
}
