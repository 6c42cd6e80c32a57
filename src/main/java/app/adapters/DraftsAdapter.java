/*
 * Shows TripHolder entries as draft rows. Kind 1 entries are drawn from their task item, other
 * kinds from their asset record, and a null entry is drawn as a load-more footer. The
 * constructor's mode both picks the row layout, through the inherited default-mode check, and caps
 * the row count. addLoadMorePlaceholder appends the footer and records its index in
 * selectedPosition, and removeSelected later uses that index to take the entry out, so the two are
 * called in that order. A row click reports its position to the DeleteListener, and a long click
 * reports its item to the OnDraftLongClickListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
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
import app.util.TimeAgoFormatter;

import java.util.List;

public class DraftsAdapter extends FormAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private OnDraftLongClickListener clickListener;

    public interface OnDraftLongClickListener {
        void onItemLongClick(TripHolder item);
    }

    /**
     * -1 means nothing is recorded; otherwise it holds the index that addLoadMorePlaceholder gave
     * the footer.
     */
    private int selectedPosition = -1;
    private List<TripHolder> items; // Global data holder for adapter class.
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DeleteListener listener;
    private TimeAgoFormatter formatter = new TimeAgoFormatter(Cysavex.getContext());
    private UserPreferences session;
    /**
     * Copied from the constructor's mode; 0 means no cap.
     */
    private int maxItems;

    /**
     * Checks only the upper bound: with 3 items, index 2 passes and 3 fails. removeSelected
     * filters out -1 before calling this.
     */
    private boolean isSelectedPositionValid() {
        return selectedPosition <= items.size() - 1;
    }

    /**
     * Skips null footer entries. Kind 1 entries clear their task item's editable flag, which bind
     * uses as the row's selected state, and other kinds clear the asset record's selected flag. No
     * notify call is made, so visible rows keep their look until they are rebound.
     */
    public void resetAllChecked(){

        for (TripHolder item : items) {
            if(item != null){
                if(item.getKind() == 1) item.getTaskItem().setEditable(false);
                else item.getAssetRecord().setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, maxItems 5 with 8 entries shows 5 rows, and with 3 entries shows 3; a
        // trailing footer past the cap is not shown.
        if (maxItems != 0 && items.size() > maxItems) {
            return maxItems;
        } else return items.size();
    }

    public void removeSelected() {
        if (selectedPosition == -1) return; //No selected position
        if (!isSelectedPositionValid()) {
            return;
        }
        // Removal and notification use the same index before it is reset, so the matching row is
        // animated out; resetting to -1 turns a second call into a no-op.
        items.remove(selectedPosition);
        notifyItemRemoved(selectedPosition);
        selectedPosition = -1;
    }


    public void setLongClickListener(OnDraftLongClickListener longClickListener){
        this.clickListener = longClickListener;
    }

    // This class is used to display single item of the RecyclerView.
    // Using this class view holder of every item is created.
    public class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView subtitleView, timestampView;
        // The properties of UI(User interface) components are defined.
        public TextView titleView;
        public ImageView iconView;
        public View rowView;
        private TripHolder item;

        // This method is used to initialise variable with respective UI components.
        public DraftViewHolder(View view) {

            super(view);
            rowView = view;

            titleView = (TextView) view.findViewById(R.id.drafts_title);

            // Subtitle and timestamp views are looked up only in default mode and stay null
            // otherwise, which is why every write to them below repeats this check.
            if(isDefaultMode()) {
                subtitleView = (TextView) rowView.findViewById(R.id.drafts_subtitle);
                timestampView = (TextView) rowView.findViewById(R.id.drafts_timestamp);
            }

            iconView = (ImageView) rowView.findViewById(R.id.drafts_icon);

            rowView.setOnLongClickListener(this);
        }

        /**
         * Writes the adapter-wide field, so the value set here applies to every row's long click.
         */
        public void setClickListener(OnDraftLongClickListener clickListener) {
            DraftsAdapter.this.clickListener = clickListener;
        }

        /**
         * Builds the "Rejected by" or "Assigned by" line with a creation time, loads the icon and
         * sets the title; it reads the task item, so only kind 1 entries come here.
         */
        private void bindDetails() {
            String postFix;

            // With a valid humanize format, formatDateOrAgo's text goes on a new line; otherwise a
            // relative time follows a comma, e.g. "Assigned by X, " plus the formatter's text.
            if (session.getHumanizeDateTime() != null && session.getHumanizeDateTime().isFormatValid()) {
                String timeText = formatter.formatDateOrAgo(item.getTaskItem().getCreatedDate(),
                        session.getHumanizeDateTime().isFormatValid(),
                        session.getHumanizeDateTime().getFormat());
                postFix = "\n" + timeText;
            } else {
                String timeText = formatter.formatTimeAgo(item.getTaskItem().getCreatedDate());
                postFix = ", " + timeText;
            }

            String prefix;
            // A non-empty rejectedBy takes precedence over assignedBy, and a blank assignedBy
            // falls back to the system user string.
            if (item.getTaskItem().getRejectedBy() != null && !item.getTaskItem().getRejectedBy().equals("")) {
                prefix = "Rejected by " + item.getTaskItem().getRejectedBy();

                if (isDefaultMode()) {
                    timestampView.setText(prefix + postFix);
                }
            } else {
                String user =
                        CommonUtils.isBlank(item.getTaskItem().getAssignedBy()) ?
                                Cysavex.getContext().getString(R.string.system_user) :
                                item.getTaskItem().getAssignedBy();
                prefix = "Assigned by " + user;

                if (isDefaultMode()) {
                    timestampView.setText(prefix + postFix);
                }
            }

            // The icon path is relative and gets the base URL prefix; the default asset icon is
            // shown in its place while loading or on failure.
            imageLoader.loadUrlInto(AppHelpers.BASE_URL + item.getTaskItem().getIconUrl(), R.drawable.default_asset_icon, iconView);

            titleView.setText(item.getTaskItem().getType() + ": " + item.getTaskItem().getLabel());

            // Any context type not listed, or none, keeps the title set just above it.
            if (item.getTaskItem().getDistrict() != null) switch (item.getTaskItem().getDistrict()) {
                case "fill_form":
                case "start":
                    titleView.setText(item.getTaskItem().getType() + ": " + item.getTaskItem().getLabel());
                    break;
                case "assign_task_fill_form":
                    titleView.setText(item.getTaskItem().getType() + ": " + item.getTaskItem().getLabel());
                    break;
                // This is the only case that changes the title, giving "Assign task for <type>
                // <label>" with no colon.
                case "assign_task":
                    titleView.setText("Assign task for " + item.getTaskItem().getType() + " "
                            + item.getTaskItem().getLabel());
                    break;
            }
        }

        /**
         * Fills the row from the task item for kind 1 and from the asset record otherwise; the
         * subtitle text is collected in status_1 and written once at the end in default mode.
         */
        public void bind(TripHolder item, int max){
            this.item = item;
            String status_1;
            if (item.getKind() == 1) {
                //event

                bindDetails();

                // A non-blank postal code is shown in place of the subtitle.
                if(CommonUtils.isBlank(item.getTaskItem().getPostalCode())){
                    status_1 = item.getTaskItem().getSubtitle();
                }else status_1 = item.getTaskItem().getPostalCode();

                // A non-null timestamp text overwrites the "Assigned by" line that bindDetails
                // just wrote.
                if(item.getTaskItem().getTimestampText() != null && isDefaultMode()) timestampView.setText(item.getTaskItem().getTimestampText());

                // The row's selected state follows the task item's editable flag, which
                // resetAllChecked clears.
                itemView.setSelected(item.getTaskItem().isEditable());

            }
            else { //trip

                // An empty title falls back to the status, and only the status DRAFT sets a title
                // here; any other status leaves titleView untouched.
                if (TextUtils.isEmpty(item.getAssetRecord().getTitle())) {
                    status_1 = item.getAssetRecord().getStatus();
                    if("DRAFT".equals(status_1)){
                        titleView.setText("Draft");
                    }
                } else {
                    status_1 = item.getAssetRecord().getTitle();
                    titleView.setText(status_1);
                }

                if(item.getAssetRecord().getSectionName() != null && isDefaultMode()) timestampView.setText(item.getAssetRecord().getSectionName());

                // The subtitle always comes from the asset record, so the title-or-status value
                // above only feeds the title.
                status_1 = item.getAssetRecord().getSubtitle();

                itemView.setSelected(item.getAssetRecord().isSelected());
            }

            if(isDefaultMode()) {
                if (status_1.equals(""))
                    subtitleView.setText("");
                else
                    subtitleView.setText(status_1);
            }

        }

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long press unconsumed when no listener is set.
            if ( clickListener == null) return false;

            clickListener.onItemLongClick(item);

            return true;
        }
    }


    /**
     * Constructor for setting the data to global variable
     *
     * @param items This object contains the data of whole table.
     * @param mode view mode, also used as the maximum number of shown items (0 for no limit)
     */
    public DraftsAdapter(List<TripHolder> items, final int mode) {
        this.viewMode = mode;
        this.items = items;
        this.maxItems = mode;
        // Preferences are read here once and consulted on every bind for the date format.
        session = new UserPreferences(Cysavex.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Footer rows are inflated without a parent and reuse ChoiceListAdapter's load-more
        // holder; item rows choose their layout by mode.
        if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_load_more, null);
            view.setOnClickListener(this);
            return new ChoiceListAdapter.LoadMoreViewHolder(view);
        } else if (viewType == TYPE_ITEM) {

            if (isDefaultMode()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_drafts, parent, false);
                return new DraftViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frag_drafts_home, parent, false);
                return new DraftViewHolder(view);
            }


        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry is the load-more footer added by addLoadMorePlaceholder.
        if (items.get(position) == null) {
            return TYPE_FOOTER;
        } else return TYPE_ITEM;
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void addLoadMorePlaceholder() {
        // Adds a footer only when none is recorded or the list is empty, and stores its index for
        // removeSelected: with 4 items the footer goes to index 4 and selectedPosition becomes 4.
        if (selectedPosition == -1 || items.size() == 0) {
            items.add(null);
            notifyItemInserted(selectedPosition = items.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // Footer rows have no data to bind.
        if (holder instanceof ChoiceListAdapter.LoadMoreViewHolder) {
            return;
        }

        final DraftViewHolder myViewHolder = (DraftViewHolder) holder;

        myViewHolder.bind(items.get(position), maxItems);

        myViewHolder.setClickListener(clickListener);

        // The position captured is the one at bind time, and the click reports that value to the
        // DeleteListener.
        myViewHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onDeleted(position);
                }
            }
        });
    }
}
