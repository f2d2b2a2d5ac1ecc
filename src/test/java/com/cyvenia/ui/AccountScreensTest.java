/*
 * Drives the sign-up and account screens end to end against the harness's provider server:
 * readprivacy leading to login, SMS password delivery, the wrong-password lockout, the device-id
 * login path, terms links, account deletion, and the callback and rate screens. Every test starts
 * the server and binds httpgetdataserver before building any activity. Most waits go through
 * AppHarness.until, so the main looper keeps running while background work answers. Outcomes are
 * checked through result codes (18 for a completed registration, 19 for a failed one) and through
 * what the server, SharedPreferences and DBAdapter hold afterwards.
 */
package com.cyvenia.ui;

import static com.cyvenia.ui.AppHarness.click;
import static com.cyvenia.ui.AppHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.EngineHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	static final String PHONE = "91234567";
	/**
	 * The full number the server files SMS and accounts under: country code 852 prefixed to PHONE.
	 */
	static final String USER = "852" + PHONE;
	Application app;
	EngineHarness h;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server must be running before bindServices and before any screen is built, since the
		// screens contact it during setup.
		h = new EngineHarness(app).startServer();
		AppHarness.bindServices(app);
	}

	@After
	public void stop() throws Exception {
		h.stop();
	}

	SharedPreferences prefs() {
		// The screens keep the signed-in username and password in this preferences file, so tests
		// seed it and read it here.
		return app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
	}

	login register(readprivacy terms) throws Exception {
		return AppHarness.register(terms, h.server, PHONE);
	}

	@Test
	public void registrationWithTheSmsPasswordEndsIn18() throws Exception {
		readprivacy terms = Robolectric.buildActivity(readprivacy.class).setup().get();
		login screen = register(terms);
		// The sender number is arbitrary; the body is the SMS the server sent for USER, which
		// login reads the password from.
		app.sendBroadcast(AppHarness.sms("85290001111", h.server.lastSms(USER)));
		until(screen::isFinishing);
		assertEquals(18, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// The returned password is the SMS text with every non-digit removed.
		assertEquals(h.server.lastSms(USER).replaceAll("\\D", ""), result.getStringExtra("password"));
		assertNotNull(result.getStringExtra("PIN"));
		assertEquals(USER, result.getStringExtra("username"));
		assertTrue(h.server.hasAccount(USER));
		assertEquals(USER, prefs().getString("username", ""));
		// Feeding login's result back to readprivacy checks that the terms screen passes code 18
		// on as its own result.
		shadowOf(terms).receiveResult(new Intent(terms, login.class), 18, result);
		assertEquals(18, shadowOf(terms).getResultCode());
	}

	@Test
	public void sixWrongPasswordsEndIn19() throws Exception {
		login screen = register(Robolectric.buildActivity(readprivacy.class).setup().get());
		for (int i = 1; i <= 6; i++) {
			Dialog d = passwordDialog();
			((EditText) d.findViewById(R.id.edittext_entry_passowrd)).setText("1111" + i);
			d.findViewById(R.id.button_enterpassword_Send).performClick();
			int tries = i;
			// Before the sixth try, the wait ends when a new password dialog replaces d; on the
			// sixth, it ends when the screen finishes.
			until(() -> tries == 6 ? screen.isFinishing() : passwordDialog() != null && passwordDialog() != d);
			assertEquals(i == 6, screen.isFinishing());
			// After each answer, no progress spinner may still be showing.
			for (Dialog shown : ShadowDialog.getShownDialogs())
				assertFalse("the spinner stayed over the password dialog", shown instanceof ProgressDialog && shown.isShowing());
		}
		assertEquals(19, shadowOf(screen).getResultCode());
	}

	/**
	 * Returns the last-shown dialog that is still showing and holds the password field, or null
	 * when there is none. Later matches overwrite earlier ones, so a freshly reopened dialog wins.
	 */
	static Dialog passwordDialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.edittext_entry_passowrd) != null)
				found = d;
		return found;
	}

	@Test
	public void theDeviceIdLoginKeepsTheUsername() throws Exception {
		// support_hihi is a static flag shared by every test in the process, so the finally block
		// restores 0 whatever happens.
		SipHome.support_hihi = 1;
		try {
			login screen = Robolectric.buildActivity(login.class).setup().get();
			((EditText) screen.findViewById(R.id.edittext_entry_countrycode)).setText("852");
			((EditText) screen.findViewById(R.id.edittext_entry_phone)).setText(PHONE);
			((CheckBox) screen.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
			// A wait whose condition is already true still idles the main looper once, letting
			// work the screen posted during setup run before the click.
			until(() -> true);
			click(screen, R.id.Sendtowebsite);
			((EditText) screen.findViewById(R.id.edittext_entry_email)).setText("me@example.com");
			// The first Sendtowebsite click opens a dialog whose request button asks the server
			// for the password SMS.
			ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_reqpwd).performClick();
			until(() -> h.server.lastSms(USER) != null);
			Thread.sleep(850);
			// The second click opens the dialog that takes the password; it is filled with the SMS
			// digits.
			click(screen, R.id.Sendtowebsite);
			Dialog send = ShadowDialog.getLatestDialog();
			((EditText) send.findViewById(R.id.login_enter_pwd)).setText(h.server.lastSms(USER).replaceAll("\\D", ""));
			send.findViewById(R.id.login_hihi_send).performClick();
			until(screen::isFinishing);
			assertEquals(18, shadowOf(screen).getResultCode());
			assertEquals(USER, shadowOf(screen).getResultIntent().getStringExtra("username"));
		} finally {
			SipHome.support_hihi = 0;
		}
	}

	@Test
	public void anSmsWithTwoSpacesSendsNoEmptyPassword() throws Exception {
		login screen = register(Robolectric.buildActivity(readprivacy.class).setup().get());
		String password = h.server.lastSms(USER).replaceAll("\\D", "");
		// Two spaces between a word and the digits must not produce an empty password;
		// registration must still end in 18.
		app.sendBroadcast(AppHarness.sms("85290001111", "code  " + password));
		until(screen::isFinishing);
		assertEquals(18, shadowOf(screen).getResultCode());
	}

	@Test
	public void termsLinksAndTheReceiptScreenJoinLogin() throws Exception {
		login screen = Robolectric.buildActivity(login.class).setup().get();
		TextView readMe = screen.findViewById(R.id.textView_ReadMe);
		android.text.Spanned text = (android.text.Spanned) readMe.getText();
		// The terms text must carry exactly two clickable links.
		assertEquals(2, text.getSpans(0, text.length(), android.text.style.ClickableSpan.class).length);
		click(screen, R.id.textView_ReadMe);
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		loginreceipt receipt = Robolectric.buildActivity(loginreceipt.class, asked).setup().get();
		((CheckBox) receipt.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		click(receipt, R.id.Sendtowebsite);
		// The receipt screen's own result is handed back to login, which must then show its
		// agreement box ticked.
		shadowOf(screen).receiveResult(asked, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_Service_agreement)).isChecked());
		assertEquals(app.getString(R.string.account_tandc),
				shadowOf((android.webkit.WebView) receipt.findViewById(R.id.acceptterms)).getLastLoadedUrl());
	}

	@Test
	public void deletingTheAccountWipesItAndTellsTheServer() throws Exception {
		// Seeds a signed-in account before deleteacc is built, plus a group row whose name carries
		// the "$#@" marker, which the deletion must clear.
		prefs().edit().putString("username", EngineHarness.A).putString("password", "pwA").commit();
		DBAdapter db = h.db();
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("g$#@1", "no", "1,2"));
		// The adapter is closed before the screen runs, so the test holds no open adapter while
		// the screen works on the same database.
		db.close();
		deleteacc screen = Robolectric.buildActivity(deleteacc.class).setup().get();
		until(() -> true);
		click(screen, R.id.deleteacc_btn);
		// The wait is on the server side; once it ends, the screen must be finishing and the
		// username must be gone from preferences.
		until(() -> !h.server.hasAccount(EngineHarness.A));
		assertTrue(screen.isFinishing());
		assertFalse(prefs().contains("username"));
		db = h.db();
		// No group rows may survive the deletion.
		assertEquals(0, db.GetGroupInfoBygroupnameprifex().getCount());
		db.close();
	}

	callback callbackScreen() throws Exception {
		// Credentials are written before the activity is built, so the screen finds the account
		// when it starts.
		prefs().edit().putString("username", EngineHarness.A).putString("password", "pwA").commit();
		callback screen = Robolectric.buildActivity(callback.class).setup().get();
		until(() -> true);
		((EditText) screen.findViewById(R.id.edittext_callback_calling)).setText("85261112222");
		((EditText) screen.findViewById(R.id.edittext_entry_callingnumber)).setText("+85263334444");
		return screen;
	}

	@Test
	public void callBackIsRefusedWithoutCreditAndAcceptedWithIt() throws Exception {
		callback screen = callbackScreen();
		TextView status = screen.findViewById(R.id.textView_allback_sending);
		click(screen, R.id.callback_CallBack_Send);
		until(() -> status.getText().length() > 0);
		// With no credit yet, the server refuses and the status shows callback_fail.
		assertEquals(app.getString(R.string.callback_fail), status.getText().toString());
		h.server.credit(EngineHarness.A, 5);
		// Clearing the status makes the next wait see only the new answer.
		status.setText("");
		click(screen, R.id.callback_CallBack_Send);
		until(() -> status.getText().length() > 0);
		assertEquals(app.getString(R.string.callback_success), status.getText().toString());
		// The server records the request as calling>called, with the leading + of the called
		// number dropped.
		assertEquals("85261112222>85263334444", h.server.callbacks().get(0));
	}

	@Test
	public void rateCheckShowsTheRateOfTheCalledNumber() throws Exception {
		callback screen = callbackScreen();
		TextView rate = screen.findViewById(R.id.textView_allback_rate_show);
		String[][] asked = { { "+85263334444", "0.05" }, { "+447700900123", "0.12" } };
		for (String[] called : asked) {
			((EditText) screen.findViewById(R.id.edittext_entry_callingnumber)).setText(called[0]);
			rate.setText("");
			click(screen, R.id.callback_Check_rate);
			// The label starts as the bare callback_rate_str prefix, so the wait ends only once
			// something is appended to it.
			until(() -> rate.getText().length() > app.getString(R.string.callback_rate_str).length());
			// Each called number must show its own rate after the prefix, so the second number
			// must not keep the first one's rate.
			assertEquals(app.getString(R.string.callback_rate_str) + called[1], rate.getText().toString());
		}
	}

	@Test
	public void aPickedContactSurvivesTheNextResume() throws Exception {
		// The starting intent already carries called and calling numbers, which the screen can
		// fill in on start.
		Intent from = new Intent(app, callback.class).putExtra("callback", "true").putExtra("called", "111").putExtra("calling", "222");
		org.robolectric.android.controller.ActivityController<callback> c = Robolectric.buildActivity(callback.class, from).setup();
		click(c.get(), R.id.gotocontact);
		Intent picker = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The contact picker is asked for with qrcode "1".
		assertEquals("1", picker.getStringExtra("qrcode"));
		shadowOf(c.get()).receiveResult(picker, 1002, new Intent().putExtra("usernumber", "333"));
		// After the picked number 333 arrives, a pause and resume must leave the field at 333
		// rather than a value from the starting intent.
		c.pause().resume();
		assertEquals("333", ((EditText) c.get().findViewById(R.id.edittext_entry_callingnumber)).getText().toString());
	}
}
