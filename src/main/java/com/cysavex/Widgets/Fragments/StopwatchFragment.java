/*
 * Drives a Chronometer from three buttons and keeps the elapsed time in elapsedMillis, which is
 * read from and written back to the value. Starting moves the chronometer base back by
 * elapsedMillis so counting resumes. Stopping, pausing or leaving through saveValue measures
 * elapsedMillis again from that base. Only start and reset set changed, so opening and leaving the
 * widget without touching it never rewrites a stored value.
 */
package com.cysavex.Widgets.Fragments;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.cysavex.R;

import app.form.widget.StopwatchField;
import app.form.widget.TextSizeUtils;

import java.util.Locale;

/**
 * Stopwatch widget. The value is the elapsed time as "HH:MM:SS", with tenths of a second appended
 * when show_decimal_places (kept in getElapsedTime()) is "1". Pause is offered only when
 * allow_pause is "1"; a stored value is resumed from.
 */
public class StopwatchFragment extends WidgetFragment<StopwatchField> {

    private Chronometer chronometer;
    private Button startButton, pauseButton, resetButton;
    /**
     * Milliseconds counted up to the last stop; while the watch runs, the live time is now minus
     * the chronometer base instead.
     */
    private long elapsedMillis;
    private boolean running;
    /**
     * Set once the user starts or resets; saveValue writes a value only when it is true.
     */
    private boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_stopwatch;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        chronometer = root.findViewById(R.id.chronometerWidgetStopwatchFrag);
        startButton = root.findViewById(R.id.btnStartWidgetStopwatchFrag);
        pauseButton = root.findViewById(R.id.btnPauseWidgetStopwatchFrag);
        resetButton = root.findViewById(R.id.btnResetWidgetStopwatchFrag);
    }

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(v -> {
            if (running) {
                stop();
            } else {
                // Moving the base back by elapsedMillis resumes from the stored time, so 90000 ms
                // continues counting from 00:01:30.
                chronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
                chronometer.start();
                running = true;
                changed = true;
                // The same button toggles between starting and stopping, and its label is the only
                // sign of which one comes next.
                startButton.setText("Stop");
            }
        });
        pauseButton.setOnClickListener(v -> {
            // Pause does the same as stop, and only while running.
            if (running) {
                stop();
            }
        });
        // Reset zeroes the time and saves at once; with elapsedMillis at 0, saveValue stores "".
        resetButton.setOnClickListener(v -> {
            chronometer.stop();
            running = false;
            changed = true;
            elapsedMillis = 0;
            chronometer.setBase(SystemClock.elapsedRealtime());
            startButton.setText("Start");
            saveValue();
        });
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(chronometer, widget);
        // A stored value is parsed back so the display and the next start continue from it.
        elapsedMillis = parseValue(widget.getValue());
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
        // Buttons appear only in edit mode, and the pause button also needs allow_pause "1".
        if (hasPendingChanges()) {
            startButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            if ("1".equals(widget.getAllowPause())) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.isEmpty(widget.getValue())) {
            chronometer.setText(R.string.widget_no_data_available_text);
        } else {
            // Read-only mode shows the stored text as is instead of a chronometer count.
            chronometer.setText(widget.getValue());
        }
    }

    private void stop() {
        chronometer.stop();
        // Elapsed time is measured from the base set at start.
        elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
        running = false;
        startButton.setText("Start");
        saveValue();
    }

    private String formatValue(long millis) {
        long seconds = millis / 1000;
        // Truncates to whole seconds: 3725400 ms gives 3725 s, formatted 01:02:05; hours beyond 99
        // print more digits.
        String value = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        if ("1".equals(widget.getElapsedTime())) {
            // Adds tenths from the remaining milliseconds: (3725400 / 100) % 10 = 4, giving
            // "01:02:05.4".
            value = value + "." + (millis / 100) % 10;
        }
        return value;
    }

    /**
     * Reads "HH:MM:SS" or "HH:MM:SS.t" back into milliseconds; anything else counts as 0.
     */
    private long parseValue(String value) {
        if (value == null || !value.matches("\\d+:\\d{2}:\\d{2}(\\.\\d)?")) {
            return 0;
        }
        // Splitting on ':' and '.' gives three or four parts; "01:02:05.4" yields 3725000 ms plus
        // 4 × 100, the inverse of formatValue.
        String[] parts = value.split("[:.]");
        long millis = (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
        return parts.length > 3 ? millis + Long.parseLong(parts[3]) * 100 : millis;
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Leaving the widget while it runs stops the watch at the time reached.
        if (running) {
            chronometer.stop();
            elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
            running = false;
        }
        if (changed) {
            // A zero time is stored as "" rather than "00:00:00".
            formHost.applyWidgetValue(elapsedMillis > 0 ? formatValue(elapsedMillis) : "", widgetIndex);
        }
        enableValidation();
    }
}
