/*
 * Displays notification items as rows with a type-specific icon, a title and a description. The
 * caller supplies the list and context. The listener from setClickListener is copied into each
 * holder once, when the holder is created, so it must be set before rows are created to reach
 * them.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {
    /**
     * The initial empty list is replaced by the constructor argument. The adapter therefore shows
     * the caller's list directly, and changes to that list need a notify call to appear.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    Context context;

    private View.OnClickListener clickListener;


    public NotificationAdapter(ArrayList<NotificationItem> notificationItems, Context context) {
        this.context = context;
        this.notifications = notificationItems;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_frag_notification, parent, false);
        return new NotificationHolder(view, viewType, context);
    }

    @Override
    public void onBindViewHolder(NotificationHolder viewHolder, final int position) {

        // Deleted and clear-data share the delete icon, and updated and published-for-test share
        // the update icon. A type with no case leaves the icon unchanged, so a recycled row keeps
        // its previous item's icon.
        switch (notifications.get(position).getType()) {
            case NOTIFICATION_APP_DELETED:
                viewHolder.icon.setImageResource(R.drawable.ic_app_delete);
                break;
            case NOTIFICATION_APP_CLEAR_DATA:
                viewHolder.icon.setImageResource(R.drawable.ic_app_delete);
                break;
            case NOTIFICATION_APP_UPDATED:
            case NOTIFICATION_PUBLISHED_FOR_TEST:
                viewHolder.icon.setImageResource(R.drawable.ic_app_update);
                break;
            case NOTIFICATION__TASK_ASSIGNMENT:
                viewHolder.icon.setImageResource(R.drawable.ic_task_assign);
                break;
            case NOTIFICATION_AFO_DRAFT:
                viewHolder.icon.setImageResource(R.drawable.ic_draft);

        }

        viewHolder.title.setText(notifications.get(position).getTitle());
        viewHolder.subtitle.setText(notifications.get(position).getDescription());
    }

    /**
     * Rows already created keep the listener they were given; only holders made after this call
     * pick up the new one.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }


    public class NotificationHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;

        NotificationHolder(View itemView, int viewType, Context ctx) {
            super(itemView);
            itemView.setClickable(true);
            icon = itemView.findViewById(R.id.ivRecyclerItemFragNotification);
            title = itemView.findViewById(R.id.tvTitleRecyclerItemFragNotification);
            subtitle = itemView.findViewById(R.id.tvSubTitleRecyclerItemFragNotification);
            // the listener current at creation time is used for this row
            itemView.setOnClickListener(clickListener);


        }

    }
}
