/*
 * Tests the chat engine end to end: account A runs the app's own engine (Proc_Connect_xmpp_Thread
 * and xmppsetting, which keep their state in statics), and user B is a plain Smack client on the
 * same provider server. Each test starts the server and the engine in the order it needs; for
 * example, starting the server and sending before starting the engine makes messages wait offline.
 * Results are read from the app database through helpers, and waitFor polls for asynchronous
 * effects. stop() clears the engine's static state before the database is closed.
 */
package com.cyvenia.utils;

import static com.cyvenia.utils.EngineHarness.A;
import static com.cyvenia.utils.EngineHarness.B;
import static com.cyvenia.utils.EngineHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.ui.chat_session;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class ChatEngineTest {
	EngineHarness h;
	/**
	 * Opened in start() and closed in stop(), after the harness has shut the engine down.
	 */
	DBAdapter db;

	@Before
	public void start() throws Exception {
		h = new EngineHarness(RuntimeEnvironment.getApplication());
		h.signIn(A, "pwA");
		db = h.db();
	}

	@After
	public void stop() throws Exception {
		h.stop();
		db.close();
	}

	/** One message's status, from the conversation's history as the chat screen reads it. */
	static String status(DBAdapter db, String number, String msgid) {
		// Column 8 holds the message id and column 7 its status; the last matching row wins, and
		// null means no row. The statuses seen in these tests are "B" before sending, "D" once the
		// server has taken the message and "E" after a receipt.
		Cursor c = db.GetAllhistory_number(number);
		String s = null;
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			if (msgid.equals(c.getString(8)))
				s = c.getString(7);
		c.close();
		return s;
	}

	static int count(Cursor c) {
		// Accepts a null cursor as zero rows and always closes a non-null one.
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	/** An outgoing row as the chat screen stores it before sending. */
	static void storeOutgoing(DBAdapter db, String to, String text, String msgid) {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		// Stored as outgoing ("O") with status "B", under msgid, which ties the row to the packet
		// sent later.
		body.FillBody(to, "O", TimeRender.getDate("yyyy-MM-dd HH:mm:ss"), text, "1", to, "B", msgid, "", "",
				"", null, "", "", "", null);
		body.setSendnumber(to);
		db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessionHistory(null, text, to, "O", null, "", body, "OUTGOING"));
	}

	static Message groupMessage(String to, String subject, String group, String info, String body) {
		Message m = new Message(to + "@localhost", Message.Type.chat);
		m.setProperty("subject", subject);
		m.setProperty("groupname", group);
		if (info != null)
			m.setProperty("groupinfo", info);
		m.setProperty("groupmsgfrom", B);
		m.setBody(body);
		return m;
	}

	@Test
	public void textTravelsBothWaysWithAckAndReceipt() throws Exception {
		h.startServer().startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		b.send(A, "1", "hello A");
		// Waits for exactly one unread message from B.
		waitFor(() -> count(db.GetUnReadMsgAccout(B)) == 1);
		Cursor c = db.GetAllhistory_number(B);
		c.moveToFirst();
		// Column 4 holds the text and column 2 the direction, where "I" marks an incoming message.
		assertEquals("hello A", c.getString(4));
		assertEquals("I", c.getString(2));
		String rowId = c.getString(0);
		c.close();
		waitFor(() -> {
			boolean told = false, listed = false;
			// The broadcasts are rescanned on every poll: one must carry the text, and one must
			// name the unreadMsg type with the new row's id.
			for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
				told |= "hello A".equals(i.getStringExtra("Body"));
				listed |= "unreadMsg".equals(i.getStringExtra("type")) && rowId.equals(i.getStringExtra("dbid"));
			}
			return told && listed;
		});

		// One packet id is used both for the stored row and for the packet, so the status lookup
		// can find the row later.
		String id = xmppsetting.GetpacketID();
		storeOutgoing(db, B, "hello B", id);
		xmppsetting.sendPacket_Msg_use_packetID(B, "hello B", "1", null, id);
		Message got = b.next();
		assertEquals("hello B", got.getBody());
		// The status reaches "D" before B sends anything back.
		waitFor(() -> "D".equals(status(db, B, id)));
		Message receipt = new Message(A + "@localhost", Message.Type.chat);
		// The receipt reuses the packet id B received and carries the receipt flag and subject
		// "12"; that moves the row to "E".
		receipt.setPacketID(got.getPacketID());
		receipt.setProperty("receipt", "1");
		receipt.setProperty("subject", "12");
		receipt.setBody("Receipt");
		b.connection.sendPacket(receipt);
		waitFor(() -> "E".equals(status(db, B, id)));
	}

	@Test
	public void offlineMessageArrivesAtLoginWithItsTime() throws Exception {
		h.startServer();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		// Taken before sending, so the stored time can be compared with the send time.
		String sentAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		b.send(A, "1", "while you were away");
		// Waits over two seconds so a time stamped on arrival would differ from the send time.
		Thread.sleep(2100);
		h.startEngine();
		waitFor(() -> count(db.GetUnReadMsgAccout(B)) == 1);
		Cursor c = db.GetAllhistory_number(B);
		c.moveToFirst();
		assertEquals("while you were away", c.getString(4));
		// Passes if the stored time is not later than sentAt, or if the two share their first 18
		// characters, which drops only the last digit of the seconds: 10:00:03 and 10:00:07 match.
		assertTrue(c.getString(3) + " is not the send time " + sentAt, c.getString(3).compareTo(sentAt) <= 0
				|| c.getString(3).substring(0, 18).equals(sentAt.substring(0, 18)));
		c.close();
	}

	@Test
	public void groupsReachTheirMembersAndTheGroupListFillsGroupinfo() throws Exception {
		h.startServer();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		b.connection.sendPacket(groupMessage("groupmaster", "10", "team$#@1", "name[team$#@1]member[" + B + "," + A + "]", "welcome"));
		// Gives the server time to queue the message before A logs in.
		Thread.sleep(500);
		h.startEngine();
		waitFor(() -> {
			Cursor c = db.GetAllhistorys("team$#@1");
			boolean listed = false;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				listed |= "groupmaster".equals(c.getString(19));
			c.close();
			return listed;
		});
		assertEquals(1, count(db.GetGroupInfoBygroupname("team$#@1")));

		java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("subject", "10");
		map.put("groupname", "club$#@2");
		map.put("groupinfo", "name[club$#@2]member[" + A + "," + B + "]");
		map.put("groupmsgfrom", A);
		// A sends to the group through groupmaster; B must receive it from groupmaster with A
		// named in groupmsgfrom.
		xmppsetting.sendPacket_Voice_Msg("groupmaster", "club", "10", map);
		Message got = b.next();
		assertEquals("10", got.getProperty("subject"));
		assertEquals(A, got.getProperty("groupmsgfrom"));
		// The resource after the slash is stripped so only the bare address is compared.
		assertEquals("groupmaster@localhost", got.getFrom().replaceAll("/.*", ""));
	}

	@Test
	public void groupCreatedWithoutTextShowsWhoJoined() throws Exception {
		h.startServer().startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		// An empty body: the stored row must hold the join text instead.
		b.connection.sendPacket(groupMessage("groupmaster", "10", "quiet$#@3", "name[quiet$#@3]member[" + A + "]", ""));
		waitFor(() -> count(db.GetAllhistorys("quiet$#@3")) == 1);
		Cursor c = db.GetAllhistorys("quiet$#@3");
		c.moveToFirst();
		assertTrue(c.getString(4), c.getString(4).contains(h.app.getString(R.string.xmpp_add_group_join)));
		c.close();
	}

	@Test
	public void groupChangeWithoutGroupinfoIsStillStored() throws Exception {
		h.startServer().startEngine();
		// The group is known beforehand, so a change without groupinfo still has a group to be
		// stored under.
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("known$#@4", "no", A + "," + B));
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		b.connection.sendPacket(groupMessage(A, "11", "known$#@4", null, "resent change"));
		waitFor(() -> count(db.GetAllhistorys("known$#@4")) == 1);
	}

	@Test
	public void fileUploadedIsDownloadedByteForByte() throws Exception {
		h.startServer();
		File dir = h.app.getFilesDir();
		File voice = new File(dir, "note42.mp3");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(voice.toPath(), data);
		// A return of 0 is treated as a successful upload.
		assertEquals(0, Http_upload.UpLoadFileToServer(voice.getPath(), h.app));
		// The download URL is the proxy address, then the current year and month, then the base
		// name without its extension.
		String url = h.app.getString(R.string.file_proxyaddress) + "/"
				+ new SimpleDateFormat("yyyy/MM/").format(new Date()) + "note42";
		String name = HttpDownLoad.downloadFileByhttp(url, dir.getPath() + "/down/", "x");
		assertNotNull(name);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "down/" + name).toPath()));
	}

	@Test
	public void missedCallNoticeMakesACallLogRow() throws Exception {
		h.startServer().startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		Message m = new Message(A + "@localhost", Message.Type.chat);
		m.setSubject("XmppNotifierMissCall");
		// The bracketed fields carry the caller's number and the time of the missed call.
		m.setBody("msgtype[1]caller[85291112222]datetime[2026-12-15 09:30:00]filesize[0]fileurl[]");
		b.connection.sendPacket(m);
		waitFor(() -> db.getNbrOfCallLogs() == 1);
		Cursor c = db.getAllCallLogs();
		c.moveToFirst();
		assertTrue(c.getString(DBAdapter.NUMBER_COLUMN_INDEX).contains("85291112222"));
		c.close();
	}

	@Test
	public void reconnectPauseDoesNotShrinkAfterFiveTries() throws Exception {
		// Starting the counter at 10 puts the thread past its first five tries; with no server
		// running, every attempt fails.
		Proc_Connect_xmpp_Thread.reconnecttimes = 10;
		new Thread(new Proc_Connect_xmpp_Thread(h.app, 1)).start();
		waitFor(() -> Proc_Connect_xmpp_Thread.reconnecttimes > 10);
		long before = Proc_Connect_xmpp_Thread.reconnecttimes;
		Thread.sleep(1500);
		// At most one further attempt in 1.5 s, so the pause between tries stays long after the
		// fifth try.
		assertTrue("reconnect attempts in 1.5 s: " + (Proc_Connect_xmpp_Thread.reconnecttimes - before),
				Proc_Connect_xmpp_Thread.reconnecttimes - before <= 1);
	}

	@Test
	public void aTextSentOfflineIsResentWhenOnlyAReconnectSucceeds() throws Exception {
		h.home();
		new Thread(new Proc_Connect_xmpp_Thread(h.app, 1)).start();
		// Waits until the engine exists and has already failed at least once, since no server is
		// running yet.
		waitFor(() -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != null && Proc_Connect_xmpp_Thread.reconnecttimes > 0);
		chat_session chat = Robolectric.buildActivity(chat_session.class, new Intent(h.app, chat_session.class)
				.putExtra("sendname", "Bob").putExtra("usernumber", B)).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("are you there");
		chat.findViewById(R.id.chat_send).performClick();
		Cursor c = db.GetAllhistory_number(B);
		c.moveToFirst();
		String id = c.getString(8);
		// The text is stored with status "B" because it could not be sent yet.
		assertEquals("B", c.getString(7));
		c.close();
		h.startServer();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		// The timer's first run after the login queues the stored text again; the queue resends
		// what is more than 30 s old at a later run, 30 s apart.
		Message got = (Message) b.inbox.nextResult(80000);
		assertEquals("are you there", got.getBody());
		waitFor(() -> "D".equals(status(db, B, id)));
	}

	@Test
	public void aDroppedConnectionDoesNotDoubleTheListener() throws Exception {
		h.startServer().startEngine();
		// The server cuts A's session, and the engine must notice and log in again on its own.
		h.server.drop(A);
		waitFor(() -> xmppsetting.connection.isConnected() == false);
		waitFor(() -> xmppsetting.connection.isConnected() && xmppsetting.connection.getUser() != null
				&& Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		// Gives the new session time to settle before B sends.
		Thread.sleep(1000);
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		Message sent = b.send(A, "1", "once");
		int receipts = 0;
		// Collects for about 3 s; counting receipts for the one sent packet shows how many
		// listeners handled it.
		for (int i = 0; i < 6; i++) {
			Message m = (Message) b.inbox.nextResult(500);
			if (m != null && sent.getPacketID().equals(m.getPacketID()) && "12".equals(m.getProperty("subject")))
				receipts++;
		}
		assertEquals(1, receipts);
	}

	@Test
	public void aReplacedEngineLeavesTheLiveConnectionAlone() throws Exception {
		h.startServer().startEngine();
		xmppsetting old = Proc_Connect_xmpp_Thread.Xmppsetting_handle;
		// Mode 2 and isstart 2 start a second engine beside the live one.
		Proc_Connect_xmpp_Thread.isstart = 2;
		new Thread(new Proc_Connect_xmpp_Thread(h.app, 2)).start();
		waitFor(() -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != null && Proc_Connect_xmpp_Thread.Xmppsetting_handle != old
				&& Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		// Finalizing the replaced handle must not close the connection or database the new handle
		// uses.
		old.finalize();
		assertTrue(xmppsetting.connection != null && xmppsetting.connection.isConnected());
		assertNotNull(xmppsetting.database);
	}

	@Test
	public void backgroundCountdownRestartsAfterAReturn() throws Exception {
		h.startServer().home();
		Proc_Connect_xmpp_Thread pc = new Proc_Connect_xmpp_Thread(h.app, 1);
		new Thread(pc).start();
		waitFor(() -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != null
				&& Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		foreground(false);
		// Waits until the thread has noticed the app went to the background.
		waitFor(() -> pc.have_need_connect);
		// Backdates the background start to 57 s before now.
		pc.goto_background_run = System.currentTimeMillis() - 57000;
		foreground(true);
		// Coming back to the foreground and leaving again must start a new countdown; if the old
		// backdated start were kept, the connection would be dropped within these 3.5 s.
		Thread.sleep(3500);
		foreground(false);
		Thread.sleep(3500);
		assertTrue("disconnected on the first pass back in the background", xmppsetting.connection.isConnected());
	}

	void foreground(boolean on) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top task is either this app's package or another package, which is how the engine
		// tells foreground from background.
		task.topActivity = new ComponentName(on ? h.app.getPackageName() : "com.other", "Top");
		shadowOf((ActivityManager) h.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
