/*
 * Robolectric tests of the home flow against a local server and engine run by EngineHarness. They
 * cover launching through the startup activity to SipHome, first-run registration, engine login
 * and shutdown, dialling, key tones, ringing and the recently-online strip. Setup starts the
 * server, binds the app's services and empties the static SipService.calls; teardown hangs up and
 * stops the harness, so no call state carries into the next test. Robolectric never creates
 * services by itself, so tests call runStartedServices after any step that starts one.
 * Asynchronous results are awaited with AppHarness.until instead of being asserted at once.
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
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.api.SipProfile;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.EngineHarness;
import com.cyvenia.utils.PreferencesProviderWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import sip.SipService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Application app;
	/**
	 * Owns the test server and engine; each db() handle taken from it is closed by the caller that
	 * opened it.
	 */
	EngineHarness h;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		h = new EngineHarness(app).startServer();
		h.local();
		AppHarness.bindServices(app);
		// Every media source reports a 1000 ms duration and no preparation delay, so players the
		// app creates can prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// SipService.calls is static and outlives a test, so it is emptied here;
		// aDialledNumberReachesTheSipServiceWithKeyTones reads index 0 as the first call of its
		// own test.
		SipService.calls.clear();
	}

	@After
	public void stop() throws Exception {
		// Ends any call or ring a test left, before the harness stops, so static SipService state
		// is idle for the next test.
		SipService.hangUp();
		h.stop();
	}

	/** The launcher, as the user taps the app's icon; the home screen it brings up. */
	SipHome launch() {
		startup launcher = Robolectric.buildActivity(startup.class).setup().get();
		// The startup activity must start SipHome and finish itself; the intent it sent is reused
		// to build the home screen, so its extras reach SipHome.
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), home.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(SipHome.class, home).setup().get();
	}

	/** The system's part: the services the home screen started are created. */
	void runStartedServices() {
		// Drains the queue of started services; only SipService intents become real instances,
		// created and started with flags 0 and start id 1, and others are dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(SipService.class.getName()))
				Robolectric.buildService(SipService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void firstRunGoesThroughTheTermsAndMakesTheAccount() throws Exception {
		SipHome home = launch();
		runStartedServices();
		// With no account, SipHome asks for readprivacy through startActivityForResult; results
		// are passed back by hand below, because Robolectric does not deliver them between
		// activities.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(readprivacy.class.getName(), asked.getComponent().getClassName());
		readprivacy terms = Robolectric.buildActivity(readprivacy.class, asked).setup().get();
		login screen = AppHarness.register(terms, h.server, "91234567");
		// The text the server last sent to the registered number is fed back as an SMS broadcast,
		// which lets the login screen finish.
		app.sendBroadcast(AppHarness.sms("85290001111", h.server.lastSms("85291234567")));
		until(screen::isFinishing);
		// The login result goes to the terms screen with request code 18 first; only then does the
		// terms screen have the result code and intent that are handed on to the home screen.
		shadowOf(terms).receiveResult(new Intent(terms, login.class), 18, shadowOf(screen).getResultIntent());
		shadowOf(home).receiveResult(asked, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		// Once the terms return, SipHome opens mainsetting; idling the main looper lets it show
		// the dialog naming the logged-in number.
		Intent settings = shadowOf(home).getNextStartedActivity();
		Robolectric.buildActivity(mainsetting.class, settings).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Logged in as 85291234567",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_login_show)).getText().toString());

		DBAdapter db = h.db();
		// The first active account must carry the full number 85291234567, although registration
		// was given 91234567.
		SipProfile account = db.getListAccounts(true).get(0);
		db.close();
		assertEquals("85291234567", account.username);
		assertTrue(GetPhoneBook.sip_connect);
		// The push token reaches the server asynchronously; once it does, it must equal the
		// registrationId stored in the app's shared preferences.
		until(() -> h.server.pushToken("85291234567") != null);
		assertEquals(app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE)
				.getString("registrationId", ""), h.server.pushToken("85291234567"));
		engineUp();
	}

	/** The engine that the home screen started has logged in. */
	static void engineUp() throws Exception {
		// Polls EngineHarness.listening through until, for tests that need the SIP engine logged
		// in before going on.
		until(EngineHarness::listening);
	}

	/**
	 * Signs A in on the server and stores an active account with the same password, so launch
	 * skips the first-run terms and the engine can log in at once; acc_id takes the form
	 * <sip:A@localhost>.
	 */
	void haveAccount() {
		h.signIn(EngineHarness.A, "pwA");
		SipProfile p = new SipProfile();
		p.username = EngineHarness.A;
		p.data = "pwA";
		p.acc_id = "<sip:" + EngineHarness.A + "@localhost>";
		DBAdapter db = h.db();
		db.setAccountActive(db.insertAccount(p), true);
		db.close();
	}

	@Test
	public void launchWithAnAccountLogsTheEngineInAndExitStopsIt() throws Exception {
		haveAccount();
		SipHome home = launch();
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GetPhoneBook.sip_connect);
		engineUp();
		// chat_connect is set asynchronously, so it is polled rather than asserted.
		until(() -> GetPhoneBook.chat_connect);
		// The close broadcast must finish the home screen and stop both SipService and
		// RecordPlayerService; stopped services go into a set because their order is not checked.
		app.sendBroadcast(new Intent("com.cyvenia.phone.ACTION_CLOSE_SIP_STACK"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		java.util.Set<String> stopped = new java.util.HashSet<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getClassName());
		assertTrue(stopped.contains(SipService.class.getName()));
		assertTrue(stopped.contains(com.cyvenia.service.RecordPlayerService.class.getName()));
	}

	@Test
	public void aDialledNumberReachesTheSipServiceWithKeyTones() throws Exception {
		haveAccount();
		SipHome home = launch();
		runStartedServices();
		engineUp();
		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		// Tones played during setup are cleared, so only the key presses below are counted.
		ShadowToneGenerator.reset();
		click(dialer, R.id.dialer_key_5);
		click(dialer, R.id.dialer_key_0);
		click(dialer, R.id.dialer_key_1);
		click(dialer, R.id.dialer_call);
		// Three digit keys give three tones, the call key none, and the first tone is DTMF 5.
		assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
		// The call key starts SipService; only once that start is run does SipService.calls hold
		// the entry for the dialled 501.
		runStartedServices();
		assertEquals("501 1", SipService.calls.get(0));

		// A chat call request with calltype 3 is turned by the home screen into an ACTION_CALL
		// intent for tel: followed by the number.
		app.sendBroadcast(new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_MAKE_CALL").putExtra("number", "85263334444").putExtra("calltype", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent mobile = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, mobile.getAction());
		assertEquals("tel:85263334444", mobile.getDataString());
	}

	@Test
	public void keyTonesFollowTheSetting() throws Exception {
		// keyclick set to 0 must silence key tones; this needs neither an account nor the engine.
		new PreferencesProviderWrapper(app).setPreferenceStringValue("keyclick", "0");
		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		ShadowToneGenerator.reset();
		click(dialer, R.id.dialer_key_7);
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void anIncomingCallRingsOnAFreshInstall() throws Exception {
		// Vibration off and ring volume 5, with no account set up, so the check depends only on
		// the ringtone sounding.
		new PreferencesProviderWrapper(app).setPreferenceStringValue("vibrate", "0");
		((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
		SipService.incomingCall(app, "85263334444");
		assertTrue(SipService.ringing());
		SipService.hangUp();
		assertFalse(SipService.ringing());
	}

	@Test
	public void aMessageSenderJoinsTheRecentlyOnlineStrip() throws Exception {
		haveAccount();
		SipHome home = launch();
		engineUp();
		android.widget.GridView strip = home.findViewById(R.id.recently_grid);
		for (int i = 1; i <= 6; i++) {
			// The six senders run from 85291000001 to 85291000006; friend is a fresh variable each
			// round, so the lambda below can capture it.
			String friend = "8529100000" + i;
			h.server.addAccount(friend, "pw");
			EngineHarness.Peer peer = new EngineHarness.Peer(friend, "pw");
			peer.send(EngineHarness.A, "1", "hello");
			// After each message the newest sender must be the strip's first item.
			until(() -> strip.getAdapter().getCount() > 0
					&& friend.equals(((com.cyvenia.utils.Recentlyuser_body) strip.getAdapter().getItem(0)).getNumber()));
		}
		// Six senders leave five items, so the strip drops the oldest sender once it is full.
		assertEquals(5, strip.getAdapter().getCount());
	}
}
