/*
 * Hosts a calendar screen: a toolbar with filter, previous, next and calendar buttons above a
 * container into which a day, week or month child fragment is swapped. The state it holds (the
 * chosen calendar key, the view mode, the selected time and the AppInfo) feeds two lazily built
 * popups and the arguments of each child fragment. Button clicks go first to an optional
 * MonthNavigator and then open this fragment's own popups, and a calendar choice is passed on to a
 * DateSelectListener. onCreate restores AppInfo, then onCreateView loads the calendar entries and
 * shows the month view. The event-click receiver is registered in onResume and unregistered in
 * onPause, so event details open only while the fragment is resumed.
 */
package com.cysavex.Acts.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cysavex.Acts.EventDetailsBottomSheet;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.PreferenceEntry;
import com.cysavex.R;
import com.cysavex.custom.PopupListWindow;

import app.database.AndromedaDataManager;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarSupport extends Fragment implements View.OnClickListener {

    /**
     * Holds the same key string that the code writes literally for the serialized AppInfo in
     * arguments, saved state and child bundles.
     */
    public static String currentAppKey = "currentApp";
    /**
     * Read back in onCreate, forwarded to every child fragment, and written out again in
     * onSaveInstanceState.
     */
    private AppInfo appInfo;
    private MonthNavigator monthNavigator;
    private Calendar calendar;
    /**
     * Epoch milliseconds, passed to children as "currentSelectedTime" only when appInfo is
     * non-null.
     */
    private long selectedTime = 0L;

    /**
     * Key of the chosen calendar entry: set to the first stored entry by loadCalendars, replaced
     * by calendar popup picks, and left empty when no entries exist.
     */
    private String selectedKey = "";
    /**
     * One of the ViewModes values; it is reapplied as the highlighted row each time the filter
     * popup reopens.
     */
    private String selectedViewMode = ViewModes.MONTH;
    private ProgressDialog progressDialog;

    /**
     * Each popup is built on its first show and reused after that.
     */
    private PopupListWindow filterPopup;
    private PopupListWindow calendarPopup;

    private ImageView filterButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView calendarButton;
    private TextView dateText;
    private TextView switchCalendarText;
    /**
     * The list object stays the same; setPopupItems only swaps its contents, and this list is what
     * the calendar popup receives when it is first built.
     */
    private ArrayList<PopupListWindow.Item> popupItems = new ArrayList<>();
    private DateSelectListener dateSelectListener;


    /**
     * A null or empty list is ignored, so the previous items stay in place instead of being
     * cleared.
     */
    public void setPopupItems(ArrayList<PopupListWindow.Item> popupItems) {
        if (popupItems != null && popupItems.size() > 0) {
            this.popupItems.clear();
            this.popupItems.addAll(popupItems);
        }
    }

    public void setSelectedTime(long time) {
        selectedTime = time;
    }

    /**
     * Each callback fires before this fragment's own reaction to the click, and for filter and
     * calendar clicks that reaction is opening a popup.
     */
    public interface MonthNavigator {
        void onPrevious();

        void onNext();

        void onCalendarClick();

        void onFilterClick();
    }

    public void setMonthNavigator(MonthNavigator monthNavigator) {
        this.monthNavigator = monthNavigator;
    }


    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }


    /**
     * Receives the chosen calendar popup item, whose value is the entry key, after selectedKey and
     * the title have already been updated.
     */
    public interface DateSelectListener {
        void onDateSelected(PopupListWindow.Item selectedItem);
    }

    public void setSelectedKey(String id) {
        selectedKey = id;
    }

    private void setupClickListeners() {
        filterButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
    }

    // Previous/next navigation is only offered in month and week mode
    private void updateNavigationVisibility(String tag) {
        switch (tag) {
            case "calendar-month":
            case "calendar-week":
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                break;
            case "calendar-day":
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Saved state wins over arguments; if a saved bundle exists but lacks the key, appInfo ends up
     * null and the arguments are not consulted.
     */
    private void restoreAppState(Bundle bundle) {
        if (bundle != null) {
            appInfo = (AppInfo) bundle.getSerializable("currentApp");
        } else if (getArguments() != null) {
            appInfo = (AppInfo) getArguments().getSerializable("currentApp");
        }
    }

    private ArrayList<PopupListWindow.Item> getPopupItems() {
        return popupItems;
    }

    /**
     * The popup listener matches these values as literals, so changing one here also means
     * changing the matching case in showFilterPopup.
     */
    static class ViewModes {
        static String DAY = "day";
        static String WEEK = "week";
        static String MONTH = "month";
    }


    /**
     * Every row is created unselected; showFilterPopup marks the current mode afterwards through
     * selectItem.
     */
    private static ArrayList<PopupListWindow.Item> buildViewModeItems(String selectedViewMode) {
        ArrayList<PopupListWindow.Item> items = new ArrayList<>();
        items.add(new PopupListWindow.Item(R.drawable.ic_day, "Day", ViewModes.DAY, false));
        items.add(new PopupListWindow.Item(R.drawable.ic_week, "Week", ViewModes.WEEK, false));
        items.add(new PopupListWindow.Item(R.drawable.ic_month, "Month", ViewModes.MONTH, false));
        return items;
    }

    /**
     * AppInfo goes into the arguments so restoreAppState can find it again when the framework
     * recreates the fragment.
     */
    public static CalendarSupport newInstance(AppInfo currentApp) {
        Bundle args = new Bundle();
        args.putSerializable("currentApp", currentApp);
        CalendarSupport fragment = new CalendarSupport();
        fragment.setArguments(args);
        return fragment;
    }

    // The first stored entry becomes the initially selected calendar
    private void loadCalendars() {
        AndromedaDataManager dbManager = new AndromedaDataManager(getContext());
        dbManager.open();
        List<PreferenceEntry> items = dbManager.getPreferenceEntries();
        dbManager.close();
        ArrayList<PopupListWindow.Item> finalList = new ArrayList<>();
        // For entries (k1,"Work") and (k2,"Home"), selectedKey becomes k1, the title becomes
        // "Work", and the popup gets Work/k1 and Home/k2; with no entries, selectedKey and
        // popupItems keep their old values.
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                selectedKey = items.get(i).getKey();
                getActivity().setTitle(items.get(i).getValue());
            }
            finalList.add(new PopupListWindow.Item(items.get(i).getValue(), items.get(i).getKey()));
        }
        setPopupItems(finalList);
    }

    private void showFragment(String tag) {
        Fragment fragment = null;
        switch (tag) {
            case "calendar-day":
                fragment = new DayFragment();
                break;
            case "calendar-week":
                fragment = new WeekFragment();
                break;
            case "calendar-month":
                fragment = new CalendarFragment();
                break;
        }

        // Runs before the null check, so an unknown tag still reaches updateNavigationVisibility,
        // which ignores it, and then nothing is shown.
        updateNavigationVisibility(tag);
        if (fragment == null) return;
        // Without appInfo the bundle stays empty, so the child receives neither the app nor the
        // selected time.
        Bundle bundle = new Bundle();
        if (appInfo != null) {
            bundle.putSerializable("currentApp", appInfo);
            bundle.putLong("currentSelectedTime", selectedTime);
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Any fragment already under the shared tag is removed before the replace, so only the new
        // child is found under "FRAG_CAL_TAG"; the activity's fragment manager is used, not a
        // child manager.
        Fragment previousCalendarFragment = getActivity().getSupportFragmentManager().findFragmentByTag("FRAG_CAL_TAG");
        if (previousCalendarFragment != null) {
            transaction.remove(previousCalendarFragment);
        }
        transaction.replace(R.id.calendar_container_fragment, fragment, "FRAG_CAL_TAG");
        // Commits even after the host state has been saved, at the cost of the transaction
        // possibly being dropped if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        RelativeLayout actionLayout = view.findViewById(R.id.rl_action_layout);
        // The button fields must be bound before setupClickListeners runs, because it attaches the
        // listener through these fields.
        filterButton = view.findViewById(R.id.imageView_filter);
        previousButton = view.findViewById(R.id.imageView_previous);
        dateText = view.findViewById(R.id.textView_date);
        nextButton = view.findViewById(R.id.imageView_next);
        calendarButton = view.findViewById(R.id.imageView_calendar);
        // Non-cancelable, so it stays up until showProgress(false) is called, which onPause always
        // does.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The empty title leaves the action bar title to loadCalendars, which sets the activity
        // title from the first entry.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setupClickListeners();

        // loadCalendars runs first so selectedKey and the popup items exist before any view mode
        // is shown.
        loadCalendars();
        showFragment("calendar-month");
        // Captures the current instant, which getCalendar and getSelectedTime then expose.
        calendar = Calendar.getInstance();
        setSelectedTime(calendar.getTimeInMillis());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreAppState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the host activity but still passes the item to the superclass.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerEventReceiver in onResume, so each registration is matched by
        // exactly one unregistration.
        getActivity().unregisterReceiver(eventClickReceiver);
        showProgress(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        registerEventReceiver();
    }

    @Override
    public void onClick(View v) {
        // For the navigator-backed buttons, the navigator is notified first and the popup is
        // opened afterwards.
        switch (v.getId()) {
            case R.id.imageView_filter:
                if (monthNavigator != null) {
                    monthNavigator.onFilterClick();
                }
                showFilterPopup(filterButton);
                break;
            case R.id.imageView_next:
                if (monthNavigator != null) {
                    monthNavigator.onNext();
                }
                break;

            case R.id.imageView_previous:
                if (monthNavigator != null) {
                    monthNavigator.onPrevious();
                }
                break;

            case R.id.button_search:
                onSearchClick();
                break;

            case R.id.textView_switch_calendar:
                showCalendarPopup(switchCalendarText);
                break;
            case R.id.imageView_calendar:
                if (monthNavigator != null) {
                    monthNavigator.onCalendarClick();
                }
                showCalendarPopup(calendarButton);
                break;
        }
    }


    private void onSearchClick() {

    }

    public void showFilterPopup(View view) {

        if (filterPopup != null) {
            // Reapplies the highlight because selectedViewMode may have changed since the popup
            // was last shown.
            filterPopup.selectItem(selectedViewMode);
            filterPopup.show(view, 0, 5, Gravity.START);
        } else {
            PopupListWindow.PopupStyleBuilder builder =
                    new PopupListWindow.PopupStyleBuilder();

            builder.setRadius(0.5f);
            builder.setTextStyle(Typeface.BOLD);

            filterPopup = new PopupListWindow(getContext(), builder.build());
            final ArrayList<PopupListWindow.Item> items = buildViewModeItems(selectedViewMode);
            filterPopup.setItems(items);
            filterPopup.selectItem(selectedViewMode);

            // Each mode value maps to a fragment tag, for example "week" to "calendar-week", and
            // the popup is dismissed only for those three values.
            filterPopup.setItemClickListener(item -> {
                switch (item.getValue()) {
                    case "day":
                        showFragment("calendar-day");
                        filterPopup.dismiss();
                        break;
                    case "week":
                        showFragment("calendar-week");
                        filterPopup.dismiss();
                        break;
                    case "month":
                        showFragment("calendar-month");
                        filterPopup.dismiss();
                        break;
                }
                // Set after the switch for any clicked value, so the next popup opening highlights
                // it.
                selectedViewMode = item.getValue();
            });
            filterPopup.show(view, 0, 5, Gravity.START);
        }
    }

    public void showProgress(boolean shouldShow) {
        // Does nothing until onCreateView has created the dialog.
        if (progressDialog != null) {
            if (shouldShow) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Created with the fragment, so the same instance is registered and unregistered across resume
     * and pause cycles.
     */
    BroadcastReceiver eventClickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Copies the event extra into the bottom sheet's arguments under the same key; a
                // missing extra is passed along as null.
                if (intent.getAction().equals("Broadcast.Event.Click")) {
                    EventDetailsBottomSheet eventDetails = new EventDetailsBottomSheet();
                    Bundle args = new Bundle();
                    CalendarEvent dayEvent = (CalendarEvent) intent.getSerializableExtra("com.cysavex.extras.EVENT_OBJECT");
                    args.putSerializable("com.cysavex.extras.EVENT_OBJECT", dayEvent);
                    eventDetails.setArguments(args);
                    eventDetails.show(getActivity().getSupportFragmentManager(), "EventDetailsBottomSheet");
                }
            }
        }
    };

    private void registerEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Broadcast.Event.Click");
        // Not exported, so broadcasts sent by other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(getActivity(), eventClickReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void showCalendarPopup(View view) {
        if (calendarPopup != null) {
            // Reapplies the highlight so it follows selectedKey after loadCalendars or an earlier
            // pick has changed it.
            calendarPopup.selectItem(selectedKey);
            calendarPopup.show(view, 0, 5, Gravity.END);
        } else {
            PopupListWindow.PopupStyleBuilder builder =
                    new PopupListWindow.PopupStyleBuilder();

            builder.setRadius(0.5f);
            builder.setTextStyle(Typeface.BOLD);

            calendarPopup = new PopupListWindow(getContext(), builder.build());
            final ArrayList<PopupListWindow.Item> items = getPopupItems();
            calendarPopup.setItems(items);
            calendarPopup.selectItem(selectedKey);

            // Updates the key and the activity title first, then dismisses the popup, then
            // notifies the listener.
            calendarPopup.setItemClickListener(item -> {
                selectedKey = item.getValue();
                getActivity().setTitle(item.getTitle());
                calendarPopup.dismiss();
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(item);
                }
            });
            calendarPopup.show(view, 0, 5, Gravity.END);
        }
    }


    public Calendar getCalendar() {
        return calendar;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public void setDateText(String monthAndYear) {
        // Valid only after onCreateView has bound dateText.
        dateText.setText(monthAndYear);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so restoreAppState can read it back in onCreate when the fragment is recreated.
        outState.putSerializable("currentApp", appInfo);
        Logger.error("FragmentState", "FragmentCalendar: onSaveInstanceState");
    }
}
