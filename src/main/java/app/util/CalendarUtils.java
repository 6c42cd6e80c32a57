/*
 * Builds the data for a month calendar as a flat list of FormSection cells: seven weekday headers,
 * the trailing days of the previous month, the days of the month, then the leading days of the
 * next month, so the list fills whole Sunday-first weeks. buildMonthGrid runs these builders in
 * that order on clones of one Calendar, and markWeekBoundaries then flags the first and last cell
 * of each row of seven. groupIntoWeeks and findWeekIndex split such a list into weeks and find the
 * week holding a given day by its due-date millis. The rest are date formatting helpers, several
 * built on shared static SimpleDateFormat instances, which hold state while formatting and so suit
 * use from one thread at a time.
 */
package app.util;

import com.cysavex.R;
import com.cysavex.Models.FormSection;
import com.cysavex.Models.PreferenceEntry;
import com.cysavex.custom.PopupListWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarUtils {

    /**
     * Two-digit day of month and short weekday name in the default locale, shared by every cell
     * builder.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

    private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());

    /**
     * Makes one picker item per entry, in list order, from its key and value. An empty list gives
     * an empty result.
     */
    public static ArrayList<PopupListWindow.Item> toPickerItems(List<PreferenceEntry> options) {
        ArrayList<PopupListWindow.Item> pickerItems = new ArrayList<>();
        for (PreferenceEntry option : options) {
            pickerItems.add(new PopupListWindow.Item(option.getKey(), option.getValue()));
        }

        return pickerItems;
    }

    /**
     * Creates a new formatter on each call, using the month pattern from CommonUtils in the
     * default locale.
     */
    public static String formatCalendarShort(Calendar calendar) {
        SimpleDateFormat df = new SimpleDateFormat(CommonUtils.MONTH_FORMAT, Locale.getDefault());
        return df.format(calendar.getTime().getTime());
    }

    public static String formatCalendarLong(Calendar calendar) {
        SimpleDateFormat df = new SimpleDateFormat(CommonUtils.MONTH_YEAR_FORMAT, Locale.getDefault());
        return df.format(calendar.getTime().getTime());
    }

    /**
     * Mutates `date`, so callers pass a clone. Today's cell is flagged through setRequired and the
     * selected day through setActive.
     */
    private static ArrayList<FormSection> buildMonthDays(Calendar date, long selectedDateMillis, int staticColor, Boolean inColor) {
        Calendar today = Calendar.getInstance();
        int iDay = today.get(Calendar.DAY_OF_MONTH);
        int iMonth = today.get(Calendar.MONTH);
        int iYear = today.get(Calendar.YEAR);
        int daysCount = date.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<FormSection> calendarDate = new ArrayList<>();
        for (int i = 0; i < daysCount; i++) {
            // Only the day changes, so every cell keeps the hour, minute and millisecond of the
            // Calendar passed in, and dayMillis carries that time of day.
            date.set(Calendar.DAY_OF_MONTH, i + 1);
            long dayMillis = date.getTime().getTime();
            FormSection calendarDay = new FormSection(
                    dayFormat.format(date.getTime()), false, false, null, false, false, false, weekdayFormat.format(date.getTime()),
                    false, false, dayMillis, false);
            if (iDay == date.get(Calendar.DAY_OF_MONTH) &&
                    iMonth == date.get(Calendar.MONTH) &&
                    iYear == date.get(Calendar.YEAR)) {
                calendarDay.setRequired(true);
            }

            // The match is on exact millis, so the selected value must come from a Calendar with
            // the same time of day. A value of 0 or less selects nothing.
            if ((selectedDateMillis > 0) && (selectedDateMillis == dayMillis)) {
                calendarDay.setActive(true);
            }

            calendarDate.add(calendarDay);
        }
        return calendarDate;
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    public static String formatCalendarWithPattern(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime().getTime());
    }

    // Weekday headers, then the month's days padded with days of the neighbouring months to whole weeks
    public static ArrayList<FormSection> buildMonthGrid(Calendar calendarMiddleMonth, long selectedDateMillis) {
        // Each builder moves its Calendar to other days or months, hence a fresh clone for each.
        // Example: a 31-day month starting on Wednesday gives 7 headers + 3 + 31 + 1 = 42 cells.
        ArrayList<FormSection> items = buildPreviousMonthPadding((Calendar) calendarMiddleMonth.clone());
        items.addAll(buildMonthDays((Calendar) calendarMiddleMonth.clone(), selectedDateMillis, R.color.purple, true));
        items.addAll(buildNextMonthPadding((Calendar) calendarMiddleMonth.clone()));
        return markWeekBoundaries(items);
    }

    public static ArrayList<FormSection> buildPreviousMonthPadding(Calendar calendarMiddleMonth) {
        ArrayList<FormSection> items = CalendarUtils.buildWeekdayHeaders();
        // Sunday is 1, so the column count is the number of blank slots before day 1. A month
        // starting on Sunday gets no padding.
        int column = CalendarUtils.firstWeekdayOf(calendarMiddleMonth) - 1;
        // firstWeekdayOf has already moved the Calendar to day 1, so stepping back a month cannot
        // overflow into the wrong month. In January the lenient Calendar rolls back to December of
        // the previous year.
        calendarMiddleMonth.set(Calendar.MONTH, calendarMiddleMonth.get(Calendar.MONTH) - 1);
        int maxPrevMonthDay = calendarMiddleMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // With a previous month of 30 days and 3 slots, this adds days 28, 29 and 30.
        for (int i = maxPrevMonthDay - column + 1; i <= maxPrevMonthDay; i++) {
            calendarMiddleMonth.set(Calendar.DAY_OF_MONTH, i);
            items.add(new FormSection(dayFormat.format(calendarMiddleMonth.getTime()),
                    false, false, null, false, false,false, weekdayFormat.format(calendarMiddleMonth.getTime()), false, true,
                    calendarMiddleMonth.getTime().getTime(), false));
        }
        return items;
    }


    public static ArrayList<FormSection> buildNextMonthPadding(Calendar calendarMiddleMonth) {
        ArrayList<FormSection> items = new ArrayList<>();
        // Saturday is 7, so a month ending on Saturday needs no cells after it, and one ending on
        // Friday needs one.
        int column = 7 - CalendarUtils.lastWeekdayOf(calendarMiddleMonth);
        // Calendar.add keeps the day within the new month's length, and the day is then
        // overwritten in the loop anyway.
        calendarMiddleMonth.add(Calendar.MONTH, 1);
        int minNextMonthDay = calendarMiddleMonth.getActualMinimum(Calendar.DAY_OF_MONTH);
        for (int i = minNextMonthDay; i <= column; i++) {
            calendarMiddleMonth.set(Calendar.DAY_OF_MONTH, i);
            items.add(new FormSection(dayFormat.format(calendarMiddleMonth
                    .getTime()), false, false, null, false, false,false, weekdayFormat.format(calendarMiddleMonth
                    .getTime()), false, true, calendarMiddleMonth.getTime().getTime(), false));
        }

        return items;
    }

    /**
     * Works on a clone and leaves the argument unchanged, unlike firstWeekdayOf.
     */
    public static boolean startsOnSunday(Calendar monthStart) {
        Calendar clone = (Calendar) monthStart.clone();
        clone.set(Calendar.DAY_OF_MONTH, clone.getActualMinimum(Calendar.DAY_OF_MONTH));
        return clone.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    public static boolean endsOnSaturday(Calendar monthEnd) {
        Calendar clone = (Calendar) monthEnd.clone();
        clone.set(Calendar.DAY_OF_MONTH, clone.getActualMaximum(Calendar.DAY_OF_MONTH));
        return clone.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    /**
     * Moves the passed Calendar to the first day of its month as a side effect. lastWeekdayOf
     * likewise moves it to the last day.
     */
    public static final int firstWeekdayOf(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static final int lastWeekdayOf(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The fixed Sunday-first order matches the DAY_OF_WEEK values 1 to 7 that the padding builders
     * rely on.
     */
    public static final ArrayList<FormSection> buildWeekdayHeaders() {
        ArrayList<FormSection> items = new ArrayList<>();

        items.add(new FormSection("S", false, false, null, true, false, false));
        items.add(new FormSection("M", false, false, null, true, false, false));
        items.add(new FormSection("T", false, false, null, true, false, false));
        items.add(new FormSection("W", false, false, null, true, false, false));
        items.add(new FormSection("T", false, false, null, true, false, false));
        items.add(new FormSection("F", false, false, null, true, false, false));
        items.add(new FormSection("S", false, false, null, true, false, false));
        return items;
    }

    /**
     * Keys are week numbers from 1. Each value is a subList view backed by listData, so adding to
     * or removing from listData afterwards invalidates the views. A final short week keeps its
     * leftover cells, and an empty list gives an empty map.
     */
    public static LinkedHashMap<Integer, List<FormSection>> groupIntoWeeks(ArrayList<FormSection> listData) {

        int start = 0;
        int end = 7;
        LinkedHashMap<Integer, List<FormSection>> calenderWeeks = new LinkedHashMap<>();
        int week = 0;

        while (start < listData.size()) {
            List<FormSection> subList = listData.subList(
                    start,
                    Math.min(end, listData.size()));
            week++;
            calenderWeeks.put(week, subList);
            start = end;
            end += 7;
        }
        return calenderWeeks;
    }

    /**
     * Returns the zero-based position, in map order, of the first week holding a cell whose due
     * date equals startDay exactly. A startDay of 0 returns 0 at once.
     */
    public static int findWeekIndex(long startDay, LinkedHashMap<Integer, List<FormSection>> map) {
        int scrollWeekIndex = 0;
        if (startDay == 0) {
            return scrollWeekIndex;
        }
        for (Map.Entry<Integer, List<FormSection>> mapEntry : map.entrySet()) {
            List<FormSection> weekDays = mapEntry.getValue();
            for (int j = 0; j < weekDays.size(); j++) {
                long day = weekDays.get(j).getDueDate();
                if (day == startDay) {
                    return scrollWeekIndex;
                }
            }
            scrollWeekIndex++;
        }
        // The loop ends without returning only when no cell matched, leaving the index equal to
        // the map size, so it falls back to the first week.
        if (scrollWeekIndex == map.size()) {
            scrollWeekIndex = 0;
        }
        return scrollWeekIndex;
    }

    /**
     * Keeps, in order, the cells whose isVisible() returns false.
     */
    public static ArrayList<FormSection> filterVisibleDays(ArrayList<FormSection> weekDays) {
        ArrayList<FormSection> days = new ArrayList<>();
        for (int j = 0; j < weekDays.size(); j++) {
            if (!weekDays.get(j).isVisible()) {
                days.add(weekDays.get(j));
            }
        }

        return days;
    }

    /**
     * SimpleDateFormat.format accepts a Long and reads it as epoch millis.
     */
    public static String formatMillis(long millis, SimpleDateFormat pattern) {
        return pattern.format(millis);
    }

    public static boolean isSameMonth(java.util.Calendar date1, java.util.Calendar date2) {
        return date1 != null && date2 != null && ((date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) && (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)));
    }

    /**
     * Both instants are read in the default time zone, so two millis values can be the same day in
     * one zone and not in another.
     */
    public static boolean isSameDay(long day1, long day2) {

        Calendar date1 = java.util.Calendar.getInstance();
        date1.setTimeInMillis(day1);

        Calendar date2 = java.util.Calendar.getInstance();
        date2.setTimeInMillis(day2);

        return date1 != null && date2 != null && (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)) && (date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH)));
    }

    public static String formatMillisIso(long millis) {
        return isoDateFormat.format(millis);
    }

    /**
     * The trailing Z is a quoted literal, so the text is read as local time in the default zone.
     * Unparseable input returns an empty string.
     */
    public static String formatIsoToTime(String isoDateTime) {
        try {
            Date date = new SimpleDateFormat(isoDateTimePattern, Locale.getDefault()).parse(isoDateTime);
            return timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Marks the first and last day of every week and gives the first day the last day's time
    private static ArrayList<FormSection> markWeekBoundaries(ArrayList<FormSection> days) {
        // Rows of seven line up with the headers and then with weeks because buildMonthGrid always
        // produces a multiple of seven. An empty list leaves the loop unrun.
        int start = 0;
        int end = 7;
        while (start < days.size()) {
            List<FormSection> subList = days.subList(
                    start,
                    Math.min(end, days.size()));

            subList.get(0).setArchived(true);
            // The first cell of each row takes the last cell's due date as its timestamp, giving
            // each row the millis of its final day.
            subList.get(0).setTimestamp(subList.get(subList.size() - 1).getDueDate());
            subList.get(subList.size() - 1).touch(true);

            start = end;
            end += 7;
        }
        return days;
    }

    public static String isoDatePattern = "yyyy-MM-dd";
    public static String usDatePattern = "MM/dd/yyyy";
    public static String fullDatePattern = "EEEE, d MMM yyyy";
    public static String isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Static fields initialize in textual order, and this formatter must stay below
     * isoDatePattern, which it reads.
     */
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat(isoDatePattern, Locale.getDefault());
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    public static SimpleDateFormat weekdayDayMonthFormat = new SimpleDateFormat("E, d MMM", Locale.getDefault());
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());


}
