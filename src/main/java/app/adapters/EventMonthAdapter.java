/*
 * Renders CalendarEvent entries one item_event_month row each, and hands each event to
 * EventViewHolder.bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class EventMonthAdapter extends RecyclerView.Adapter {

    private List<CalendarEvent> items = new ArrayList<>();

    public EventMonthAdapter(List<CalendarEvent> events) {
        this.items = events;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_month, parent, false);
        return new EventViewHolder(view);
    }

    /**
     * Clears and refills the list passed to the constructor in place, so the caller's list changes
     * too; the argument must be a different list object, since clearing first would empty it.
     */
    public void setItems(List<CalendarEvent> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarEvent ageInfo = items.get(position);

        EventViewHolder ageViewHolder = (EventViewHolder) holder;
        ageViewHolder.bind(ageInfo);
    }
}
