/*
 * Converts a "yyyy-MM-dd HH:mm:ss" text from a given zone to the device's default zone, by parsing
 * in the source zone and formatting again with the same pattern.
 */
package com.cyvenia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Moves a "yyyy-MM-dd HH:mm:ss" time from one zone to the device's.
 */
public class DateTool {
	static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Returns null when the text is not such a time. */
	public static String string2TimezoneDefault(String dateTime, String fromZoneId) {
		SimpleDateFormat from = new SimpleDateFormat(FORMAT, Locale.US);
		// TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad zone id is treated as
		// GMT rather than failing.
		from.setTimeZone(TimeZone.getTimeZone(fromZoneId));
		try {
			// The output formatter keeps the default zone. Example: 12:00:00 read from GMT comes
			// out as 14:00:00 on a device at GMT+2.
			return new SimpleDateFormat(FORMAT, Locale.US).format(from.parse(dateTime));
		} catch (ParseException e) {
			return null;
		}
	}
}
