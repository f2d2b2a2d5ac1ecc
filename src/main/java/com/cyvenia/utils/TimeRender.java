/*
 * Formats the current moment with the given pattern, in the default zone and with the US locale.
 */
package com.cyvenia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as text.
 */
public class TimeRender {
	public static String getDate(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
}
