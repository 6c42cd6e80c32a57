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

    void updateStatus(int appId, int type);

    int deleteAll();

    void markDeleted(int type);

    void updateValue(int appId, double identifier);

    void deleteById(int appId);

    List<NotificationItem> getByFormId(int appId);

    List<NotificationItem> getAll();

    int countAll();

    int countByForm(int appId);

}
