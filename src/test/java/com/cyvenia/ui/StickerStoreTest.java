/*
 * Robolectric tests for the sticker store: the catalogue refreshed from the provider server, the
 * details pager, purchases for oneself and for a friend, and a gift received from a friend. The
 * helpers chain: store() opens the home screen and then the store and waits for two packs,
 * details() opens the first pack and waits for its pages, and buy() clicks a purchase choice in
 * the dialog. Results are checked in the database column read by isbuy and in the messages that
 * user B's plain client receives. The static SipHome.downallsticker is reset before each test
 * because it outlives the test that set it.
 */
package com.cyvenia.ui;

import static com.cyvenia.ui.AppHarness.click;
import static com.cyvenia.ui.AppHarness.until;
import static com.cyvenia.utils.EngineHarness.A;
import static com.cyvenia.utils.EngineHarness.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.EngineHarness;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
	Application app;
	EngineHarness h;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		h = new EngineHarness(app).startServer();
		h.signIn(A, "pwA");
		AppHarness.bindServices(app);
		// Static, so without this reset the value one test leaves behind would reach the next.
		SipHome.downallsticker = 0;
	}

	@After
	public void stop() throws Exception {
		h.stop();
	}

	/** The home screen up, then the sticker store, which asks home for the catalogue. */
	stricker_show store() throws Exception {
		// Home is opened first; per the comment above, the store gets its catalogue through it.
		h.home();
		stricker_show store = Robolectric.buildActivity(stricker_show.class,
				new Intent(app, stricker_show.class).putExtra("strickertype", "stricker")).setup().get();
		ListView list = store.findViewById(R.id.stricker_number_listview);
		// The server's catalogue holds two packs; the list fills asynchronously, so the test polls
		// for both.
		until(() -> list.getAdapter().getCount() == 2);
		return store;
	}

	/**
	 * Reads column 12 of the sticker row found with the serial as both name and id; in these tests
	 * it reads "N" before a purchase and "1" after. If no row matches, moveToFirst fails and
	 * getString throws, so a missing pack errors instead of returning.
	 */
	String isbuy(String serial) {
		DBAdapter db = h.db();
		Cursor c = db.GetStrickerByNameAndID(serial, serial);
		c.moveToFirst();
		String isbuy = c.getString(12);
		c.close();
		db.close();
		return isbuy;
	}

	/** The details of the store's first pack, its pictures fetched. */
	stricker_details details(stricker_show store) throws Exception {
		ListView list = store.findViewById(R.id.stricker_number_listview);
		// Clicks the first row's line view, which starts the details screen with the pack in its
		// intent.
		ChatScreensTest.rows(list).get(0).findViewById(R.id.stricker_line).performClick();
		Intent open = shadowOf(store).getNextStartedActivity();
		stricker_details details = Robolectric.buildActivity(stricker_details.class, open).setup().get();
		android.support.v4.view.ViewPager pages = details.findViewById(R.id.strickerimage_contains);
		// More than two pages means the pictures arrived and filled at least one page between the
		// empty ends.
		until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 2);
		return details;
	}

	/**
	 * The purchase dialog is the latest one shown after the download click; choice is the id of
	 * the option clicked in it, and the dialog is returned.
	 */
	Dialog buy(stricker_details details, int choice) {
		click(details, R.id.download_stricker);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(choice).performClick();
		return d;
	}

	@Test
	public void theCatalogueRefreshListsItsPacksAndTheDetailsShowThePages() throws Exception {
		stricker_show store = store();
		ListView list = store.findViewById(R.id.stricker_number_listview);
		assertEquals("Cats", ((TextView) ChatScreensTest.rows(list).get(0).findViewById(R.id.strickername)).getText().toString());
		stricker_details details = details(store);
		android.support.v4.view.ViewPager pages = details.findViewById(R.id.strickerimage_contains);
		assertEquals("one page of eight between the two empty ends", 3, pages.getAdapter().getCount());
		assertEquals("N", isbuy("cats"));
	}

	@Test
	public void aStoredPackWithoutPriceOrPictureStillShowsAndOpens() {
		// Only name, serial, type and a not-bought flag are stored; price and picture keys are
		// left out on purpose.
		HashMap<String, Object> owls = new HashMap<String, Object>();
		owls.put("serial_num", "owls");
		owls.put("sys_name", "owls");
		owls.put("name", "Owls");
		owls.put("isbuy", "N");
		owls.put("strickertype", "stricker");
		DBAdapter db = h.db();
		db.InsertStricker(owls);
		db.close();
		stricker_show store = Robolectric.buildActivity(stricker_show.class,
				new Intent(app, stricker_show.class).putExtra("strickertype", "stricker")).setup().get();
		// The row is found by its shown name, so the test does not depend on where the pack sorts
		// in the list.
		ChatScreensTest.row((ListView) store.findViewById(R.id.stricker_number_listview), R.id.strickername, "Owls")
				.findViewById(R.id.stricker_line).performClick();
		assertEquals(stricker_details.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPurchaseForSelfNeedsCredit() throws Exception {
		stricker_details details = details(store());
		buy(details, R.id.purchase_forself);
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show) != null);
		// A has no credit yet, so the server refuses, its message is shown and the pack stays not
		// bought.
		assertEquals("not enough credit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show)).getText().toString());
		assertEquals("N", isbuy("cats"));

		// After A is given 5 credit, the same choice succeeds.
		h.server.credit(A, 5);
		buy(details, R.id.purchase_forself);
		until(() -> "1".equals(isbuy("cats")));
	}

	@Test
	public void aGiftReachesTheFriendOnceAndMarksThePackThere() throws Exception {
		// The engine is needed here because the gift travels as a chat message to B.
		h.startEngine();
		EngineHarness.Peer b = new EngineHarness.Peer(B, "pwB");
		// Bob is made a matched contact and loaded, so he appears as a row in the friend picker.
		PhoneBookProvider.matched(h, ChatScreensTest.BOB);
		PhoneBookProvider.load(app, ChatScreensTest.BOB);
		h.server.credit(A, 5);
		stricker_details details = details(store());
		buy(details, R.id.purchase_forfriends);
		Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
		selcet_group_chat_friends pick = Robolectric.buildActivity(selcet_group_chat_friends.class, ask).setup().get();
		ChatScreensTest.checkbox(ChatScreensTest.row((ListView) pick.findViewById(R.id.groupchat_listview), R.id.name, "Bob")).performClick();
		click(pick, R.id.group_chat_select_done);
		// The picker's result is passed back to the details screen by hand, which sends the gift.
		shadowOf(details).receiveResult(ask, 10, shadowOf(pick).getResultIntent());
		Message gift = MediaTest.arrive(b);
		assertEquals("13", gift.getProperty("subject"));
		String url = (String) gift.getProperty("image_url");
		assertTrue(url.endsWith("cats.png"));
		// Giving the pack away leaves it not bought for A.
		assertEquals("N", isbuy("cats"));

		buy(details, R.id.purchase_forself);
		until(() -> "1".equals(isbuy("cats")));
		// Gives a duplicate gift time to arrive before the inbox is drained.
		Thread.sleep(1000);
		Message again = (Message) b.inbox.nextResult(500);
		// Skips messages that carry req-ack; a null after 500 ms means nothing else arrived.
		while (again != null && again.getProperty("req-ack") != null)
			again = (Message) b.inbox.nextResult(500);
		assertEquals("a purchase for self sent the gift again", null, again);

		// A gift back from B, for the same URL with cats replaced by dogs, must mark the dogs pack
		// as bought for A.
		Message back = new Message(A + "@localhost", Message.Type.chat);
		back.setProperty("subject", "13");
		back.setProperty("image_url", url.replace("cats", "dogs"));
		back.setBody("{Purchase}");
		b.connection.sendPacket(back);
		until(() -> "1".equals(isbuy("dogs")));
	}
}
