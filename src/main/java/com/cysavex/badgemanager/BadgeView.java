/*
 * All three constructors lead to the attribute constructor, which sets up the badge's look. The
 * target constructor puts a FrameLayout into the target's slot with the target's layout params,
 * moves the target into it to fill it, and adds the badge on top, so the target keeps its place
 * and size. show and hide only switch visibility, and setBadgeColor replaces the whole background
 * drawable.
 */
package com.cysavex.badgemanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge: white bold text on a rounded coloured background. Declared in a layout it
 * is an ordinary view; built for a target view it wraps the target in a FrameLayout (taking the
 * target's place in its parent) and sits on the target's top right corner, hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        // The cast selects the AttributeSet constructor, since a bare null would match the View
        // constructor too and not compile.
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding is horizontal only, so the badge's height comes from the text.
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        // The default colour is set through setBadgeColor, so it gets the same rounded shape as
        // any colour set later.
        setBadgeColor(Color.parseColor("#CCFF0000"));
    }

    public BadgeView(Context context, View target) {
        this(context, (AttributeSet) null);
        // Hidden from the start; show() reveals it.
        setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            // A target that is not placed yet takes the badge as its own child, if it can hold one.
            if (target instanceof ViewGroup) {
                ((ViewGroup) target).addView(this, badgeParams);
            }
            return;
        }
        FrameLayout container = new FrameLayout(context);
        // The index has to be read before removeView; the container then takes that slot with the
        // target's params, so the siblings keep their order and the layout keeps its place.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, targetParams);
        // The target fills the container, and the badge, added after it, draws over it at the top
        // end corner.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, badgeParams);
    }

    public void setBadgeColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(8));
        background.setColor(color);
        // Each call builds a new drawable, so an earlier colour is replaced together with its
        // shape.
        setBackground(background);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dp(int value) {
        // The cast truncates: at density 1.5, dp(5) is 7.5 and gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
