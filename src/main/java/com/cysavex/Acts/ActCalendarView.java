/*
 * Hosts a calendar screen that swaps month, week and day fragments into one container and offers
 * popups for choosing the view and the calendar. On creation it reads an optional AppInfo extra,
 * sets up the toolbar and navigation buttons, loads key/value calendar entries from the local
 * database into the switch list, and shows the month fragment. The view popup maps its "day",
 * "week" and "month" values onto fragment tags and remembers the choice in currentFilter. The
 * calendar popup updates currentCalendarId and the title. While the activity is resumed, a
 * non-exported receiver listens for event-click broadcasts and opens a bottom sheet with the
 * clicked event.
 */
package com.cysavex.Acts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Acts.fragments.CalendarFragment;
import com.cysavex.Acts.fragments.DayFragment;
import com.cysavex.Acts.fragments.WeekFragment;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.PreferenceEntry;
import com.cysavex.R;
import com.cysavex.custom.PopupListWindow;

import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActCalendarView extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the AppInfo; the value is used only if it is actually an AppInfo
     * instance.
     */
    public static String CURRENT_APP_EXTRA = "currentApp";

    private ImageView filterButton, previousButton, nextButton, calendarButton;

    private TextView switchCalendarText;

    private ProgressDialog progressDialog;

    private PopupListWindow filterPopup;

    /**
     * Backing list for the calendar-switch popup, filled through setCalendarItems; an empty
     * database result leaves it empty, so the popup then has no entries.
     */
    private ArrayList<PopupListWindow.Item> calendarItems = new ArrayList<>();

    private PopupListWindow switchPopup;

    private OnCalendarSelectedListener calendarSelectedListener;

    private Calendar calendar;

    /**
     * Value of the selected calendar entry: set to the first database entry by loadCalendars and
     * replaced on each pick in the switch popup, where it also marks the highlighted row.
     */
    private String currentCalendarId = "";

    private ActCalendarView.CalendarNavigationListener navigationListener;

    private AppInfo currentApp;

    /**
     * Handed to each new fragment as "currentSelectedTime" (only when currentApp is present).
     */
    private long selectedTime = 0l;

    /**
     * Holds a ViewMode value from the view popup, not a fragment tag; it starts as "month" to
     * match the month fragment shown at startup.
     */
    private String currentFilter=ViewMode.MONTH_VIEW;

    /**
     * Registered in onResume and unregistered in onPause, so event clicks open details only while
     * this screen is in front.
     */
    BroadcastReceiver eventClickReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action must match the one added to the filter in registerEventReceiver.
            if(intent!=null && intent.getAction().equals("Broadcast.Event.Click"))
            {
                EventDetailsBottomSheet eventDetailsBottomSheet=new EventDetailsBottomSheet();
                Bundle args = new Bundle();
                // Passes the CalendarEvent on under the same key it arrived with.
                args.putSerializable("com.cysavex.extras.EVENT_OBJECT",(CalendarEvent) intent.getSerializableExtra("com.cysavex.extras.EVENT_OBJECT"));
                eventDetailsBottomSheet.setArguments(args);
                eventDetailsBottomSheet.show(getSupportFragmentManager(),"EventDetailsBottomSheet");

            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_base_calendar_view;
    }

    @Override
    protected void initOnCreate() {


        // A missing extra or one of another type leaves currentApp null, and fragments then get
        // arguments without the app or the selected time.
        Intent intent=getIntent();

        if(intent.getSerializableExtra(CURRENT_APP_EXTRA) instanceof AppInfo)
            currentApp =(AppInfo)intent.getSerializableExtra(CURRENT_APP_EXTRA);


        // setupViews already shows the month fragment, so that first fragment is built while
        // selectedTime is still 0; the current time set below reaches only fragments created
        // later.
        setupViews();


        calendar=Calendar.getInstance();
        setSelectedTime(calendar.getTimeInMillis());

    }

    /**
     * Reads the stored key/value entries, treating each as a PreferenceEntry whose key is the
     * display title and whose value is the calendar id. The first entry becomes the current
     * calendar and the title. For example, entries ("Work","7") and ("Home","9") give
     * currentCalendarId "7", the title "Work" and two popup items. With no entries, the id stays
     * "" and the title is left unchanged.
     */
    private void loadCalendars() {

        AndromedaDataManager andromedaDataManager=new AndromedaDataManager(this);
        andromedaDataManager.initCacheHelper();
        List items=andromedaDataManager.getKeyValueItems();
        // The helper is closed before iterating because the entries are already in the returned
        // list.
        andromedaDataManager.closeCacheHelper();


        ArrayList<PopupListWindow.Item> calendarItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            //first item
            if(i==0)
            {
                currentCalendarId = ((PreferenceEntry) items.get(i)).getValue();

                setTitle(((PreferenceEntry) items.get(i)).getKey());

            }


            calendarItems.add(new PopupListWindow.Item(((PreferenceEntry)items.get(i)).getKey(),((PreferenceEntry)items.get(i)).getValue()));

        }

        setCalendarItems(calendarItems);

    }

    /**
     * Maps a fragment tag to a new fragment and swaps it in under the tag "FRAG_TAG". An unknown
     * tag matches no case, so the navigation buttons and the current fragment are both left as
     * they are.
     */
    private void showCalendarFragment(String filter) {

        Fragment fragment = null;

        switch (filter) {
            case "calendar-month":
                fragment = new CalendarFragment();
                break;
            case "calendar-week":
                fragment = new WeekFragment();
                break;
            case "calendar-day":
                fragment = new DayFragment();
                break;
        }

        // Runs before the null check so the buttons always follow the requested view.
        updateNavVisibility(filter);

        if (fragment == null)
            return;

        Bundle args = new Bundle();
        if(currentApp!=null) {
            args.putSerializable("currentApp", currentApp);
            args.putLong("currentSelectedTime", selectedTime);
        }
        fragment.setArguments(args);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        // The previously shown fragment is looked up by its shared tag and removed in the same
        // transaction as the replace.
        Fragment oldFrag = getSupportFragmentManager().findFragmentByTag("FRAG_TAG");

        if (oldFrag != null)
            transaction.remove(oldFrag);

        transaction.replace(R.id.calendar_container, fragment,"FRAG_TAG");
        // Allowing state loss lets the swap go through even after the activity state has been
        // saved, at the price of the change not being restored.
        transaction.commitAllowingStateLoss();
    }

    private void registerEventReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("Broadcast.Event.Click");


        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, eventClickReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    public void setSelectedTime(long millis) {
        this.selectedTime=millis;
    }

    /**
     * A null or empty list is ignored and the previous items are kept; otherwise the contents are
     * replaced in place, so holders of the list see the change.
     */
    public void setCalendarItems(ArrayList<PopupListWindow.Item> selectItems) {


        if (selectItems != null && selectItems.size() > 0) {
            this.calendarItems.clear();
            this.calendarItems.addAll(selectItems);
        }
    }

    /**
     * Returns the live field, not a copy.
     */
    private ArrayList<PopupListWindow.Item> getCalendarItems() {

        return calendarItems;
    }

    private void setClickListeners(){
        filterButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
    }

    /**
     * Day view hides previous/next, week and month views show them, and any other tag leaves their
     * visibility unchanged.
     */
    private void updateNavVisibility(String fragType){

        switch (fragType){


            case "calendar-day":

                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                break;

            case "calendar-week":
            case "calendar-month":

                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These are the item values of the view popup; the popup listener translates them into the
     * "calendar-*" fragment tags.
     */
    static class ViewMode {
        static String DAY_VIEW = "day";
        static String WEEK_VIEW = "week";
        static String MONTH_VIEW = "month";
    }

    /**
     * The argument is not used: all three items are built unselected, and the selection is applied
     * afterwards with selectItem.
     */
    private static ArrayList<PopupListWindow.Item> buildViewItems(String currentviewMode) {

        ArrayList<PopupListWindow.Item> viewItems = new ArrayList<>();

        viewItems.add(new PopupListWindow.Item(R.drawable.ic_day,"Day", ViewMode.DAY_VIEW, false));
        viewItems.add(new PopupListWindow.Item(R.drawable.ic_week,"Week", ViewMode.WEEK_VIEW, false));
        viewItems.add(new PopupListWindow.Item(R.drawable.ic_month,"Month", ViewMode.MONTH_VIEW, false));

        return viewItems;
    }


    /**
     * Only the four ImageViews kept in fields are used later, by setClickListeners and
     * updateNavVisibility.
     */
    private void bindViews(){



        RelativeLayout layout=(RelativeLayout)  findViewById(R.id.rl_action_layout);
        filterButton=(ImageView) findViewById(R.id.imageView_filter);
        previousButton=(ImageView) findViewById(R.id.imageView_previous);
        TextView textView_date=(TextView) findViewById(R.id.textView_date);
        nextButton=(ImageView) findViewById(R.id.imageView_next);
        calendarButton=(ImageView) findViewById(R.id.imageView_calendar);

        View divider= findViewById(R.id.divider);

    }


    /**
     * Buttons must be bound before showCalendarFragment, because updateNavVisibility touches them.
     * The toolbar is set as the action bar before loadCalendars so that its setTitle shows there.
     */
    private void setupViews(){


        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.form_toolbar_with_save_option);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(2131230839);

        bindViews();
        setClickListeners();

        loadCalendars();


        showCalendarFragment("calendar-month");


    }

    @Override
    public void onClick(View view) {
        // Only the four buttons wired in setClickListeners send clicks to this handler.
        switch (view.getId()) {


            case R.id.button_search:
                onSearchClicked();
                break;
            case R.id.textView_switch_calendar:
                showSwitchCalendarPopup(switchCalendarText);
                break;
            // The navigation listener, if any, is told before the activity opens its own popup.
            case R.id.imageView_filter:

                if (navigationListener != null)
                    navigationListener.onFilterClicked();

                showFilterPopup(filterButton);
                break;

            case R.id.imageView_previous:

                if (navigationListener != null)
                    navigationListener.onPreviousClicked();

                break;
            case R.id.imageView_next:
                if (navigationListener != null)
                    navigationListener.onNextClicked();
                break;


            case R.id.imageView_calendar:

                if (navigationListener != null)
                    navigationListener.onCalendarClicked();

                showSwitchCalendarPopup(calendarButton);

                break;
        }
    }

    private void onSearchClicked() {


    }

    /**
     * Creates the view popup on first use and reuses it afterwards; each later call only
     * re-highlights currentFilter and shows it again below the anchor with a 5-pixel vertical
     * offset.
     */
    public void showFilterPopup(View v) {

        if (filterPopup != null) {


            filterPopup.selectItem(currentFilter);
            filterPopup.show(v, 0, 5, Gravity.START);

        } else {


            PopupListWindow.PopupStyleBuilder builder = new PopupListWindow.PopupStyleBuilder();
            builder.setRadius(0.5F);
            builder.setTextStyle(Typeface.BOLD);

            filterPopup = new PopupListWindow(getApplicationContext(), builder.build());

            ArrayList<PopupListWindow.Item> items = buildViewItems(currentFilter);
            filterPopup.setItems(items);
            filterPopup.selectItem(currentFilter);

            // Translates the picked value into a fragment tag. Picking "Week", for example, gives
            // the value "week", shows WeekFragment with the previous/next buttons, dismisses the
            // popup and stores "week" so that the next opening highlights Week. The value is
            // stored even when it matches no case.
            filterPopup.setItemClickListener(item ->{

                String selectedItem = item.getValue();

                switch (selectedItem) {

                    case "day":
                        showCalendarFragment("calendar-day");
                        filterPopup.dismiss();
                        break;
                    case "week":
                        showCalendarFragment("calendar-week");
                        filterPopup.dismiss();
                        break;
                    case "month":
                        showCalendarFragment("calendar-month");
                        filterPopup.dismiss();
                        break;
                }

                currentFilter=item.getValue();

            });

            filterPopup.show(v, 0, 5, Gravity.START);
        }
    }

    /**
     * Optional callbacks for the navigation buttons, each fired before the activity's own handling
     * of that click.
     */
    public interface CalendarNavigationListener {
        void onPreviousClicked();

        void onNextClicked();

        void onCalendarClicked();

        void onFilterClicked();
    }

    public interface OnCalendarSelectedListener {
        void onCalendarSelected(PopupListWindow.Item item);
    }

    /**
     * Built lazily like the filter popup and anchored at the end side; it takes the live
     * calendarItems list at first creation.
     */
    public void showSwitchCalendarPopup(View v) {

        if (switchPopup != null) {
            switchPopup.selectItem(currentCalendarId);
            switchPopup.show(v, 0, 5, Gravity.END);
        } else {
            PopupListWindow.PopupStyleBuilder builder = new PopupListWindow.PopupStyleBuilder();
            builder.setRadius(0.5F);
            builder.setTextStyle(Typeface.BOLD);
            switchPopup = new PopupListWindow(getApplicationContext(), builder.build());

            ArrayList<PopupListWindow.Item> items = getCalendarItems();
            switchPopup.setItems(items);
            switchPopup.selectItem(currentCalendarId);

            // A pick makes the item's value the current calendar, shows its title, closes the
            // popup, and then notifies the selection listener if one is set.
            switchPopup.setItemClickListener(item-> {

                currentCalendarId=item.getValue();

                setTitle(item.getTitle());

                switchPopup.dismiss();


                if(calendarSelectedListener !=null)
                    calendarSelectedListener.onCalendarSelected(item);


            });
            switchPopup.show(v, 0, 5, Gravity.END);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(eventClickReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventReceiver();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity; the item is still passed on to the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
