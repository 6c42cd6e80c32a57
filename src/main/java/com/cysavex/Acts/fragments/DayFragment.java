/*
 * Shows one day's calendar events. loadData takes the day from the "currentSelectedTime" argument,
 * or the current time when it is missing or zero. It writes the formatted date to its own header
 * and to the host, then reads that day's events for the host's selected calendar and hands them to
 * the adapter. A SessionStore host's callback reruns loadData. The resolved time is saved with the
 * instance state and copied back into the arguments on restore, so a recreated fragment reloads
 * the same day.
 */
package com.cysavex.Acts.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.CalendarEvent;
import com.cysavex.R;

import app.adapters.EventMonthAdapter;
import app.base.SessionStore;
import app.database.AndromedaDataManager;
import app.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar's day view: the stored events of the selected day ("currentSelectedTime") in the
 * host's selected calendar.
 */
public class DayFragment extends TemplateFragment {

    /**
     * Set only by loadData; if the state is saved before loadData runs, zero is saved, which
     * loadData later reads as today.
     */
    private long selectedTime;
    private TextView dateText;
    private EventMonthAdapter eventAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_day;
    }

    @Override
    protected void bindViews(View v) {
        dateText = v.findViewById(R.id.textView_day_date);
        RecyclerView eventList = v.findViewById(R.id.recyclerView_day_events);
        eventList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty so the list has an adapter before loadData fills it.
        eventAdapter = new EventMonthAdapter(new ArrayList<CalendarEvent>());
        eventList.setAdapter(eventAdapter);
    }

    @Override
    protected void setupListeners() {
        if (getActivity() instanceof SessionStore) {
            ((SessionStore) getActivity()).setCallback(item -> loadData());
        }
    }

    @Override
    protected void loadData() {
        selectedTime = getArguments() == null ? 0L : getArguments().getLong("currentSelectedTime", 0L);
        if (selectedTime == 0L) {
            selectedTime = Calendar.getInstance().getTimeInMillis();
        }
        String title = CalendarUtils.formatMillisWithPattern(selectedTime, CalendarUtils.fullDatePattern);
        dateText.setText(title);
        String calendarId = "";
        if (getActivity() instanceof SessionStore) {
            SessionStore host = (SessionStore) getActivity();
            host.setDateText(title);
            calendarId = host.getSelectedCalendarId();
        }
        AndromedaDataManager manager = new AndromedaDataManager(getContext());
        manager.initCacheHelper();
        // The query takes the day in ISO form rather than millis.
        List<CalendarEvent> events = manager.getEventsByDate(CalendarUtils.formatMillisIso(selectedTime), calendarId);
        manager.close();
        eventAdapter.setItems(events);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("currentSelectedTime")) {
            // Copied into the arguments because loadData reads the day only from there.
            getArguments().putLong("currentSelectedTime", savedInstanceState.getLong("currentSelectedTime"));
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("currentSelectedTime", selectedTime);
    }
}
