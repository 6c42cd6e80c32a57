package com.cysavex.room.dao;

import com.cysavex.Models.NotificationItem;

import java.util.List;

/**
 * Contract only. The SQL and null handling behind each method are defined by the implementing
 * class.
 */
public interface TaskDao2 {

    void a(List<NotificationItem> todoList);

    long g(NotificationItem task);

    void f(int id, int attachType);

    int b();

    void j(int taskId);

    void d(int taskId, double rejectType);

    void k(int taskId);

    List<NotificationItem> i(int id);

    List<NotificationItem> h();

    int c();

    int e(int rejectType);

}
