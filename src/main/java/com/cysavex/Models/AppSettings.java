/*
 * Parses a JSON settings string into home-screen configuration: feature flags, an ordered list of
 * icon menu items, an ordered list of home container entries, advanced menu configs, the default
 * selected menu, the menu state and the search bar settings. All parsing happens once in the
 * constructor, and each section falls back on its own, so an unparseable string yields an empty
 * object and every default. The icon and home container sections first build an unordered list
 * from their array and then place the items into the public lists by 1-based position. An empty
 * array, a missing key or any exception in either section replaces it with a fixed default set.
 */
package com.cysavex.Models;

import com.cysavex.R;
import com.cysavex.Models.config.BaseConfig;
import com.cysavex.Models.config.ChildrenConfig;

import app.logging.Logger;
import app.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  AppSettings implements Serializable {

    private boolean offlineAccessEnabled = false;
    /**
     * The three public lists are filled only by the constructor and are exposed directly, so a
     * caller that changes them changes these settings.
     */
    public ArrayList<HomeMenuItem> iconMenuItems = new ArrayList<>();
    public ArrayList<ListEntry> homeContainerItems = new ArrayList<>();
    public ArrayList<BaseConfig> advancedMenuItems = new ArrayList<>();
    /**
     * iconSequence and homeContainer are used only while parsing; formSequence is also returned by
     * getFormSequence.
     */
    private JSONArray iconSequence,homeContainer,formSequence;
    private String defaultSelectedMenu = "Home";
    private boolean dataSyncDisabled;
    private boolean deleteDataOnSync;
    private boolean showCalendar;
    private SearchBarSetting searchBarSetting;
    private String menuState;


    public AppSettings(String json){

        // Starts as an empty object so that, if the string does not parse, every opt call below
        // returns its default and each section takes its fallback path.
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optBoolean gives false for a missing dofa key, so offline access is enabled unless dofa
        // is present and true.
        offlineAccessEnabled = !object.optBoolean("dofa");
        dataSyncDisabled = object.optBoolean("disable_data_sync", false);
        // Unlike the other flags, this one defaults to true when the key is absent.
        deleteDataOnSync = object.optBoolean("data_delete_on_sync", true);
        showCalendar = object.optBoolean("show_calendar", false);

        // optString also accepts a nested array value, because that array's text parses back into
        // a JSONArray. If the value does not parse, formSequence stays null rather than empty.
        if (object.has("form_sequence")) {
            try {
                formSequence = new JSONArray(object.optString("form_sequence"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            formSequence = new JSONArray();
        }

        if (object.has("icon_sequence")) {
            try {
                iconSequence = new JSONArray(object.optString("icon_sequence"));

                // An empty array is treated like a missing key and yields the default icon set.
                if (iconSequence.length() != 0) {

                    ArrayList<HomeMenuItem> list = new ArrayList<>();
                    JSONObject iconSequenceObject;

                    for (int k=0; k<iconSequence.length(); k++){
                        iconSequenceObject = iconSequence.getJSONObject(k);

                        // get throws when type is absent, which sends the whole section to the
                        // catch and the default icons. Types are matched case-insensitively, and
                        // an unknown type adds nothing, so the list can be shorter than the array.
                        String type = iconSequenceObject.get("type").toString();

                        if (type.equalsIgnoreCase("Notification")) {
                            list.add(new HomeMenuItem(R.drawable.ic_notification_icon, R.string.icon_notification,
                                    "Notification", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("My Tasks")){
                            list.add(new HomeMenuItem(R.drawable.ic_my_tasks_icon, R.string.icon_tasks,
                                    "My Tasks", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Home")){
                            list.add(new HomeMenuItem(R.drawable.ic_home_icon, R.string.icon_home,
                                    "Home", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Settings")){
                            list.add(new HomeMenuItem(R.drawable.ic_settings_icon, R.string.icon_settings,
                                    "Settings", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Outbox")){
                            list.add(new HomeMenuItem(R.drawable.ic_outbox_icon, R.string.icon_outbox,
                                    "Outbox", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Search")){
                            list.add(new HomeMenuItem(R.drawable.ic_search_icon, R.string.icon_search,
                                    "Search", iconSequenceObject.optInt("position"), 0));

                        }else if (type.equalsIgnoreCase("Recent Activity")){
                            list.add(new HomeMenuItem(R.drawable.ic_recent_activity_icon, R.string.icon_recent_activity,
                                    "Recent Activity", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Drafts")){
                            list.add(new HomeMenuItem(R.drawable.ic_drafts_icon, R.string.icon_drafts,
                                    "Drafts", iconSequenceObject.optInt("position"), 0));

                        }  else if (type.equalsIgnoreCase("Calendar")){
                            list.add(new HomeMenuItem(R.drawable.ic_calendar_icon, R.string.icon_calendar,
                                    "Calendar", iconSequenceObject.optInt("position"), 0));

                        } else if (type.equalsIgnoreCase("Hard Refresh")){
                            list.add(new HomeMenuItem(R.drawable.ic_hard_refresh_icon, R.string.icon_hard_referesh,
                                    "Hard Refresh", iconSequenceObject.optInt("position"), 0));

                        }else if (type.equalsIgnoreCase("Action List")){
                            list.add(new HomeMenuItem(R.drawable.ic_action_list_icon, R.string.icon_home,
                                    "Action List", iconSequenceObject.optInt("position"), 0));

                        }

                    }

                    // order items by their 1-based position
                    for (int i = 0; i < list.size(); i++) {
                        // Slot i takes the first item whose position is i + 1. Later items with
                        // the same position are dropped, as are positions above the list size. For
                        // example, positions 2, 1, 3 come out as 1, 2, 3, while positions 1, 1
                        // give a single item. add(i, …) needs i to be no greater than the current
                        // size, so an empty earlier slot, such as positions 2 and 3 with no 1,
                        // throws and lands in the catch.
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getPosition() - 1 == i) {
                                iconMenuItems.add(i, list.get(j));
                                break;
                            }
                        }
                    }

                }else{
                    addDefaultIconMenuItems();
                }
            } catch (Exception e) {
                // Clearing discards items placed before the exception, so the defaults are not
                // appended to a partial list.
                iconMenuItems.clear();
                addDefaultIconMenuItems();
                e.printStackTrace();
            }
        }else{
            iconMenuItems.clear();
            addDefaultIconMenuItems();
        }

        if (object.has("home_container")) {
            try {
                homeContainer = new JSONArray(object.optString("home_container"));

                if (homeContainer.length() != 0) {

                    ArrayList<ListEntry> list = new ArrayList<>();
                    JSONObject homeItemObject;

                    for (int k=0; k<homeContainer.length(); k++){
                        homeItemObject = homeContainer.getJSONObject(k);

                        String type = homeItemObject.get("type").toString();
                        // getInt makes max_item_list and position required: a missing or
                        // non-numeric value throws, and the section falls back to the default
                        // containers. The label falls back to the type when name is absent.
                        int maxItemList = homeItemObject.getInt("max_item_list");
                        int position = homeItemObject.getInt("position");
                        String displayLabel = homeItemObject.optString("name", type);
                        list.add(new ListEntry(type, maxItemList, position, displayLabel));

                    }

                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            // Uses the same slotting as the icon list, keyed on getTotal() - 1,
                            // with the same dropping of duplicates and out-of-range values and the
                            // same exception when an earlier slot is empty.
                            if (list.get(j).getTotal() - 1 == i) {
                                homeContainerItems.add(i, list.get(j));
                                break;
                            }
                        }
                    }
                }else{
                    addDefaultHomeContainers();
                }
            } catch (Exception e) {
                // Clearing removes entries placed before the failure, so the four defaults start
                // at index 0.
                homeContainerItems.clear();
                addDefaultHomeContainers();
                e.printStackTrace();
            }
        }else{
            homeContainerItems.clear();
            addDefaultHomeContainers();
        }


        try {
            // Each element's text becomes one ChildrenConfig. A failure stops the loop but keeps
            // the items already added, because this list is not cleared in the catch.
            if (object.has("advance_app_menu")) {
                JSONArray advancedMenuArray = new JSONArray(object.optString("advance_app_menu"));
                for (int i = 0; i < advancedMenuArray.length(); i++) {
                    advancedMenuItems.add(new ChildrenConfig(advancedMenuArray.optString(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A value that is present but blank, as judged by CommonUtils.isBlank, keeps the Home
        // default.
        if (object.has("default_selected_menu") && !CommonUtils.isBlank(object.optString("default_selected_menu"))) {
            defaultSelectedMenu = object.optString("default_selected_menu", "Home");
        }

        setMenuState(object.optString("app_menu_default_state", "expand"));
        Logger.error("Settings", "Default app menu state = " + getMenuState());

        // Always constructed, from an empty string when the key is absent, so the search bar
        // setting is non-null right after construction.
        setSearchBarSetting(new SearchBarSetting(object.optString("searchBarSetting", "")));

    }

    /**
     * The indexed adds 0 to 3 assume an empty list, and every caller reaches this method with the
     * list empty.
     */
    private void addDefaultHomeContainers() {
        homeContainerItems.add(0, new ListEntry("Action List", 4, 1, "Action List"));
        homeContainerItems.add(1, new ListEntry("My Tasks", 4, 2, "My Tasks"));
        homeContainerItems.add(2, new ListEntry("Drafts", 4, 3, "Drafts"));
        homeContainerItems.add(3, new ListEntry("Outbox", 4, 4, "Outbox"));
    }

    /**
     * Appends nine items with positions 1 to 9 already in display order, so no slotting is needed.
     */
    private void addDefaultIconMenuItems() {
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_home_icon, R.string.icon_home, "Home", 1, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_action_list_icon, R.string.icon_home, "Action List", 2, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_my_tasks_icon, R.string.icon_tasks, "My Tasks", 3, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_drafts_icon, R.string.icon_drafts, "Drafts", 4, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_outbox_icon, R.string.icon_outbox, "Outbox", 5, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_recent_activity_icon, R.string.icon_recent_activity, "Recent Activity", 6, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_notification_icon, R.string.icon_notification, "Notification", 7, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_calendar_icon, R.string.icon_calendar, "Calendar", 8, 0));
        iconMenuItems.add(new HomeMenuItem(R.drawable.ic_settings_icon, R.string.icon_settings, "Settings", 9, 0));
    }

    public ArrayList<BaseConfig> getAdvancedMenuItems() {
        return advancedMenuItems;
    }

    public String getMenuState() {
        return menuState;
    }

    public String getDefaultSelectedMenu() {
        return defaultSelectedMenu;
    }

    public JSONArray getFormSequence() {
        return formSequence;
    }

    public SearchBarSetting getSearchBarSetting() {
        return searchBarSetting;
    }

    public boolean isOfflineAccessEnabled() {
        return offlineAccessEnabled;
    }

    public boolean isDeleteDataOnSync() {
        return deleteDataOnSync;
    }

    public boolean isDataSyncDisabled() {
        return dataSyncDisabled;
    }

    public boolean isShowCalendar() {
        return showCalendar;
    }

    public void setMenuState(String menuState) {
        this.menuState = menuState;
    }

    public void setSearchBarSetting(SearchBarSetting searchBarSetting) {
        this.searchBarSetting = searchBarSetting;
    }


}
