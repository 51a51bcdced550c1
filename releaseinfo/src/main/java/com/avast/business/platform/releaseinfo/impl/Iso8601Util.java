/*
 * Parses a UTC date-time like "20200101T0000Z" into whole epoch seconds, for example 1577836800.
 */
package com.avast.business.platform.releaseinfo.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Converts ISO8601 date-time format to timestamp number
 */
public final class Iso8601Util {

    private Iso8601Util() {
        //static class
    }

    public static Long timestamp(String datetime) throws ParseException {
        // Dividing milliseconds by 1000 gives seconds. Unparseable input throws ParseException,
        // and callers are expected to handle it.
        return getDateFormat().parse(datetime).getTime() / 1000;
    }

    private static DateFormat getDateFormat() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe, so
        // sharing one instance would be risky when calls run concurrently.
        DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'");
        df.setTimeZone(tz);
        return df;
    }
}
