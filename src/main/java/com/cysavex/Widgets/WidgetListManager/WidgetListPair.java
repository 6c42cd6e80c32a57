/*
 * The lists are stored exactly as passed, without copying, so later changes to them show through
 * getFirst and getSecond. WidgetChainProcessor treats a non-empty first list as a child that
 * reported errors.
 */
package com.cysavex.Widgets.WidgetListManager;

import app.dialog.DialogMessage;

import java.util.ArrayList;

/**
 * Errors (first) and warnings (second) that a child form's script raised, with that form's id.
 */
public class WidgetListPair {
    private final int formId;
    private final ArrayList<DialogMessage> first;
    private final ArrayList<DialogMessage> second;

    public WidgetListPair(int formId, ArrayList<DialogMessage> first, ArrayList<DialogMessage> second) {
        this.formId = formId;
        this.first = first;
        this.second = second;
    }

    public ArrayList<DialogMessage> getFirst() {
        return first;
    }

    public ArrayList<DialogMessage> getSecond() {
        return second;
    }
}
