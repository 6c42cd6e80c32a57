/*
 * Shows Location entries as rows with a selected or normal pin icon, and lets a title query narrow
 * which rows appear. allItems keeps the full list while visibleItems holds what is on screen; both
 * start as the same list, and the filter swaps visibleItems for its result. Each ReferenceHolder
 * gets this adapter as its actions, so holder callbacks pass through here before reaching the
 * listener given at construction.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of Location entries that can be narrowed by a title filter. Row clicks are
 * forwarded to the listener, and the selected-pin icon follows each item's visible flag.
 */
public class MapChoiceAdapter extends RecyclerView.Adapter implements ReferenceHolder.ReferenceActions, Filterable {


    /**
     * Rows currently on screen; publishResults replaces this reference, while allItems is never
     * reassigned.
     */
    private List<Location> visibleItems;
    private final List<Location> allItems;
    ReferenceHolder.ReferenceActions listener;
    /**
     * Only ever set to false in this class, so getItemViewType returns 1 and onItemRemove always
     * runs its visibility reset.
     */
    private boolean singleChoice = false;

    public MapChoiceAdapter(ReferenceHolder.ReferenceActions listener, List<Location> allItems) {
        this.listener = listener;
        this.singleChoice = false;
        this.allItems = allItems;
        // No copy is made: both fields point at the caller's list, and setVisible calls below
        // change the caller's Location objects.
        this.visibleItems = allItems;
    }

    @Override
    public ReferenceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reference_choice_on_map, parent, false);
        // Passing this adapter as the holder's ReferenceActions routes the holder's callbacks to
        // onItemClick, onItemRemove and getSelectedIds here.
        return new ReferenceHolder(view, this);
    }

    @Override
    public List<String> getSelectedIds() {
        // Without a listener a fresh empty list is returned, so callers get no selection rather
        // than null.
        if (listener != null)
            return listener.getSelectedIds();
        else
            return new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return singleChoice ? 2 : 1;
    }

    @Override
    public void onItemClick(Location allSurvey) {
        listener.onItemClick(allSurvey);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Location> result;
                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    List<Location> filteredList = new ArrayList<>();

                    for (Location a : allItems) {
                        // Titles match on a case-insensitive substring test, so the query "park"
                        // keeps "Central Park"; the second test checks the query in its original
                        // case.
                        if (a.getTitle().toLowerCase().contains(charString.toLowerCase()) || a.getTitle().contains(charSequence)
                        ) {
                            filteredList.add(a);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The visible list is swapped and every row is rebound; allItems is left as it
                // was.
                visibleItems = (ArrayList<Location>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReferenceHolder referenceHolder = (ReferenceHolder) holder;
        Location item = visibleItems.get(position);
        referenceHolder.bind(item);
        // The pin icon is chosen on every bind, so recycled rows always show the current item's
        // flag.
        if (item.isVisible()) {
            referenceHolder.getImage().setImageResource(R.drawable.ic_selected_gps_markar_pin);
        } else {
            referenceHolder.getImage().setImageResource(R.drawable.ic_normal_gps_markar_pin);
        }
        // Row, title and subtitle clicks all call the outer listener's onItemRemove with the item
        // at the position captured at bind time, so this class's onItemRemove and its visibility
        // reset are not part of these clicks.
        referenceHolder.getRowView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemRemove(visibleItems.get(position));
                }
            }
        });
        referenceHolder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemRemove(visibleItems.get(position));
                }
            }
        });
        referenceHolder.getSubtitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemRemove(visibleItems.get(position));
                }
            }
        });
    }

    @Override
    public void onItemRemove(Location allSurvey) {
        // Every other visible item is hidden, and the clicked item keeps its own flag, since the
        // matching branch only sets true when it is already true. Example: with A and B visible
        // and C hidden, removing B hides A, keeps B visible and leaves C hidden.
        if (!singleChoice) {
            for (Location othersSurvey : allItems) {
                if (!othersSurvey.equals(allSurvey) && othersSurvey.isVisible()) {
                    othersSurvey.setVisible(false);
                } else if (othersSurvey.equals(allSurvey)) {
                    if (allSurvey.isVisible())
                        othersSurvey.setVisible(true);
                }
            }
            notifyDataSetChanged();
        }
        // The listener is told after the rows have been refreshed.
        listener.onItemRemove(allSurvey);
    }

}
