/*
 * Helpers shared by the engine and screen tests: the provider server on fixed local ports with
 * accounts A and B, account A stored and shown as the foreground app, the home screen and the
 * app's own engine thread, and user B as a plain Smack client. Tests use them in a fixed order:
 * construct the harness, optionally startServer, signIn, then home or startEngine, open db() as
 * needed, and call stop() from @After. stop() shuts the watchdog, timer, server and connection
 * down, then resets the static fields of Proc_Connect_xmpp_Thread, xmppsetting and SipHome, so no
 * state reaches the next test. waitFor polls a condition every 50 ms and gives up after about 10
 * s.
 */
package com.cyvenia.utils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.ui.SipHome;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

import provider.ProviderServer;

/**
 * Test helpers: the provider stand-in on loopback, the app's account and its chat engine started
 * as the app starts it, and a second user on a plain XMPP client.
 */
public class EngineHarness {
	/**
	 * Both accounts are registered by startServer, with passwords pwA and pwB.
	 */
	public static final String A = "85290000001";
	public static final String B = "85290000002";
	public final Application app;
	public ProviderServer server;
	/**
	 * Built at most once per harness by home().
	 */
	SipHome home;

	public EngineHarness(Application app) {
		this.app = app;
	}

	public EngineHarness startServer() throws Exception {
		server = new ProviderServer(ProviderServer.HTTP_PORT, ProviderServer.XMPP_PORT).start();
		server.addAccount(A, "pwA");
		server.addAccount(B, "pwB");
		return this;
	}

	/** The account as mainsetting stores it, and the foreground task. */
	public void signIn(String user, String password) {
		SharedPreferences.Editor e = app.getSharedPreferences(app.getString(R.string.pres_share_name),
				Context.MODE_PRIVATE).edit();
		// commit() writes synchronously, so the engine and screens built next read the account.
		e.putString("username", user).putString("password", password).putString("countrycode", "852").commit();
		local();
	}

	/** The app in the foreground. */
	public void local() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Sets SipHome as the top task of this package, so the app counts as being in the
		// foreground.
		task.topActivity = new ComponentName(app.getPackageName(), "com.cyvenia.ui.SipHome");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The home screen, once, as the launcher opens it; it takes the server's address from the settings. */
	public void home() {
		if (home == null)
			home = Robolectric.buildActivity(SipHome.class).setup().get();
	}

	/** Starts the engine as SipHome does and waits for its login. */
	public void startEngine() throws Exception {
		home();
		// Run on its own thread in mode 1, the same way the home screen starts it.
		new Thread(new Proc_Connect_xmpp_Thread(app, 1)).start();
		waitFor(EngineHarness::listening);
		Thread.sleep(700);
	}

	/** The engine has logged in and listens for messages (it sets have_loging before it listens). */
	public static boolean listening() {
		xmppsetting handle = Proc_Connect_xmpp_Thread.Xmppsetting_handle;
		return handle != null && handle.have_loging == 1 && handle.PacketListener_run != null;
	}

	public void stop() throws Exception {
		// Cleared before it is stopped: an engine thread still in its login's pause finds no
		// watchdog to start, and none runs on into the next test.
		Proc_Connect_xmpp_Thread.CheckLiveRunnable watchdog = Proc_Connect_xmpp_Thread.checklive;
		Proc_Connect_xmpp_Thread.checklive = null;
		if (watchdog != null)
			watchdog.stop();
		xmppsetting handle = Proc_Connect_xmpp_Thread.Xmppsetting_handle;
		if (handle != null && handle.mTimer != null)
			handle.mTimer.cancel();
		// The server closes every session first: Smack's disconnect() can wait forever on a
		// reader whose server stays silent, when its writer thread misses the shutdown wake-up.
		if (server != null)
			server.stop();
		if (xmppsetting.connection != null)
			xmppsetting.connection.disconnect();
		Thread.sleep(300);
		// The statics are cleared only after the connection is down, so a new engine started by
		// the next test does not find this one's handle or connection.
		Proc_Connect_xmpp_Thread.Xmppsetting_handle = null;
		Proc_Connect_xmpp_Thread.isstart = 0;
		Proc_Connect_xmpp_Thread.reconnecttimes = 0;
		xmppsetting.connection = null;
		xmppsetting.database = null;
		SipHome.xmpp_address1 = null;
		SipHome.xmpp_port = null;
	}

	public DBAdapter db() {
		// Opened here; the caller must close it.
		DBAdapter db = new DBAdapter(app);
		db.open();
		return db;
	}

	/** A second user, as another phone's app: a plain client of the same server. */
	public static class Peer {
		public final XMPPConnection connection;
		public final PacketCollector inbox;

		public Peer(String user, String password) throws Exception {
			ConnectionConfiguration config = new ConnectionConfiguration("localhost", ProviderServer.XMPP_PORT);
			config.setDebuggerEnabled(false);
			// Closed by the server when the test ends; it must not log in again to the next one.
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config);
			connection.connect();
			// The collector is created before login, so messages held offline and delivered at
			// login are caught too.
			inbox = connection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
			connection.login(user, password);
		}

		public Message send(String to, String subject, String body) {
			Message m = new Message(to + "@localhost", Message.Type.chat);
			m.setProperty("subject", subject);
			m.setBody(body);
			connection.sendPacket(m);
			return m;
		}

		/** The next message that is neither an ack nor a receipt. */
		public Message next() {
			// Tries 20 times with a 1 s wait each; messages with req-ack and receipts with subject
			// "12" are skipped, and the test fails if nothing else arrives.
			for (int i = 0; i < 20; i++) {
				Message m = (Message) inbox.nextResult(1000);
				if (m != null && m.getProperty("req-ack") == null && !"12".equals(m.getProperty("subject")))
					return m;
			}
			fail("no message arrived");
			return null;
		}
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 polls, 50 ms apart, make about 10 s; Boolean.TRUE.equals treats a null result as not
		// met, and an exception thrown by the condition ends the wait at once.
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(50);
		}
		fail("condition not met in 10 s");
	}
}
