/*
 * Robolectric tests of the chat screen's media and sharing features end to end: voice notes,
 * drawn-on pictures, stickers, contact cards, location, forwarding and the call button. Setup adds
 * account C, signs A in, loads Bob and Cat as phone contacts matched on the server, starts
 * RecordPlayerService and the engine, connects peer B and opens a one-to-one chat_session with B.
 * Outgoing messages are read from B's inbox with arrive, uploaded files are fetched back with
 * download and compared byte for byte, and the media service's progress is read from its status
 * broadcasts with statuses.
 */
package com.cyvenia.ui;

import static com.cyvenia.ui.AppHarness.click;
import static com.cyvenia.ui.AppHarness.until;
import static com.cyvenia.utils.EngineHarness.A;
import static com.cyvenia.utils.EngineHarness.B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.service.RecordPlayerService;
import com.cyvenia.utils.EngineHarness;
import com.cyvenia.utils.HttpDownLoad;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	static final String C = ChatScreensTest.C;
	/**
	 * Action of the broadcasts the record player service sends to report progress; each carries a
	 * cmd extra that statuses filters on.
	 */
	static final String STATUS = "com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS";
	Application app;
	EngineHarness h;
	EngineHarness.Peer b;
	/**
	 * Chat with B opened in start; tests click its buttons and watch its adapter for arriving
	 * rows.
	 */
	chat_session chat;
	/**
	 * Root of the app's folder on external storage, with a trailing slash; recordings, downloads
	 * and stickers are found under it by relative name.
	 */
	String dir;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		h = new EngineHarness(app).startServer();
		h.server.addAccount(C, "pwC");
		h.signIn(A, "pwA");
		// Bob and Cat are put both in the phone book and among the server-matched contacts, which
		// the contact picker and forward list draw on.
		PhoneBookProvider.load(app, ChatScreensTest.BOB, ChatScreensTest.CAT);
		PhoneBookProvider.matched(h, ChatScreensTest.BOB, ChatScreensTest.CAT);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Started by hand because Robolectric creates no services;
		// aFailedDownloadStillNamesItsMessage sends it commands directly.
		Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1);
		h.startEngine();
		b = new EngineHarness.Peer(B, "pwB");
		chat = Robolectric.buildActivity(chat_session.class, new Intent(app, chat_session.class).putExtra("sendname", "Bob")
				.putExtra("usernumber", B).putExtra("isgroup", "0")).setup().get();
		dir = Environment.getExternalStorageDirectory() + "/.cyvenia/";
		new File(dir).mkdirs();
	}

	@After
	public void stop() throws Exception {
		h.stop();
	}

	/**
	 * Repeatable data: byte i is i*seed+1 cut to 8 bits, so seed 3 gives 1, 4, 7, 10 and so on,
	 * and two calls with equal arguments compare equal.
	 */
	static byte[] bytes(int n, int seed) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) (i * seed + 1);
		return data;
	}

	/**
	 * Fetches url into dir/down/ with the app's own HttpDownLoad and reads back the file under the
	 * name it returns.
	 */
	byte[] download(String url) throws Exception {
		String name = HttpDownLoad.downloadFileByhttp(url, dir + "down/", "x");
		return Files.readAllBytes(new File(dir + "down/" + name).toPath());
	}

	/** The next message at the other account, the main looper running meanwhile. */
	static Message arrive(EngineHarness.Peer peer) throws Exception {
		// Up to 100 rounds of 100 ms, about ten seconds; the main looper is idled each round
		// because the app sends from it.
		for (int i = 0; i < 100; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Message m = (Message) peer.inbox.nextResult(100);
			// Messages with a req-ack property or subject 12 are skipped, so only a content
			// message is returned.
			if (m != null && m.getProperty("req-ack") == null && !"12".equals(m.getProperty("subject")))
				return m;
		}
		throw new AssertionError("no message arrived");
	}

	/**
	 * All record player status broadcasts so far whose cmd extra equals cmd, in send order;
	 * callers poll it with until while the count grows.
	 */
	List<Intent> statuses(String cmd) {
		List<Intent> found = new java.util.ArrayList<Intent>();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The media service's thread adds to this synchronized list while the test reads it.
		synchronized (sent) {
			for (Intent i : sent)
				if (STATUS.equals(i.getAction()) && cmd.equals(i.getStringExtra("cmd")))
					found.add(i);
		}
		return found;
	}

	@Test
	public void aVoiceNoteIsRecordedSentFetchedAndPlayed() throws Exception {
		// The first click starts a recording under the name in chat.recording; known bytes are
		// written into that file before the second click stops and sends it, so the upload can be
		// compared with them.
		click(chat, R.id.chat_voice);
		byte[] voice = bytes(4000, 3);
		Files.write(new File(dir + chat.recording).toPath(), voice);
		click(chat, R.id.chat_voice);
		Message got = arrive(b);
		assertEquals("4", got.getProperty("subject"));
		assertArrayEquals(voice, download((String) got.getProperty("fileurl")));

		// B sends the same file back as a voice message with subject 4, which becomes the chat's
		// second row; tapping that row makes the service fetch and play it.
		Message back = new Message(A + "@localhost", Message.Type.chat);
		back.setProperty("subject", "4");
		back.setProperty("fileurl", got.getProperty("fileurl"));
		back.setProperty("filetype", "mp3");
		back.setProperty("filesize", "4");
		back.setBody("PTT");
		b.connection.sendPacket(back);
		until(() -> chat.adapter.getCount() == 2);
		ListView rows = chat.findViewById(R.id.chat_history);
		shadowOf(rows).performItemClick(1);
		// Once one cmd 0 status has arrived, exactly one cmd 8 status must also have been sent.
		until(() -> statuses("0").size() == 1);
		assertEquals(1, statuses("8").size());
	}

	@Test
	public void aFailedDownloadStillNamesItsMessage() throws Exception {
		// Command 7 with the unreachable url localhost:1 must still end in one cmd 8 status
		// carrying the message id m42.
		app.sendBroadcast(new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER").putExtra("cmd", 7)
				.putExtra("fileurl", "http://localhost:1/gone").putExtra("msgid", "m42").putExtra("filetype", "mp3"));
		until(() -> statuses("8").size() == 1);
		assertEquals("m42", statuses("8").get(0).getStringExtra("msgid"));

		// A url on the file proxy that does not exist must give a cmd 8 status with no Filename
		// extra.
		app.sendBroadcast(new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER").putExtra("cmd", 7)
				.putExtra("fileurl", app.getString(R.string.file_proxyaddress) + "/2026/12/gone").putExtra("msgid", "m43")
				.putExtra("filetype", "mp3"));
		until(() -> statuses("8").size() == 2);
		assertNull("the server's error page came down as the file", statuses("8").get(1).getStringExtra("Filename"));
	}

	@Test
	public void aDrawnOnPictureIsSentWithItsThumbnail() throws Exception {
		// A plain 120 by 90 JPEG in the cache folder is returned as the picture picker's result.
		File photo = new File(app.getCacheDir(), "camera.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		click(chat, R.id.chat_picture);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picked file is passed to edit_send_image, whose intent names the saved picture and
		// thumbnail files checked at the end.
		shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent editIntent = shadowOf(chat).getNextStartedActivity();
		edit_send_image edit = Robolectric.buildActivity(edit_send_image.class, editIntent).setup().get();
		HandWrite pad = edit.findViewById(R.id.cust_image_pic);
		// A colour is chosen and one stroke drawn on the pad from (5,5) through (40,30) to
		// (60,50).
		click(edit, R.id.color_btn6);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 50, 0));
		Thread.sleep(850);
		click(edit, R.id.send_cust_pic_send);
		assertTrue(edit.isFinishing());
		Message got = arrive(b);
		assertEquals("6", got.getProperty("subject"));
		// Both the picture and its thumbnail, found by the names in the edit intent, must match
		// what B downloads from fileurl and thumbnailurl.
		assertArrayEquals(Files.readAllBytes(new File(dir + editIntent.getStringExtra("Filename")).toPath()),
				download((String) got.getProperty("fileurl")));
		assertArrayEquals(Files.readAllBytes(new File(dir + editIntent.getStringExtra("Thnumbname")).toPath()),
				download((String) got.getProperty("thumbnailurl")));
	}

	@Test
	public void theWidthSliderCoversSeventyToSeventyNine() {
		File photo = new File(dir, "p.jpg");
		edit_send_image edit = Robolectric.buildActivity(edit_send_image.class, new Intent(app, edit_send_image.class)
				.putExtra("fileaddr", dir).putExtra("Filename", "p.jpg").putExtra("Thnumbname", "tbmp.jpg")).setup().get();
		SeekBar seek = edit.findViewById(R.id.edit_image_seek);
		// Progress 75, after a touch on the slider, must give the pad a stroke width above 11 and
		// at most 12.
		seek.setProgress(75);
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		HandWrite pad = edit.findViewById(R.id.cust_image_pic);
		float width = pad.paint.getStrokeWidth();
		assertTrue("width " + width, width > 11 && width <= 12);
	}

	@Test
	public void aStickerFromABoughtPackIsSent() throws Exception {
		// A bought sticker pack cats is inserted and one 300-byte image placed in
		// dir/stricker/cats/, so it is the first item on the sticker panel's first page.
		DBAdapter db = h.db();
		HashMap<String, Object> pack = new HashMap<String, Object>();
		pack.put("serial_num", "cats");
		pack.put("sys_name", "Cats");
		pack.put("isbuy", "1");
		pack.put("strickertype", "stricker");
		db.InsertStricker(pack);
		new File(dir + "stricker/cats/").mkdirs();
		Files.write(new File(dir + "stricker/cats/smile.png").toPath(), bytes(300, 7));
		click(chat, R.id.chat_sticker);
		android.support.v4.view.ViewPager pages = chat.findViewById(R.id.chat_sticker_pages);
		GridView first = (GridView) pages.getChildAt(0);
		shadowOf(first).populateItems();
		shadowOf(first).performItemClick(0);
		Message got = arrive(b);
		assertEquals("16", got.getProperty("subject"));
		assertEquals("smile.png", got.getProperty("stickername"));
		// The sticker goes out with separate file and thumbnail urls, and the thumbnail holds the
		// image's original bytes.
		assertNotEquals(got.getProperty("fileurl"), got.getProperty("thumbnailurl"));
		assertArrayEquals(bytes(300, 7), download((String) got.getProperty("thumbnailurl")));

		// B echoes the sticker back with the same properties and body, so the chat stores it as a
		// received message.
		Message back = new Message(A + "@localhost", Message.Type.chat);
		for (String key : new String[] { "subject", "stickername", "fileurl", "thumbnailurl", "filetype", "filesize" })
			back.setProperty(key, got.getProperty(key));
		back.setBody(got.getBody());
		b.connection.sendPacket(back);
		// One-slot array so the lambda can hand out the stored path it finds.
		String[] kept = new String[1];
		until(() -> {
			Cursor row = db.GetAllhistory_number(B);
			Cursor file = db.GetFileInfo("Bob", back.getPacketID());
			// Done once B's last history row has a blob in column 12 and the file record for Bob
			// and this packet id has D in column 6; column 5 then holds the saved file's path.
			boolean both = row.moveToLast() && row.getBlob(12) != null && file.moveToFirst() && "D".equals(file.getString(6));
			kept[0] = both ? file.getString(5) : null;
			row.close();
			file.close();
			return both;
		});
		assertArrayEquals(bytes(300, 7), Files.readAllBytes(new File(kept[0]).toPath()));
		db.close();
	}

	@Test
	public void aContactCardIsSentAndAReceivedOneOpens() throws Exception {
		click(chat, R.id.chat_contact);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picker is filtered with Ca, saved, destroyed and rebuilt from the saved state before
		// Cat's row is picked.
		ActivityController<share_contact> turned = Robolectric.buildActivity(share_contact.class, pick).setup();
		((EditText) turned.get().findViewById(R.id.groupchat_contactindex)).setText("Ca");
		Bundle state = new Bundle();
		turned.saveInstanceState(state).pause().stop().destroy();
		share_contact contacts = Robolectric.buildActivity(share_contact.class, pick).setup(state).get();
		ListView list = contacts.findViewById(R.id.groupchat_listview);
		shadowOf(list).performItemClick(ChatScreensTest.rows(list).indexOf(ChatScreensTest.row(list, R.id.name, "Cat")));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_contact_send).performClick();
		assertTrue(contacts.isFinishing());
		// The picker's result is passed back to the chat by hand, and the chat then sends B a card
		// containing FN:Cat and TEL: with C's number.
		shadowOf(chat).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		Message got = b.next();
		assertEquals("8", got.getProperty("subject"));
		String card = got.getBody();
		assertTrue(card, card.contains("FN:Cat") && card.contains("TEL:" + C));

		// B sends the card back renamed to Dan; tapping that second row must open
		// view_sharecontactinfo showing Dan.
		b.send(A, "8", card.replace("Cat", "Dan"));
		until(() -> chat.adapter.getCount() == 2);
		shadowOf((ListView) chat.findViewById(R.id.chat_history)).performItemClick(1);
		Intent shown = shadowOf(chat).getNextStartedActivity();
		assertEquals(view_sharecontactinfo.class.getName(), shown.getComponent().getClassName());
		view_sharecontactinfo view = Robolectric.buildActivity(view_sharecontactinfo.class, shown).setup().get();
		assertEquals("Dan", ((android.widget.TextView) view.findViewById(R.id.sharecontact_name)).getText().toString());
	}

	@Test
	public void theLocationIsSentWithItsSnapshot() throws Exception {
		// The GPS last known location is 22.28,114.16; the map screen sends it as the geolocation
		// text plus a downloadable snapshot at thumbnailurl.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.28);
		here.setLongitude(114.16);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		click(chat, R.id.chat_location);
		chat_maplocation map = Robolectric.buildActivity(chat_maplocation.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		click(map, R.id.map_send);
		Message got = arrive(b);
		assertEquals("3", got.getProperty("subject"));
		assertEquals("22.28,114.16", got.getProperty("geolocation"));
		assertNotNull(download((String) got.getProperty("thumbnailurl")));
	}

	@Test
	public void aMessageIsForwardedToTwoContacts() throws Exception {
		// C connects as a peer so the copy forwarded to Cat's number can be read.
		EngineHarness.Peer c = new EngineHarness.Peer(C, "pwC");
		b.send(A, "1", "pass it on");
		until(() -> chat.adapter.getCount() == 1);
		ListView rows = chat.findViewById(R.id.chat_history);
		shadowOf(rows).populateItems();
		// A long press on the first row opens transferxmppmsg with that message.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		transferxmppmsg to = Robolectric.buildActivity(transferxmppmsg.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView list = to.findViewById(R.id.broadcast_listview);
		View bob = ChatScreensTest.row(list, R.id.name, "Bob");
		ChatScreensTest.checkbox(bob).performClick();
		// Rebinding Bob's row through getView must keep its tick, so the adapter must hold the
		// checked state apart from the view.
		list.getAdapter().getView(ChatScreensTest.rows(list).indexOf(bob), bob, list);
		assertTrue("Bob's row came back unticked", ChatScreensTest.checkbox(bob).isChecked());
		ChatScreensTest.checkbox(ChatScreensTest.row(list, R.id.name, "Cat")).performClick();
		click(to, R.id.xmpp_broadcast_send);
		assertEquals("pass it on", b.next().getBody());
		assertEquals("pass it on", c.next().getBody());
	}

	@Test
	public void theCallButtonAsksForAMobileCall() {
		// Confirming the call dialog must broadcast a make-call request; the last one sent must
		// carry calltype 3 and a number ending in 90000002.
		click(chat, R.id.chat_call);
		ShadowDialog.getLatestDialog().findViewById(R.id.call_gsm_ok).performClick();
		Intent call = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.cyvenia.phone.ACTION_XMPP_CHAT_MAKE_CALL".equals(i.getAction()))
				call = i;
		assertEquals("3", call.getStringExtra("calltype"));
		assertTrue(call.getStringExtra("number").endsWith("90000002"));
	}
}
