package com.cysavex.Acts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.fragments.AppAssetsFragment;
import com.cysavex.Acts.fragments.AppHomeFragment;
import com.cysavex.Acts.fragments.AppSettingsFragment;
import com.cysavex.Acts.fragments.CalendarSupport;
import com.cysavex.Acts.fragments.DraftsFragment;
import com.cysavex.Acts.fragments.NotificationFragment;
import com.cysavex.Acts.fragments.OutboxFragment;
import com.cysavex.Acts.fragments.RecentActivityFragment;
import com.cysavex.Acts.fragments.TasksFragment;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.HomeMenuItem;
import com.cysavex.Models.NotificationItem;
import com.cysavex.Models.config.BaseConfig;
import com.cysavex.Models.config.HomeContainerConfig;
import com.cysavex.R;
import com.cysavex.custom.PopupListWindow;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.adapters.AdvanceMenuAdapter;
import app.adapters.BottomGridAdapter;
import app.base.FieldUpdateListener;
import app.base.FormCheckedListener;
import app.base.FormSource;
import app.base.OptionSelectedListener;
import app.base.SessionStore;
import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The home of one app: a bottom sheet with the icon menu (BottomGridAdapter) and the advanced menu
 * (AdvanceMenuAdapter), and above it the section the user picked. The calendar section's children
 * reach the CalendarSupport fragment through SessionStore.
 */
public class ActAppHomeNew extends AppCompatActivity implements OptionSelectedListener, SessionStore, FormSource,
        FieldUpdateListener, FormCheckedListener {

    public static int accentColor;
    public static BottomSheetBehavior bottomSheet;

    /**
     * The last scan, read once by the list sections in onResume and then reset to "". Never null.
     */
    public String scanResult = "";

    private int appId, formId;
    private boolean createAssetDirectly;
    private AppInfo currentApp;
    private AppSettings appSettings;
    private ArrayList<HomeMenuItem> menuItems = new ArrayList<>();
    private ArrayList<BaseConfig> advancedMenuItems = new ArrayList<>();
    private BottomGridAdapter menuAdapter;
    private AdvanceMenuAdapter advanceMenuAdapter;
    private GridView menuGrid;
    private RecyclerView advanceMenuList;
    private CalendarSupport calendarSupport;

    public static Map<String, Object> getMenuIcons() {
        Map<String, Object> icons = new HashMap<>();
        icons.put("list", R.drawable.ic_action_list_icon);
        return icons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_home_new);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_app_home));
        menuGrid = findViewById(R.id.grid_view_bottom_menu);
        advanceMenuList = findViewById(R.id.recycler_view_advance_menu);
        advanceMenuList.setLayoutManager(new LinearLayoutManager(this));
        menuGrid.setOnItemClickListener((parent, view, position, id) -> {
            menuAdapter.selectPosition(position);
            clearAdvancedSelection();
            openSection(menuItems.get(position).getTitle());
        });

        readIntent(getIntent());
        loadApp();
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A notification for another app switches this screen to that app.
        if (intent.hasExtra("com.cysavex.extras.APP_ID") && intent.getIntExtra("com.cysavex.extras.APP_ID", 0) != appId) {
            readIntent(intent);
            loadApp();
        }
        handleAction(intent);
    }

    private void readIntent(Intent intent) {
        appId = intent.getIntExtra("com.cysavex.extras.APP_ID", appId);
        formId = intent.getIntExtra("com.cysavex.extras.formID", 0);
        createAssetDirectly = intent.getBooleanExtra("com.cysavex.extras.createAssetFromShortcutDirectly", false);
    }

    /**
     * The data-clear notice opens the notification list, where the clear is confirmed; the app
     * update notice reloads the app. Nothing is opened once loadApp has closed the screen.
     */
    private void handleAction(Intent intent) {
        if (isFinishing()) return;
        String action = intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case "com.cysavex.actions.HANDLE_APP_DATA_CLEAR_NOTIFICATION":
                openSection("Notification");
                // Replaces the home section at once, before it builds its own sections (in the
                // activity's fragment manager) in containers that the replace would remove.
                getSupportFragmentManager().executePendingTransactions();
                break;
            case "com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION":
                loadApp();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNotificationBadge();
    }

    /**
     * Reads the app and its settings again and rebuilds the menus and the default section. An
     * app that is no longer stored closes the screen.
     */
    public void loadApp() {
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        currentApp = dataManager.getApp(appId);
        dataManager.close();
        if (currentApp == null) {
            finish();
            return;
        }
        appSettings = new AppSettings(currentApp.getHostAppMetadata());
        try {
            accentColor = Color.parseColor(currentApp.getTheme().getColor1());
        } catch (Exception e) {
            accentColor = ContextCompat.getColor(this, R.color.ColorPrimary);
        }
        setTitle(currentApp.getName());

        menuItems = appSettings.iconMenuItems;
        menuAdapter = new BottomGridAdapter(this, menuItems);
        menuGrid.setNumColumns(Math.max(1, Math.min(menuItems.size(), 5)));
        menuGrid.setAdapter(menuAdapter);

        advancedMenuItems = appSettings.getAdvancedMenuItems();
        advanceMenuAdapter = new AdvanceMenuAdapter(advancedMenuItems, this);
        advanceMenuList.setAdapter(advanceMenuAdapter);

        bottomSheet.setState("expand".equals(appSettings.getMenuState()) ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);

        String section = appSettings.getDefaultSelectedMenu();
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getTitle().equals(section)) {
                menuAdapter.selectPosition(i);
            }
        }
        openSection(section);
        updateNotificationBadge();
    }

    public void reloadApp() {
        loadApp();
    }

    /**
     * Shows the section with the given menu title in the content area. The home page gets the
     * app's configured containers.
     */
    public void openSection(String sectionName) {
        Fragment fragment = null;
        calendarSupport = null;
        switch (sectionName) {
            case "Home":
                fragment = AppHomeFragment.newInstance(currentApp, appSettings.homeContainerItems, createAssetDirectly);
                // Only the first home page opens the shortcut's form directly.
                createAssetDirectly = false;
                break;
            case "Action List":
            case "Search":
                fragment = AppAssetsFragment.newInstance(0, currentApp, false, false);
                break;
            case "My Tasks":
                fragment = TasksFragment.newInstance(0, currentApp);
                break;
            case "Drafts":
                fragment = DraftsFragment.newInstance(0, currentApp);
                break;
            case "Outbox":
                fragment = OutboxFragment.newInstance(0, currentApp);
                break;
            case "Recent Activity":
                fragment = RecentActivityFragment.newInstance(currentApp, formId);
                break;
            case "Notification":
                fragment = NotificationFragment.newInstance(NotificationItem.NotificationScope.NOTIFICATION_SCOPE_APP, currentApp);
                break;
            case "Calendar":
                calendarSupport = CalendarSupport.newInstance(currentApp);
                fragment = calendarSupport;
                break;
            case "Settings":
                fragment = new AppSettingsFragment(this, currentApp);
                break;
        }
        if (fragment == null) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getTitle().equals(sectionName)) {
                menuAdapter.selectPosition(i);
            }
        }
        menuAdapter.notifyDataSetChanged();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_home_container, fragment, "FRAG_APP_HOME_SECTION")
                .commitAllowingStateLoss();
        collapseBottomSheet();
    }

    /**
     * An advanced menu entry shows a home page built from its own containers. Top-level rows
     * report no config, so the row is looked up by its position.
     */
    @Override
    public void onOptionSelected(BaseConfig config, int indexInGroup, int groupPosition) {
        BaseConfig selected = config != null ? config : advancedMenuItems.get(groupPosition);
        if (!(selected instanceof HomeContainerConfig)) {
            return;
        }
        clearAdvancedSelection();
        selected.setSelected(true);
        advanceMenuAdapter.notifyDataSetChanged();
        menuAdapter.clearSelection();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_home_container,
                        AppHomeFragment.newInstance(currentApp, ((HomeContainerConfig) selected).getItems(), selected.isAutoSelect()),
                        "FRAG_APP_HOME_SECTION")
                .commitAllowingStateLoss();
        collapseBottomSheet();
    }

    private void clearAdvancedSelection() {
        for (BaseConfig item : advancedMenuItems) {
            item.setSelected(false);
            if (item instanceof com.cysavex.Models.config.ChildrenConfig) {
                for (HomeContainerConfig child : ((com.cysavex.Models.config.ChildrenConfig) item).getChildren()) {
                    child.setSelected(false);
                }
            }
        }
        if (advanceMenuAdapter != null) {
            advanceMenuAdapter.notifyDataSetChanged();
        }
    }

    public void collapseBottomSheet() {
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Marks the Notification menu icon while the app has stored notifications.
     */
    public void updateNotificationBadge() {
        if (currentApp == null || menuAdapter == null) {
            return;
        }
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        int count = dataManager.getNotificationCountByType(currentApp.getAppId());
        dataManager.close();
        for (HomeMenuItem item : menuItems) {
            if ("Notification".equals(item.getTitle())) {
                item.setVisibility(count);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void refreshBadges() {
        updateNotificationBadge();
    }

    /**
     * The month or week view registers itself for the calendar screen's navigation buttons.
     */
    public void setCalendarFilter(Fragment fragment) {
        if (calendarSupport != null && fragment instanceof CalendarSupport.MonthNavigator) {
            calendarSupport.setMonthNavigator((CalendarSupport.MonthNavigator) fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the scanner started by the action list; the section picks the text up on resume.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            String scan = data.getStringExtra("resultString");
            scanResult = scan == null ? "" : scan;
        }
    }

    @Override
    public void onBackPressed() {
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * A section reports how many items it has; the home page shows or hides its "view more".
     */
    @Override
    public void onSectionCountChanged(String sectionName, int count) {
        Fragment home = getSupportFragmentManager().findFragmentByTag("FRAG_APP_HOME_SECTION");
        if (home instanceof AppHomeFragment) {
            ((AppHomeFragment) home).updateSectionVisibility(sectionName, count);
        }
    }

    /**
     * A form picked in the action list opens its records and tasks screen.
     */
    @Override
    public void onFormPicked(FormItem formItem, boolean checked) {
        Intent intent = new Intent(this, FinalAFOTabActivity.class);
        intent.putExtra("currentAFOID", formItem.getFormId());
        intent.putExtra("currentAppID", currentApp.getAppId());
        intent.putExtra("canCreateNewAFO", true);
        startActivity(intent);
    }

    // SessionStore: the calendar views read and set the calendar screen's state through these.

    @Override
    public String getSelectedCalendarId() {
        return calendarSupport == null ? "" : calendarSupport.getSelectedKey();
    }

    @Override
    public void setLoading(boolean loading) {
        if (calendarSupport != null) {
            calendarSupport.showProgress(loading);
        }
    }

    @Override
    public void setDateText(String dateText) {
        if (calendarSupport != null) {
            calendarSupport.setDateText(dateText);
        }
    }

    @Override
    public Calendar getCalendar() {
        return calendarSupport == null ? Calendar.getInstance() : calendarSupport.getCalendar();
    }

    @Override
    public long getSelectedTime() {
        return calendarSupport == null ? 0L : calendarSupport.getSelectedTime();
    }

    @Override
    public void setSelectedTime(long time) {
        if (calendarSupport != null) {
            calendarSupport.setSelectedTime(time);
        }
    }

    @Override
    public void setPopupItems(ArrayList<PopupListWindow.Item> items) {
        if (calendarSupport != null) {
            calendarSupport.setPopupItems(items);
        }
    }

    @Override
    public void setSelectedCalendarId(String calendarId) {
        if (calendarSupport != null) {
            calendarSupport.setSelectedKey(calendarId);
        }
    }

    @Override
    public void setCallback(CalendarSupport.DateSelectListener dateSelectListener) {
        if (calendarSupport != null) {
            calendarSupport.setDateSelectListener(dateSelectListener);
        }
    }
}
