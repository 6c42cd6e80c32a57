/*
 * Lists Stop records in a RecyclerView. Each row shows a serial number, a title, a subtitle, a
 * thumbnail and, when the record has an asset, a second image. setSelectedRecord marks every
 * record visited except the chosen one, and bind paints unvisited rows with an error background
 * and a prompt to correct the fields. A tap on the row goes to a DeleteListener with the position
 * captured at bind time. A tap on the delete button goes to an OnDeleteListener with the adapter
 * position at the moment of the tap. setSelectedRecord and setShowDelete do not notify the
 * adapter, so their effect shows on the next bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.base.DeleteListener;
import app.model.Stop;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.image.ImageLoader;

import java.io.File;
import java.util.List;

public class ChildRecordAdapter extends RecyclerView.Adapter<ChildRecordAdapter.ChildRecordViewHolder> {
    private OnDeleteListener deleteListener;
    private DeleteListener listener;
    private List<Stop> records;
    /**
     * Applies to every row. A change is seen only when rows are bound again.
     */
    private boolean showDelete = false;

    public ChildRecordAdapter(List<Stop> records) {
        this.records = records;
    }

    /**
     * Marks every record visited, which bind shows as a white row with an empty message.
     */
    private void setAllRecordsSelectable() {
        for (Stop record : records) {
            record.setVisited(true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChildRecordViewHolder holder,
                                 int position) {
        // Passing the position lets bind number rows from 1.
        holder.bind(records.get(position),showDelete,position);
        // A new listener is set on every bind and keeps this bind's position.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onDeleted(position);
                }
            }
        });
        // Set again on every bind, so a recycled holder always forwards to the adapter's current
        // OnDeleteListener.
        holder.setDeleteListener(deleteListener);
    }

    @NonNull
    @Override
    public ChildRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_child_record, null);
        return new ChildRecordViewHolder(view);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setSelectedRecord(int selectedRecord) {
        setAllRecordsSelectable();
        // -1 means no selection, so every row ends up visited. Otherwise the index must be below
        // records.size(). Example: with three records, setSelectedRecord(1) leaves only the second
        // row marked as incomplete.
        if (selectedRecord != -1 && records.size() > 0) {
            records.get(selectedRecord).setVisited(false);
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setClickListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public interface OnDeleteListener {
        void onDeleteClick(int position);
    }


    /**
     * Caches one row's views. Its delete-button handler is installed once and reads deleteListener
     * when the tap happens.
     */
    static class ChildRecordViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView subtitleText;
        private TextView timeText;
        private ImageView iconImage;
        private ImageView deleteButton;
        private TextView serialText;
        private FrameLayout statusContainer;
        private ImageView statusIcon;
        private OnDeleteListener deleteListener;


        ChildRecordViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = itemView.findViewById(R.id.tvTitle);
            subtitleText = itemView.findViewById(R.id.tvSubTitle);
            timeText = itemView.findViewById(R.id.txttime);
            TextView dateTimeText = itemView.findViewById(R.id.txtdateandtime);
            iconImage = itemView.findViewById(R.id.ivtask);
            deleteButton = itemView.findViewById(R.id.deleteChildRecord);
            serialText = itemView.findViewById(R.id.tvSerialNumber);
            statusContainer = itemView.findViewById(R.id.choiceListStatusContainer);
            statusIcon = itemView.findViewById(R.id.asset_object_choice_list_status);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // The position is read at click time through getAdapterPosition(), not
                        // fixed at construction.
                        deleteListener.onDeleteClick(getAdapterPosition());
                    }
                }
            });
        }

        public View getItemView() {
            return itemView;
        }

        public void setDeleteListener(OnDeleteListener listener) {
            this.deleteListener = listener;
        }

        public void bind(Stop record, boolean showDelete,int index) {
            // index is zero-based, so the first row shows "1".
            serialText.setText(String.valueOf(index + 1));
            titleText.setText(
                    CommonUtils.isBlank(record.getName()) ? "Untitled" : record.getName()
            );
            subtitleText.setText(record.getSubtitle());
            // The thumbnail is treated as a relative path. If that file exists under the storage
            // directory it is loaded from disk; otherwise the same path is loaded from API_BASE.
            String localPath = Cysavex.getStorageDirectory() + File.separator+record.getThumbnail();

            File file = new File(localPath);
            if (file.exists()) {
                ImageLoader.getInstance().loadFileInto(
                        file,
                        R.drawable.ic_default_form,
                        iconImage
                );
            } else {
                String url = AppHelpers.API_BASE + record.getThumbnail();

                ImageLoader.getInstance().loadUrlInto(
                        url,
                        R.drawable.ic_default_form,
                        iconImage
                );
            }

            // Visited rows are plain white. Unvisited rows get the error background and the
            // instruction text.
            if (record.isVisited()) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                timeText.setText("");

            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.red_error_bg));
                timeText.setText("This record has incomplete fields. Click to correct the fields");

            }


            // Follows the adapter-wide showDelete flag, and both states are set so recycled rows
            // are reset.
            if (showDelete){
                deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }


            // Runs after the icon load above, so a place thumbnail with a blank note replaces the icon
            // with the place image. When there is no place, statusContainer is hidden.
            if (record.getAssetFormObject() != null) {
                if (!CommonUtils.isBlank(record.getAssetFormObject().getThumbnail())) {
                    // When the record has its own thumbnail, the asset image goes into the small
                    // status icon and the container is shown. In the other branch it replaces the
                    // main icon. Both asset loads build the address from BASE_URL, not API_BASE.
                    if (!CommonUtils.isBlank(record.getThumbnail())) {
                        ImageLoader.getInstance().loadUrlInto(
                                AppHelpers.BASE_URL + record.getAssetFormObject().getThumbnail(),
                                R.drawable.ic_default_form,
                                statusIcon
                        );
                        statusContainer.setVisibility(View.VISIBLE);
                    } else {
                        ImageLoader.getInstance().loadUrlInto(
                                AppHelpers.BASE_URL + record.getAssetFormObject().getThumbnail(),
                                R.drawable.ic_default_form,
                                iconImage
                        );
                        statusContainer.setVisibility(View.GONE);
                    }
                } else {
                    statusContainer.setVisibility(View.GONE);
                }
            } else {
                statusContainer.setVisibility(View.GONE);
            }
        }
    }
}
