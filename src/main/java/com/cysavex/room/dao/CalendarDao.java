/*
 * Declares storage for calendars as PreferenceEntry pairs: insert one, clear all, or read every
 * stored calendar.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.PreferenceEntry;

import java.util.List;

/**
 * CalendarTable: one row per calendar, id in the entry's value and name in its key, as CalendarResponseParser fills it.
 */
public interface CalendarDao {

    void insert(PreferenceEntry calendar);

    void deleteAll();

    List<PreferenceEntry> getAll();
}
