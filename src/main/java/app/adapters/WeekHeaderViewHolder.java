/*
 * Binds one FormSection as a day header with a nested list of that day's events. The day number
 * and name are styled by isRequired. Each bind installs a new LinearLayoutManager and
 * EventMonthAdapter for the section's events. It then caps the list's height at 30% of the screen
 * height once the list has been measured. A touch listener hands vertical drags to the nested list
 * while it can scroll that way and returns them to an ancestor at its ends. The week header text
 * is GONE in both branches, though archived sections still get a date-range string.
 */
package app.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.FormSection;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CalendarUtils;
import app.util.CommonUtils;

public class WeekHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText, dayNameText, dayNumberText;
    private RecyclerView weekRecycler;

    public WeekHeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        LinearLayout container = itemView.findViewById(R.id.ll_date);
        headerText = itemView.findViewById(R.id.textView_week_header);
        dayNameText = itemView.findViewById(R.id.textView_day_name);
        dayNumberText = itemView.findViewById(R.id.textView_day_number);
        weekRecycler = itemView.findViewById(R.id.recyclerView_item_week);
        View dividerView = itemView.findViewById(R.id.view_divider);
    }

    /**
     * Required days get a purple circle with a white number and a purple name. Other days get a
     * transparent background and black text.
     */
    private void bindDayStyle(FormSection formSection) {
        if (formSection.isRequired()) {
            dayNumberText.setBackgroundResource(R.drawable.circle_background_purple);
            dayNameText.setTextColor(Cysavex.getContext().getResources().getColor(R.color.purple));
            dayNumberText.setTextColor(Cysavex.getContext().getResources().getColor(R.color.white));


        } else {
            dayNumberText.setBackgroundResource(R.color.transparent);
            dayNameText.setTextColor(Cysavex.getContext().getResources().getColor(R.color.black));
            dayNumberText.setTextColor(Cysavex.getContext().getResources().getColor(R.color.black));
        }
    }

    private void adjustRecyclerHeight(RecyclerView recycler) {
        // Posted so that the height is measured after the new adapter has had a chance to lay out
        // its rows.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                int height = CommonUtils.getRecyclerViewHeight(recycler);
                // Example: on a 2000 px tall screen the cap is 600 px, so a list measuring 900 px
                // is set to 600. An empty list, or one under the cap, goes back to WRAP_CONTENT.
                if (recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0 && height > getMaxHeight()) {
                    ViewGroup.LayoutParams lp = recycler.getLayoutParams();
                    lp.height = getMaxHeight();
                    recycler.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = recycler.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    recycler.setLayoutParams(lp);
                }
            }
        });
    }

    public void bind(FormSection formSection) {
        dayNumberText.setText(formSection.getName());
        dayNameText.setText(formSection.getLabel());
        bindDayStyle(formSection);


        LinearLayoutManager layoutManager = new LinearLayoutManager(Cysavex.getContext());
        weekRecycler.setLayoutManager(layoutManager);
        EventMonthAdapter innerAdapter = new EventMonthAdapter(formSection.getEvents());
        weekRecycler.setAdapter(innerAdapter);
        adjustRecyclerHeight(weekRecycler);
        weekRecycler.addOnItemTouchListener(scrollListener);


        if (formSection.isArchived()) {
            headerText.setVisibility(View.GONE);
            // Formats as "due date - timestamp", each in monthDayFormat.
            headerText.setText(String.format(
                    "%s - %s",
                    CalendarUtils.formatMillis(formSection.getDueDate(), CalendarUtils.monthDayFormat),
                    CalendarUtils.formatMillis(formSection.getTimestamp(), CalendarUtils.monthDayFormat))
            );

        } else {
            headerText.setVisibility(View.GONE);
        }
    }


    /**
     * Set on ACTION_DOWN only, so each move is compared with where the touch began rather than
     * with the previous move.
     */
    float lastY = 0;
    // Keeps touches in the nested list while it can still scroll, and releases them to the parent at its edges.
    RecyclerView.OnItemTouchListener scrollListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A finger moving down (y growing) scrolls toward the top, so direction -1 is
                    // checked. A finger moving up checks direction 1.
                    if (lastY < motionEvent.getY()
                            && view.canScrollVertically(-1)) {
                        disallowParentIntercept(view);

                    }
                    if (lastY < motionEvent.getY()
                            && !view.canScrollVertically(-1)) {
                        allowParentIntercept(view);

                    }
                    if (lastY > motionEvent.getY() && view.canScrollVertically(1)) {
                        disallowParentIntercept(view);

                    }
                    if (lastY > motionEvent.getY() && !view.canScrollVertically(1)) {
                        allowParentIntercept(view);
                    }
                    break;
            }

            // Never claims the gesture, so the nested list still scrolls by itself. Only the
            // ancestor's right to intercept changes.
            return false;
        }

    };


    public void disallowParentIntercept(RecyclerView view) {
        // Walks three parents up from the recycler, so the recycler must sit at least that deep in
        // the hierarchy.
        view.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void allowParentIntercept(RecyclerView view) {
        view.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);

    }

    public int getMaxHeight() {
        // Integer math. Example: a 1920 px screen gives 1920 * 30 / 100 = 576 px.
        return Cysavex.getContext().getResources().getDisplayMetrics().heightPixels *
                30 / 100;
    }
}
