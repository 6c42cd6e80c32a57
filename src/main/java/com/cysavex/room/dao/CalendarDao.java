package com.cysavex.room.dao;

import com.cysavex.Models.PreferenceEntry;

import java.util.List;

/**
 * CalendarTable: one row per calendar, id in the entry's key and name in its value.
 */
public interface CalendarDao {

    void insert(PreferenceEntry calendar);

    void deleteAll();

    List<PreferenceEntry> getAll();
}
