/*
 * Formats timestamps with fixed date patterns in the default locale and time zone, accepting
 * either seconds or milliseconds. A time of 0 yields an empty string.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter
{

    public static String formatHourMinute(long time)
    {
        return formatWithPattern(time, "HH:mm");
    }

    public static String formatWithPattern(long time, String pattern)
    {
        if (time == 0)
            return "";

        Date date = new Date();
        // A new formatter is made per call, so calls never share SimpleDateFormat state.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // values below 10^12 are taken as seconds
        date.setTime(time < 1000000000000l ? time * 1000 : time);
        return sdf.format(date);
    }

    public static String formatMonthDay(long time)
    {
        return formatWithPattern(time, "MM-dd");
    }

    public static String formatMonthDayTime(long time)
    {
        return formatWithPattern(time, "MM-dd HH:mm");
    }

    public static String formatMonthDayTimeSeconds(long time)
    {
        return formatWithPattern(time, "MM-dd HH:mm:ss");
    }

    public static String formatFullDate(long time)
    {
        return formatWithPattern(time, "yyyy-MM-dd");
    }
}
