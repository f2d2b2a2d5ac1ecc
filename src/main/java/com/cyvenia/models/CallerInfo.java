/*
 * Extracts the number from a SIP URI and looks it up in the phone contacts. The returned
 * CallerInfo keeps its defaults when the number is empty or no contact matches.
 */
package com.cyvenia.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * The phone contact behind a caller's SIP URI (its user part is the number).
 */
public class CallerInfo {
	public boolean contactExists = false;
	public Uri contactRingtoneUri = null;
	public String name = null;

	public static CallerInfo getCallerInfoFromSipUri(Context ctx, String sipUri) {
		CallerInfo info = new CallerInfo();
		// Drops everything up to "sip:" and from the first '@', '>' or ';' onward. For example,
		// "\"Bob\" <sip:12345@host>" gives "12345".
		String number = sipUri == null ? "" : sipUri.replaceAll("^.*sip:", "").replaceAll("[@>;].*$", "");
		if (number.length() == 0)
			return info;
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.CUSTOM_RINGTONE }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				info.contactExists = true;
				info.name = c.getString(0);
				// The ringtone URI is set only when the contact has a custom ringtone; otherwise
				// it stays null.
				if (c.getString(1) != null)
					info.contactRingtoneUri = Uri.parse(c.getString(1));
			}
			c.close();
		}
		return info;
	}
}
