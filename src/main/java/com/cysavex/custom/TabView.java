/*
 * A tab view that inflates its own title, count badge and dot badge into this LinearLayout. The
 * convenience constructors set the title, hide the count badge, and show or hide the tinted dot;
 * afterwards callers update the count and dot separately, and these calls can hide each other's
 * badge.
 */
package com.cysavex.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.cysavex.R;
import com.cysavex.badgemanager.BadgeView;

public class TabView extends LinearLayout {
    private BadgeView badgeView;
    private TextView titleView;
    private ImageView dotView;

    public TabView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The dot argument is only a flag here: a value above 0 shows the dot and 0 or below hides it.
     */
    public TabView(Context context, int titleRes, int color, int dotRes, int dotColor) {
        this(context);
        setTitleRes(titleRes, color);
        this.badgeView.setVisibility(View.GONE);
        setDotBadge(dotRes);
        setDotColor(context, dotColor);
    }

    public TabView(Context context, String title, int color, int dotRes, int dotColor) {
        this(context);
        setTitle(title, color);
        this.badgeView.setVisibility(View.GONE);
        setDotColor(context, dotColor);
        setDotBadge(dotRes);
    }

    /**
     * Takes a color int rather than a resource id and tints the dot image with it.
     */
    private void setDotColor(Context context, int color) {
        dotView.setColorFilter(color);
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pager_tab_layout, this, true);
        badgeView = findViewById(R.id.pager_tab_badge);
        titleView = findViewById(R.id.pager_tab_title);
        dotView = findViewById(R.id.tab_dot_badge);
        // Turns off auto-sizing so the title keeps its layout text size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
    }

    public void setTitleRes(int titleRes, int color) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleRes);
        titleView.setGravity(Gravity.CENTER);
    }

    public void setTitle(String title, int color) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
    }

    /**
     * Zero or a negative count hides the badge; e.g. 3 shows the text "3".
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        }
    }

    /**
     * A positive value shows only the dot and leaves the count badge as it was, while 0 or below
     * hides both the dot and the count badge.
     */
    public void setDotBadge(int dot) {
        if (dot <= 0) {
            badgeView.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
        } else {
            dotView.setVisibility(View.VISIBLE);
        }
    }

    public void setTabTitle(String title) {
        titleView.setText(title);
    }
}
