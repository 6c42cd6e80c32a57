/*
 * Static helpers shared across the app, mostly for dates and times. The date and time helpers
 * parse and format through SimpleDateFormat patterns held in the class's static fields, and
 * convert between local time and UTC. Other helpers build PendingIntents with flags chosen by SDK
 * level, and delete files in the app storage directory along with their matching download entries.
 * The rest check JSON text, pull fields out of it, join values into CSV, and draw a spotlight
 * overlay. Each call builds its own formatter and keeps no state between calls, so callers need no
 * setup order. Most parsers do not throw on bad input: they print the stack trace and return null,
 * 0, -1, false or the input.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.custom.imageannotation.FloatRect;

import app.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    private static String LOG_TAG = "CommonUtils";

    /**
     * These public pattern fields are not final, so any reassignment changes the output of every
     * helper that reads them. In this pattern, MMMM spells the full month name in the default
     * locale.
     */
    public static String DATE_FORMAT = "MMMM dd, yyyy";
    public static String DATE_TIME_FORMAT_12H = "MMMM dd, yyyy h:mm a";
    public static String TIME_FORMAT_12H = "hh:mm a";
    private static String TIME_FORMAT_24H = "HH:mm";
    public static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String DATETIME_FORMAT_SECONDS = "yyyy-MM-dd HH:mm:ss";
    /**
     * The T and Z are quoted literals, so the Z is only matched as text and does not set a zone.
     * Each caller sets UTC on the formatter itself.
     */
    private static String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static String ISO_DATE_FORMAT = "yyyy-MM-dd";
    public static String MONTH_FORMAT = "MM";
    public static String MONTH_YEAR_FORMAT = "MMMM yyyy";
    public static String FILE_TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Whitespace-only text counts as blank: "  " trims to "" and returns true.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().isEmpty());
    }

    /**
     * A null list is not handled here and raises NullPointerException at size().
     */
    public static boolean isListNotEmpty(List list) {
        return list.size() > 0;
    }

    /**
     * Returns a fresh Calendar on each call, so callers may change its fields freely.
     */
    public static Calendar getCurrentCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(new Date());
        return cal;
    }

    /**
     * Formats the current moment in the default zone as full month name, two-digit day and
     * four-digit year.
     */
    public static String getCurrentDate() {
        Calendar cal = getCurrentCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * hh pads the 12-hour hour to two digits, so a clock reading of 14:05 gives "02:05 PM".
     */
    public static String getCurrentTime() {
        Calendar cal = getCurrentCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.TIME_FORMAT_12H);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default zone and returns null on a mismatch.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public static Date parseIsoDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_FORMAT);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getScreenHeight(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Uses decimal megabytes: 2,500,000 bytes / 1,000,000 = 2.5. The division is done in float
     * precision and then widened to double. File.length() gives 0 for a missing file, so a missing
     * file and a null file both return 0.
     */
    public static double getFileSizeMb(File file){
        if(file == null) return 0;

        return file.length() / (float) (1000 * 1000);
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestId, Intent intent) {
        // From Android 12 (S) a mutability flag is required, so IMMUTABLE is added there. All
        // versions use UPDATE_CURRENT, so extras replace those of an existing matching intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Same flag choice as getActivityPendingIntent. The PendingIntent comes from the
     * TaskStackBuilder, so it launches the builder's whole stack of activities.
     */
    public static PendingIntent getNotificationPendingIntent(TaskStackBuilder taskStackBuilder, int requestID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return taskStackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return taskStackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Same flag choice again, but the PendingIntent starts a service.
     */
    public static PendingIntent getServicePendingIntent(Context context, int requestId, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Scans only the top level of the storage directory and matches names exactly, including case.
     * The download entry is looked up only after a successful delete, and -1 means no entry
     * exists.
     */
    public static void deleteFileByName(String filename){
        File f = new File(Cysavex.getStorageDirectory());
        File files[] = f.listFiles();

        // listFiles() returns null when the directory is missing or cannot be read.
        if(files == null) return;

        for(File file : files){
            if(file.getName().equals(filename)){
                if(file.delete()){
                    Logger.debug(LOG_TAG, "File with Name: "+file.getName()+" has been deleted");

                    // The lookup receives the bare file name, not a path.
                    long downloadID = DownloadManagerHelper.findDownloadIdByUri(file.getName());
                    if (downloadID != -1) {
                        DownloadManagerHelper.removeDownload(downloadID);

                        Logger.debug(LOG_TAG, "Removed download with download ID:" + downloadID);
                    }
                }
            }
        }
    }

    /**
     * applyDimension multiplies by the screen density, and the int cast truncates: 10dp at density
     * 2.625 is 26.25, which becomes 26. The app-wide context is used, so callers need no Context
     * of their own.
     */
    public static int dpToPx(int dp){
        // Convert the dps to pixels
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Cysavex.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Unlike deleteFileByName, this removes the download entry whether or not the delete
     * succeeded. A non-empty subdirectory fails File.delete() and is logged together with its
     * exists flag.
     */
    public static void deleteAllStorageFiles() {
        File f = new File(Cysavex.getStorageDirectory());
        File[] files = f.listFiles();

        if (files == null) return;

        for (File file : files) {
            if (file.delete()) {
                Logger.debug(LOG_TAG, "File with Name: " + file.getName() + " has been deleted");
            } else {
                Logger.debug(LOG_TAG, "File with Name: " + file.getName() + " wasn't deleted. File EXIST=" + file.exists());
            }

            long downloadID = DownloadManagerHelper.findDownloadIdByUri(file.getName());
            if(downloadID != -1){
                DownloadManagerHelper.removeDownload(downloadID);

                Logger.debug(LOG_TAG, "Removed download with download ID:"+downloadID);
            }
        }
    }

    /**
     * The pattern holds no date, so the Calendar carries the parsed time of day on the formatter's
     * default epoch day. Returns null when the text does not match.
     */
    public static Calendar parseTime12Hour(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.TIME_FORMAT_12H);
        try {
            Date date = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as parseTime12Hour, but for HH:mm text such as "14:30".
     */
    public static Calendar parseTime24Hour(String time){
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.TIME_FORMAT_24H);
        try {
            Date date = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result is upper-cased, so a month name comes back in capitals. Any exception, including
     * an invalid pattern or null input, returns the input unchanged.
     */
    public static String convertDateFormat(String date, String fromFormat, String toFormat){
        try {
            SimpleDateFormat toSdf = new SimpleDateFormat(toFormat);
            SimpleDateFormat fromSdf = new SimpleDateFormat(fromFormat);
            return toSdf.format(fromSdf.parse(date)).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * "02:30 PM" parses to 14:30 and is returned as "14:30". The AM/PM marker must match the
     * default locale's strings, or the method returns null.
     */
    public static String time12ToTime24(String time){
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.TIME_FORMAT_12H);
        try {
            Date date = sdf.parse(time);
            SimpleDateFormat sdf2 = new SimpleDateFormat(CommonUtils.TIME_FORMAT_24H);
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reverse of time12ToTime24: "14:30" is returned as "02:30 PM".
     */
    public static String time24ToTime12(String time24){
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.TIME_FORMAT_24H);
        try {
            Date date = sdf.parse(time24);
            SimpleDateFormat sdf2 = new SimpleDateFormat(CommonUtils.TIME_FORMAT_12H);
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both formatters use the default zone, so the calendar day survives the change of pattern.
     */
    public static String convertDisplayDateToIso(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getDefault());
            return new SimpleDateFormat(CommonUtils.ISO_DATE_FORMAT).format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reverse of convertDisplayDateToIso, again in the default zone on both sides.
     */
    public static String convertIsoToDisplayDate(String isoDate){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(new SimpleDateFormat(CommonUtils.ISO_DATE_FORMAT).parse(isoDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both strings parse to midnight, so only the calendar day is compared. If either string fails
     * to parse the result is false, even when the two strings are identical.
     */
    public static boolean isSameDate(String date1, String date2){
        boolean sameDate = false;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);

            int compare = d1.compareTo(d2);

            if(compare == 0){
                sameDate = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sameDate;
    }

    /**
     * Returns true only when date1 is strictly later than date2. Equal dates or a parse failure
     * give false.
     */
    public static boolean isAfterDate(String date1, String date2){
        boolean after = false;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);

            int compare = d1.compareTo(d2);

            if(compare > 0){
                after = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return after;
    }

    /**
     * Returns Date.compareTo's negative, zero or positive value. A parse failure returns -1, which
     * callers cannot tell apart from "date1 is earlier".
     */
    public static int compareDates(String date1, String date2){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_FORMAT);
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);

            return d1.compareTo(d2);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Runs the input through formatIsoToDisplay, which turns UTC text into local display text,
     * then parses that text back in the default zone. The display text stops at minutes, so
     * seconds are dropped. Null input or any failure along the way yields the current time.
     */
    public static Date parseDateOrNow(String date){
        if(date == null){
            return new Date();
        }

        String iso_date_time = formatIsoToDisplay(date);
        if(iso_date_time == null){
            return new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_TIME_FORMAT_12H);
        try {
            return sdf.parse(iso_date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    /**
     * Picks dateFormat1 if it is not blank, otherwise dateFormat2, otherwise DATE_TIME_FORMAT_12H,
     * and parses in the default zone. A parse failure returns 0, the epoch. An invalid pattern
     * throws IllegalArgumentException, which this catch does not handle.
     */
    public static long parseDateToMillis(String date, String dateFormat1, String dateFormat2){
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_TIME_FORMAT_12H);
        try {
            if(!CommonUtils.isBlank(dateFormat1)){
                sdf = new SimpleDateFormat(dateFormat1);
            }else if(!CommonUtils.isBlank(dateFormat2)) {
                sdf = new SimpleDateFormat(dateFormat2);
            }

            Date d = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            return cal.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gives the current instant in UTC, to the minute.
     */
    public static String getUtcTimestamp(){
        SimpleDateFormat sdf=new SimpleDateFormat(CommonUtils.DATETIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Reads 12-hour local display text and writes it as UTC in DATETIME_FORMAT. In a zone two
     * hours ahead of UTC, 2:30 PM comes out as 12:30 on the same day.
     */
    public static String convertLocalToUtc(String localDate){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATE_TIME_FORMAT_12H);
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(localDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat(CommonUtils.DATETIME_FORMAT);
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utc = sdf2.format(cal.getTime());
            return utc;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A single formatter is reused, and its zone is switched only after parsing. Setting UTC
     * before the parse would read the input as UTC and shift nothing.
     */
    public static String convertLocalToUtcSeconds(String localDate){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATETIME_FORMAT_SECONDS);
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(localDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses the quoted-T pattern when the regex matches, and otherwise expects yyyy-MM-dd HH:mm.
     * The input is read as UTC in either case.
     */
    public static String formatIsoToDisplay(String isoDateTime){
        try {
            String dateFormat = CommonUtils.DATETIME_FORMAT;
            if(isIsoDateTime(isoDateTime)){
                dateFormat = ISO_DATETIME_FORMAT;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(isoDateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            sdf.setTimeZone(TimeZone.getDefault());
            // The new formatter uses the default zone, so the UTC instant is shown in local time.
            // In a zone two hours ahead, T12:30:00Z becomes 2:30 PM.
            sdf = new SimpleDateFormat(CommonUtils.DATE_TIME_FORMAT_12H);
            String localFormat = sdf.format(cal.getTime());
            return localFormat;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Detects the input pattern and parses it as UTC like formatIsoToDisplay, then returns epoch
     * milliseconds. A parse failure returns 0.
     */
    public static long parseIsoToMillis(String isoDateTime, String dateFormat1){
        try {
            String dateFormat = CommonUtils.DATETIME_FORMAT;
            if(isIsoDateTime(isoDateTime)){
                dateFormat = ISO_DATETIME_FORMAT;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(isoDateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            sdf.setTimeZone(TimeZone.getDefault());
            sdf = new SimpleDateFormat(dateFormat1);
            return cal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Like formatIsoToDisplay, but the local result uses the caller's pattern.
     */
    public static String reformatIsoDate(String isoDateTime, String newDateFormat){
        try {
            String dateFormat = CommonUtils.DATETIME_FORMAT;
            if(isIsoDateTime(isoDateTime)){
                dateFormat = ISO_DATETIME_FORMAT;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(isoDateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            sdf.setTimeZone(TimeZone.getDefault());
            sdf = new SimpleDateFormat(newDateFormat);
            return sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts yyyy-MM-ddTHH:mm:ss with an optional trailing Z. The seconds group is also optional,
     * so text ending in "T12:30:" matches. Years may carry a leading minus and more than four
     * digits. Null input throws at matcher().
     */
    private static boolean isIsoDateTime(String date){
        // this pattern for simple regex for iso date time
        String ISO_REGEX = "^(-?(?:[1-9][0-9]*)?[0-9]{4})-(1[0-2]|0[1-9])-(3[01]|0[1-9]|[12][0-9])T(2[0-3]|[01][0-9]):([0-5][0-9]):([0-5][0-9])?(Z)?$";

        Pattern p = Pattern.compile(ISO_REGEX);
        Matcher m = p.matcher(date);
        return m.matches();
    }

    /**
     * Each instant is formatted to HH:mm in the default zone and parsed back, so only the hour and
     * minute of the day remain. Start 09:15:40 and end 10:45:10 become 09:15 and 10:45, giving 90
     * minutes or 5,400,000 ms. An end on a later day with an earlier clock time gives a negative
     * value.
     */
    public static long getTimeDifferenceMillis(long start, long end){
        SimpleDateFormat format = new SimpleDateFormat(CommonUtils.TIME_FORMAT_24H);

        Date startDate = new Date();
        startDate.setTime(start);
        String startTime = format.format(startDate);

        Date endDate = new Date();
        endDate.setTime(end);
        String endTime = format.format(endDate);

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = d2.getTime() - d1.getTime();

        return diff;
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss text as UTC. When the pattern is blank, or fails to build inside
     * the inner catch, the original formatter is reused, now switched to the default zone. That
     * means the result is local time in DATETIME_FORMAT_SECONDS.
     */
    public static String convertUtcToPattern(String utcTime, String dateFormat){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT_SECONDS);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(utcTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // This switch only matters on the fallback path, because a newly built formatter
            // already uses the default zone.
            sdf.setTimeZone(TimeZone.getDefault());
            if(!isBlank(dateFormat)) {
                try {
                    sdf = new SimpleDateFormat(dateFormat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A blank or invalid pattern falls back to DATETIME_FORMAT_SECONDS. DateFormat.format accepts
     * the boxed long as epoch milliseconds, and the output is in the default zone.
     */
    public static String formatMillis(long millis, String dateFormat){
        try {
            SimpleDateFormat sdf = null;
            if(!isBlank(dateFormat)) {
                try {
                    sdf = new SimpleDateFormat(dateFormat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(sdf == null){
                sdf = new SimpleDateFormat(DATETIME_FORMAT_SECONDS);
            }else{
                sdf = new SimpleDateFormat(dateFormat);
            }

            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A blank pattern becomes DATETIME_FORMAT_SECONDS and the output is in UTC. An invalid pattern
     * is caught and returns null.
     */
    public static String formatMillisUtc(long millis, String dateFormat){
        try {
            if(isBlank(dateFormat)){
                dateFormat = DATETIME_FORMAT_SECONDS;
            }

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The inverse of formatMillisUtc with its default pattern. A failure returns 0, which cannot
     * be told apart from the epoch itself.
     */
    public static long parseUtcToMillis(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.DATETIME_FORMAT_SECONDS);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(date);
            return d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The month is zero-based as in Calendar, so 0 means January. setTimeInMillis(0) clears the
     * milliseconds, which set() leaves untouched. Leniency rolls a day of 32 into the next month.
     */
    public static String formatDateParts(int year, int month, int dayOfMonth){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(year, month, dayOfMonth, 0, 0, 0);
        Date chosenDate = cal.getTime();

        DateFormat df_medium_use = new SimpleDateFormat(CommonUtils.DATE_FORMAT);

        return df_medium_use.format(chosenDate);
    }

    /**
     * Formats the instant as a display date in the default zone.
     */
    public static String formatMillisAsDate(long millis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        Date chosenDate = cal.getTime();

        DateFormat df_medium_use = new SimpleDateFormat(CommonUtils.DATE_FORMAT);

        return df_medium_use.format(chosenDate);
    }

    /**
     * A blank pattern falls back to the 12-hour display date-time.
     */
    public static String formatMillisWithPattern(long millis, String pattern){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Date chosenDate = cal.getTime();

        if(isBlank(pattern)){
            pattern = CommonUtils.DATE_TIME_FORMAT_12H;
        }

        DateFormat df = new SimpleDateFormat(pattern);

        return df.format(chosenDate);
    }

    /**
     * Expects JSON array text and reads "path" from the first element. optString gives "" when the
     * key is absent, and the length test also rejects a one-character path. An empty array gives
     * null, and malformed text throws JSONException to the caller.
     */
    public static String extractPath(String folderDtoString) throws JSONException {
        JSONArray items = new JSONArray(folderDtoString);
        if(items.length() > 0){
            JSONObject item = items.optJSONObject(0);
            if(item != null){
                String path = item.optString("path");
                if(path.length() > 1){
                    return path;
                }
            }
        }

        return null;
    }

    /**
     * The input is validated first, so malformed text logs an error and returns null instead of
     * throwing. Reads the "file" key of the first element.
     */
    public static String extractFilePath(String folderDtoString) throws JSONException {
        if(isValidJsonArray(folderDtoString)){
            JSONArray items = new JSONArray(folderDtoString);
            if(items.length() > 0){
                JSONObject item = items.optJSONObject(0);
                if(item != null){
                    String path = item.optString("file");
                    if(path.length() > 1){
                        return path;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Each element needs "identifier" and "value", where value is a string that holds another JSON
     * array. The first match returns that array's first "image" without its first character:
     * "/img/a.png" gives "img/a.png". A missing key in any element checked before the match ends
     * the whole search with null.
     */
    public static String getImageUrl(String identifier, String items){
        try {
            JSONArray jsonArray = new JSONArray(items);
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if(jsonObject.getString("identifier").equals(identifier)){
                    JSONArray vals = new JSONArray(jsonObject.getString("value"));
                    return vals.getJSONObject(0).getString("image").substring(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cells in a row are joined with commas and each row ends with a newline. A cell holding a
     * comma or newline is quoted, with inner quotes doubled: a,"b" becomes "a,""b""". A cell with
     * quotes but no comma or newline stays unquoted. A null cell throws at contains().
     */
    public static String buildCsv(ArrayList<ArrayList<String>> data_array, boolean printToConsole, boolean toFile, File file_in_UserHomeDir, boolean append) {
        String csv = "";
        if(data_array != null){
            for(int i = 0; i < data_array.size(); i++)  // Visit each row
            {
                for(int j = 0; j < data_array.get(i).size(); j++) // Visit column in current row
                {
                    // Check if value has comma or newline in it, BEFORE appending:
                    String val = data_array.get(i).get(j);
                    if( data_array.get(i).get(j).contains("\n") || data_array.get(i).get(j).contains(",") )
                    {
                        if( val.contains("\"") )
                            val = val.replaceAll("\"", "\"\"");  // double up all embedded double quotes

                        val = "\"" + val + "\"";            // then quote the entire value
                    }
                    csv += val+",";
                }

                // Removes only the separator written after the last cell. A cell that contains a
                // comma was quoted and so ends in a quote, which means a comma inside data is
                // never cut here.
                if(csv.endsWith(",")){
                    csv = csv.substring(0, csv.lastIndexOf(","));
                }

                csv += "\n";
            }
        }

        if(printToConsole) {
            System.out.println(csv);
        }

        if(toFile) {
            try {
                // The file is opened in append mode, so repeated calls add to its end. A write
                // error is printed, and the CSV text is still returned.
                FileWriter fw = new FileWriter(file_in_UserHomeDir, true);
                BufferedWriter bw = new BufferedWriter(fw);

                bw.write(csv);

                bw.close();

                System.out.println("*** Also wrote this information to file: " + file_in_UserHomeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return csv;
    }

    /**
     * Joins the values without quoting: ["a","b,c"] gives "a,b,c". A null list gives "", and null
     * elements appear as "null".
     */
    public static String joinWithCommas(List<String> arrays, boolean printToConsole){
        String csv = "";
        if(arrays != null){
            for(String value : arrays){
                csv += value+",";
            }

            if(csv.endsWith(",")){
                csv = csv.substring(0, csv.lastIndexOf(","));
            }
        }

        if(printToConsole) {
            System.out.println(csv);
        }

        return csv;
    }

    /**
     * Blank text returns false without logging. Text that fails to parse is logged as an error
     * before returning false.
     */
    public static boolean isValidJsonObject(String items){
        if(isBlank(items)) return false;

        try {
            JSONObject jsonObject = new JSONObject(items);
            return true;
        } catch (JSONException e) {
            Logger.errorWithThrowable("JSONException", e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Compares the trimmed text with "{}" literally, so "{ }" is a valid object but returns false.
     */
    public static boolean isEmptyJsonObject(String items){
        if(isValidJsonObject(items)){
            return items.trim().equals("{}");
        }else{
            return false;
        }
    }

    /**
     * Blank text returns false without logging. A parse failure is logged as an error.
     */
    public static boolean isValidJsonArray(String items){
        if(isBlank(items)) return false;

        try {
            JSONArray jsonArray = new JSONArray(items);
            return true;
        } catch (JSONException e) {
            Logger.errorWithThrowable("JSONException", e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Null gives false. Otherwise the array's own text is parsed again, so an empty array, written
     * as [], passes.
     */
    public static boolean isNonEmptyJsonArray(JSONArray array){
        if(array == null) return false;

        return isValidJsonArray(array.toString());
    }

    /**
     * True only for a parsable array with at least one element. Failures go to the app Logger.
     */
    public static boolean hasJsonItems(String items){
        try {
            JSONArray jsonArray = new JSONArray(items);
            return jsonArray.length() > 0;
        } catch (JSONException e) {
            Logger.errorWithThrowable("JSONException", e.getLocalizedMessage(), e);
        }
        return false;
    }

    /**
     * Same test as hasJsonItems, but a failure only prints the stack trace.
     */
    public static boolean hasJsonArrayItems(String items){
        try {
            JSONArray jsonArray = new JSONArray(items);
            return jsonArray.length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Allows an optional sign, optional integer digits, an optional point and at least one
     * trailing digit. "-3", "+.5" and "12.75" match, while "5.", "1e3" and "" do not.
     */
    public static boolean isNumeric(String str)
    {
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    // *** using overlay by making area transparent
    public static void addSpotlightOverlay(ViewGroup parent, float opacity, View v){
        // The parent must already be laid out, because a zero width or height makes createBitmap
        // throw. A black bitmap the size of the parent gets a transparent hole over v's global
        // visible rect. The hole is trimmed 15 px at the top and 5 px at the bottom, and before
        // Lollipop it also loses 5 px per side and has square corners.
        ViewGroupOverlay overlay = parent.getOverlay();

        Bitmap overlayBitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(overlayBitmap);

        overlayBitmap.eraseColor(Color.TRANSPARENT);
        tmpCanvas.drawColor(Color.BLACK);

        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        // CLEAR makes every covered pixel transparent whatever the paint colour, which is how the
        // hole is cut.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // left,top, right, bottom, radius, radius
            tmpCanvas.drawRoundRect(rect.left, rect.top + 15,
                    rect.right, rect.bottom - 5, 10, 10, clearPaint);
        }else{
            // left,top, right, bottom
            tmpCanvas.drawRect(rect.left + 5, rect.top + 15,
                    rect.right - 5, rect.bottom - 5, clearPaint);
        }

        tmpCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        Drawable drawable = new BitmapDrawable(Cysavex.getContext().getResources(), overlayBitmap);
        drawable.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        // Opacity maps to alpha 0 to 255 with truncation: 0.5 gives 127.5, so 127. Each call adds
        // another drawable, and clearOverlay removes them all together with anything else on the
        // parent's overlay.
        drawable.setAlpha((int) (255 * opacity));
        overlay.add(drawable);
    }

    public static void clearOverlay(ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    /**
     * Expects "left,top,right,bottom", for example "10.5,20,110,220". Parts beyond four are
     * ignored, and fewer than four leave the FloatRect as constructed. Float.parseFloat trims
     * spaces, but non-numeric text throws NumberFormatException.
     */
    public static FloatRect parseAnnotationBounds(String bounds){
        String arr[] = bounds.split(",");
        FloatRect base = new FloatRect();
        if(arr.length >= 4){
            base.left = Float.parseFloat(arr[0]);
            base.top = Float.parseFloat(arr[1]);
            base.right = Float.parseFloat(arr[2]);
            base.bottom = Float.parseFloat(arr[3]);
        }

        return base;
    }

    /**
     * Writes the four bounds in the same order parseAnnotationBounds reads them, so the two
     * methods round-trip.
     */
    public static String boundsToString(FloatRect annotationBounds){
        String bounds = ""+annotationBounds.left+","+annotationBounds.top+","+annotationBounds.right+","+annotationBounds.bottom;
        return bounds;
    }

    /**
     * Sums the heights of only the children the layout manager currently holds, not every adapter
     * item. Margins and item decorations are not counted.
     */
    public static int getRecyclerViewHeight(RecyclerView recyclerView){
        if (recyclerView == null) {
            return 0;
        }

        int childCount = recyclerView.getLayoutManager().getChildCount();
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            height += recyclerView.getLayoutManager().getChildAt(i).getHeight();
        }
        return height;
    }

    /**
     * Removing the four hyphens from the 36-character UUID form leaves 32 hex characters.
     */
    public static String generateUuid(){
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid;
    }

    /**
     * Uses decimal megabytes: 1,500,000 bytes gives 1.5.
     */
    public static double toMegabytes(double inBytes){
        return (inBytes / (1000 * 1000));
    }

    /**
     * The dialog is returned without being shown, so the caller must show it. Neither the back key
     * nor a touch outside closes it, so the caller must also dismiss it. A blank message becomes
     * "Loading".
     */
    public static ProgressDialog createLoadingDialog(Context context, String message){
        ProgressDialog progressDialog = new ProgressDialog(context);

        if(isBlank(message)){
            message = "Loading";
        }

        progressDialog.setMessage(message); // Setting Message
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

}
