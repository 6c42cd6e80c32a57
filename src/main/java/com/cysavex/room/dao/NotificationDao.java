/*
 * Declares the operations on stored NotificationItem rows: inserts, deletes by app, type,
 * identifier or all, and per-app or overall reads and counts.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.NotificationItem;

import java.util.List;

/**
 * Contract only. The SQL and null handling behind each method are defined by the implementing
 * class.
 */
public interface NotificationDao {

    void insertAll(List<NotificationItem> todoList);

    long insert(NotificationItem task);

    /**
     * Takes appId first and type second, the reverse of the order in the method name.
     */
    void deleteByTypeAndApp(int appId, int type);

    int deleteAll();

    void deleteByType(int type);

    void deleteByAppAndIdentifier(int appId, double identifier);

    void deleteByAppId(int appId);

    List<NotificationItem> getByAppId(int appId);

    List<NotificationItem> getAll();

    int countAll();

    int countByAppId(int appId);

}
