/*
 * Builds four tabs (chats, stickers, dialer, settings) and registers one receiver for the home
 * actions. It then starts push registration, the phone book load, the media and SIP services, and
 * the recently-online strip. If the database holds an account, the chat engine starts at once;
 * otherwise the privacy screen opens, and a login result from it is handed to mainsetting. The
 * static fields serve other screens as shared settings.
 */
package com.cyvenia.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TabHost;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.service.RecordPlayerService;
import com.cyvenia.utils.Proc_Connect_xmpp_Thread;
import com.cyvenia.utils.RecentlyAdapter;
import com.cyvenia.utils.Recentlyuser_body;
import com.cyvenia.utils.recentlyonline;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.List;

import push.PushService;
import sip.SipService;

/**
 * The home screen: the tabs, the recently-online strip, and the app-wide settings in its
 * statics. It starts the phone book, the media service, the SIP service and the chat engine, and
 * takes the broadcasts that the other parts send home.
 */
public class SipHome extends TabActivity {
	/**
	 * Set from resources in onCreate, so it stays null until the home screen has been created.
	 */
	public static String xmpp_address1 = null;
	public static String xmpp_port = null;
	public static String countrycode_g = "";
	/**
	 * Set to 1 by GCMIntentService.onRegistered after the push id is stored.
	 */
	public static int startgcm = 0;
	/** 1: chat is offered; 1 in "hihi" mode: password login with the device id. */
	public static int support_chat = 1;
	public static int support_hihi = 0;
	public static int support_sendsms = 1;
	public static boolean paidcall_disable = false;
	public static int fontStyle = 1;
	public static String sipproxy_address1 = null;
	public static String sipproxy_address2 = null;
	public static Intent serviceIntent = null;
	/** When the sticker catalogue and a sticker pack were last fetched (ms). */
	public static long downallsticker = 0;
	public static long downonesticker = 0;
	static final String TAB_SETTINGS = "settings";

	final BroadcastReceiver home = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched by their ending, so both MAKE_CALL actions (dialer and chat)
			// take the same path; only the registration action is matched in full. INIT_DATA
			// starts the chat engine only while no connection handle exists, so a repeated
			// broadcast does not start a second one.
			String action = intent.getAction();
			if (action.endsWith("ACTION_XMPP_CHAT_STATUS_HOME"))
				statusHome(intent);
			else if (action.endsWith("ACTION_CLOSE_SIP_STACK"))
				exit();
			else if (action.endsWith("ACTION_INIT_DATA") && Proc_Connect_xmpp_Thread.Xmppsetting_handle == null)
				startChatEngine();
			else if (action.endsWith("MAKE_CALL"))
				makeCall(intent.getStringExtra("number"), intent.getStringExtra("calltype"));
			else if (action.equals(SipService.ACTION_REGISTRATION))
				GetPhoneBook.sip_connect = intent.getBooleanExtra("registered", false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siphome);
		countrycode_g = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE).getString("countrycode", "");
		xmpp_address1 = getString(R.string.xmpp_domain_name);
		xmpp_port = getString(R.string.xmpp_port);
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("chats").setIndicator(getString(R.string.tab_chats)).setContent(new Intent(this, xmpp_client.class)));
		tabs.addTab(tabs.newTabSpec("stickers").setIndicator(getString(R.string.tab_stickers))
				.setContent(new Intent(this, stricker_show.class).putExtra("strickertype", "stricker")));
		tabs.addTab(tabs.newTabSpec("dialer").setIndicator(getString(R.string.tab_dialer)).setContent(new Intent(this, Dialer.class)));
		tabs.addTab(tabs.newTabSpec(TAB_SETTINGS).setIndicator(getString(R.string.tab_settings)).setContent(new Intent(this, mainsetting.class)));

		// Every action added here needs a matching branch in the receiver.
		IntentFilter filter = new IntentFilter("com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		filter.addAction("com.cyvenia.phone.ACTION_CLOSE_SIP_STACK");
		filter.addAction("com.cyvenia.phone.ACTION_INIT_DATA");
		filter.addAction("com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
		filter.addAction("com.cyvenia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
		filter.addAction(SipService.ACTION_REGISTRATION);
		registerReceiver(home, filter);

		PushService.register(this);
		loadPhoneBook();
		startService(new Intent(this, RecordPlayerService.class));
		serviceIntent = new Intent(this, SipService.class);
		startService(serviceIntent);
		showRecentlyOnline();

		// The account count decides the first run. 119 is the request code that onActivityResult
		// checks for.
		DBAdapter database = new DBAdapter(this);
		database.open();
		int accounts = database.getNbrOfAccount();
		database.close();
		if (accounts > 0)
			startChatEngine();
		else
			startActivityForResult(new Intent(this, readprivacy.class), 119);
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered in onCreate, so it is unregistered exactly once here.
		unregisterReceiver(home);
		super.onDestroy();
	}

	/** The account from a login is made by the settings screen, as its own login row does. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 18 from the privacy screen counts as a login. Its extras are passed on
		// to mainsetting together with loginresult 18.
		if (requestCode == 119 && resultCode == 18)
			startActivity(new Intent(this, mainsetting.class).putExtras(data).putExtra("loginresult", resultCode));
	}

	void startChatEngine() {
		// With support_chat set to anything but 1, nothing connects. Otherwise the connection work
		// runs on a new thread.
		if (support_chat == 1)
			new Thread(new Proc_Connect_xmpp_Thread(this, 1)).start();
	}

	void loadPhoneBook() {
		// init runs on the UI thread; only the contact read moves to a background thread.
		GetPhoneBook.getInstance().init(this);
		new Thread(new Runnable() {
			public void run() {
				GetPhoneBook.getInstance().getPhoneContacts();
			}
		}).start();
	}

	void statusHome(Intent intent) {
		String type = intent.getStringExtra("type");
		if ("xmppchat".equals(type)) {
			// chat_connect becomes true only for the status "succ"; any other value, or none,
			// marks chat as disconnected.
			GetPhoneBook.chat_connect = "succ".equals(intent.getStringExtra("registerstatue"));
		} else if ("Sendphonebook".equals(type)) {
			loadPhoneBook();
		} else if ("update_roster".equals(type)) {
			// Presence is sent only on a live connection; otherwise the roster update is dropped.
			// The status text is the saved my_message, or the default from resources.
			XMPPConnection connection = Proc_Connect_xmpp_Thread.Xmppsetting_handle == null ? null
					: Proc_Connect_xmpp_Thread.Xmppsetting_handle.getXmppConnect();
			if (connection != null && connection.isConnected()) {
				Presence presence = new Presence(Presence.Type.available);
				presence.setStatus(getSharedPreferences(getString(R.string.pres_chat_setting), MODE_PRIVATE)
						.getString("my_message", getString(R.string.chatsetting_mymessage_value)));
				connection.sendPacket(presence);
			}
		} else if ("stricker&animation".equals(type)) {
			stricker_show.refresh(this);
		} else if ("unreadMsg".equals(type)) {
			recentlyOnline(intent.getStringExtra("username"), intent.getStringExtra("number"));
		}
	}

	/** Puts the sender first in the recently-online strip; five are kept. */
	void recentlyOnline(String name, String number) {
		if (number == null)
			return;
		String online = getString(R.string.homemain_online);
		DBAdapter database = new DBAdapter(this);
		database.open();
		List<ContentValues> rows = new ArrayList<ContentValues>();
		ContentValues first = new ContentValues();
		first.put(recentlyonline.USERNAME, name == null ? number : name);
		first.put(recentlyonline.USERNUMBER, number);
		first.put(recentlyonline.DATETIME, online);
		rows.add(first);
		Cursor c = database.GetRecentlyOnline();
		// The new sender goes first, then the old rows in cursor order, skipping the sender's own
		// old row, until five rows are held. For example, with A, B, C, D, E, F stored and B
		// arriving, the strip becomes B, A, C, D, E.
		for (c.moveToFirst(); !c.isAfterLast() && rows.size() < 5; c.moveToNext()) {
			if (number.equals(c.getString(2)))
				continue;
			ContentValues row = new ContentValues();
			row.put(recentlyonline.USERNAME, c.getString(1));
			row.put(recentlyonline.USERNUMBER, c.getString(2));
			// Only the newest sender is labelled online; older rows lose that label but keep any
			// other datetime. The new first row carries no icon.
			row.put(recentlyonline.DATETIME, online.equals(c.getString(3)) ? "" : c.getString(3));
			row.put(recentlyonline.ICON_HEAD, c.getBlob(4));
			rows.add(row);
		}
		c.close();
		// The table is cleared and then refilled from the list, in list order.
		database.DelRecentlyOnline();
		for (ContentValues row : rows)
			database.InsertRecentlyOnline(row);
		database.close();
		showRecentlyOnline();
	}

	void showRecentlyOnline() {
		List<Recentlyuser_body> list = new ArrayList<Recentlyuser_body>();
		DBAdapter database = new DBAdapter(this);
		database.open();
		Cursor c = database.GetRecentlyOnline();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			byte[] icon = c.getBlob(4);
			list.add(new Recentlyuser_body(c.getString(1), c.getString(2), c.getString(3),
					icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length)));
		}
		c.close();
		database.close();
		((GridView) findViewById(R.id.recently_grid)).setAdapter(new RecentlyAdapter(this, list));
	}

	/** Calltype 3 is a mobile call; 1 (free) and 2 (paid) go through the SIP service. */
	void makeCall(String number, String calltype) {
		if (number == null)
			return;
		// Calltype 3 dials through the phone with a tel: URI. Any other value, including null,
		// goes to SipService as ACTION_CALL with the number and calltype.
		if ("3".equals(calltype))
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		else
			startService(new Intent(this, SipService.class).setAction(SipService.ACTION_CALL)
					.putExtra("number", number).putExtra("calltype", calltype));
	}

	void exit() {
		// Stops both services, the chat keep-alive and the XMPP connection before finishing. Each
		// chat object is checked for null because the engine may never have started.
		stopService(new Intent(this, RecordPlayerService.class));
		stopService(new Intent(this, SipService.class));
		if (Proc_Connect_xmpp_Thread.checklive != null)
			Proc_Connect_xmpp_Thread.checklive.stop();
		if (Proc_Connect_xmpp_Thread.Xmppsetting_handle != null)
			Proc_Connect_xmpp_Thread.Xmppsetting_handle.setdisconnect();
		finish();
	}
}
