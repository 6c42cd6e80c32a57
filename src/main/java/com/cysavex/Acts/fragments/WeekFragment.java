/*
 * Shows one week of a month calendar at a time as a list of day sections, with each day's events
 * attached from the local database. loadWeeks builds the month grid from the calendar, groups it
 * into weeks keyed from 1, and attaches events; currentWeek picks which week the adapter shows and
 * updateTitle labels it with its first and last day. onPrevious and onNext step between weeks and
 * move to the previous or next month at either end. When online, the month's range is fetched from
 * the server for the selected calendar, parsed, and the weeks rebuilt; a finished sync and a
 * calendar choice trigger the same refetch.
 */
package com.cysavex.Acts.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormSection;
import com.cysavex.R;
import com.cysavex.Utilities.apiparser.parser.CalendarResponseParser;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.PopupListWindow;

import app.adapters.WeekAdapter;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.base.SessionStore;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;
import app.util.CalendarUtils;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekFragment extends TemplateFragment implements CalendarSupport.MonthNavigator {

    /**
     * Weeks of the current month keyed 1 to weekCount, each a list of day sections; every
     * loadWeeks replaces it.
     */
    private LinkedHashMap<Integer, List<FormSection>> weekDays;
    private AppInfo app;
    private RecyclerView weekView;
    private Calendar calendar;
    private int currentWeek, weekCount;
    private Handler handler = new Handler();
    private SessionStore host;

    /**
     * On a finished sync the current month is refetched for the selected calendar; on a failed
     * sync only a short toast is shown.
     */
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver() {
        @Override
        protected void onDataSyncCompleted(Intent intent) {
            super.onDataSyncCompleted(intent);
            refreshWeek(host.getSelectedCalendarId(), startDate(), endDate());

        }

        @Override
        protected void onDataSyncFailed(Intent intent) {
            super.onDataSyncFailed(intent);
            new ToastHelper(Cysavex.getContext()).showShortMessage("Failed to sync, try again later");
        }

        @Override
        protected void onSyncEnded(Intent intent) {
            super.onSyncEnded(intent);

        }

    };

    /**
     * For each day section, the events for its due date in ISO form and the selected calendar
     * replace the section's events; weeks whose list is null are skipped.
     */
    private void attachSyncStatus(LinkedHashMap<Integer, List<FormSection>> weeks) {
        AndromedaDataManager manager = new AndromedaDataManager(getActivity());
        manager.initCacheHelper();

        for (Integer key : weeks.keySet()) {

            List<FormSection> sections = weeks.get(key);

            if (sections == null) continue;
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).setEvents(manager.getEventsByDate(
                        CalendarUtils.formatMillisIso(sections.get(i).getDueDate()), host.getSelectedCalendarId()));
            }
        }

        manager.close();
    }

    private void registerSyncReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
    }

    private void unregisterSyncReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    }

    /**
     * Offline, nothing is refreshed and the week already shown stays.
     */
    private void refreshWeek(String calendarId, String startDate, String endDate) {
        if (!AppHelpers.isNetworkConnected()) {
            return;
        } else {
            fetchCalendars(calendarId, startDate, endDate);
        }


    }

    /**
     * The offline branch rebuilds the weeks from local data and shows the current week without a
     * request; otherwise the host shows loading until the callback clears it.
     */
    private void fetchCalendars(String calendar, String startDate, String endDate) {
        if (!AppHelpers.isNetworkConnected()) {
            loadWeeks();
            weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
            return;
        } else {
            host.setLoading(true);
        }


        ApiService api = new ApiServiceImpl();
        String trackingId = UUID.randomUUID().toString();

        JSONObject appDetails = new JSONObject();
        Map<String, String> data = new HashMap<>();
        // The app reference is sent as a JSON string with keys a and v inside the form data.
        try {
            appDetails.put("a", app.getAppId());
            appDetails.put("v", app.getVersion());

            data.put("app", appDetails.toString());
            data.put("calendar", calendar);
            data.put("from_date", startDate);
            data.put("to_date", endDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        api.submitForm(AppHelpers.API_BASE + "/getCalendars", data, trackingId, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            // Parsing uses the same range and calendar id as the request, and the weeks are
            // rebuilt here so handleResult shows the current week from fresh data.
            @Override
            public JSONObject mapResult(JSONObject response) {

                CalendarResponseParser parser = new CalendarResponseParser();

                parser.setFromDate(startDate);
                parser.setToDate(endDate);
                parser.setCalendarId(calendar);
                parser.parse(getActivity(), response);

                loadWeeks();
                host.setPopupItems(parser.getListCalendarsPopup());
                return response;
            }

            @Override
            public void handleResult(JSONObject response) {
                weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
                host.setLoading(false);
            }

            // On error only the loading state is cleared; the week shown before stays.
            @Override
            public void handleError(ApiException exception) {
                host.setLoading(false);
            }

            @Override
            public ApiException mapError(ApiException exception) {
                return exception;
            }
        });


    }

    /**
     * weekCount follows the size of the new grouping; callers that change the month set
     * currentWeek again after this runs.
     */
    private void loadWeeks() {
        ArrayList<FormSection> sections = CalendarUtils.filterVisibleDays(CalendarUtils.buildMonthGrid(calendar, 1L));

        weekDays = new LinkedHashMap<>();
        weekDays = CalendarUtils.groupIntoWeeks(sections);

        attachSyncStatus(weekDays);

        weekCount = weekDays.size();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View view) {
        host = (SessionStore) getActivity();

        weekView = view.findViewById(R.id.recyclerView_week);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        weekView.setLayoutManager(layoutManager);

        calendar = host.getCalendar();


        loadWeeks();
        // The week shown first is the one holding the host's selected time.
        long highlightDay = host.getSelectedTime();
        currentWeek = CalendarUtils.findWeekIndex(highlightDay, weekDays);
        // week keys start at 1
        currentWeek += 1;


        updateTitle();
        weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));

        // Choosing a calendar in the host's popup refetches the current month for that item's
        // value.
        host.setCallback(new CalendarSupport.DateSelectListener() {
            @Override
            public void onDateSelected(PopupListWindow.Item item) {
                refreshWeek(item.getValue(), startDate(), endDate());
            }
        });
    }

    @Override
    public void onPrevious() {
        // At week 1 the previous month opens; otherwise the index steps back while it lies within
        // 1 to weekCount. Example: at week 3 of 5 it becomes week 2.
        if (currentWeek == 1) {
            previousMonth();
        } else if (weekCount > 1 && currentWeek >= 1 && currentWeek <= weekCount) {
            currentWeek--;
            updateTitle();
            weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
        }
    }

    @Override
    public void onNext() {
        // At the last week the next month opens; otherwise the index moves up while below
        // weekCount. Example: at week 4 of 5 it becomes week 5, and the next call changes the
        // month.
        if (currentWeek == weekCount) {
            nextMonth();
        } else if (weekCount > 1 && currentWeek >= 1 && currentWeek < weekCount) {
            currentWeek++;
            updateTitle();
            weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
        }
    }

    @Override
    public void onCalendarClick() {

    }

    @Override
    public void onFilterClick() {
    }

    public void nextMonth() {
        // Calendar.add rolls over the year and keeps the day within the new month, so
        // December plus one becomes January of the next year.
        calendar.add(Calendar.MONTH, 1);
        loadWeeks();

        if (!CalendarUtils.startsOnSunday(calendar)) {
            currentWeek = 2;
        } else {
            currentWeek = 1;
        }

        updateTitle();

        weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
        // The local weeks are shown first, then a refetch for the new month runs when online.
        refreshWeek(host.getSelectedCalendarId(), startDate(), endDate());
    }

    public void previousMonth() {
        calendar.add(Calendar.MONTH, -1);
        loadWeeks();

        if (!CalendarUtils.endsOnSaturday(calendar)) {
            // Example: with 5 weeks and a month not ending on Saturday, week 4 is shown; a month
            // ending on Saturday shows week 5.
            currentWeek = weekDays.size() - 1;
        } else {
            currentWeek = weekDays.size();
        }

        updateTitle();

        weekView.setAdapter(new WeekAdapter(weekDays.get(currentWeek)));
        refreshWeek(host.getSelectedCalendarId(), startDate(), endDate());
    }

    /**
     * Joins the short month text, the month's first day and the year with slashes; for the
     * Gregorian calendar the day part is always 1.
     */
    public String startDate() {
        return CalendarUtils.formatCalendarShort(calendar) +
                "/" + calendar.getActualMinimum(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * Same form with the month's last day, which is 28, 29, 30 or 31 depending on month and leap
     * year.
     */
    public String endDate() {
        return CalendarUtils.formatCalendarShort(calendar) +
                "/" + calendar.getActualMaximum(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app comes from the arguments and later supplies the id and version sent by
        // fetchCalendars.
        app = (AppInfo) getArguments().getSerializable(CalendarSupport.currentAppKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause; both must stay
        // paired to avoid a duplicate registration or a leaked receiver.
        registerSyncReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterSyncReceiver();
    }

    /**
     * Hands this fragment to the home activity as its calendar filter; the cast needs the host to
     * be an ActAppHomeNew.
     */
    @Override
    protected void setupListeners() {
        ((ActAppHomeNew) getActivity()).setCalendarFilter(this);
    }

    public void updateTitle() {
        // A currentWeek of 0 or less leaves the title unchanged; otherwise the title spans the
        // first and last day of that week in month-day form, so the week's list must not be empty.
        if (currentWeek > 0) {
            String title = String.format("%s - %s",
                    CalendarUtils.formatMillis(weekDays.get(currentWeek).get(0).getDueDate(), CalendarUtils.monthDayFormat),
                    CalendarUtils.formatMillis(weekDays.get(currentWeek).get(weekDays.get(currentWeek).size() - 1).getDueDate(), CalendarUtils.monthDayFormat));

            host.setDateText(title);
        }
    }

    @Override
    protected void loadData() {

    }
}
