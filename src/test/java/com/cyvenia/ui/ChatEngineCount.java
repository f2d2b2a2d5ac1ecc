/*
 * Counts a cursor's rows and closes it, treating a null cursor as zero; unread applies this to
 * GetUnReadMsgAccout.
 */
package com.cyvenia.ui;

import android.database.Cursor;

import com.cyvenia.db.DBAdapter;

/** Test helper: counts of the rows the screens read. */
class ChatEngineCount {
	static int count(Cursor c) {
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	static int unread(DBAdapter db, String number) {
		return count(db.GetUnReadMsgAccout(number));
	}
}
