/*
 * Builds the ContentValues of one missed-call row for the calllogs table: the SIP URI stands in
 * the number column, the duration is 0 and the row is flagged new.
 */
package com.cyvenia.utils;

import android.content.ContentValues;
import android.content.Context;

/**
 * Rows for the calllogs table.
 */
public class CallLogHelper {
	/** call type of a missed call, as the platform's call log counts it */
	public static final int MISSED_TYPE = 3;

	public static ContentValues logValuesForMissCall(Context ctx, String sipUri, String name,
			long time) {
		ContentValues cv = new ContentValues();
		cv.put("number", sipUri);
		cv.put("name", name);
		// The time is stored exactly as the caller passes it.
		cv.put("date", time);
		cv.put("duration", 0);
		cv.put("new", 1);
		cv.put("type", MISSED_TYPE);
		return cv;
	}
}
