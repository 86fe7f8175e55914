package com.solderio.common.util;

import android.text.TextUtils;

import com.solderio.common.model.Classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtil {

    /** The server's time format. */
    public static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * An 11-digit mainland mobile number, starting with 1.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isUrl(String url) {
        return url != null && url.matches("(?i)^https?://.+");
    }

    /**
     * The text of an HTML fragment: tags dropped, common entities decoded. null gives "".
     */
    public static String removeAllHtmlTags(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</p>", "\r\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * The class names joined by "、".
     */
    public static String getClassName(List<Classes> classes) {
        StringBuilder sb = new StringBuilder();
        if (classes != null) {
            for (Classes c : classes) {
                if (c == null || TextUtils.isEmpty(c.name)) continue;
                if (sb.length() > 0) sb.append("、");
                sb.append(c.name);
            }
        }
        return sb.toString();
    }

    /**
     * The day marker of a time line: "今" for today, "昨" for yesterday, "前" for the day before,
     * otherwise the month and day ("9/2"). An unreadable time gives "".
     */
    public static String getDate(String time, String pattern) {
        Date date = parse(time, pattern);
        if (date == null) {
            return "";
        }
        switch ((int) Math.min(daysBefore(date), 3)) {
            case 0:
                return "今";
            case 1:
                return "昨";
            case 2:
                return "前";
            default:
                return new SimpleDateFormat("M/d", Locale.CHINA).format(date);
        }
    }

    /**
     * A time to show: the hour and minute today, the date and time otherwise.
     */
    public static String getDate(String time) {
        Date date = parse(time, SERVER_TIME);
        if (date == null) {
            return time == null ? "" : time;
        }
        String pattern = daysBefore(date) == 0 ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The title of a star rating from its period: activityType 1 rates a day, 2 a week, 3 a
     * month; the period is the one of the rating's time.
     */
    public static String getStarRatingTitle(int activityType, String time) {
        Date date = parse(time, SERVER_TIME);
        if (date == null) {
            return "星级点评";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH) + 1;
        switch (activityType) {
            case 1:
                return month + "月" + c.get(Calendar.DAY_OF_MONTH) + "日星级点评";
            case 2:
                return month + "月第" + c.get(Calendar.WEEK_OF_MONTH) + "周星级点评";
            case 3:
                return month + "月星级点评";
            default:
                return "星级点评";
        }
    }

    static Date parse(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole calendar days from the date to today. */
    private static long daysBefore(Date date) {
        return (midnight(new Date()) - midnight(date) + 12 * 3600000L) / (24 * 3600000L);
    }

    private static long midnight(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
