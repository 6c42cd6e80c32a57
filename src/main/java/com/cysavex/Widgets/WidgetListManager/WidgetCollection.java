/*
 * Three views of one form's widgets: a flat list, their groups, and a map keyed by identifier;
 * WidgetListManager extends this interface.
 */
package com.cysavex.Widgets.WidgetListManager;

import app.form.widget.BaseWidget;
import app.form.widget.WidgetGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read access to a form's widgets: in form order, grouped under their headers, and by identifier.
 */
public interface WidgetCollection {
    ArrayList<BaseWidget> getWidgetArrayList();

    ArrayList<WidgetGroup> getGroupHeaderWidgetArrayList();

    HashMap<String, BaseWidget> getWidgetIdentifierMap();
}
