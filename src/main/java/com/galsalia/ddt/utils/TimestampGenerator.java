package com.galsalia.ddt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time of an intervention: "dd/MM/yyyy" and "HH:mm:ss" for the XML, and the same values
 * without '/' and ':' for the result file name.
 */
public class TimestampGenerator {

    public static String genInterventionDate() {
        // Locale.US keeps the digits ASCII whatever the device locale. HH is the 24-hour clock.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    public static String genInterventionTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** "25/03/2016" gives "25032016". */
    public static String genInterventionDate(String date) {
        return date.replace("/", "");
    }

    /** "09:05:30" gives "090530". */
    public static String genInterventionTime(String time) {
        return time.replace(":", "");
    }
}
