/*
 * Holds one action's title, texts, icon, click listeners and Lifecycle content, with create()
 * storing each new object in the static instance field. setTitle, setContent and
 * setPrimaryListener write to that static object and return it, so create() must run before them,
 * while setIconRes and setSubtitle write to the receiver and return nothing.
 */
package com.cysavex.custom;

import android.view.View;

import app.base.Lifecycle;

public class ActionBuilder {
    public String title;
    String message, subtitle, footer;

    int iconRes;
    public View.OnClickListener primaryListener, secondaryListener;
    public Lifecycle content;

    public static ActionBuilder instance;

    protected ActionBuilder() {

    }

    /**
     * Each call replaces instance, so setters chained from an earlier object then write into the
     * newest one.
     */
    public static ActionBuilder create() {
        instance = new ActionBuilder();
        return instance;
    }

    public Lifecycle getContent() {
        return this.content;
    }

    // Chained setters write to the shared instance made by create()
    public ActionBuilder setTitle(String title) {
        this.instance.title = title;
        return this.instance;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public ActionBuilder setContent(Lifecycle content) {
        this.instance.content = content;
        return this.instance;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ActionBuilder setPrimaryListener(View.OnClickListener primaryListener) {
        this.instance.primaryListener = primaryListener;
        return instance;
    }
}
