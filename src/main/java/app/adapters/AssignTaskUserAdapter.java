/*
 * Shows a user list in a RecyclerView where rows whose user id equals selectedId show a check
 * image. Row clicks go to one shared listener that each holder takes when it is created.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.model.Money;

import java.util.List;

public class AssignTaskUserAdapter extends RecyclerView.Adapter<AssignTaskUserAdapter.AssignTaskUserViewHolder> {

    /**
     * -1 means no row is checked, unless a user itself has id -1.
     */
    private long selectedId = -1;
    private View.OnClickListener clickListener;
    private List<Money> items;

    public AssignTaskUserAdapter(List<Money> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AssignTaskUserViewHolder holder, int position) {
        Money user = items.get(position);
        holder.bind(user, (user.getId() == selectedId));
    }

    @Override
    public AssignTaskUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_assign_task_user, parent, false);
        return new AssignTaskUserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AssignTaskUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;

        public AssignTaskUserViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.assignTaskUserSelectedUser);
            nameView = itemView.findViewById(R.id.assignTaskUserUserName);

            // The listener is read when the holder is created, so setClickListener must be called
            // before rows are built; later calls do not reach existing holders.
            itemView.setOnClickListener(clickListener);
        }

        private void setCheckedVisible(boolean checked) {
            if (checked) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        void bind(Money user, boolean checked) {
            setCheckedVisible(checked);
            nameView.setText(user.getName());
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not refresh rows; the caller must notify the adapter for the check to move.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }
}
