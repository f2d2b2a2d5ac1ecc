/*
 * Stand-in, not a SIP stack: the app's SIP service is a host that is not rebuilt here. This
 * plain service takes the active accounts (on ACCOUNT_ACTIVE_CHANGED and on re-register) and
 * reports them as registered, keeps each call request it is given, and rings through the app's
 * own Ringer when a test announces an incoming call. No SIP message leaves the machine.
 */
package sip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;

import com.cyvenia.api.SipProfile;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Ringer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipService extends Service {
	public static final String ACTION_CALL = "com.cyvenia.service.ACTION_SIP_CALL";
	public static final String ACTION_REGISTRATION = "com.cyvenia.service.ACTION_SIP_REGISTRATION";
	/** The calls it was asked to place: "number calltype". */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	static Ringer ringer;

	final BroadcastReceiver accounts = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			register();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED");
		filter.addAction("com.cyvenia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
		registerReceiver(accounts, filter);
		register();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(accounts);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CALL.equals(intent.getAction()))
			calls.add(intent.getStringExtra("number") + " " + intent.getStringExtra("calltype"));
		return START_STICKY;
	}

	/** An active account with a user and a password counts as registered. */
	void register() {
		DBAdapter database = new DBAdapter(this);
		database.open();
		boolean registered = false;
		for (SipProfile account : database.getListAccounts(true))
			registered |= account.username != null && account.username.length() > 0 && account.data != null;
		database.close();
		sendBroadcast(new Intent(ACTION_REGISTRATION).putExtra("registered", registered));
	}

	/** A call from this number comes in: the phone rings. */
	public static void incomingCall(Context context, String number) {
		ringer = new Ringer(context);
		ringer.ring("<sip:" + number + "@localhost>", Settings.System.DEFAULT_RINGTONE_URI.toString());
	}

	public static boolean ringing() {
		return ringer != null && ringer.isRinging();
	}

	public static void hangUp() {
		if (ringer != null)
			ringer.stopRing();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
