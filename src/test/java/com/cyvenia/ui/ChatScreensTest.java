/*
 * Drives the chat screens with the app engine, a provider server and peer connections from
 * EngineHarness. It covers phone book loading, the session list and its unread badges, text and
 * SMS sending, session deletion, date labels, group creation and editing, group pictures,
 * broadcasts and a contact's call buttons. Setup adds the C account, signs in, binds
 * httpgetdataserver, loads a fake phone book and sets static flags that several screens read.
 * Lists are inspected through rows, row and checkbox, which build the ListView's children and find
 * one by a text prefix. What reaches other accounts is read from Peer inboxes or the server's
 * records.
 */
package com.cyvenia.ui;

import static com.cyvenia.ui.AppHarness.click;
import static com.cyvenia.ui.AppHarness.until;
import static com.cyvenia.utils.EngineHarness.A;
import static com.cyvenia.utils.EngineHarness.B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.EngineHarness;
import com.cyvenia.utils.HttpDownLoad;
import com.cyvenia.utils.TimeRender;
import com.cyvenia.utils.Xmpp_MsgBody;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	static final String C = "85290000003";
	static final String[] BOB = { "Bob", B };
	static final String[] CAT = { "Cat", C };
	Application app;
	EngineHarness h;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		h = new EngineHarness(app).startServer();
		// This account exists only on the server; tests that message C or add it to a group need
		// it there so a Peer can log in as C.
		h.server.addAccount(C, "pwC");
		h.signIn(A, "pwA");
		AppHarness.bindServices(app);
		PhoneBookProvider.load(app, BOB, CAT);
		// These static flags persist across tests; setting them in every setup is what undoes
		// contactOptionsPlaceTheRightCalls's change of support_sendsms to 0.
		SipHome.support_sendsms = 1;
		GetPhoneBook.sip_connect = true;
		GetPhoneBook.chat_connect = true;
	}

	@After
	public void stop() throws Exception {
		h.stop();
	}

	/** Bob and Cat as the server found them among the uploaded phone book. */
	void matched() {
		PhoneBookProvider.matched(h, BOB, CAT);
	}

	static List<View> rows(ListView list) {
		// Forces the ListView to build its child views, so getChildAt returns them.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	static View row(ListView list, int nameId, String name) {
		for (View r : rows(list)) {
			TextView t = r.findViewById(nameId);
			if (t != null && t.getText().toString().startsWith(name))
				return r;
		}
		return null;
	}

	/**
	 * A depth-first search that returns the first CheckBox in the row, or null.
	 */
	static CheckBox checkbox(View row) {
		if (row instanceof CheckBox)
			return (CheckBox) row;
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				CheckBox c = checkbox(((ViewGroup) row).getChildAt(i));
				if (c != null)
					return c;
			}
		return null;
	}

	/** EditGroup's add button, the contact ticked in the picker, and the picker's answer back. */
	static void addMember(EditGroup editor, String name) {
		click(editor, R.id.add_friends);
		Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
		selcet_group_chat_friends more = Robolectric.buildActivity(selcet_group_chat_friends.class, ask).setup().get();
		checkbox(row((ListView) more.findViewById(R.id.groupchat_listview), R.id.name, name)).performClick();
		click(more, R.id.group_chat_select_done);
		// The picker's result is delivered with code 10, whatever code the picker set.
		shadowOf(editor).receiveResult(ask, 10, shadowOf(more).getResultIntent());
	}

	/**
	 * Consumes the next started activity, fails unless it targets screen, and builds screen from
	 * that same intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void phoneBookReadsEveryContactAndCleansNumbers() {
		String[][] many = new String[12][];
		for (int i = 0; i < 12; i++)
			many[i] = new String[] { "Person " + (char) ('A' + i), "8529100001" + (i < 10 ? "0" + i : "" + i) };
		// The last number is given with brackets and spaces and must be cleaned to 85291000011.
		many[11][1] = "(852) 9100 0011";
		// The apostrophe must be stripped from this name, which is why the lookup below expects it
		// without one.
		many[10][0] = "Pat O'Neil";
		PhoneBookProvider.load(app, many);
		int people = 0;
		for (java.util.HashMap<String, Object> item : GetPhoneBook.getList_q())
			if (!"del".equals(item.get("number")))
				people++;
		assertEquals(12, people);
		assertEquals("Person L", GetPhoneBook.GetuernameBynumber("85291000011"));
		assertEquals("Pat ONeil", GetPhoneBook.GetuernameBynumber("852910000110"));
	}

	@Test
	public void contactsFromTheProviderAppearInTheLists() throws Exception {
		login screen = AppHarness.register(Robolectric.buildActivity(readprivacy.class).setup().get(), h.server, "91234567");
		app.sendBroadcast(AppHarness.sms("85290001111", h.server.lastSms("85291234567")));
		until(screen::isFinishing);
		until(() -> {
			DBAdapter db = h.db();
			int n = db.getListContacts().size();
			db.close();
			// The database is polled until both phone-book contacts have been saved after
			// registration.
			return n == 2;
		});
		select_chat_user contacts = Robolectric.buildActivity(select_chat_user.class).setup().get();
		ListView list = contacts.findViewById(R.id.selectuser_listview);
		assertNotNull(row(list, R.id.name, "Bob"));
		assertNotNull(row(list, R.id.name, "Cat"));
	}

	@Test
	public void aTextTravelsBetweenChatSessionAndTheOtherAccount() throws Exception {
		matched();
		h.startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		EngineHarness.Peer cat = new EngineHarness.Peer(C, "pwC");
		b.send(A, "1", "lunch at 1");
		b.send(A, "1", "or 2?");
		cat.send(A, "1", "hi A");
		DBAdapter db = h.db();
		// The peers send on their own connections, so the test waits until the rows land: two
		// unread for B and one for C.
		until(() -> ChatEngineCount.unread(db, B) == 2 && ChatEngineCount.unread(db, C) == 1);
		xmpp_client chats = Robolectric.buildActivity(xmpp_client.class).setup().get();
		ListView list = chats.findViewById(R.id.xmpp_chat_listview);
		View bob = row(list, R.id.user_chat_user_name, "Bob");
		TextView badge = bob.findViewById(R.id.user_chat_unread_account);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge shows the count 2, and the last-message text is the later of B's two messages.
		assertEquals("2", badge.getText().toString());
		assertEquals("or 2?", ((TextView) bob.findViewById(R.id.user_chat_last_message)).getText().toString());
		assertEquals("hi A", ((TextView) row(list, R.id.user_chat_user_name, "Cat").findViewById(R.id.user_chat_last_message)).getText().toString());

		shadowOf(list).performItemClick(rows(list).indexOf(bob));
		// peek leaves the intent queued, so next can still build the conversation from it.
		Intent open = shadowOf(chats).peekNextStartedActivity();
		Cursor row = db.GetAllhistory_number(B);
		row.moveToFirst();
		// The conversation must receive the session row's column 16 blob as its user_icon extra.
		assertArrayEquals("the row's icon goes to the conversation", row.getBlob(16), open.getByteArrayExtra("user_icon"));
		row.close();
		chat_session chat = next(chats, chat_session.class);
		// Opening the conversation clears B's unread count.
		assertEquals(0, ChatEngineCount.unread(db, B));
		// onResume re-reads the list, after which Bob's badge must be hidden.
		chats.onResume();
		assertEquals(View.GONE, row(list, R.id.user_chat_user_name, "Bob").findViewById(R.id.user_chat_unread_account).getVisibility());

		((EditText) chat.findViewById(R.id.chat_input)).setText("hi B");
		click(chat, R.id.chat_send);
		Message got = b.next();
		assertEquals("hi B", got.getBody());
		// The sent row's status in column 7 must eventually read D.
		until(() -> {
			Cursor c = db.GetAllhistory_number(B);
			c.moveToLast();
			String status = c.getString(7);
			c.close();
			return "D".equals(status);
		});
		db.close();
	}

	@Test
	public void smsModeGoesThroughTheSmsAccount() throws Exception {
		h.startEngine();
		// SMS "1" opens chat_session in SMS mode for a number that is not a chat contact.
		Intent sms = new Intent(app, chat_session.class).putExtra("sendname", "Dan").putExtra("usernumber", "85261112222").putExtra("SMS", "1");
		chat_session chat = Robolectric.buildActivity(chat_session.class, sms).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("see you");
		click(chat, R.id.chat_send);
		// The server records the outgoing SMS as the number in brackets followed by the text.
		until(() -> h.server.smsOut().contains("[85261112222]see you"));
	}

	/**
	 * Inserts one incoming row for name. The message id joins name and datetime, so repeated calls
	 * make distinct rows, and isgroup "1" marks a group session.
	 */
	void incoming(DBAdapter db, String name, String number, String isgroup, String datetime) {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody(name, "I", datetime, "text from " + name, "1", name, "A", "m" + name + datetime, "", "", "", null, "", "", "", null);
		body.setSendnumber(number);
		body.setIsgroup(isgroup);
		body.setUnreadmsgacc("1");
		db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessionHistory(app, "", name, "I", null, datetime, body, "INCOMING"));
	}

	Dialog longPress(xmpp_client chats, String name) {
		ListView list = chats.findViewById(R.id.xmpp_chat_listview);
		View r = row(list, R.id.user_chat_user_name, name);
		int pos = rows(list).indexOf(r);
		// The listener is called directly, with the position also used as the id, and the dialog
		// it opens is returned.
		list.getOnItemLongClickListener().onItemLongClick(list, r, pos, pos);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void deleteOneAndAll() throws Exception {
		matched();
		h.startEngine();
		DBAdapter db = h.db();
		String now = TimeRender.getDate("yyyy-MM-dd HH:mm:ss");
		// Two rows share number B: one under the display name and one under the raw number.
		incoming(db, "Bob", B, "0", now);
		incoming(db, B, B, "0", now);
		incoming(db, "team$#@9", "team$#@9", "1", now);
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("team$#@9", "no", A + "," + B));
		xmpp_client chats = Robolectric.buildActivity(xmpp_client.class).setup().get();

		longPress(chats, "Bob").findViewById(R.id.callsessiondelone).performClick();
		// Deleting one session through Bob's row must remove every history row for B, including
		// both inserted ones.
		assertEquals(0, ChatEngineCount.count(db.GetAllhistory_number(B)));
		Thread.sleep(850);

		// Delete-all on the group row must remove it from the list and drop its group info row.
		longPress(chats, "team").findViewById(R.id.callsessiondelall).performClick();
		assertNull(row((ListView) chats.findViewById(R.id.xmpp_chat_listview), R.id.user_chat_user_name, "team"));
		assertEquals(0, ChatEngineCount.count(db.GetGroupInfoBygroupname("team$#@9")));
		db.close();
	}

	@Test
	public void rowsSayTodayAndYesterday() {
		DBAdapter db = h.db();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		incoming(db, "Bob", B, "0", f.format(new java.util.Date()));
		// Yesterday's timestamp is now minus 24 hours in milliseconds.
		incoming(db, "Cat", C, "0", f.format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
		db.close();
		xmpp_client chats = Robolectric.buildActivity(xmpp_client.class).setup().get();
		ListView list = chats.findViewById(R.id.xmpp_chat_listview);
		String today = ((TextView) row(list, R.id.user_chat_user_name, "Bob").findViewById(R.id.user_chat_message_date)).getText().toString();
		String yesterday = ((TextView) row(list, R.id.user_chat_user_name, "Cat").findViewById(R.id.user_chat_message_date)).getText().toString();
		// The today label starts with time_today and may carry more text; the yesterday label must
		// be exactly time_yesterday.
		assertTrue(today, today.startsWith(app.getString(R.string.time_today)));
		assertEquals(app.getString(R.string.time_yesterday), yesterday);
	}

	@Test
	public void aGroupMadeInGroupchatReachesItsMembersAndEditGroupAddsAndRemovesOne() throws Exception {
		matched();
		h.startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		xmpp_client chats = Robolectric.buildActivity(xmpp_client.class).setup().get();
		click(chats, R.id.xmpp_chat_group);
		Intent askGroup = shadowOf(chats).getNextStartedActivityForResult().intent;
		groupchat make = Robolectric.buildActivity(groupchat.class, askGroup).setup().get();
		((EditText) make.findViewById(R.id.groupchat_name)).setText("club");
		click(make, R.id.groupchat_members);
		Intent askMembers = shadowOf(make).getNextStartedActivityForResult().intent;
		selcet_group_chat_friends pick = Robolectric.buildActivity(selcet_group_chat_friends.class, askMembers).setup().get();
		ListView people = pick.findViewById(R.id.groupchat_listview);
		checkbox(row(people, R.id.name, "Bob")).performClick();
		click(pick, R.id.group_chat_select_done);
		shadowOf(make).receiveResult(askMembers, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// groupchat answers 20 on creation, and that result is passed back to xmpp_client.
		click(make, R.id.groupchat_create);
		assertEquals(20, shadowOf(make).getResultCode());
		shadowOf(chats).receiveResult(askGroup, 20, shadowOf(make).getResultIntent());

		Message created = b.next();
		// B's first message announces the group with subject "10", and the group name is "club$#@"
		// followed by a suffix.
		assertEquals("10", created.getProperty("subject"));
		assertEquals("Bob joined the group", created.getBody());
		String group = (String) created.getProperty("groupname");
		assertTrue(group.startsWith("club$#@"));
		// Waits until the server lists B as a member before editing.
		until(() -> h.server.groupMembers(group) != null && h.server.groupMembers(group).contains(B));

		DBAdapter db = h.db();
		Cursor info = db.GetGroupInfoBygroupname(group);
		info.moveToFirst();
		// Column 3 of the group row holds the member list that EditGroup is started with.
		String members = info.getString(3);
		info.close();
		db.close();
		Intent edit = new Intent(app, EditGroup.class).putExtra("groupname", group).putExtra("SendGroupnumber", members);
		EditGroup editor = Robolectric.buildActivity(EditGroup.class, edit).setup().get();
		addMember(editor, "Cat");
		until(() -> h.server.groupMembers(group).contains(C));
		ListView list = editor.findViewById(R.id.groupmember_listview);
		View cat = row(list, R.id.phonenumber, C);
		int pos = rows(list).indexOf(cat);
		// A member is removed through a long press on its row, which is found by phone number.
		list.getOnItemLongClickListener().onItemLongClick(list, cat, pos, pos);
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
		until(() -> !h.server.groupMembers(group).contains(C));
		db = h.db();
		info = db.GetGroupInfoBygroupname(group);
		info.moveToFirst();
		// The local group row must lose C once the server has dropped it.
		assertFalse("the removed member stays in the group row", info.getString(3).contains(C));
		info.close();
		db.close();
	}

	/** Test helper: the gallery, as the media provider answers a picked picture's file (the URI's path). */
	public static class Gallery extends PhoneBookProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}
	}

	@Test
	public void aGroupPictureChosenInEditGroupGoesUpAndReachesTheMembers() throws Exception {
		h.startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		String group = "club$#@5";
		// B sends the group-created packet itself, subject "10" with the name and a member list of
		// B and A, so the app learns of the group without groupchat.
		Message made = new Message("groupmaster@localhost", Message.Type.chat);
		made.setProperty("subject", "10");
		made.setProperty("groupname", group);
		made.setProperty("groupinfo", "name[" + group + "]member[" + B + "," + A + "]");
		made.setBody("club");
		b.connection.sendPacket(made);
		DBAdapter db = h.db();
		// Waits until the app has stored the group row.
		until(() -> {
			Cursor c = db.GetGroupInfoBygroupname(group);
			boolean known = c.moveToFirst();
			c.close();
			return known;
		});
		chat_session chat = Robolectric.buildActivity(chat_session.class, new Intent(app, chat_session.class)
				.putExtra("sendname", group).putExtra("usernumber", group).putExtra("isgroup", "1")).setup().get();
		click(chat, R.id.chat_group_edit);
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		EditGroup editor = Robolectric.buildActivity(EditGroup.class, open).setup().get();

		File photo = new File(app.getCacheDir(), "club.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Registers Gallery under the authority "gallery", so the picked URI below resolves
		// through it.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		click(editor, R.id.addphto);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery" + photo.getPath())));
		click(editor, R.id.advancesetting_done);

		Message changed;
		// B's messages are skipped until one carries a thumbnailurl; that message must have
		// subject "11".
		do
			changed = b.next();
		while (changed.getProperty("thumbnailurl") == null);
		assertEquals("11", changed.getProperty("subject"));
		String url = (String) changed.getProperty("thumbnailurl");
		// The uploaded file is expected under .cyvenia on external storage, named after the URL's
		// last path segment.
		File saved = new File(Environment.getExternalStorageDirectory() + "/.cyvenia/"
				+ url.substring(url.lastIndexOf('/') + 1));
		// The upload runs on its own thread from the pick; the test waits for it, as a member's app does.
		until(() -> {
			// Downloads into cache/down and compares the bytes with the saved file; a null name
			// means the file is not available yet.
			String got = HttpDownLoad.downloadFileByhttp(url, app.getCacheDir() + "/down/", "x");
			return got != null && java.util.Arrays.equals(Files.readAllBytes(saved.toPath()),
					Files.readAllBytes(new File(app.getCacheDir() + "/down/" + got).toPath()));
		});
		db.close();

		matched();
		// A fresh EditGroup from the same intent with no picture picked; adding a member and
		// pressing done must not announce a picture.
		EditGroup again = Robolectric.buildActivity(EditGroup.class, open).setup().get();
		addMember(again, "Cat");
		click(again, R.id.advancesetting_done);
		String picture = app.getString(R.string.send_group_update_image);
		// Drains B's inbox, waiting up to 2000 ms per message, until it is empty.
		for (Message m; (m = (Message) b.inbox.nextResult(2000)) != null;)
			assertFalse("done told of a picture that was not chosen", m.getBody() != null && m.getBody().contains(picture));
	}

	@Test
	public void aBroadcastTextReachesTwoContacts() throws Exception {
		matched();
		h.startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		EngineHarness.Peer c = new EngineHarness.Peer(C, "pwC");
		xmppBroadcast compose = Robolectric.buildActivity(xmppBroadcast.class).setup().get();
		((EditText) compose.findViewById(R.id.broadcast_text)).setText("party tonight");
		click(compose, R.id.broadcast_next);
		// The Next button must start transferxmppmsg, where both contacts are ticked.
		transferxmppmsg to = next(compose, transferxmppmsg.class);
		ListView list = to.findViewById(R.id.broadcast_listview);
		checkbox(row(list, R.id.name, "Bob")).performClick();
		checkbox(row(list, R.id.name, "Cat")).performClick();
		click(to, R.id.xmpp_broadcast_send);
		// Each peer must receive the text on its own connection.
		assertEquals("party tonight", b.next().getBody());
		assertEquals("party tonight", c.next().getBody());
	}

	/** The contact list's options for Bob; the broadcast each call button sends. */
	String callType(int button) {
		select_chat_user contacts = Robolectric.buildActivity(select_chat_user.class).setup().get();
		ListView list = contacts.findViewById(R.id.selectuser_listview);
		shadowOf(list).performItemClick(rows(list).indexOf(row(list, R.id.name, "Bob")));
		Dialog options = ShadowDialog.getLatestDialog();
		// Only broadcasts sent after the button press are searched, so earlier ones cannot match.
		int sent = shadowOf(app).getBroadcastIntents().size();
		options.findViewById(button).performClick();
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		for (Intent i : all.subList(sent, all.size()))
			if ("com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL".equals(i.getAction()))
				return i.getStringExtra("calltype");
		return null;
	}

	@Test
	public void contactOptionsPlaceTheRightCalls() {
		matched();
		assertEquals("1", callType(R.id.call_process_free_call));
		assertEquals("2", callType(R.id.call_process_paid_call));
		// With support_sendsms set to 1 in setup, the mobile button sends no make-call broadcast.
		assertNull("with SMS on, the mobile button opens the SMS chat only", callType(R.id.call_process_mobile_call));
		SipHome.support_sendsms = 0;
		// Once the flag is off, the same button places calltype 3.
		assertEquals("3", callType(R.id.call_process_mobile_call));
	}
}
