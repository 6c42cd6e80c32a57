/*
 * Wraps one RecyclerView together with the settings used to show a form in it. create only stores
 * the activity, list name, action and the selectable and header flags. setupRecyclerView then
 * builds a FormExpandableAdapter from them, wraps it in a new expandable item manager, and
 * attaches both to the RecyclerView with a vertical linear layout. The manager field stays null
 * until setupRecyclerView has run, and calling it again replaces both the adapter and the manager.
 */
package com.cysavex.Widgets.WidgetListManager;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Utilities.FormScript.FormEventListener;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import app.actionmode.ItemActionListener;
import app.adapters.FormExpandableAdapter;
import app.base.DataChangedListener;
import app.base.DataEventListener;
import app.base.ItemsLoadedListener;
import app.form.widget.WidgetGroup;
import app.imagesource.PickerListener;

import java.util.ArrayList;

/**
 * Shows a form's widget groups in a RecyclerView as an expandable list. The list name
 * ("NORMAL_WIDGET_LIST" or "STICKY_WIDGET_LIST") is handed to the rows as their parent id, so
 * their events tell which list they come from.
 */
public class WidgetListView {
    private final Activity activity;
    private final RecyclerView recyclerView;
    private final String listName;
    private final String action;
    private final boolean selectable;
    private final boolean headerVisible;
    /**
     * Set by setupRecyclerView; the RecyclerView holds this manager's wrapped adapter, which is
     * why getAdapter returns the manager rather than the form adapter.
     */
    private RecyclerViewExpandableItemManager itemManager;

    private WidgetListView(Activity activity, RecyclerView recyclerView, String listName, String action, boolean selectable, boolean headerVisible) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listName = listName;
        this.action = action;
        this.selectable = selectable;
        this.headerVisible = headerVisible;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static WidgetListView create(Activity activity, RecyclerView recyclerView, String listName, String action, boolean selectable, boolean headerVisible) {
        return new WidgetListView(activity, recyclerView, listName, action, selectable, headerVisible);
    }

    /**
     * Builds the adapter for the groups, hands it the listeners (any may be null), and puts it
     * into the RecyclerView through a new expandable item manager, which getAdapter returns.
     */
    public FormExpandableAdapter setupRecyclerView(ArrayList<WidgetGroup> groups, ItemActionListener outerListener,
                                                   ItemsLoadedListener mediaHelper, DataEventListener widgetListener,
                                                   DataChangedListener sourceListener, PickerListener dataHelper,
                                                   FormEventListener formListener) {
        FormExpandableAdapter adapter = new FormExpandableAdapter(groups, recyclerView, activity, action, listName);
        adapter.setSelectable(selectable);
        adapter.setHeaderVisible(headerVisible);
        adapter.setOuterListener(outerListener);
        adapter.setMediaHelper(mediaHelper);
        adapter.setWidgetListener(widgetListener);
        adapter.setSourceListener(sourceListener);
        adapter.setDataHelper(dataHelper);
        adapter.setFormListener(formListener);
        adapter.attachActivity(activity);

        // Passing null means no saved group expansion state is restored, so every setup starts
        // fresh.
        itemManager = new RecyclerViewExpandableItemManager(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The RecyclerView is given the wrapper, not the form adapter; the wrapper maps flat
        // positions onto groups and their children.
        recyclerView.setAdapter(itemManager.createWrappedAdapter(adapter));
        // Attaching lets the manager handle group expansion on this RecyclerView.
        itemManager.attachRecyclerView(recyclerView);
        // The unwrapped adapter is returned so callers can reach the form adapter's own methods.
        return adapter;
    }

    /**
     * Returns the item manager, not an adapter, and null before setupRecyclerView has run.
     */
    public RecyclerViewExpandableItemManager getAdapter() {
        return itemManager;
    }
}
