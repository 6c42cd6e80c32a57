/*
 * Holds a section's name, flags, CalendarEvent list, due date and label, and some of these can be
 * changed later through setters. Every field except timestamp is package-private, so classes in
 * com.cysavex.Models can read and write them directly without the accessors. Two constructors
 * exist: the long one sets every stored field, and the short one leaves the due date, archived and
 * pinned at their defaults.
 */
package com.cysavex.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one calendar day's flags, events and due date. The timestamp field is set only
 * through setTimestamp, never by a constructor.
 */
public class FormSection {
    boolean active;
    boolean required;
    List<CalendarEvent> events;
    long dueDate;
    String name;
    boolean visible;
    boolean done;
    String label;
    boolean archived;
    boolean pinned;
    /**
     * Stays 0 until setTimestamp runs.
     */
    private long timestamp;

    // reserved and reserved1 are accepted but not stored
    public FormSection(String name, boolean active, boolean required,
                       ArrayList<CalendarEvent> events, boolean visible, boolean reserved,
                       boolean done, String label, boolean archived, boolean pinned,
                       long dueDate, boolean reserved1) {
        this.name = name;
        this.active = active;
        this.required = required;
        // The list is stored as given, so later changes to the caller's list show up through
        // getEvents.
        this.events = events;
        this.visible = visible;
        this.done = done;
        this.label = label;
        this.archived = archived;
        this.pinned = pinned;
        this.dueDate = dueDate;
    }


    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDone() {
        return done;
    }

    public String getLabel() {
        return label;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    public boolean isPinned() {
        return pinned;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isArchived() {
        return archived;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void touch(boolean clearChildren) {

    }
    /**
     * dueDate stays 0 and archived and pinned stay false here, while label is set to "" so
     * getLabel does not return null for sections built this way.
     */
    public FormSection(String name, boolean active, boolean required,
                       ArrayList<CalendarEvent> events, boolean visible, boolean reserved,
                       boolean done){
        this.name = name;
        this.active = active;
        this.required = required;
        this.events = events;
        this.visible = visible;
        this.done = done;
        this.label = "";
    }

    /**
     * This accepts any List, while both constructors accept only an ArrayList.
     */
    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
