/*
 * Shows FormSection items as week header rows in a RecyclerView, using one row layout for every
 * position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.FormSection;
import com.cysavex.R;

import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter{
    private List<FormSection> weeks;

    public WeekAdapter(List<FormSection> weeks){
        this.weeks=weeks;
    }
    public FormSection getWeek(int position) {
        return weeks.get(position);
    }

    @Override
    public WeekHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week, parent, false);
        return new WeekHeaderViewHolder(rowLayout);
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is needed because the adapter is not typed by holder. Every holder here comes
        // from onCreateViewHolder, and getWeek supplies the section to bind.
        WeekHeaderViewHolder weekHeaderViewHolder = (WeekHeaderViewHolder)holder;
        FormSection week = getWeek(position);
        weekHeaderViewHolder.bind(week);
    }


}
