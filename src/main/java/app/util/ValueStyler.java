/*
 * Keeps one lazily created instance. applyStyle reads the second theme colour from
 * ThemePreferences, tints the button background with it and sets the text to white.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ThemePreferences;

/**
 * Gives form buttons the organisation's theme colour (the darker theme colour, as in the
 * ActHome header gradient) with white text.
 */
public class ValueStyler {

    private static ValueStyler instance;

    public static ValueStyler getInstance() {
        if (instance == null) {
            instance = new ValueStyler();
        }
        return instance;
    }

    public void applyStyle(TextView button) {
        int color;
        try {
            // Any failure while reading or parsing the stored colour, such as a missing or
            // malformed value, falls through to the fixed fallback colour.
            color = Color.parseColor(new ThemePreferences(Cysavex.getContext()).getColor2());
        } catch (Exception ex) {
            color = Color.parseColor("#20278f");
        }
        // A background tint, so the button keeps its own shape and only its colour changes.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
        button.setTextColor(Color.WHITE);
    }
}
