package com.solderio.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss") shown to the minute.
     */
    public static String getFormatDate(String time) {
        return getFormatDate(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * A server time in another pattern; a time that does not parse is returned as it is, null as "".
     */
    public static String getFormatDate(String time, String pattern) {
        Date date = StringUtil.parse(time, StringUtil.SERVER_TIME);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * A time in the server's format, so that getFormatDate reads it back.
     */
    public static String getFormatTime(Calendar calendar) {
        return new SimpleDateFormat(StringUtil.SERVER_TIME, Locale.CHINA).format(calendar.getTime());
    }
}
