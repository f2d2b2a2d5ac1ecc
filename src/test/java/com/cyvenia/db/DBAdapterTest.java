/*
 * Exercises DBAdapter directly against the Robolectric application's database: accounts and their
 * activation broadcast, chat history rows and the session, unread and group-receipt queries built
 * on them, group info, contacts and the blacklist, stickers, and the call log's size cap. Each
 * test gets a freshly opened adapter from open and releases it in close. The exact counts in the
 * assertions assume the database starts empty for every test. Chat rows are built through
 * Xmpp_MsgBody and DB_DATA_OP.ChatValuesForChatSessionHistory rather than hand-written
 * ContentValues, so the same mapping the app uses fills the columns.
 */
package com.cyvenia.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.cyvenia.api.SipProfile;
import com.cyvenia.ui.contactbody;
import com.cyvenia.utils.CallLogHelper;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.Xmpp_MsgBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	Application app;
	DBAdapter db;

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		db = new DBAdapter(app);
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Builds an unsaved profile with a single proxy; id is not set here, and tests write back the
	 * row id that insertAccount returns.
	 */
	SipProfile account(String user) {
		SipProfile p = new SipProfile();
		p.username = user;
		p.data = "secret";
		p.acc_id = "<sip:" + user + "@127.0.0.1>";
		p.proxies = new String[] { "sip:127.0.0.1" };
		return p;
	}

	/**
	 * Inserts one incoming chat row for number and returns the new row id. sendnumber and the
	 * unread count "1" are set after FillBody, and they are what the session and unread queries
	 * read back. msgid keeps rows distinct.
	 */
	long incomingRow(String number, String msgid) {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody(number, "I", "2026-12-15 10:00:00", "hello", "1", number, "A", msgid, "", "",
				"", null, "", "", "", null);
		body.setSendnumber(number);
		body.setUnreadmsgacc("1");
		return db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessionHistory(app, "hello", number,
				"I", null, "2026-12-15 10:00:00", body, "INCOMING"));
	}

	@Test
	public void accountSavedReadBackAndActivated() {
		SipProfile p = account("85291234567");
		// insertAccount returns a long row id; the profile keeps it as an int, so setAccountActive
		// and the broadcast check use the same id.
		p.id = (int) db.insertAccount(p);
		List<SipProfile> all = db.getListAccounts();
		assertEquals(1, all.size());
		assertEquals("85291234567", all.get(0).username);
		assertArrayEquals(p.proxies, all.get(0).proxies);
		// getListAccounts(true) lists only active accounts, so a new account is absent until
		// setAccountActive runs.
		assertEquals(0, db.getListAccounts(true).size());

		db.setAccountActive(p.id, true);
		assertEquals(1, db.getListAccounts(true).size());
		// The last broadcast must be the activation notice, carrying the row id as a long extra;
		// the -1 default makes a missing extra fail.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED", last.getAction());
		assertEquals(p.id, last.getLongExtra("acc_id", -1));
	}

	@Test
	public void accountCountTakesActiveOnlyWhenAsked() {
		SipProfile active = account("1001");
		db.setAccountActive(db.insertAccount(active), true);
		db.insertAccount(account("1002"));
		// Passing insertAccount's id straight to setAccountActive activates only 1001, so the
		// active count is 1, while false and the no-argument form both count 2.
		assertEquals(1, db.getNbrOfAccount(true));
		assertEquals(2, db.getNbrOfAccount(false));
		assertEquals(2, db.getNbrOfAccount());
	}

	@Test
	public void chatRowShowsInSessionListWithItsUnreadCount() {
		incomingRow("2001", "m1");
		Cursor c = db.Getchatsessonsbynumber();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The assertions pin the session row's layout: column 4 holds the message text, column 17
		// the unread count as a string, and column 20 the number.
		assertEquals("hello", c.getString(4));
		assertEquals("1", c.getString(17));
		assertEquals("2001", c.getString(20));
		c.close();
		c = db.GetUnReadMsgAccout("2001");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void thumbnailLeavesUnreadCount() {
		long id = incomingRow("2002", "m2");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Storing a PNG thumbnail on the row must leave its unread count at "1"; the id is
		// narrowed to int for this call.
		db.updateOnechathistoryThumb((int) id, png);
		Cursor c = db.Getchatsessonsbynumber();
		c.moveToFirst();
		assertEquals("1", c.getString(17));
		c.close();
	}

	@Test
	public void groupReadReceiptsAddTheirCount() {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody("grp", "O", "2026-12-15 10:00:00", "hi all", "1", "", "B", "g1", "", "", "",
				null, "", "", "", null);
		body.setIsgroup("1");
		db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessionHistory(app, "hi all", "grp", "O",
				null, "", body, "OUTGOING"));
		// Member number 5 and read number 2 are stored under the same message id, and
		// GetReceiveNumber must report the read count 2 in its first column.
		db.updategroupmembernumber("g1", 5);
		db.updategroupReadNumber("g1", 2);
		Cursor c = db.GetReceiveNumber("g1");
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();
	}

	@Test
	public void groupRowMerged() {
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("team$#@1", "no", "3001,3002"));
		// Updating an existing group name must rewrite its member list in place, leaving one row
		// whose column 3 holds the new list.
		db.updateGroupInfo("team$#@1", "no", "3001,3002,3003");
		Cursor c = db.GetGroupInfoBygroupname("team$#@1");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("3001,3002,3003", c.getString(3));
		c.close();
	}

	@Test
	public void blacklistHoldsOnlyBlacklistedContacts() {
		for (String number : new String[] { "4001", "4002" }) {
			contactbody contact = new contactbody();
			contact.username = "n" + number;
			contact.usernumber = number;
			// substring(3) gives picture ids "1" and "2", so the final assertion checks that 4001
			// reads back with "1".
			contact.userpicid = number.substring(3);
			db.insertContact(contact);
		}
		// Only 4002 is marked with "1", so the blacklist query must return it alone.
		db.updateVscContactBlackList("4002", "1");
		List<contactbody> black = db.getListBlackContacts();
		assertEquals(1, black.size());
		assertEquals("4002", black.get(0).usernumber);
		assertEquals("a contact read back lost its picture id", "1", db.getContact("4001").userpicid);
	}

	@Test
	public void stickerStoredThenBought() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("serial_num", "s1");
		m.put("sys_name", "cats");
		m.put("isbuy", "N");
		m.put("strickertype", "stricker");
		db.InsertStricker(m);
		Map<String, Object> bought = new HashMap<String, Object>();
		bought.put("isbuy", "1");
		bought.put("serial_num", "s1");
		// The update is keyed by serial number; column 2 must keep the original name and column 12
		// must show the new isbuy value "1".
		db.updateStrickerByserialID(bought, "s1");
		Cursor c = db.GetStrickerByType("stricker");
		c.moveToFirst();
		assertEquals("cats", c.getString(2));
		assertEquals("1", c.getString(12));
		c.close();
	}

	@Test
	public void callLogKeepsTheNewest500() {
		// 501 missed calls dated 1000 to 1500. The cap of 500 must drop only the oldest (1000),
		// and because the cursor's last row is the oldest kept, it reads 1001.
		for (int i = 0; i < 501; i++) {
			ContentValues cv = CallLogHelper.logValuesForMissCall(app, "<sip:5001@127.0.0.1>", "n", 1000L + i);
			db.insertCallLog(cv);
		}
		assertEquals(500, db.getNbrOfCallLogs());
		Cursor c = db.getAllCallLogs();
		c.moveToLast();
		assertEquals(1001L, c.getLong(DBAdapter.DATE_COLUMN_INDEX));
		c.close();
	}
}
