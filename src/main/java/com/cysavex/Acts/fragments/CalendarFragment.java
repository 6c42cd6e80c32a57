/*
 * Shows one month as a seven-column day grid with the selected day's events listed below, and
 * keeps the shown month, selected day, selected calendar id and loading state in the host activity
 * (a SessionStore). Each refresh rebuilds the grid and then calls loadEvents. Offline, loadEvents
 * marks days straight from the local AndromedaDataManager store. Online, it posts to getCalendars,
 * which fills the host's calendar popup and then rebuilds and marks the grid the same way. Tapping
 * a day loads that day's cached events. Tapping a pinned day moves to the next or previous month.
 * A sync receiver runs between onResume and onPause, and each completed sync refreshes the shown
 * month.
 */
package com.cysavex.Acts.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.FormSection;
import com.cysavex.R;
import com.cysavex.Utilities.apiparser.parser.CalendarResponseParser;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStatusReceiver;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.custom.PopupListWindow;

import app.adapters.DayGridAdapter;
import app.adapters.EventMonthAdapter;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.base.DeleteListener;
import app.base.SessionStore;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.util.AppHelpers;
import app.util.CalendarUtils;
import app.util.CommonUtils;
import app.util.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends TemplateFragment implements CalendarSupport.MonthNavigator {
  private RecyclerView dayGrid;
  private AxListWithEmptyView eventList;
  private DayGridAdapter  monthAdapter;
  private EventMonthAdapter eventAdapter;
  private TextView selectedDateView;
  private Calendar currentDate;
  private SessionStore calendarHost;
  private AppInfo currentApp;
  List<Object> calendar=new ArrayList<>();
  Handler calendarNameHandler=new Handler();


  @Override
  protected int getLayoutId() {
    return R.layout.fragment_month_new;
  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void restoreState(Bundle savedInstanceState) {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment must be created with arguments that hold an AppInfo under currentAppKey.
    // fetchCalendars reads its id and version for the app parameter.
    currentApp = (AppInfo) getArguments()
        .getSerializable(CalendarSupport.currentAppKey);
  }

  @Override
  public void onPause() {
    super.onPause();

    // This pairs with registerSyncReceiver in onResume, so sync refreshes only reach the grid
    // while the fragment is resumed.
    unregisterSyncReceiver();
  }

  @Override
  public void onPrevious() {
    // Calendar.add rolls the year, so January minus one becomes December of the previous year,
    // and keeps the day within the new month.
    currentDate.add(Calendar.MONTH, -1);
    refreshForDate(currentDate);
    calendarHost.setDateText(CalendarUtils.formatCalendarLong(currentDate));
  }

  @Override
  public void onNext() {
    // This mirrors onPrevious: December plus one month becomes January of the next year.
    currentDate.add(Calendar.MONTH, 1);
    refreshForDate(currentDate);
    calendarHost.setDateText(CalendarUtils.formatCalendarLong(currentDate));
  }

  @Override
  public void onResume() {
    super.onResume();
    registerSyncReceiver();
  }

  @Override
  protected void bindViews(View view) {
    // The host activity must be a SessionStore; the shown month comes from getCalendar and the
    // selected day from getSelectedTime.
    calendarHost = (SessionStore)getActivity();
    currentDate = calendarHost.getCalendar();
    calendarHost.setDateText(CalendarUtils.formatCalendarLong(currentDate));



    dayGrid = (RecyclerView) view.findViewById(R.id.recycler_view_calendar);
    // Seven spans give one column per weekday.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
    dayGrid.setLayoutManager(layoutManager);
    monthAdapter = new DayGridAdapter(CalendarUtils.buildMonthGrid(currentDate,1));
    dayGrid.setAdapter(monthAdapter);

    eventList = (AxListWithEmptyView) view.findViewById(R.id.recyclerView_event_list);
    LinearLayoutManager eventsLayoutManager = new LinearLayoutManager(getContext());
    eventList.setLayoutManager(eventsLayoutManager);
    eventList.setupEmptyView(R.string.no_events);
    eventList.setErrorDescriptionColor(R.color.grayErrorColor);
    // The list starts empty; showEvents later swaps in an adapter holding the selected day's
    // events.
    eventAdapter = new EventMonthAdapter(new ArrayList<CalendarEvent>());
    eventList.setAdapter(eventAdapter);

    selectedDateView = (TextView)view.findViewById(R.id.textView_selected_date);

    // This rebuilds the grid a second time, attaches the day listener that the first build lacks,
    // and starts the first event load.
    refreshForDate(currentDate);

    // Picking a calendar in the host's popup reloads events for that calendar id over the range
    // the grid currently covers.
    calendarHost.setCallback(new CalendarSupport.DateSelectListener() {
      @Override
      public void onDateSelected(PopupListWindow.Item item) {
        loadEvents(item.getValue(),getFromDate(),getToDate(),true);
      }
    });
  }

  @Override
  protected void setupListeners() {
    ((ActAppHomeNew)getActivity()).setCalendarFilter(this);
  }

  /**
   * setItems must run before getFromDate and getToDate, because both read their dates from the
   * adapter's items. The request range therefore follows the new grid.
   */
  public void refreshForDate(Calendar dateValue) {
    monthAdapter.setItems(CalendarUtils.buildMonthGrid(dateValue,1));


    attachDayListener();

    loadEvents(calendarHost.getSelectedCalendarId(),getFromDate(),getToDate(),true);
  }

  private void attachDayListener() {
    monthAdapter.setListener(dayClickListener);
  }
  /**
   * A DeleteListener serves as the day-cell click handler, and position is the tapped cell's
   * index. A tap on the already selected cell does nothing.
   */
  DeleteListener dayClickListener = new DeleteListener() {
    @Override
    public void onDeleted(int position) {
      if(monthAdapter.getSelectedPosition() == position)
        return;

      FormSection item = monthAdapter.getItem(position);
      // The host's selected time is set before the month changes. markEventDays then finds it
      // inside the new month and selects that cell.
      calendarHost.setSelectedTime(item.getDueDate());
      // For a pinned cell, an index from 7 to 13 steps back one month and any other index steps
      // forward. For example, index 10 goes to the previous month and index 40 to the next.
      if(item.isPinned()) {
        // move to the adjacent month
        if(position > 6 && position < 14)
          onPrevious();
        else
          onNext();
        return;
      }

      // Visible cells stop here without changing the selection, even though the host's selected
      // time was already updated above.
      if(!item.isVisible() && !item.isPinned()) {
        monthAdapter.setSelectedPosition(position);
        monthAdapter.getItem(position).setActive(true);
        monthAdapter.notifyItemChanged(monthAdapter.getSelectedPosition());
        // -1 means there is no earlier cell whose highlight needs clearing.
        if(monthAdapter.getPreviousSelectedPosition(
        ) != -1) {
          monthAdapter.getItem(monthAdapter.getPreviousSelectedPosition()).setActive(false);
          monthAdapter.notifyItemChanged(monthAdapter.getPreviousSelectedPosition());
        }
        selectDate(item.getDueDate());
      }
    }
  };

  /**
   * A positive value shows the date label. Zero or a negative value hides and blanks it;
   * markEventDays passes 0 when the selected day is outside the shown month.
   */
  private void showSelectedDate(long millis){
    if(millis>0) {
      selectedDateView.setVisibility(View.VISIBLE);
      selectedDateView.setText(CalendarUtils.formatMillis(millis,CalendarUtils.weekdayDayMonthFormat));
    }else{
      selectedDateView.setVisibility(View.GONE);
      selectedDateView.setText("");
    }
  }

  @Override
  public void onCalendarClick() {

  }

  @Override
  public void onFilterClick() {

  }

  private void registerSyncReceiver() {
    // The action string must match the one the sync broadcast is sent with.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("com.cysavex.actions.SYNC_STATUS_CHANGED"));
  }

  private void unregisterSyncReceiver() {
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
  }

  /**
   * Offline, the network is skipped and the days are marked from cached events over the current
   * grid. Online, the marking happens in fetchCalendars' handleResult instead.
   */
  private void loadEvents(final String calendar, final String fromDate,final String toDate,boolean refresh){
    if(!AppHelpers.isNetworkConnected()) {
      // offline: mark days from cached events
      markEventDays(monthAdapter.getItems());
      return;
    }

    fetchCalendars(calendar,fromDate,toDate);
  }

  private BroadcastReceiver syncReceiver = new SyncStatusReceiver() {
    @Override
    protected void onDataSyncCompleted(Intent intent) {
      super.onDataSyncCompleted(intent);
      // After a sync, the current month is rebuilt and its events reloaded.
      refreshForDate(currentDate);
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
   * Each request gets a fresh random UUID tag. The app parameter is a JSON string with keys a and
   * v, sent with the calendar id and the date range.
   */
  private void fetchCalendars(final String calendar, final String fromDate,final String toDate) {
    // setLoading(true) is set while the request runs; both onSuccess and onError set it back to
    // false.
    calendarHost.setLoading(true);
    ApiService api = new ApiServiceImpl();
    String tag = UUID.randomUUID().toString();

    JSONObject jsonAppParam = new JSONObject();
    Map<String, String> mubIdRequest = new HashMap<>();
    try {
      jsonAppParam.put("a", currentApp.getAppId());
      jsonAppParam.put("v", currentApp.getVersion());

      mubIdRequest.put("app", jsonAppParam.toString());
      mubIdRequest.put("calendar", calendar);
      mubIdRequest.put("from_date", fromDate);
      mubIdRequest.put("to_date", toDate);

      System.out.println("Input:" + mubIdRequest.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    api.submitForm(AppHelpers.API_BASE + "/getCalendars", mubIdRequest, tag, new
        TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
      @Override
      public ApiException mapError(ApiException result) {
        return result;
      }

      @Override
      public void handleError(ApiException e) {
        // Loading is cleared before the common error handling, so the indicator stops on every
        // error path.
        if(calendarHost!=null) calendarHost.setLoading(false);
        if (ErrorHandler.handleCommonError(e, getActivity())) {
          return;
        }

      }

      @Override
      public JSONObject mapResult(JSONObject response) {
        CalendarResponseParser parser = new CalendarResponseParser();
        parser.setFromDate(fromDate);
        parser.setToDate(toDate);
        parser.setCalendarId(calendar);
        parser.parse(getActivity(), response);
        calendarHost.setPopupItems(parser.getListCalendarsPopup());
        if(CommonUtils.isBlank(calendarHost.getSelectedCalendarId())&&parser.getListCalendarsPopup().size()>0)calendarHost.setSelectedCalendarId(parser.getListCalendarsPopup().get(0).getValue());

        return response;
      }

      @Override
      public void handleResult(JSONObject response) {
        // The grid is rebuilt from currentDate as it stands when the response arrives, then marked
        // from the cache.
        monthAdapter.setItems(CalendarUtils.buildMonthGrid(currentDate,1));
        markEventDays(monthAdapter.getItems());
        if(calendarHost!=null) calendarHost.setLoading(false);

      }
    });
  }

  /**
   * Reads cached events for the host's selected calendar between the dates of item 7 and the last
   * item. A cell is flagged done when any event falls on the same day, month and year, whatever
   * its time. For example, a cell for day 5 of month 3 matches an event on day 5 of month 3 of
   * that year.
   */
  private void markEventDays(List<FormSection> items) {
    SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(CalendarUtils.isoDateTimePattern, Locale.getDefault());
    // An empty grid returns before index 7 is read. Any non-empty grid must hold at least eight
    // items.
    if(items.size()==0){
      return;//if items are empty
    }
    try {
      AndromedaDataManager manager = new AndromedaDataManager(getActivity());
      manager.initCacheHelper();
      String controlToken=calendarHost.getSelectedCalendarId();
      List<CalendarEvent> events = manager.getEventsBetween(CalendarUtils.formatMillisIso(items.get(7).getDueDate()), CalendarUtils.formatMillisIso(items.get(items.size()-1).getDueDate()), controlToken);//fromDate,toDate,calendarId
      manager.close();

      for (int i = 0; i < items.size(); i++) {
        FormSection item = items.get(i);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getDueDate());
        int eventDay = calendar.get(Calendar.DAY_OF_MONTH);
        int eventMonth = calendar.get(Calendar.MONTH) + 1;
        int eventYear = calendar.get(Calendar.YEAR);

        // Each cell's flag is reset first, so marks left over from an earlier pass are cleared.
        item.setDone(false);
        for (int j = 0; j < events.size(); j++) {
          // A ParseException on any event ends the pass here and is only printed. The notify and
          // selection steps below then don't run.
          Date eventDate = simpleDateFormat.parse(events.get(j).getEventDate());
          Calendar eventCal = Calendar.getInstance();
          eventCal.setTime(eventDate);
          int day = eventCal.get(Calendar.DAY_OF_MONTH);
          int month = eventCal.get(Calendar.MONTH) + 1;
          int year = eventCal.get(Calendar.YEAR);
          if (eventDay == day) {
            if (eventMonth == month) {
              if (eventYear == year) {
                item.setDone(true);
                break;
              }
            }
          }

        }

      }
      monthAdapter.notifyDataSetChanged();
      Calendar syncCal=Calendar.getInstance();
      syncCal.setTimeInMillis(calendarHost.getSelectedTime());
      // If the selected day lies in the shown month, its events are listed and its cell
      // highlighted by date millis. Otherwise the label is hidden and the list is cleared.
      if(CalendarUtils.isSameMonth(syncCal,currentDate)){
        selectDate(calendarHost.getSelectedTime());

        monthAdapter.selectItemById(calendarHost.getSelectedTime());

      }else{
        showSelectedDate(0);
        showEvents(null);

      }

    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * The request range runs from the adapter's getItemIdAt7 value to its getLastItemId value, both
   * formatted with usDatePattern.
   */
  public String getFromDate() {
    return CalendarUtils.formatMillisWithPattern(monthAdapter.getItemIdAt7(), CalendarUtils.usDatePattern);
  }

  public String getToDate() {
    return CalendarUtils.formatMillisWithPattern(monthAdapter.getLastItemId(), CalendarUtils.usDatePattern);
  }

  /**
   * A non-empty list gets a new adapter. Null or empty empties the current adapter, leaving the
   * list with no items.
   */
  public void showEvents(List<CalendarEvent> events) {
    if(events!=null && events.size()>0) {
      eventAdapter = new EventMonthAdapter(events);
      eventList.setAdapter(eventAdapter);
    }else{
      eventAdapter.setItems(new ArrayList<CalendarEvent>());
    }
  }

  /**
   * The date label is updated first. Then that day's events for the selected calendar are read
   * from the cache, which is closed before they are shown.
   */
  public void selectDate(long millis) {
    showSelectedDate(millis);
    AndromedaDataManager manager = new AndromedaDataManager(getActivity());
    manager.initCacheHelper();
    String controlToken=calendarHost.getSelectedCalendarId();
    List<CalendarEvent> events= manager.getEventsByDate(CalendarUtils.formatMillisIso(millis), controlToken);
    manager.close();

    showEvents(events);
  }

}
