/*
 * Turns a timestamp into a localized relative-time phrase, such as a count of minutes or months,
 * using string resources from the held Context. formatElapsed does the work. formatTimeAgo passes
 * a Date's milliseconds to it, and formatDateOrAgo does the same unless fullDate asks for the date
 * formatted with the given pattern.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cysavex.R;

import java.util.Date;

public class TimeAgoFormatter {

    protected Context context;

    public TimeAgoFormatter(Context context) {
        this.context = context;
    }

    public String formatElapsed(long millis) {
        String value = null;
        int mills_per_second=1000, seconds_per_minute = 60, minutes_per_hour=60, hours_per_day = 24;
        double days_per_year = 365, days_per_month=30;

        Date now = new Date();
        // The absolute difference is used below, so past and future times give the same phrase.
        long delta = now.getTime() - millis;

        Resources r = context.getResources();
        String add = r.getString(R.string.time_ago_suffix);

        delta = Math.abs(delta);

        // delta and the divisor are integral, so seconds are whole numbers before they become
        // double. For example, 1999 ms gives 1 second.
        double elapsed_seconds = delta / mills_per_second;
        double elapsed_minutes = elapsed_seconds / seconds_per_minute;
        double elapsed_hours = elapsed_minutes / minutes_per_hour;
        double elapsed_days = elapsed_hours / hours_per_day;
        double elapsed_years = elapsed_days / days_per_year;

        // Thresholds round up early: 45 to 89 seconds reads as one minute, 45 to 89 minutes as one
        // hour, 24 to 41 hours as one day, 30 to 44 days as one month, and 365 days up to 1.5
        // years as one year. For example, 200 days gives months with round(200/30) = 7, and 500
        // days is about 1.37 years, so it reads as one year.
        if (elapsed_seconds < 45) {
            value = r.getString(R.string.time_ago_seconds);
        } else if (elapsed_seconds < 90) {
            value = r.getString(R.string.time_ago_minute);
        } else if (elapsed_minutes < 45) {
            value = r.getString(R.string.time_ago_minutes, Math.round(elapsed_minutes));
        } else if (elapsed_minutes < 90) {
            value = r.getString(R.string.time_ago_hour);
        } else if (elapsed_hours < 24) {
            value = r.getString(R.string.time_ago_hours, Math.round(elapsed_hours));
        } else if (elapsed_hours < 42) {
            value = r.getString(R.string.time_ago_day);
        } else if (elapsed_days < 30) {
            value = r.getString(R.string.time_ago_days, Math.round(elapsed_days));
        } else if (elapsed_days < 45) {
            value = r.getString(R.string.time_ago_month);
        } else if (elapsed_days < (long)days_per_year) {
            value = r.getString(R.string.time_ago_months, Math.round(elapsed_days / days_per_month));
        } else if (elapsed_years < 1.5) {
            value = r.getString(R.string.time_ago_year);
        } else {
            value = r.getString(R.string.time_ago_years, Math.round(elapsed_years));
        }

        StringBuilder sb = new StringBuilder();
        sb.append(value);

        // The suffix resource is appended after a space only when it is non-empty. trim removes
        // stray spaces either way.
        if (!TextUtils.isEmpty(add)) {
            sb.append(" ");
            sb.append(add);
        }

        return sb.toString().trim();
    }

    public String formatTimeAgo(Date date) {
        return formatElapsed(date.getTime());
    }

    public String formatDateOrAgo(Date date, boolean fullDate, String date_format) {
        return fullDate ? CommonUtils.formatMillisWithPattern(date.getTime(), date_format) :
                formatElapsed(date.getTime());
    }

}
