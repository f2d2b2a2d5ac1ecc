/*
 * Runs account requests for bound screens. Messages arrive on a main-thread handler, which records
 * or drops client Messengers and passes each request on to request. request builds the URL from
 * the base URL, the fixed path and the parameters named for that type. It runs the call on a new
 * thread through fetch and sends the parsed reply to the message's replyTo. For type 42 it also
 * writes the phone-book list to a file, sends that list as the body, and stores the returned
 * matches through keepMatches.
 */
package com.cyvenia.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyvenia.db.DBAdapter;
import com.cyvenia.ui.GetPhoneBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The bound service that the screens send their account requests to. A client registers its
 * Messenger (what 1, with its "ModuleName"), sends requests (what 3: arg1 is the request type, obj
 * the String[5] whose slot 0 is the server's base URL) and gets each answer as what 4, a Bundle
 * with "requestid", "errorcode" and the fields of the server's reply. The contacts the server
 * finds registered in the uploaded list (request 42) are kept as chat contacts. Each request is one HTTP
 * request to <base>vms45/softapidigest?req_type=N&pin=..., made off the main thread.
 */
public class httpgetdataserver extends Service {
	private static final String THIS_FILE = "httpgetdataserver";
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	static final String COMPANY = "vms45";

	/**
	 * Maps each registered Messenger to its module name. Replies go to msg.replyTo rather than to
	 * this map, so a request can be answered without registering first.
	 */
	final HashMap<Messenger, String> clients = new HashMap<Messenger, String>();
	/**
	 * Bound to the main looper, so registering, unregistering and request dispatch run one at a
	 * time; request moves the network work off this thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				clients.put(msg.replyTo, msg.getData().getString("ModuleName"));
				break;
			case MSG_UNREGISTER_CLIENT:
				clients.remove(msg.replyTo);
				break;
			case MSG_SET_INT_VALUE:
				request(msg.arg1, (String[]) msg.obj, msg.getData(), msg.replyTo);
				break;
			default:
				// Any other code, MSG_SET_STRING_VALUE included, goes to the default handler,
				// which does nothing.
				super.handleMessage(msg);
			}
		}
	};
	final Messenger messenger = new Messenger(mainHandler);

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** Names of the request's parameters, slot 1 onwards. */
	static String[] parameters(int type) {
		switch (type) {
		case 20:
		case 620:
			return new String[] { "email", "pin", "deviceid" };
		case 21:
		case 621:
			return new String[] { "email", "pin", "password", "deviceid" };
		case 3:
		case 4:
			return new String[] { "pin", "called", "calling", "password" };
		case 42:
			return new String[] { "pin", null };
		case 63:
			return new String[] { "pin", "callforwardto", "onoff" };
		case 7:
			return new String[] { "pin", "card", "cardpin" };
		default:
			return new String[] { "pin" };
		}
	}

	void request(final int type, final String[] arr, final Bundle data, final Messenger replyTo) {
		new Thread(new Runnable() {
			public void run() {
				Bundle reply = new Bundle();
				try {
					// arr[0] is used as given, so it needs its trailing slash before the fixed
					// path segment.
					StringBuilder url = new StringBuilder(arr[0]).append(COMPANY)
							.append("/softapidigest?req_type=").append(type);
					String[] names = parameters(type);
					// Stops at the shorter of the name list and arr after its first slot; a
					// missing or null value is left out instead of being sent empty.
					for (int i = 0; i < names.length && i + 1 < arr.length; i++)
						if (names[i] != null && arr[i + 1] != null)
							url.append('&').append(names[i]).append('=').append(arr[i + 1].trim().replace(" ", "%20"));
					String body = data == null ? null : data.getString("SendBody");
					// For 42 the body is always the contact list, replacing any SendBody the
					// caller gave.
					if (type == 42)
						body = contactList(arr[2]);
					fetch(url.toString(), body, reply);
					// Matches are stored only after the reply has been parsed, so not at all when
					// fetch throws.
					if (type == 42)
						keepMatches(reply.getString("match"));
				} catch (IOException e) {
					// An IO failure is reported as errorcode 999 with the exception's message;
					// String.valueOf turns a null message into "null".
					Log.e(THIS_FILE, "request " + type + " failed", e);
					reply.putString("errorcode", "999");
					reply.putString("errormsg", String.valueOf(e.getMessage()));
				}
				reply.putString("requestid", String.valueOf(type));
				// A reply without an errorcode line is also reported as 999, so clients always
				// find the key.
				if (reply.getString("errorcode") == null)
					reply.putString("errorcode", "999");
				Message answer = Message.obtain(null, MSG_SET_STRING_VALUE);
				answer.setData(reply);
				try {
					if (replyTo != null)
						replyTo.send(answer);
				} catch (RemoteException e) {
					// A failed send means the client's process or handler is gone, so the client
					// is dropped from the map.
					clients.remove(replyTo);
				}
			}
		}).start();
	}

	/**
	 * The server's answer to the contact list: "number:account;..." for the contacts that have an
	 * account. They become the chat contacts, named as in the phone book.
	 */
	void keepMatches(String matches) {
		// Each entry splits at ':' into number and account. The name is looked up in the phone
		// book by number, and the number itself is used when no name is found. Example:
		// "5551234:acct1" with no phone-book entry stores the name 5551234, the number 5551234 and
		// the account acct1.
		if (matches == null || matches.length() == 0)
			return;
		DBAdapter database = new DBAdapter(this);
		database.open();
		for (String match : matches.split(";")) {
			String[] pair = match.split(":");
			String name = GetPhoneBook.GetuernameBynumber(pair[0]);
			database.InsertUserContactMapingname(name == null ? pair[0] : name, pair[0], pair[1]);
		}
		database.close();
		// The broadcast tells listeners that the contact list changed; it goes out after the
		// database is closed.
		sendBroadcast(new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE").putExtra("notify", "notify-change"));
	}

	/** Writes the phone book's list to the given file, as the server takes it. */
	static String contactList(String path) throws IOException {
		// A null phone list writes, and sends, an empty body.
		String list = GetPhoneBook.all_phone_list == null ? "" : GetPhoneBook.all_phone_list.toString();
		File file = new File(path);
		// The parent folder is created first so that FileWriter does not fail on a missing
		// directory.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(list);
		out.close();
		return list;
	}

	/** One request; the reply's key=value lines go into the Bundle. */
	static void fetch(String url, String body, Bundle reply) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading get 30 seconds each; a timeout is an IOException and is reported
		// as 999.
		c.setConnectTimeout(30000);
		c.setReadTimeout(30000);
		if (body != null) {
			// Turning on output makes HttpURLConnection send a POST; without a body the request
			// stays a GET.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws for HTTP error statuses, so a 4xx or 5xx answer is also reported
		// as 999.
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			int eq = line.indexOf('=');
			// A line needs a non-empty key before '='. Values are URL-decoded, so
			// "errormsg=bad+pin" gives "bad pin". A later line with the same key overwrites an
			// earlier one.
			if (eq > 0)
				reply.putString(line.substring(0, eq), URLDecoder.decode(line.substring(eq + 1), "UTF-8"));
		}
		in.close();
		c.disconnect();
	}
}
