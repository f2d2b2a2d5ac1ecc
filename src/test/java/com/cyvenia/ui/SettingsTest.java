/*
 * Robolectric tests for the settings screens: each test builds a screen, drives it with
 * AppHarness.click, and checks the next started activity, the stored preferences, the database or
 * the provider server's state. Before each test the harness starts the provider server, stores
 * account A as signed in and binds the services, and after each test it stops the server and
 * clears the engine's static state, so nothing carries over between tests. Where a screen starts a
 * chooser for a result, the chooser is built separately and its result is passed back with
 * receiveResult, because the two activities are not linked. Waits on server round trips go through
 * AppHarness.until.
 */
package com.cyvenia.ui;

import static com.cyvenia.ui.AppHarness.click;
import static com.cyvenia.ui.AppHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.QRcode.android.encode.qrcodesetting;
import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.EngineHarness;
import com.cyvenia.utils.LoginErrorshowDialog;
import com.cyvenia.utils.PreferencesProviderWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Taken fresh in start(), so every test shares the one Robolectric application whose
	 * preferences and database the screens use.
	 */
	Application app;
	/**
	 * Replaced in every start(); its server and static engine state are released in stop().
	 */
	EngineHarness h;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// startServer returns the harness itself, so the server is running once the field is set.
		h = new EngineHarness(app).startServer();
		// The account is stored before any screen is built, so every screen reads a signed-in user
		// and the foreground task.
		h.signIn(EngineHarness.A, "pwA");
		// The closed-screens test counts bound connections relative to what exists after this
		// call.
		AppHarness.bindServices(app);
	}

	@After
	public void stop() throws Exception {
		h.stop();
	}

	/**
	 * getNextStartedActivity takes the start off the shadow's queue, so repeated calls see
	 * successive starts; with no pending start it returns null and the test fails with a
	 * NullPointerException.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void everySettingsRowOpensItsScreen() {
		mainsetting settings = Robolectric.buildActivity(mainsetting.class).setup().get();
		// Parallel to screens: the row at index i must open screens[i], so both arrays keep the
		// same length and order.
		int[] rows = { R.id.setting_buy_layout, R.id.setting_group_layout, R.id.setting_setting_layout,
				R.id.setting_phonecard_register_layout, R.id.setting_qrcode_layout, R.id.setting_pbx_layout };
		Class<?>[] screens = { callback.class, Purchase.class, advancesettingui.class, callingcard.class,
				qrcodesetting.class, support.class };
		for (int i = 0; i < rows.length; i++) {
			// Because next() consumes each start, every pass checks only the activity this click
			// started.
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), next(settings));
		}
		click(settings, R.id.register_acc);
		// This row starts an activity for a result, so it lands in the for-result queue and only
		// its request code is checked.
		assertEquals(119, shadowOf(settings).getNextStartedActivityForResult().requestCode);

		// The advanced screen is built on its own; its rows are checked the same way as the main
		// screen's.
		advancesettingui advanced = Robolectric.buildActivity(advancesettingui.class).setup().get();
		click(advanced, R.id.advancesetting_chat);
		assertEquals(chatsetting.class.getName(), next(advanced));
		click(advanced, R.id.advancesetting_void);
		assertEquals(void_setting.class.getName(), next(advanced));
		click(advanced, R.id.advancesetting_profile);
		assertEquals(profilemanament.class.getName(), next(advanced));
	}

	/** A row of chatsetting opens its chooser, a choice is made there, and the answer comes back. */
	String choose(chatsetting chat, int row, Class<? extends Activity> chooser, int choice, int label) {
		click(chat, row);
		// Taken from the for-result queue so the same intent can both build the chooser and route
		// its answer back.
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(chooser.getName(), asked.getComponent().getClassName());
		// Built with the asked intent so the chooser sees whatever extras chatsetting put in it.
		Activity screen = Robolectric.buildActivity(chooser, asked).setup().get();
		click(screen, choice);
		// The choice must finish the chooser, so its result code and intent are final when they
		// are read.
		assertTrue(screen.isFinishing());
		// Hands the chooser's result to chatsetting's result handling, which is what updates the
		// value label read next.
		shadowOf(chat).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return ((TextView) chat.findViewById(label)).getText().toString();
	}

	@Test
	public void chatSettingsSaveWhatTheyShow() {
		chatsetting chat = Robolectric.buildActivity(chatsetting.class).setup().get();
		// Picking the large row must both show the large label and set the static font style
		// checked next.
		assertEquals(app.getString(R.string.chatsetting_font_size_large), choose(chat, R.id.chatsetting_font_size_layout,
				fontsizesetting.class, R.id.fontsizesetting_large_layout, R.id.chatsetting_font_size_value));
		assertEquals(0, SipHome.fontStyle);
		assertEquals(app.getString(R.string.chatsetting_high), choose(chat, R.id.chatsetting_image_quality_layout,
				photoquality.class, R.id.photoquality_large_layout, R.id.chatsetting_image_quality_value));
		assertEquals(app.getString(R.string.chatsetting_high), choose(chat, R.id.chatsetting_video_quality_layout,
				videoquality.class, R.id.videoquality_large_layout, R.id.chatsetting_video_quality_value));

		CheckBox sound = chat.findViewById(R.id.chatsetting_voice_switch);
		assertTrue("a fresh install rings for chats, so the switch shows on", sound.isChecked());
		sound.performClick();
		// A click turns the switch off, and the chat settings file must then hold "0" under
		// ringtone_switch.
		assertEquals("0", app.getSharedPreferences(app.getString(R.string.pres_chat_setting), Context.MODE_PRIVATE)
				.getString("ringtone_switch", ""));

		click(chat, R.id.chatsetting_background_layout);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// A content URI with no file behind it, delivered as a successful pick.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertEquals("a picture with no file path is not kept", "", app.getSharedPreferences(
				app.getString(R.string.pres_chat_setting), Context.MODE_PRIVATE).getString("background_image", ""));
	}

	@Test
	public void closedScreensLetGoOfTheServiceTheirReceiversAndThemselves() {
		// Baseline taken after bindServices, so each screen must return the count exactly to this
		// value.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		for (Class<? extends Activity> screen : Arrays.asList(callback.class, deleteacc.class, login.class,
				void_setting.class, stricker_details.class, stricker_show.class, videoquality.class)) {
			// Every screen gets the sticker extras and a price so those that read them while
			// starting can be built; each is run through to destroy.
			Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("strickertype", "stricker").putExtra("price", "1.99")).setup()
					.pause().stop().destroy();
			// A receiver counts as the screen's own when its class is nested in the screen, as its
			// name starts with the screen's class name and "$".
			for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
				assertFalse(screen.getSimpleName() + " kept its receiver",
						w.broadcastReceiver.getClass().getName().startsWith(screen.getName() + "$"));
			assertEquals(screen.getSimpleName() + " kept the HTTP service bound", bound,
					shadowOf(app).getBoundServiceConnections().size());
		}
		// Destroying videoquality must also clear its static instance.
		assertNull(videoquality.getInstance());
	}

	@Test
	public void blacklistAnswersTheChatSettings() {
		DBAdapter db = h.db();
		// Two contacts make the blacklist show more than one row; substring(10) keeps the last
		// digit, so the names are "friend 1" and "friend 2".
		for (String n : new String[] { "85260000001", "85260000002" }) {
			contactbody c = new contactbody();
			c.username = "friend " + n.substring(10);
			c.usernumber = n;
			db.insertContact(c);
		}
		// Closed before the screens open their own adapters on the same database.
		db.close();
		chatsetting chat = Robolectric.buildActivity(chatsetting.class).setup().get();
		click(chat, R.id.chatsetting_blacklist_layout);
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		blacklist list = Robolectric.buildActivity(blacklist.class, asked).setup().get();
		ListView rows = list.findViewById(R.id.blacklist_listview);
		// Clicks the second row, at position 1.
		shadowOf(rows).performItemClick(1);
		assertEquals(10, shadowOf(list).getResultCode());
		// The list's result is passed back to chatsetting by hand, which stores the chosen number
		// and blocks it in the database.
		shadowOf(chat).receiveResult(asked, 10, shadowOf(list).getResultIntent());
		String blocked = app.getSharedPreferences(app.getString(R.string.pres_chat_setting), Context.MODE_PRIVATE)
				.getString("blacklist_usernumber", "");
		// Reopened so the read sees what chatsetting wrote; the test does not fix which of the two
		// numbers is chosen, only that the preference and the single blacklisted row agree.
		db = h.db();
		assertEquals(1, db.getListBlackContacts().size());
		assertEquals(blocked, db.getListBlackContacts().get(0).usernumber);
		db.close();
	}

	@Test
	public void callSettingsKeepWhatTheUserToggled() {
		ActivityController<void_setting> c = Robolectric.buildActivity(void_setting.class).setup();
		CheckBox ringer = c.get().findViewById(R.id.setting_ringer);
		CheckBox keys = c.get().findViewById(R.id.setting_keyboard);
		// On a fresh install the ringer starts checked.
		assertTrue(ringer.isChecked());
		ringer.performClick();
		keys.performClick();
		// Pausing and resuming makes the screen go through its resume path, so a state kept only
		// in the view would still be checked to fail here.
		c.pause().resume();
		assertFalse(ringer.isChecked());
		PreferencesProviderWrapper provider = new PreferencesProviderWrapper(app);
		// The read defaults to "1", so a value that was never written fails the check, just as an
		// unchanged one does.
		assertEquals("0", provider.getPreferenceStringValue("ring", "1"));
		assertEquals("0", provider.getPreferenceStringValue("keyclick", "1"));
	}

	@Test
	public void callForwardIsSavedAndLoaded() throws Exception {
		ActivityController<void_setting> c = Robolectric.buildActivity(void_setting.class).setup();
		until(() -> true);
		((EditText) c.get().findViewById(R.id.voipsetting_callforwardto)).setText("85265556666");
		c.get().findViewById(R.id.voip_landline_only).performClick();
		// forward() returns the server's state for A: element 0 is compared with "1" and element 1
		// holds the forward number.
		until(() -> "1".equals(forward()[0]));
		assertEquals("85265556666", forward()[1]);
		c.pause().stop().destroy();

		// Counted before reopening so only the dialogs the new screen shows are inspected.
		int dialogs = ShadowDialog.getShownDialogs().size();
		void_setting again = Robolectric.buildActivity(void_setting.class).setup().get();
		CheckBox forward = again.findViewById(R.id.voip_landline_only);
		// Loading is asynchronous, so the test waits until the saved state has ticked the box.
		until(forward::isChecked);
		assertEquals("85265556666", ((EditText) again.findViewById(R.id.voipsetting_callforwardto)).getText().toString());
		for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size()))
			assertFalse("loading the forward state asked to set it again", d instanceof LoginErrorshowDialog);
	}

	/**
	 * Reads the server's call-forward record for account A.
	 */
	String[] forward() {
		return h.server.forwarding(EngineHarness.A);
	}

	@Test
	public void theChosenRingIsStored() {
		ringsetting rings = Robolectric.buildActivity(ringsetting.class).setup().get();
		ListView list = rings.findViewById(R.id.ringsetting_listview);
		// Lays out the list's rows so getChildAt can reach them.
		shadowOf(list).populateItems();
		// Ticks the box in the second row, at index 1.
		list.getChildAt(1).findViewById(R.id.checkbox_ringselect).performClick();
		assertEquals("ringtone_02", new PreferencesProviderWrapper(app).getPreferenceStringValue("ringname", ""));
		// The choice must reach both the preference provider and the app's shared preferences
		// file.
		assertEquals("ringtone_02", app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE)
				.getString("ringname", ""));
	}

	@Test
	public void aCallingCardTopsUpOnlyWhenTheServerKnowsIt() throws Exception {
		callingcard card = Robolectric.buildActivity(callingcard.class).setup().get();
		until(() -> true);
		((EditText) card.findViewById(R.id.callingcard_number)).setText("5550001");
		((EditText) card.findViewById(R.id.callingcard_pin)).setText("1234");
		// Counted before sending so the wait below only ends on a dialog shown after this click.
		int shown = ShadowDialog.getShownDialogs().size();
		click(card, R.id.callingcard_send);
		until(() -> ShadowDialog.getShownDialogs().size() > shown);
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
		assertEquals("unknown card", text.getText().toString());
		// An unknown card leaves A's balance untouched at 0.
		assertEquals(0.0, h.server.balance(EngineHarness.A), 0);

		// With the card now known to the server at a value of 20, the same number and PIN must top
		// A up by exactly 20.
		h.server.addCard("5550001", "1234", 20);
		click(card, R.id.callingcard_send);
		until(() -> h.server.balance(EngineHarness.A) == 20);
		until(() -> app.getString(R.string.callingcard_done).equals(((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.error_msg_show)).getText().toString()));
	}

	@Test
	public void aPickedContactShowsAsAQrCode() {
		qrcodesetting qr = Robolectric.buildActivity(qrcodesetting.class).setup().get();
		click(qr, R.id.qrcode_pick);
		Intent asked = shadowOf(qr).getNextStartedActivityForResult().intent;
		// The picker is asked with the extra qrcode set to "1".
		assertEquals("1", asked.getStringExtra("qrcode"));
		// The answer carries a display name and a vCard, which the screen shows and encodes.
		shadowOf(qr).receiveResult(asked, 1002, new Intent().putExtra("username", "Ann")
				.putExtra("vcardstring", "BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nTEL:85260000001\nEND:VCARD"));
		assertEquals("Ann", ((TextView) qr.findViewById(R.id.qrcode_name)).getText().toString());
		// The cast fails unless the image holds a BitmapDrawable, and the bitmap must exist, so
		// the vCard was turned into an image.
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
	}
}
