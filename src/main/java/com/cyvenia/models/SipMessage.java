/*
 * Holds one chat message and turns it into ContentValues keyed by the FIELD_ column names.
 * getContentValues puts every field except the id.
 */
package com.cyvenia.models;

import android.content.ContentValues;

/**
 * One SIP MESSAGE, a row of the messages table. Own messages carry SELF as sender; type 1 is
 * received, 2 sent and 6 queued; status holds the SIP response code.
 */
public class SipMessage {
	public static final String FIELD_ID = "id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "receiver";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_READ = "read";
	public static final String FIELD_FROM_FULL = "full_sender";

	public static final String SELF = "SELF";
	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	public static final int MESSAGE_TYPE_QUEUED = 6;

	/** The conversation with one party: what it sent and what was sent to it. */
	public static final String THREAD_SELECTION = FIELD_FROM + "=? OR " + FIELD_TO + "=?";

	public String from;
	public String fullFrom;
	public String to;
	public String contact;
	public String body;
	/**
	 * A message whose mimeType is never set is stored as text/plain.
	 */
	public String mimeType = "text/plain";
	public long date;
	public int type;
	public int status;
	public boolean read;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FROM, from);
		cv.put(FIELD_FROM_FULL, fullFrom);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONTACT, contact);
		cv.put(FIELD_BODY, body);
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_STATUS, status);
		// read is put as a Boolean, which Android's SQLite binding stores as 1 or 0.
		cv.put(FIELD_READ, read);
		return cv;
	}
}
