/*
 * Runs one XMPP chat session: the constructor opens a TLS connection, opens the local DBAdapter
 * and starts a resend timer, and setlogin or SetReLogin then authenticates, sends presence and
 * installs the listeners through setConnection. Every outgoing message is sent at once when
 * possible and also parked in the static resendmap under its packet ID; the timer resends entries
 * older than 30 seconds until a server ack removes them, and file messages are uploaded over HTTP
 * before they are sent. Incoming chat packets are sorted by their subject property or notifier
 * subject, acknowledged, checked against the database for duplicates, stored as chat history and
 * announced through broadcasts, notifications and a ring tone. The connection, database, resend
 * map and account settings are static, so a newer instance takes them over from an older one.
 * Downloads, uploads, group list parsing and unread notices each run on a short-lived thread.
 */
package com.cyvenia.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.ui.GetPhoneBook;
import com.cyvenia.ui.SipHome;
import com.cyvenia.ui.startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class xmppsetting {

	/**
	 * Log tag used by every Log call in this class and in its inner runnables.
	 */
	protected static final String THIS_FILE = "xmppsetting";
	
	/**
	 * Put in front of every number when an address is built and in front of the login name; read
	 * from preferences in the constructor and again before each login, and cut off again from
	 * incoming sender names and groupmsgfrom values.
	 */
	static String callprefix = "";
	/**
	 * Put in front of destinations of eight characters or fewer, before the call prefix; e.g.
	 * countrycode "123" and to "4567" give "1234567". If the preference is missing, the default
	 * from the constructor is used instead.
	 */
	private static String countrycode = "";

	/**
	 * Shared by every instance and by the worker threads; each use is wrapped in
	 * synchronized(database), and the constructor closes and replaces whatever adapter an earlier
	 * instance left behind.
	 */
	public static DBAdapter database = null;
	
	/**
	 * Shared connection used by the static send methods and the timer; the newest instance
	 * overwrites it, while ownconnection records which connection this instance created.
	 */
	static XMPPConnection connection = null;
	/**
	 * Outgoing messages keyed by packet ID, each value a ResendMsg; an entry stays until a server
	 * ack removes it, and the timer sends it again while it is older than 30 seconds. Any access
	 * must hold synchronized(resendmap), taken before the database lock when both are needed.
	 */
	private static HashMap<String, Object> resendmap = new HashMap<String, Object>();
	/**
	 * Account name of the group relay; addresses equal to it get no call prefix, and group
	 * messages are resent to it. Read from preferences, with "groupmaster" as the default.
	 */
	static String groupmaster = "";
	
	/**
	 * Lets the timer load unsent database rows only once per SetResendpacket call; it goes back to
	 * false each time a new timer is started.
	 */
	private static boolean getdbunsendmsg = false;
	/**
	 * Domain put after "@" in every outgoing address; taken from resources unless
	 * SipHome.xmpp_address1 is longer than two characters.
	 */
	public static String xmpp_domain_name = "";
	SharedPreferences sp = null;
	Context xmppcontext = null;
	/**
	 * 1 after a successful login and 0 after a failed one; the resend timer does nothing unless it
	 * is 1.
	 */
	public int have_loging = 0;
	public int re_connect = 0;

	/**
	 * Timer for the resend task, created by SetResendpacket and cancelled in finalize;
	 * xmppreconnect starts a new one only while this is null.
	 */
	Timer mTimer = null;

	TimerTask mTimerTask = null;

	/**
	 * Year and month folder last computed by sendfileToserver; it forms the middle part of
	 * uploaded file URLs.
	 */
	String date_str = "";

	/**
	 * Gives the folder part placed between file_proxyaddress and the file name, four-digit year
	 * and two-digit month, each followed by a slash.
	 */
	private DateFormat monthfolderformat = new SimpleDateFormat("yyyy/MM/");

	/**
	 * The listeners are kept so that setConnection can remove the previous ones before adding new
	 * ones; without this, each login would add another listener and every packet would be handled
	 * once more.
	 */
	ConnectionListener ConnectionListener_run = null;
	PacketListener PacketListener_run = null;
	/**
	 * Compared with the shared connection in finalize so that an old instance never closes a
	 * connection that a newer one now uses.
	 */
	XMPPConnection ownconnection = null;

	/**
	 * Time in milliseconds of the last unread notice; Play_Chat_Ring stays silent for 10 seconds
	 * after it.
	 */
	private long last_message_time = 0L;

	/**
	 * Kept after setlogin or SetUsernamePwd so that SetReLogin can log in again after a reconnect;
	 * the login name sent is callprefix + username.
	 */
	public static String username = "";
	public static String password = "";

	/**
	 * Imports contacts from the vCard text held under "vcardstring"; parsing and insertion are
	 * left to ContactInfo.ContactHandler, and any exception is printed and ignored.
	 */
	private class importvcardRunnable implements Runnable {
		
		HashMap<String, Object> vcardmap = null;
		public importvcardRunnable(HashMap<String, Object> vcardmap) {

			// The map is copied so later changes by the caller do not reach the worker thread; a
			// null map leaves the copy empty, and run then does nothing.
			this.vcardmap = new HashMap<String, Object>();
			if(vcardmap != null)
			this.vcardmap.putAll(vcardmap);
		}

		public void run() {
			String vcardstring = (String)vcardmap.get("vcardstring");
			if(vcardstring!= null && vcardstring.length()>0){

				ContactInfo.ContactHandler handler = ContactInfo.ContactHandler.getInstance();
				try {
					List<ContactInfo> infoList = handler.GetContactsByvcard(vcardstring);
					for(ContactInfo contactInfo: infoList)
						handler.addvcaedContacts(xmppcontext,contactInfo);
				} catch (Exception e) {					
					e.printStackTrace();
				}	
			}
		}
	}

	/**
	 * Local account name from preferences, "none" when unset; used to skip receipts from ourselves
	 * and to fill groupmsgfrom.
	 */
	String getchatlocaluser;
	
	
	/**
	 * Base URL of uploaded files, read from resources with a slash added; sendfileToserver and
	 * AddHttpurl_head build file URLs on it.
	 */
	String file_proxyaddress = "";
	
	/**
	 * Hidden folder on external storage where downloads are written before they are decoded or
	 * recorded.
	 */
	String xmpp_chat_filepath = "";

	/**
	 * Leaves the context, preferences and connection unset; methods that use xmppcontext need the
	 * other constructor.
	 */
	public xmppsetting() {
	}

	/**
	 * The steps run in a fixed order: preferences are read before the connection is built so the
	 * static send methods have callprefix, countrycode and groupmaster; the database opens only
	 * after connect succeeds, and the timer starts last. A failed connect sends a "fail" status
	 * and leaves the database and timer alone.
	 */
	public xmppsetting(Context context, String host, int port) {
		// The map is static, so this drops whatever an earlier instance still had queued.
		synchronized (resendmap) {
			resendmap.clear();
		}
		xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString()
				+ "/.cyvenia/";
		ipaddr = host;
		this.port = port;
		xmppcontext = context;

		String getsharename = xmppcontext.getResources().getString(
				R.string.pres_share_name);

		file_proxyaddress =  xmppcontext.getResources().getString(
				R.string.file_proxyaddress) + "/";

		if (getsharename == null)
			getsharename = "comnet_pres_share";
		
		sp = xmppcontext.getSharedPreferences(getsharename, Context.MODE_PRIVATE);

		xmpp_domain_name = xmppcontext.getResources().getString(
				R.string.xmpp_domain_name);	

		// a server address entered by the user overrides the default domain
		if (SipHome.xmpp_address1 != null && SipHome.xmpp_address1.length()>2){
			xmpp_domain_name = SipHome.xmpp_address1;
			Log.i(THIS_FILE, " Connected to ip:" + host
					+ " port:" + port);
		}
			
		getchatlocaluser = sp.getString("username", "none");
			
		groupmaster = sp.getString("groupmaster", "groupmaster");

		callprefix = sp.getString("callprefix", "");

		countrycode = sp.getString("countrycode", "none");

		// Host and port are also kept in ipaddr and port so xmppreconnect can rebuild the same
		// configuration.
		ConnectionConfiguration connConfig = new ConnectionConfiguration(host,
				port);
		// the watchdog in Proc_Connect_xmpp_Thread reconnects; a second reconnector would open a
		// second session that receives every message again
		connConfig.setReconnectionAllowed(false);
		
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = false;
		connConfig.setDebuggerEnabled(false);

		connConfig.setSelfSignedCertificateEnabled(false);
		connConfig.setReconnectionAllowed(false);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connConfig.setSASLAuthenticationEnabled(true);
		// Server certificates are checked against the system BKS trust store, and self-signed ones
		// are refused.
		connConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		connConfig.setTruststorePassword("changeit");
		connConfig.setTruststoreType("bks");

		// Both the shared field and this instance's own field point to the new connection;
		// finalize compares the two before it closes anything.
		connection = ownconnection = new XMPPConnection(connConfig);

		try {
			if (connection != null) {
				// connect to the server
				Log.i(THIS_FILE, " Connected to ip 1:" + host
						+ " port:" + port);
				synchronized (connection) {
					connection.connect();
					// The home screen gets "succ" with connect 1 as soon as the socket is up,
					// before any login.
					SendNotifToHome_xmpp_chat("succ", "",1);// connection
															// success;
				}
				Log.i(THIS_FILE, " Connected to ip 1 ok:" + host
						+ " port:" + port);
				// An adapter left by an earlier instance is closed and dropped, so this instance
				// always works on a newly opened one.
				if (database != null)
					synchronized (database) {
						if (database.isOpen())
							database.close();
						database = null;
					}

				if (database == null)
					database = new DBAdapter(context);

				synchronized (database) {
					try {
						database.open();
					} catch (SQLException e) {
						// If the database cannot be opened, the connection is dropped and database
						// stays null, which makes the ack and receipt handlers return at once.
						setdisconnect();
						database = null;
					}
				}

				// Starts the resend timer: first run after 5 seconds, then every 30 seconds.
				SetResendpacket();

				Log.i(THIS_FILE,
						" getKeystorePath :" + connConfig.getKeystorePath());
				Log.i(THIS_FILE,
						" getKeystoreType :" + connConfig.getKeystoreType());
				Log.i(THIS_FILE,
						" SecurityMode :" + connConfig.getSecurityMode());
				Log.i(THIS_FILE, " istls :" + connection.isUsingTLS());
				Log.i(THIS_FILE, " Connected to " + connection.getHost());
			}
		}

		catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "",0);// connection failed;
			Log.e(THIS_FILE, " Failed to connect to " + connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}

	}

	/**
	 * Second pass for a server ack, run one second after ProcessACKRes on its own thread. Unlike
	 * the first pass it sets the row to "D" whether or not the ID is still queued, then removes
	 * the entry. A successful update broadcasts only "notify-change"; otherwise "notify-update"
	 * carries the status and message ID so the UI can update that one row. Always returns 0.
	 */
	private int ProcessACKRes1(String PacketID) {

		if (PacketID == null || database == null || database.isOpen() == false) {
			Log.i(THIS_FILE, "ProcessACKRes1 fail database:"
					+ database);
			return 0;
		}
		
		Log.i(THIS_FILE, "ProcessACKRes1 PacketID:"
				+ PacketID);

		if (PacketID != null) {
			synchronized (resendmap) {
				boolean updatestatus = false;
				synchronized (database) {
					updatestatus = database.updateOnechathistorystaus(PacketID,
							"D");
				}
				Log.i(THIS_FILE, "ProcessACKRes1 updatestatus:"
						+ updatestatus);
				if (updatestatus == true) {
					Intent intent_notify = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent_notify.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent_notify);

				} else {
					Intent intent_notify = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent_notify.putExtra("notify", "notify-update");
					intent_notify.putExtra("statue", "D");
					intent_notify.putExtra("msgid", PacketID);
					xmppcontext.sendBroadcast(intent_notify);

				}

				if (resendmap.get(PacketID) != null) {
					resendmap.remove(PacketID);

				}
			}
		}
		return 0;
	}

	/**
	 * Handles a server ack: only a packet ID still in resendmap gets its history row set to "D"
	 * and a broadcast, but the ID is removed either way, which stops the timer from sending it
	 * again. Returns 0, including when the message or database is missing.
	 */
	private int ProcessACKRes(Message message) {
		if (message == null || database == null || database.isOpen() == false) {
			Log.i(THIS_FILE, "ProcessACKRes fail database:"
					+ database);
			return 0;
		}
		
		if (message.getPacketID() != null) {
			synchronized (resendmap) {
				if (resendmap.get(message.getPacketID()) != null) {

					boolean updatestatus = false;
					synchronized (database) {
						updatestatus = database.updateOnechathistorystaus(message
								.getPacketID(), "D");
					}
					Log.i(THIS_FILE, "ProcessACKRes updatestatus:"
							+ updatestatus);
					if (updatestatus == true) {
						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);

					} else {
						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-update");
						intent_notify.putExtra("statue", "D");
						intent_notify.putExtra("msgid", message.getPacketID());
						xmppcontext.sendBroadcast(intent_notify);

					}

				}
				resendmap.remove(message.getPacketID());

			}
		}
		Log.i(THIS_FILE, "ProcessACKRes mesg:"
				+ message.toXML());

		return 0;
	}

	/**
	 * Handles a receipt sent back by the recipient: the history row of that packet ID is set to
	 * "E" and, for a group, its read count goes up by one. resendmap is left alone; the entry
	 * stays until the server ack removes it.
	 */
	private int ProcessClientreceipt(Message message,String groupname) {
		if (message == null || database == null)
			return 0;

		if (database == null || database.isOpen() == false)
			return 0;

		if (message.getPacketID() == null)
			return 0;

		boolean updatestatus = false;
		synchronized (database) {
			updatestatus = database.updateOnechathistorystaus(message
					.getPacketID(), "E");
		}
		if(groupname != null && groupname.length()>0)
		database.updategroupReadNumber(message.getPacketID(),1);
		Log.i(THIS_FILE, "ProcessClientreceipt updatestatus:"
				+ updatestatus);

		if (updatestatus == true) {
			Intent intent_notify = new Intent(
					"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent_notify.putExtra("notify", "notify-change");
			xmppcontext.sendBroadcast(intent_notify);

		} else {
			Intent intent_notify = new Intent(
					"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent_notify.putExtra("notify", "notify-update");
			intent_notify.putExtra("statue", "E");
			intent_notify.putExtra("msgid", message.getPacketID());
			xmppcontext.sendBroadcast(intent_notify);
		}

		return 0;
	}

	/**
	 * Builds a message and queues it in resendmap without sending it, so the timer's next run
	 * sends it; handleDbUnsendMsg uses it to requeue stored messages. Returns -1 for a null
	 * destination or body and 0 otherwise.
	 */
	int SetSendpacketMsg(String to, String Msg, String Subject,
			HashMap<String, Object> map) {

		if (to == null || Msg == null){
			Log.i(THIS_FILE, "fail Sending text [" + Msg
					+ "] to [" + to + "] Subject:" + Subject);
			return -1;
		}
		
		// Short numbers get the country code unless they contain "SA", the administrator address
		// that handleDbUnsendMsg uses for SMS rows; e.g. "4567" with countrycode "123" becomes
		// "1234567".
		if(to.length() <= 8 && to.indexOf("SA") < 0){
			to = "" + countrycode + to;
		}

		String prefixstring = to;
		// Every destination except the group master gets the call prefix; e.g. prefix "p" and to
		// "1234567" give the address "p1234567@" followed by the domain.
		if(prefixstring != null && (prefixstring.equalsIgnoreCase(groupmaster) == false))
			prefixstring = callprefix + to;
		
		String senderto = prefixstring + "@" + xmpp_domain_name;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message msg = new Message(senderto, Message.Type.chat);
		
		msg.setTo(senderto);
		String uploadresult = "";
		if (map != null && map.size() > 0) {
			if (map.get("msgid") != null) {
				// Reusing the stored message ID keeps the server ack, the receipt and the history
				// row tied to one key.
				msg.setPacketID((String) map.get("msgid"));
			}
			if (map.get("groupmsgfrom") != null) {
				msg.setProperty("groupmsgfrom", map.get("groupmsgfrom"));
			}
			if (map.get("uploadresult") != null)
				uploadresult = (String) map.get("uploadresult");

			if(map.get("subject")!= null){
				msg.setProperty("subject",map.get("subject"));
			}
			
			if (map.get("geolocation") != null) {
				msg.setProperty("geolocation", map.get("geolocation"));
			}
			// The map key "thumnailurl" is sent as the property "thumbnailurl"; a "thumbnailurl"
			// key, set further down, wins over it.
			if (map.get("thumnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumnailurl"));
			}
			if (map.get("filesize") != null) {
				msg.setProperty("filesize", map.get("filesize"));
			}
			if (map.get("fileurl") != null) {
				msg.setProperty("fileurl", map.get("fileurl"));
			}

			if (map.get("receipt") != null) {
				msg.setProperty("receipt", map.get("receipt"));
			}
			if (map.get("filetype") != null) {
				msg.setProperty("filetype", map.get("filetype"));
			}

			if (map.get("thumbnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumbnailurl"));
			}
			// set group info;
			if (map.get("groupinfo") != null) {
				msg.setProperty("groupinfo", map.get("groupinfo"));

			}
			if (map.get("groupname") != null) {
				msg.setProperty("groupname", map.get("groupname"));

			}

			if (map.get("piclist") != null) {
				msg.setProperty("piclist", map.get("piclist"));

			}
		}

		// The subject element repeats the "subject" property; a map without that key sets it to
		// null.
		if (map != null) {
			msg.setSubject((String)map.get("subject"));	
		}
		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg getPacketID:"
				+ msg.getPacketID());
		// uploadresult "false" marks a file that has not reached the server, so the timer uploads
		// it before sending; any other value, or none, counts as uploaded.
		ResendMsg resendmsg = null;
		if (uploadresult != null && uploadresult.equalsIgnoreCase("false"))
			resendmsg = new ResendMsg(msg, false);
		else
			resendmsg = new ResendMsg(msg, true);

		if (map != null) {
			if (map.get("filepath") != null)
				resendmsg.SetFilePath((String) map.get("filepath"));
			if (map.get("filethumbpath") != null)
				resendmsg.SetFilethumbpath((String) map.get("filethumbpath"));
			
			if(map.get("usernameadd") != null)
				resendmsg.Setusernameadd((String) map.get("usernameadd"));
			
			if(map.get("usernumberadd") != null)
				resendmsg.Setusernumberadd((String) map.get("usernumberadd"));
			
		}

		// An entry with the same packet ID is replaced, so a message requeued from the database is
		// not queued twice.
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}

		return 0;
	}

	

	/**
	 * Reads the rows of GetUnSendSuccMsg and requeues each one through SetSendpacketMsg under its
	 * stored ID, for the timer to send. Columns are read by position, so these indexes must match
	 * the column order of that query. Rows without an ID or type are set to "D" and skipped, and
	 * file types 3 to 6 get their paths and URLs from GetFileInfo.
	 */
	private void handleDbUnsendMsg() {
		Log.d(THIS_FILE, "handleDbUnsendMsg -----------abc......");
		// resendmap before database, in the order the ack handlers take them
		if (database != null)
			synchronized (resendmap) { synchronized (database) {
				Cursor sendfail = database.GetUnSendSuccMsg();
				if (sendfail != null) {
					Log.i(THIS_FILE,
							"handleDbUnsendMsg count:"
									+ sendfail.getCount());
					if (sendfail.getCount() > 0) {
						sendfail.moveToFirst();
						for (int i = 0; i < sendfail.getCount(); i++) {

							String sendname = sendfail.getString(1);
							String sendnumber = sendfail.getString(20);
							String sendmsg = sendfail.getString(4);
							String sendtype = sendfail.getString(5);
							String updateindicator = sendfail.getString(7);
							String msgid = sendfail.getString(8);
							String usernameadd = sendfail.getString(23);
							String usernumberadd = sendfail.getString(24);
							if (msgid == null || msgid.length() == 0
									|| sendtype == null
									|| sendtype.length() == 0) {
								Log.i(THIS_FILE,
										"handleDbUnsendMsg msgid:"
												+ msgid + " sendnumber:"
												+ sendnumber
										);

								synchronized (database) {
									database.updateOnechathistorystaus(msgid, "D");
								}
								sendfail.moveToNext();
								continue;
									
							}

							String geolocation = sendfail.getString(15);
							String isgroup = sendfail.getString(18);

							if (sendtype == null) {
								Log.i(THIS_FILE,
										"handleDbUnsendMsg msgid:"
												+ msgid + " sendtype:"
												+ sendtype);
								sendfail.moveToNext();
								continue;
								
							}
							
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("msgid", msgid);
							map.put("uploadresult", "true");
							map.put("subject",sendtype);
							map.put("geolocation", geolocation);

							// For a group row (column 18 equals "1") the name column holds the
							// group name; putting it under "groupname" makes the timer resend
							// through the group master, with the added member's name and number
							// when both are present.
							if (isgroup != null
									&& isgroup.equalsIgnoreCase("1")) {
								if(usernameadd != null && usernameadd.length()>0 
										&& usernumberadd != null && usernumberadd.length()>0){
									map.put("usernameadd", usernameadd);
									map.put("usernumberadd", usernumberadd);
								}
									
								map.put("groupname", sendname);
								Log.d(THIS_FILE,
										"SetResendpacket runing...... is group :"
												+ isgroup);
							}
							// Indicator "H" means the file never reached the server; uploadresult
							// "false" then makes the timer upload it before it sends the message.
							if (updateindicator != null
									&& updateindicator
											.equalsIgnoreCase("H")) {
								map.put("uploadresult", "false");
								Log.d(THIS_FILE,
										"SetResendpacket updateindicator file send fail:"
												+ updateindicator);
							}

							// Types 3 to 6 carry files; their local paths, URLs, size and type
							// come from the file info row so the upload and properties can be
							// rebuilt. A missing size becomes "0"; missing URLs and type become
							// empty strings.
							if (sendtype.equals("3")
									|| sendtype.equals("4")
									|| sendtype.equals("5")
									|| sendtype.equals("6")) {

								Cursor fileinfo = database.GetFileInfo(
										sendname, msgid);
								if (fileinfo != null) {
									if (fileinfo.getCount() > 0) {

										fileinfo.moveToFirst();

										String filepath = fileinfo
												.getString(5);
										String filethumbpath = fileinfo
												.getString(9);

										String fileurl = fileinfo
												.getString(4);

										String thumbnailurl = fileinfo
												.getString(8);
										String filesize = fileinfo
												.getString(3);
										String filetype = fileinfo
												.getString(2);

										
										if (filesize == null)
											filesize = "0";

										if (fileurl == null)
											fileurl = "";

										if (thumbnailurl == null)
											thumbnailurl = "";

										if (filetype == null)
											filetype = "";

										map.put("filepath", filepath);
										map.put("filethumbpath",
												filethumbpath);
										map.put("filesize", filesize);
										map.put("fileurl", fileurl);
										map.put("thumbnailurl",
												thumbnailurl);
										map.put("filetype", filetype);
										map.put("filepath", filepath);

									}
									
										fileinfo.close();
								}
								
								

							}
							// SMS messages are resent to the administrator with the number in front
							if (sendnumber != null
									&& sendnumber.indexOf("<SMS>") >= 0) {
								// e.g. number "<SMS>5551234" with text "hi" is resent as
								// "[5551234]hi" to "SA".
								String tmpsendnumber = sendnumber.substring(
										"<SMS>".length());
								sendmsg ="[" + tmpsendnumber +"]"+sendmsg;
								sendnumber = "SA";
							}

							SetSendpacketMsg(sendnumber, sendmsg, sendtype,
									map);
							
							sendfail.moveToNext();
						}
					}

					sendfail.close();
				}
			} }

	}

	/**
	 * Uploads the file of a queued message that has not reached the server, after writing into the
	 * message the URL the file will have. Types 3 and 4 upload one file and 5 and 6 a file with
	 * its thumbnail; the URL is file_proxyaddress, then the month folder, then the file name
	 * without its extension. The upload runs on its own thread, and the timer sends the message
	 * once fileuploadsucc is set.
	 */
	private void sendfileToserver(String subject, ResendMsg resendmsg) {

		Log.d(THIS_FILE, "sendfileToserver :" + subject);

		if (subject == null)
			return;

		if (resendmsg == null)
			return;

		if (subject.equalsIgnoreCase("4") || subject.equalsIgnoreCase("3")) {

			Log.d(THIS_FILE, "sendfileToserver GetFilePath:"
					+ resendmsg.GetFilePath());
			if (resendmsg.GetFilePath() == null
					|| resendmsg.GetFilePath().length() < 0) {
				
				return;
				
			}
			File file = new File(resendmsg.GetFilePath());
			if (file == null || file.exists() == false)
				return;

			String[] arraythumb = resendmsg.GetFilePath()
					.split("\\/");
			String Filename = "";
			if (arraythumb != null && arraythumb.length > 0) {
				Filename = arraythumb[arraythumb.length - 1];

			}

			// The folder comes from the current time; a path with no file name after its last
			// slash gets the MD5 hex of the folder string as its name.
			long timestamp = System.currentTimeMillis();
			date_str = monthfolderformat.format(new Date(timestamp));

			if (Filename == null || Filename.length() == 0) {
				Filename = gethashstring(date_str);
			}

			// e.g. "/sd/a/rec.mp3" gives the base URL, the folder, then "rec".
			String fileurl = file_proxyaddress + date_str
					+ Filename;
			if (fileurl != null) {
				fileurl = fileurl.replace(".mp3", "");
			}
			synchronized (resendmap) {
				// For type 3 the URL is written to thumbnailurl, for type 4 to fileurl.
				if (subject.equalsIgnoreCase("3")) {
					resendmsg.sendmsg.setProperty("thumbnailurl",
							fileurl);
				} else {
					resendmsg.sendmsg.setProperty("fileurl", fileurl);
				}

				// The entry is stamped through SetLastSendTime1 and put back under its packet ID
				// while the map is locked, so the timer never sees it half changed.
				resendmsg.SetLastSendTime1();
				resendmap.put(resendmsg.sendmsg.getPacketID(),
						resendmsg);
			}

			Log.d(THIS_FILE, "sendfileToserver SendSendfailFileToServerByHttp GetFilePath:"
					+ resendmsg.GetFilePath());
			SendSendfailFileToServerByHttp httpsend = new SendSendfailFileToServerByHttp(
					resendmsg.GetFilePath(), resendmsg);
			// The upload runs off the timer thread; on success SendSendfailFileToServerByHttp sets
			// fileuploadsucc, and a later timer run sends the message.
			new Thread(httpsend).start();

			return;
		}

		if (subject.equalsIgnoreCase("5") || subject.equalsIgnoreCase("6")) {

			if (resendmsg.GetFilePath() == null
					|| resendmsg.GetFilePath().length() < 0) {
				
				return;
			}

			if (resendmsg.GetFilethumbpath() == null
					|| resendmsg.GetFilethumbpath().length() < 0) {
				
				return;
			}

			File file = new File(resendmsg.GetFilePath());
			if (file == null || file.exists() == false)
				return;

			String Filenamethumb = "";
			String[] arraythumb = resendmsg.GetFilethumbpath()
					.split("\\/");
			if (arraythumb != null && arraythumb.length > 0) {
				Filenamethumb = arraythumb[arraythumb.length - 1];

			}
			String Filename = "";

			String[] array = resendmsg.GetFilePath().split(
					"\\/");
			if (array != null && array.length > 0) {
				Filename = array[array.length - 1];

			}

			long timestamp = System.currentTimeMillis();
			date_str = monthfolderformat.format(new Date(timestamp));
			if (Filename == null || Filename.length() == 0) {
				Filename = gethashstring(date_str);
				// With no file name both names come from the hash, the thumbnail one with "tbm" in
				// front.
				Filenamethumb = "tbm" + Filename;
			}

			String fileurl = file_proxyaddress + date_str
					+ Filename;
			String thumnailurl = file_proxyaddress + date_str
					+ Filenamethumb;
			// ".mp4" and ".jpg" are removed anywhere in the URLs, e.g. ".../clip.mp4" becomes
			// ".../clip".
			if (fileurl != null) {
				fileurl = fileurl.replace(".mp4", "");
				fileurl = fileurl.replace(".jpg", "");

			}

			if (thumnailurl != null) {
				thumnailurl = thumnailurl.replace(".mp4", "");
				thumnailurl = thumnailurl.replace(".jpg", "");

			}

			synchronized (resendmap) {
				resendmsg.sendmsg.setProperty("fileurl", fileurl);
				resendmsg.sendmsg.setProperty("thumbnailurl",
						thumnailurl);
				resendmsg.SetLastSendTime1();
				resendmap.put(resendmsg.sendmsg.getPacketID(),
						resendmsg);
			}
			Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"
					+ resendmsg.GetFilePath());
			Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilethumbpath:"
					+ resendmsg.GetFilethumbpath());
			SendImageToServerByHttp httpsend = new SendImageToServerByHttp(
					resendmsg.GetFilethumbpath(), resendmsg
							.GetFilePath(), resendmsg);
			new Thread(httpsend).start();
		}
	}

	/**
	 * Resends a queued group message through the group master: the group is looked up,
	 * groupmsgfrom is set to callprefix plus the local user and the stored message is readdressed
	 * to the group master. When the entry holds usernameadd and usernumberadd, the body is
	 * replaced by that name and the join text. The stored message itself is changed, so later
	 * resends keep the new address and body. Nothing is sent for a group that is not stored.
	 */
	void SendMissMsgToGroup(ResendMsg resendmsg, String groupname) {

		Cursor cvget = null;
		Log.d(THIS_FILE, "SendMissMsgToGroup groupname :" + groupname);
		synchronized (database) {
			cvget = database.GetGroupInfoBygroupname(groupname);
		}

		String usernameadd = resendmsg.Getusernameadd();
		String usernumberadd = resendmsg.Getusernumberadd();
		
		if (cvget != null) {
			if (cvget.getCount() > 0) {
				cvget.moveToFirst();
				String SendGroupnumber = cvget.getString(3);
				if (SendGroupnumber == null)
					SendGroupnumber = "";

				String[] arrayname = SendGroupnumber
						.split(",");

				Log.d(THIS_FILE, "SendMissMsgToGroup SendGroupnumber :"
						+ SendGroupnumber+ " usernameadd:"+usernameadd + " usernumberadd:"+usernumberadd);

				if (arrayname != null) {

					String to = groupmaster + "@" + xmpp_domain_name;
					Message repeatsendmsg = resendmsg.sendmsg;

					repeatsendmsg.setProperty("groupmsgfrom", callprefix
							+ getchatlocaluser);
					repeatsendmsg.setTo(to);
					synchronized (connection) {
						
						if(usernameadd != null && usernameadd.length()>0 
								&& usernumberadd != null && usernumberadd.length()>0){

							String SendMsgexist = xmppcontext.getResources()
									.getString(R.string.xmpp_add_group_join);

							SendMsgexist = usernameadd + SendMsgexist;
							repeatsendmsg.removeBody(repeatsendmsg.getLanguage());
							repeatsendmsg.setBody(SendMsgexist);
							connection.sendPacket(repeatsendmsg);
							
						}
						else
							connection.sendPacket(repeatsendmsg);
					}

					Log.d(THIS_FILE, "SendMissMsgToGroup group :"
							+ repeatsendmsg.toXML() + " send to number:"
							+ groupmaster);
				}
				
			}
			cvget.close();
		}

	}

	/**
	 * Starts a new Timer whose task does nothing until the connection is up, the user is logged in
	 * and a network is available. The first such run loads the unsent rows from the database;
	 * every run then resends the map entries that are more than 30 seconds old, choosing per entry
	 * between the group relay, a direct send and a file upload.
	 */
	private void SetResendpacket() {
		getdbunsendmsg = false;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			public void run() {
				Log.d(THIS_FILE, "SetResendpacket runing......");
				if (connection == null || connection.isConnected() == false)
					return;

				if (have_loging != 1)
					return;

				if (xmppsetting.isNetworkAvailable(xmppcontext) == false)
					return;

				// Loading waits for a logged-in session, so stored messages are requeued only when
				// they can go out.
				if (getdbunsendmsg == false) {
					getdbunsendmsg = true;
					handleDbUnsendMsg();
				}

				if (resendmap.size() == 0)
					return;
				
				Calendar calendar = Calendar.getInstance();
				// Times here are in seconds, so ResendMsg.sendtime is compared in seconds.
				long sendtime = calendar.getTimeInMillis()/1000;
				synchronized (resendmap) {
					for (Map.Entry<String, Object> entry : resendmap
							.entrySet()) {

						Log.i(THIS_FILE, "SetResendpacket processing id :"
								+ entry.getKey());

						ResendMsg resendmsg = (ResendMsg) entry.getValue();
						long itemsendtime = resendmsg.sendtime;
						// Only entries idle for more than 30 seconds are sent again; e.g. an entry
						// stamped at 1000 goes out on the first run at 1031 or later. It is
						// stamped again before sending, so each entry is tried at most once per 30
						// seconds.
						if(sendtime - itemsendtime > 30){
							// send again;
							resendmsg.SetLastSendTime();
							
							
							if (have_loging == 1&& connection != null) {
								
								String subject = (String) resendmsg.sendmsg
										.getProperty("subject");
								// An entry without a subject property is passed over on every run
								// and stays in the map.
								if (subject == null)
									continue;

								if (subject.equals("3")
										|| subject.equals("4")
										|| subject.equals("5") || subject
										.equals("6")) {

									// A file message is sent only once its upload has succeeded;
									// otherwise the upload is started instead, and the message
									// waits for a later run.
									if (resendmsg.fileuploadsucc == true) {

										String groupname = (String) resendmsg.sendmsg
												.getProperty("groupname");

										if (groupname != null
												&& groupname.length() > 0) {
											
											SendMissMsgToGroup(resendmsg,
													groupname);
											continue;
											
										}
										synchronized (connection) {
											Log.d(THIS_FILE,
													"Resendpacket :"
															+ resendmsg.sendmsg
																	.toXML());
											connection.sendPacket(resendmsg.sendmsg);
										}
										continue;
									}
									// the file is not uploaded yet, upload it first
									sendfileToserver(subject, resendmsg);
									continue;
								}

								String groupname = (String) resendmsg.sendmsg
										.getProperty("groupname");

								if (groupname != null && groupname.length() > 0) {

									SendMissMsgToGroup(resendmsg, groupname);
									continue;
								}

								
								synchronized (connection) {

									Log.d(THIS_FILE, "Resendpacket :"
											+ resendmsg.sendmsg.toXML());
									connection.sendPacket(resendmsg.sendmsg);

								}
								
							}
						}
					}
				}

			}
		};

		// 5 seconds before the first run, then every 30 seconds.
		mTimer.schedule(mTimerTask, 5000, 30 * 1000);
	}

	/**
	 * Cancels this instance's timer; the connection and database are closed only while the shared
	 * connection is still the one this instance created. It runs only when the instance is garbage
	 * collected.
	 */
	@Override
	protected void finalize() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		// the shared connection and database now belong to a newer instance
		if (connection != ownconnection)
			return;

		if (connection != null && connection.isConnected()) {
			// Unavailable presence goes out before the disconnect so contacts see the account go
			// offline.
			Presence presence = new Presence(Presence.Type.unavailable);
			connection.sendPacket(presence);
			connection.disconnect();
			connection = null;
		}

		if (database != null)
			synchronized (database) {
				database.close();
				database = null;
			}
	}

	/**
	 * Sends unavailable presence and disconnects, but keeps the connection object so xmppreconnect
	 * can call connect on it again. Does nothing when it is already disconnected.
	 */
	public void setdisconnect() {
		if (connection != null && connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			synchronized (connection) {
				connection.sendPacket(presence);
				connection.disconnect();
			}
		}
	}

	public void setUnregister() {
		re_connect = 1;

		Log.d(THIS_FILE, "reconnect setUnregister" + " re_connect:"
				+ re_connect);

		return;
	}

	/**
	 * 32 hex characters: a random UUID without its hyphens.
	 */
	private static String newRandomUUID()

	{
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Saved by the constructor for xmppreconnect.
	 */
	String ipaddr = "";
	int port = 0;

	/**
	 * Brings the existing shared connection back after a drop: disconnects if still connected,
	 * connects again, reopens the database if it is closed, logs in through SetReLogin and starts
	 * a timer if none exists. Returns at once when no network is up; a failed connect sends
	 * "fail".
	 */
	public void xmppreconnect() {

		if (xmppsetting.isNetworkAvailable(xmppcontext) == false) {

			Log.i(THIS_FILE, "xmppreconnect " + "isNetworkAvailable is false ");
			return;
		}
		
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				ipaddr, port);
		connConfig.setReconnectionAllowed(true);

		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = false;
		connConfig.setDebuggerEnabled(false);
		connConfig.setSelfSignedCertificateEnabled(false);
		connConfig.setReconnectionAllowed(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connConfig.setSASLAuthenticationEnabled(true);
		
		connConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		connConfig.setTruststorePassword("changeit");
		connConfig.setTruststoreType("bks");

		if (connection != null && connection.isConnected() == true)
			setdisconnect();

		try {
			if (connection != null) {

				synchronized (connection) {
					Log.i(THIS_FILE, "xmppreconnect to start ->>>"
							+ connection.getHost());

					connection.connect();
					Log.i(THIS_FILE, "xmppreconnect to end <<<--"
							+ connection.getHost());

					SendNotifToHome_xmpp_chat("succ", "",1);// connection success;

				}
				// Reopened only when missing or closed, whereas the constructor always replaces
				// it.
				if (database == null || database.isOpen() == false) {
					database = new DBAdapter(xmppcontext);
					synchronized (database) {
						try {
							database.open();
						} catch (SQLException e) {
							setdisconnect();
							database = null;
						}
					}
				}

				// Login must follow connect; SetReLogin also reinstalls the listeners through
				// setConnection.
				SetReLogin();
				if (mTimer == null)
					SetResendpacket();

				Log.i(THIS_FILE, " xmppreconnect to  " + connection.getHost());
			}
		}

		catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "",0);// connection failed;
			Log.e(THIS_FILE, " Failed to xmppreconnect to " + connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}

	}

	/**
	 * Logs in again with the saved username and password when the connection is up but not logged
	 * in, and keeps an already logged-in session. It then sets have_loging, installs the listeners
	 * and sends available presence. A login failure sends "fail" and clears have_loging but leaves
	 * the connection open.
	 */
	public void SetReLogin() {

		if (xmppsetting.isNetworkAvailable(xmppcontext) == false) {

			Log.i(THIS_FILE, " SetReLogin" + "isNetworkAvailable is false ");
			return;
		}
		
		if (username == null || username == ""
				|| password == null || connection == null) {
			return;

		}

		Log.i(THIS_FILE, "SetReLogin---" + username);

		try {

			synchronized (connection) {
				if (connection.isConnected() == false) {
					return;
				}

				// getUser stays null until login, so a session that is already logged in is not
				// logged in a second time.
				if (connection.getUser() == null) {

					String getsharename = xmppcontext.getResources().getString(
							R.string.pres_share_name);

					if (getsharename == null)
						getsharename = "comnet_pres_share";
					SharedPreferences spa = xmppcontext.getSharedPreferences(getsharename,
							Context.MODE_PRIVATE);


					// callprefix is read again here so a value changed in preferences since the
					// constructor is used for the login name.
					callprefix = spa.getString("callprefix", "");
					connection.login(callprefix + username, password);
					
				}

				SendNotifToHome_xmpp_chat("succ", "",0);// connection success;
				have_loging = 1;
			}
			// Listeners are replaced rather than added, so repeated logins do not handle each
			// packet twice.
			setConnection();
			Log.i(THIS_FILE, "SetReLogin in as " + connection.getUser());
			if (connection.getUser() != null) {
				Presence presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);
			
			}
		} catch (XMPPException ex) {
			
			SendNotifToHome_xmpp_chat("fail", "",0);// login failed;
			have_loging = 0;
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());

		}
	}

  
	/**
	 * Returns the shared connection, which may be null or may belong to a newer instance.
	 */
	public XMPPConnection getXmppConnect() {
   
		return connection;

	}

	/**
	 * Only stores the credentials for SetReLogin; it does not log in. Always returns 0.
	 */
	public int SetUsernamePwd(String stusername, String stpassword) {
		password = stpassword;
		username = stusername;
		return 0;
	}

	/**
	 * First login: stores the credentials, then logs in as callprefix + username while holding the
	 * connection lock, checking again inside the lock because another thread may have dropped the
	 * connection. On success it reports "succ", installs the listeners, waits half a second and
	 * sends available presence; on failure it reports "fail" and disconnects. Always returns 0,
	 * also when nothing is done because there is no connection.
	 */
	public int setlogin(String stusername, String stpassword) {
		if (stusername == null || stpassword == null || connection == null)
			return 0;

		if (connection.isConnected() == false)
			return 0;

		password = stpassword;
		username = stusername;

		Log.i(THIS_FILE, "Login---" + username);

		try {
			Log.i(THIS_FILE, "xmpp connect isConnected "
					+ connection.isConnected() );
			String getsharename;
			
			try {
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			synchronized (connection) {
				if (connection.isConnected() == false) {
					return 0;
				}

				
				getsharename = xmppcontext
                .getResources().getString(
                                R.string.pres_share_name);
				if (getsharename == null)
                getsharename = "comnet_pres_share";

				SharedPreferences spa = xmppcontext.getSharedPreferences(
						getsharename, Context.MODE_PRIVATE);
				

				callprefix = spa.getString("callprefix", "");

				Log.i(THIS_FILE, " login start username:" + username);
				connection.login(callprefix + username, password);
				Log.i(THIS_FILE, " login ok username :" + username);
				have_loging = 1;
			}

			SendNotifToHome_xmpp_chat("succ", "",0);// connection success;
			setConnection();
			
			Log.i(THIS_FILE, "Logged in as " + connection.getUser());
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (connection.getUser() != null) {
				Presence presence = new Presence(Presence.Type.available);
				synchronized (connection) {
					connection.sendPacket(presence);
				}
			}

		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "",0);
			have_loging = 0;
			setdisconnect();
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());
		}
		return 0;
	}

	/**
	 * Builds a chat message from the map, sends it at once unless uploadresult is "false", and
	 * always queues it so it is resent until acked. Returns the packet ID, or null when to, Msg or
	 * map is null or there is no connection. Unlike SetSendpacketMsg it also carries image_url and
	 * stickername; without "msgid" in the map Smack's generated ID is used.
	 */
	public static String sendPacket_Voice_Msg(String to, String Msg,
			String Subject, HashMap<String, Object> map) {
		String packetID = null;

		if (to == null || Msg == null){
			return packetID;
		}
		
		if (map == null)
			return packetID;

		// No "SA" exception here: every destination of eight characters or fewer gets the country
		// code.
		if(to.length()<= 8){
			to = "" + countrycode + to;
		}
		
		if (connection == null)
			return packetID;

		String prefixstring = to;
		if(prefixstring != null && (prefixstring.equalsIgnoreCase(groupmaster) == false))
			prefixstring = callprefix + to;
		
		String senderto = prefixstring + "@" + xmppsetting.xmpp_domain_name;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message msg = new Message(senderto, Message.Type.chat);
		
		msg.setTo(senderto);
		String uploadresult = "";
		if (map != null && map.size() > 0) {
			
			if(map.get("image_url")!= null){
				msg.setProperty("image_url", map.get("image_url"));
			}
			
			
			if (map.get("msgid") != null) {
				msg.setPacketID((String) map.get("msgid"));
			}

			if (map.get("groupmsgfrom") != null) {
				msg.setProperty("groupmsgfrom", map.get("groupmsgfrom"));

			}
			
			if (map.get("stickername") != null) {
				msg.setProperty("stickername", map.get("stickername"));

			}

			if (map.get("uploadresult") != null)
				uploadresult = (String) map.get("uploadresult");

			if(map.get("subject")!= null){
				msg.setProperty("subject",map.get("subject"));
			}

			if (map.get("geolocation") != null) {
				msg.setProperty("geolocation", map.get("geolocation"));
			}
			if (map.get("thumnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumnailurl"));
			}

			if (map.get("filesize") != null) {
				msg.setProperty("filesize", map.get("filesize"));
			}
			if (map.get("fileurl") != null) {
				msg.setProperty("fileurl", map.get("fileurl"));
			}

			if (map.get("receipt") != null) {
				msg.setProperty("receipt", map.get("receipt"));
			}
			if (map.get("filetype") != null) {
				msg.setProperty("filetype", map.get("filetype"));
			}

			if (map.get("thumbnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumbnailurl"));
			}
			// set group info;
			if (map.get("groupinfo") != null) {
				msg.setProperty("groupinfo", map.get("groupinfo"));

			}
			if (map.get("groupname") != null) {
				msg.setProperty("groupname", map.get("groupname"));

			}

			if (map.get("piclist") != null) {
				msg.setProperty("piclist", map.get("piclist"));

			}
		}

		if (map != null) {
			msg.setSubject((String)map.get("subject"));	
		}
		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:"
				+ msg.toXML());
		
		Log.i(THIS_FILE, "sendPacket_Msg getPacketID:"
				+ msg.getPacketID() + " uploadresult:" + uploadresult);

		// When disconnected nothing is sent now; the queued entry goes out from the timer after
		// the next login.
		if (connection.isConnected() == true) {
			
			if(uploadresult == null){
				uploadresult = "";
			}
				
			
			synchronized (connection) {
				
				// a message whose file upload failed is only queued for resending
				if(uploadresult.equalsIgnoreCase("false") == false)
					connection.sendPacket(msg);
			}
			
		}
		ResendMsg resendmsg = null;
		if (uploadresult != null && uploadresult.equalsIgnoreCase("false"))
			resendmsg = new ResendMsg(msg, false);
		else
			resendmsg = new ResendMsg(msg, true);

			if (map != null) {
				if (map.get("filepath") != null)
					resendmsg.SetFilePath((String) map.get("filepath"));
				if (map.get("filethumbpath") != null)
					resendmsg.SetFilethumbpath((String) map
							.get("filethumbpath"));
				if(map.get("usernameadd") != null)
					resendmsg.Setusernameadd((String) map.get("usernameadd"));
					
				if(map.get("usernumberadd") != null)
					resendmsg.Setusernumberadd((String) map.get("usernumberadd"));				
			}

		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		packetID = msg.getPacketID();
		return packetID;
	}

	/**
	 * Creates a Message only to obtain a new packet ID from Smack, so a caller can store a row
	 * under that ID before sending it with sendPacket_Msg_use_packetID.
	 */
	public static String GetpacketID() {

		String senderto = "10000000000@xmpp.example";
		Message msg = new Message(senderto, Message.Type.chat);

		return msg.getPacketID();
	}

	/**
	 * Sends a text message under a packet ID chosen by the caller and queues it for resending.
	 * Returns "" when there is no connection or ID, otherwise that ID; to must not be null.
	 */
	public static String sendPacket_Msg_use_packetID(String to, String Msg,
			String Subject, String thumnailurl, String packetID) {
		if (connection == null)
			return "";
		
		if (packetID == null) {
			return "";
		}
		
		String senderto = "";
		if(to.length()<= 8){
			to = "" + countrycode + to;
		}


		String prefixstring = to;
		if(prefixstring != null && (prefixstring.equalsIgnoreCase(groupmaster) == false))
			prefixstring = callprefix + to;
		senderto = prefixstring + "@" + xmpp_domain_name;



		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message msg = new Message(senderto, Message.Type.chat);
		
		msg.setPacketID(packetID);
		
		msg.setTo(senderto);
		msg.setSubject(Subject);
		
		// The subject goes both into the subject element and into the "subject" property, which is
		// the one the receiving listener reads.
		msg.setProperty("subject",Subject);
		
		if (thumnailurl != null) {
			msg.setProperty("thumbnailurl", thumnailurl);
		}
		
		
		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:"
				+ msg.toXML());

		if (connection.isConnected() == true) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}
		}
		ResendMsg resendmsg = new ResendMsg(msg);

		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		return msg.getPacketID();
	}

	/**
	 * Plain text send with a generated packet ID: addressed like SetSendpacketMsg, sent when
	 * connected and queued in resendmap. Returns the packet ID, or "" for a null destination or no
	 * connection.
	 */
	public static String sendPacket_Msg(String to, String Msg,
			String Subject, String thumnailurl) {

		if (to == null )
			return "";
		
		if (connection == null)
			return "";

		String senderto = "";
		if(to.length()<= 8 && to.indexOf("SA") < 0){
			to = "" + countrycode + to;
		}
		
		String prefixstring = to;
		if(prefixstring != null && (prefixstring.equalsIgnoreCase(groupmaster) == false))
			prefixstring = callprefix + to;
		
		senderto = prefixstring + "@" + xmpp_domain_name;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message msg = new Message(senderto, Message.Type.chat);


		msg.setTo(senderto);
		msg.setSubject(Subject);
		
		msg.setProperty("subject",Subject);
		
		if (thumnailurl != null) {
			msg.setProperty("thumbnailurl", thumnailurl);
		}
		
		
		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:"
				+ msg.toXML());

		if (connection.isConnected() == true) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}
		}
		ResendMsg resendmsg = new ResendMsg(msg);

		synchronized (resendmap) {

			resendmap.put(msg.getPacketID(), resendmsg);
		}

		return msg.getPacketID();
	}


	/**
	 * Sends a receipt for a received message under that message's packet ID, with the "receipt"
	 * property "1", so the sender's ProcessClientreceipt finds its own row. It is queued like any
	 * other message and resent until the server acks it. Returns -1 without a connection and 0
	 * otherwise.
	 */
	public static int sendPacket_receipt_Msg(String to, String Msg,
			String Subject, String packetID, String groupname) {

		if (connection == null)
			return -1;

		
		if(to.length()<= 8){
			to = "" + countrycode + to;
		}

		String prefixstring = to;
		if(prefixstring != null && (prefixstring.equalsIgnoreCase(groupmaster) == false))
			prefixstring = callprefix + to;
		
		String senderto = prefixstring + "@" + xmpp_domain_name;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message msg = new Message(senderto, Message.Type.chat);


		msg.setTo(senderto);
		msg.setProperty("receipt", "1");
		msg.setProperty("subject",Subject);
		msg.setProperty("groupname",groupname);
			
		msg.setPacketID(packetID);
			
		msg.setBody(Msg);

		Log.d(THIS_FILE, "sendPacket_receipt_Msg:"
				+ msg.toXML());

		if (connection.isConnected() == true) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}
		}
		ResendMsg resendmsg = new ResendMsg(msg);

		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		return 0;
	}

	/**
	 * Returns the text inside the brackets of the first "filesize[" in body, e.g. "a
	 * filesize[2048] b" gives "2048"; "" when the marker is missing, null for a null body. The end
	 * is the first "]" after the marker.
	 */
	private String Getfilesize(String body) {
		if (body == null)
			return null;

		int localIndex = body.indexOf("filesize[", 0);
		int beginsqbaq;
		String usernumber = "";
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			usernumber = body.substring(beginsqbaq + 1, endsqbaq);
		}

		return usernumber;
	}

	/**
	 * Same bracket parsing for "msgtype[...]"; e.g. "msgtype[3]" gives "3", and a body without the
	 * marker gives "".
	 */
	private String Getmsgtype(String body) {
		if (body == null)
			return null;

		int localIndex = body.indexOf("msgtype[", 0);
		int beginsqbaq;
		String usernumber = "";
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			usernumber = body.substring(beginsqbaq + 1, endsqbaq);
		}

		return usernumber;
	}

	/**
	 * Same bracket parsing for "fileurl[...]"; the result is a path that AddHttpurl_head can make
	 * absolute.
	 */
	private String Getfileurl(String body) {
		if (body == null)
			return null;

		int localIndex = body.indexOf("fileurl[", 0);
		int beginsqbaq;
		String usernumber = "";
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			usernumber = body.substring(beginsqbaq + 1, endsqbaq);
		}

		return usernumber;
	}

	/**
	 * Puts file_proxyaddress in front of a relative path, e.g. "dir/a" becomes the base followed
	 * by "dir/a"; a URL that already contains the base anywhere is returned unchanged, and null
	 * stays null.
	 */
	private String AddHttpurl_head(String fileurl) {

		if (fileurl == null)
			return null;

		if (fileurl.indexOf(file_proxyaddress) < 0)
			return file_proxyaddress + fileurl;
		else
			return fileurl;
	}

	/**
	 * Same bracket parsing for "caller[...]"; notifier messages use the result instead of the
	 * sender's address.
	 */
	String GetCallerName(String body) {

		if (body == null)
			return null;

		int localIndex = body.indexOf("caller[", 0);
		int beginsqbaq;
		String usernumber = "";
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			usernumber = body.substring(beginsqbaq + 1, endsqbaq);
		}

		return usernumber;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; with a ParsePosition, text that does
	 * not match gives null instead of an exception.
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * Turns a missed-call notifier body into a call log row: caller[...] and datetime[...] are
	 * read, the caller's name comes from the phone book or falls back to the number, and the
	 * values built by CallLogHelper are inserted. datetime must match the strToDateLong format.
	 * Returns -1 for a null body, else 0.
	 */
	int ProcessMissCall(String body) {
		if (body == null)
			return -1;

		String callnumber;
		int localIndex = body.indexOf("msgtype[", 0);
		int beginsqbaq;
		String datetime;
		String caller;
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			body.substring(beginsqbaq + 1, endsqbaq);

		}

		localIndex = body.indexOf("caller[", 0);
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			caller = body.substring(beginsqbaq + 1, endsqbaq);
		} else
			caller = "";

		localIndex = body.indexOf("datetime[", 0);
		if (localIndex >= 0) {
			beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			datetime = body.substring(beginsqbaq + 1, endsqbaq);
		} else
			datetime = "";

		Log.d(THIS_FILE, " oURL:--" + caller);

		Date date_t = strToDateLong(datetime);
		Log.d(THIS_FILE, " date_t:--" + date_t.getTime());
		
		CharSequence dateClause = DateUtils.formatDateRange(
				xmppcontext, date_t.getTime(), date_t.getTime(),
				DateUtils.FORMAT_12HOUR|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME );

		Log.d(THIS_FILE, " dateClause:--" + dateClause);

		// The phone book name is shown when known; otherwise the number itself.
		String GetfromName = GetPhoneBook.GetuernameBynumber(caller);
		if (GetfromName == null)
			GetfromName = caller;

		callnumber = "<sip:" + caller + "@reg01.sip.example:443" + ">";
		ContentValues cv = CallLogHelper.logValuesForMissCall(
				xmppcontext, callnumber, GetfromName, date_t.getTime());

		database.insertCallLog(cv);

		return 0;
	}
 

	/**
	 * True when CheckIsBlackList returns any row for the number; false for a null number or when
	 * no database is open.
	 */
	private Boolean checkIsBlack(String Usernumber) {
		if (Usernumber == null)
			return false;

		if (database != null) {

			Cursor c;
			synchronized (database) {
				c = database.CheckIsBlackList(Usernumber);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					c.close();
					return true;
				}

				c.close();
			}
		}

		return false;
	}

	/**
	 * Installs this instance's connection and packet listeners on the shared connection, removing
	 * its earlier ones first. The connection listener only reports "fail" to the home screen when
	 * the connection closes; it does not reconnect.
	 */
	public void setConnection() {
        
		if (connection != null) {
			Log.i(THIS_FILE, "setConnection:"
					+ connection);
			
			
			if (ConnectionListener_run != null)
				connection.removeConnectionListener(ConnectionListener_run);
			connection.addConnectionListener(ConnectionListener_run = new ConnectionListener() {  
			   
			    @Override  
			    public void connectionClosed() {  
			    	
			    	SendNotifToHome_xmpp_chat("fail", "",0);
			        Log.i(THIS_FILE, "addConnectionListener connectionClosed:");
			    }  
			   
			    @Override  
			    public void connectionClosedOnError(Exception arg0) {  
			    	SendNotifToHome_xmpp_chat("fail", "",0);
			        Log.i(THIS_FILE, "addConnectionListener connectionClosedOnError:"  + arg0.getLocalizedMessage());
			    }  
			   
			    @Override  
			    public void reconnectingIn(int arg0) {  
			    	Log.i(THIS_FILE, "addConnectionListener reconnectingIn:");
			    }  
			   
			    @Override  
			    public void reconnectionFailed(Exception arg0) {  
			    	Log.i(THIS_FILE, "addConnectionListener reconnectionFailed:");
			    }  
			   
			    @Override  
			    public void reconnectionSuccessful() {  
			    	  Log.i(THIS_FILE, "addConnectionListener reconnectionSuccessful:");

			    }  
			});  
		    
			// Listen for chat messages.
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);

			// Runs on Smack's listener thread for each chat packet: server acks first, then
			// notifier subjects and the group list, then ordinary messages, which are named,
			// acknowledged, checked for duplicates, stored and announced. Every return ends the
			// handling of that packet.
			PacketListener myListener = new PacketListener() {
				
				public void processPacket(Packet packet) {

					Message message = (Message) packet;
					String receivemsg = "";
					// A server ack arrives as a chat message with the property req-ack, carrying
					// the packet ID of the message it acknowledges.
					String req_ack = (String) message
							.getProperty("req-ack");
					if (req_ack != null
							&& req_ack.equalsIgnoreCase("req-ack")) {
						
						// server acknowledged one of our messages
						Log.d(THIS_FILE,
								"req_ack:" + req_ack);
						Log.d(THIS_FILE,
								"id:" + message.getPacketID());
						Log.i(THIS_FILE,
								"to:" + message.getTo());
						ProcessACKRes(message);

						HashMap<String, Object> UnreadMsg = new HashMap<String, Object>();
						UnreadMsg.put("PacketID", message.getPacketID());
						// On its own thread: the listener thread goes on with the next packet.
						new Thread(new SendUnreadMsgRunnable(UnreadMsg) {
							public void run() {

								try {
									// The one-second wait lets ProcessACKRes finish first; the
									// second pass then sets the status even when the map entry is
									// already gone.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								HashMap<String, Object> UnreadMsg = this.UnreadMsg;
								String PacketID = (String) UnreadMsg
										.get("PacketID");
								ProcessACKRes1(PacketID);
							}
						}).start();

						// An ack has no body to store, so handling stops here.
						return;

					}

					if (message.getBody() == null) {

						return;

					}

					receivemsg = message.getBody();

					String getSubject1 = message.getSubject();

					Log.i(THIS_FILE,
							"mesg:" + message.toXML());

					String delaydatestring = "";
			
					// the first extension carrying a delay date gives the send time
					for (PacketExtension extension : message.getExtensions()) {
						DefaultPacketExtension dpe = (DefaultPacketExtension) extension;
						Log.i(THIS_FILE, "date:" + dpe.getValue("date"));
						delaydatestring = dpe.getValue("date");

						if (delaydatestring == null
								|| delaydatestring.length() == 0)
							continue;

						// The timestamp's "T" becomes a space, e.g. "yyyy-MM-ddTHH:mm:ss" turns
						// into "yyyy-MM-dd HH:mm:ss", before DateTool converts it.
						delaydatestring = delaydatestring.replaceAll("T",
								" ");
						Log.i(THIS_FILE,
								"delay date delaydatestring:"+ delaydatestring);

						
						// If DateTool returns null, the text with the space is kept.
						String ds = DateTool.string2TimezoneDefault(delaydatestring, "Asia/Hong_Kong");
						Log.i(THIS_FILE,
								"dalaydatestring1:"+ds + " getID:"+TimeZone.getDefault().getID());

						if(ds != null)
							delaydatestring = ds;

						break;
					}
					
					String receipt = (String) message
							.getProperty("receipt");
					
					String stickername = (String) message
					.getProperty("stickername");
					
					String SendGroupmember = "";
					String groupmsgfrom = (String) message
							.getProperty("groupmsgfrom");

					String fileurl = (String) message
							.getProperty("fileurl");
					String filetype = (String) message
							.getProperty("filetype");
					String filesize = (String) message
							.getProperty("filesize");
					String thumbnailurl = (String) message
							.getProperty("thumbnailurl");
					String groupinfo = (String) message
							.getProperty("groupinfo");
					
					String groupname = (String) message
							.getProperty("groupname");
					
					
					String image_url = (String) message
					.getProperty("image_url");
					
					String fileaddr = (String) message
							.getProperty("fileaddr");

					String piclist = (String) message
							.getProperty("piclist");
					
					String getSubject = (String) message.getProperty("subject");
					String geolocation = (String) message
							.getProperty("geolocation");

					
					// The bare address drops the resource, e.g. "p123@dom/res" becomes "p123@dom".
					String fromName = StringUtils.parseBareAddress(message
							.getFrom());
					
					// A groupmsgfrom that starts with callprefix loses it, e.g. "p123" with prefix
					// "p" becomes "123".
					if (groupmsgfrom != null && groupmsgfrom.indexOf(callprefix) == 0)
						groupmsgfrom = groupmsgfrom.substring(callprefix
								.length());
					
					Log.i(THIS_FILE, "stickername:" + stickername + " groupmsgfrom:"
							+groupmsgfrom + " fromName:" + fromName + " image_url:" + image_url);
					
					Log.i(THIS_FILE, "getSubject1:" + message.getSubject());
					Log.i(THIS_FILE, "getSubject:" + message.getProperty("subject"));
				
					
					Log.i(THIS_FILE, "fromName:" + fromName + " callprefix:" + callprefix);
					Log.i(THIS_FILE, "getSubject:" + message.getProperty("subject"));
					
					// The sender loses the prefix the same way but keeps "@" and the domain until
					// Getfromnumber is cut below.
					if (callprefix != null && fromName != null
							&& fromName.indexOf(callprefix) == 0)
						fromName = fromName.substring(callprefix.length());
				

					// subject 17 carries the whole group list
					if( message.getProperty("subject") != null 
							&& ((String) message.getProperty("subject"))
							.equalsIgnoreCase("17")){
						
						Log.i(THIS_FILE, "getBody------:" + StringEscapeUtils.unescapeXml(message.getBody()));
						
						AddGroupRunnable r = new AddGroupRunnable(StringEscapeUtils.unescapeXml(message.getBody()));
						new Thread(r).start();
		
						return;
					}
					
					
					// Notifier subjects come in the subject element, not the property: a missed
					// call is logged and announced and nothing is stored, while voice mail and fax
					// take their caller, size, URL and type from the body.
					if(getSubject1!= null ){
						if(getSubject1.equalsIgnoreCase("XmppNotifierMissCall")){
							
							
							ProcessMissCall(message.getBody()); 
							SendNotifToHome_miss_call(getSubject1, message.getBody());
							return;
							
						}
							
						
						if(getSubject1.equalsIgnoreCase("XmppNotifierVoiceMail")){
							// CallerName
							fromName = GetCallerName(message.getBody());
							if (fromName == null || fromName.length() == 0) {
								Log.i(THIS_FILE, "no caller id " + "body:"
											+ message.getBody() + " fromName:"
											+ fromName);
								return;
								}
							
							filesize = Getfilesize(message.getBody());
							fileurl = Getfileurl(message.getBody());
							filetype = Getmsgtype(message.getBody());
							
							// The size in bytes becomes whole kilobytes with a floor of 1: "2048"
							// gives "2" and "300" gives "1". The filesize field must be numeric.
							int sizevoice = Integer.valueOf(filesize).intValue()/1024;
							
							if(sizevoice <= 0)
								sizevoice = 1;
							
							filesize = "" + sizevoice;
							getSubject = getSubject1;
						}
						
						if(getSubject1.equalsIgnoreCase("XmppNotifierFax")){
							 
							fromName = GetCallerName(message.getBody());
							getSubject = getSubject1;
							filesize = Getfilesize(message.getBody());
							fileurl = Getfileurl(message.getBody());
							filetype = Getmsgtype(message.getBody());
							
							int sizefax = Integer.valueOf(filesize).intValue()/1024;
							if(sizefax <= 0)
								sizefax = 1;
							
							filesize = "" + sizefax;
							
							if (fromName == null || fromName.length() == 0) {
								Log.i(THIS_FILE, "no caller id " + "body:"
											+ message.getBody() + " fromName:"
											+ fromName);
								return;
								}
						}
					}
						
					// system notifier: only the text inside message[...] is shown
					if(fromName!= null && fromName.indexOf("sa@")>=0){	
						
						if(message!= null && message.getBody()!= null
								&& message.getBody().indexOf("msgtype[3]")>=0){
							// e.g. a body "msgtype[3]message[Hello]" shows only "Hello"; without a
							// closing bracket the whole body is kept.
							int localIndex = message.getBody().indexOf("message[", 0);
							String usernumber = "";
							if (localIndex >= 0) {
								
								int localIndex1 = message.getBody().indexOf("]", localIndex+"message[".length());
								if(localIndex1 > 0 ){
									usernumber = message.getBody().substring(localIndex+"message[".length(), localIndex1);
									receivemsg = usernumber;
								}
								
							}
						}
						
						
						// All administrator messages are then handled as plain text, subject "1".
						getSubject = "1";
						
						
					}
						
					

					// A message without a subject property, and not from the administrator, is
					// dropped without a reply.
					if (getSubject != null ) {
							
						if (getSubject.equalsIgnoreCase("8")) {
							// cut the body after the end of the vCard
							int localIndex = receivemsg.lastIndexOf("END:VCARD");
							if (localIndex > 0) {

								String vcardstring = receivemsg.substring(
										0,
										localIndex + "END:VCARD".length());

								// The message body is replaced too, because later steps read
								// message.getBody().
								message.removeBody(Message.getDefaultLanguage());
								message.setBody(vcardstring);

								receivemsg = vcardstring;
								Log.i(THIS_FILE, "vcardstring****:"+vcardstring);
							} 
						}
						
						
						if (fileurl != null && fileurl.length() > 0) {
							fileurl = AddHttpurl_head(fileurl);
						}
						Log.i(THIS_FILE, "groupname:"+groupname);
						Log.i(THIS_FILE, "groupinfo:"+groupinfo);
						Log.i(THIS_FILE, "fileaddr:"+fileaddr);
						Log.i(THIS_FILE, "piclist:"+piclist);
						Log.i(THIS_FILE, "fileurl:"+fileurl);
						Log.i(THIS_FILE, "filetype:"+filetype);
						Log.i(THIS_FILE, "filesize:"+message.getProperty("filesize"));
						Log.i(THIS_FILE, "thumbnailurl:"+thumbnailurl);
						
						Log.i(THIS_FILE, "getSubject:"+getSubject);
						Log.i(THIS_FILE, "getSubject1:"+message.getSubject());
						Log.i(THIS_FILE, "1 Got text [" + receivemsg + "] from ["
									+ fromName + "]");

							String GetfromName = null;
							
							String Getfromnumber = fromName;
							
							if (fromName == null)
								return;

							// Getfromnumber is the user part before "@", e.g. "123@dom" gives
							// "123".
							int endsqbaq = fromName.indexOf("@", 0);
								
							if (endsqbaq > 0)
								Getfromnumber = fromName.substring(0, endsqbaq);

							Log.i(THIS_FILE, "2 Got text [" + receivemsg
									+ "] from [" + Getfromnumber + "]");
							
								
							// group messages come from the group master on behalf of a member
							if( "groupmaster".equalsIgnoreCase(Getfromnumber) == true && groupmsgfrom != null)
								Getfromnumber = groupmsgfrom;
							
							// Name lookup order: phone book user info (which also sets
							// sendernamefromphonebook to "1"), then GetuernameBynumber, then the
							// database, and finally the number itself.
							userInfo muserInfo = GetPhoneBook
									.GetUserInfoBynumber(Getfromnumber);

							String sendernamefromphonebook = "0";

							if (muserInfo != null) {

								GetfromName = muserInfo.GetuserName();
								sendernamefromphonebook = "1";

							} else {
								GetfromName = GetPhoneBook
										.GetuernameBynumber(Getfromnumber);
								if (GetfromName == null) {
									String usernamefromdb = "";
									if (database != null) {
										Cursor c = null;
										synchronized (database) {
											c = database.GetusernameBynumber(
													Getfromnumber);
										}
										if (c != null) {
											if (c.getCount() > 0) {
												c.moveToFirst();
												usernamefromdb = c
														.getString(0);
												String usernumber = c
														.getString(1);
												Log.i(THIS_FILE,
														"from dba username :"
																+ usernamefromdb
																+ " usernumber:"
																+ usernumber);
											}
											c.close();
										}
									}
									GetfromName = Getfromnumber;
									if (usernamefromdb != null
											&& usernamefromdb.length() > 0)
										GetfromName = usernamefromdb;
								}
							}

							// The message is dropped only when no name was found and it is not a
							// group message.
							if ((GetfromName == null
									|| GetfromName.length() == 0)
									&& (groupname == null || groupname.length() == 0) )
								return;

							// A group message for a group that is not stored (subject 10 excepted)
							// is not saved: a subject 11 without memberadd is acknowledged to the
							// group master through SendAcKMsg11; otherwise a receipt goes to the
							// sender unless that is the local user; handling then stops either
							// way.
							if(groupname != null && groupname.length()>0
									&& (getSubject.equalsIgnoreCase("10") == false)
									&& database != null){
								
								Cursor c2 = null;
								synchronized (database) {
									c2 =  database.GetGroupInfoBygroupname(groupname);
								}
								if(c2 == null || c2.getCount() == 0){
									// unknown group
									if (getSubject.equalsIgnoreCase("11")
											&& (groupinfo == null || groupinfo.indexOf("memberadd") < 0))
									{
										
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("subject", "12");// ack info ;
										map.put("groupname", groupname);
										map.put("groupinfo", groupinfo);
										
										if (message.getPacketID() != null)
											map.put("msgid", message.getPacketID());

										String groupname_my = callprefix
												+ getchatlocaluser;

										map.put("groupmsgfrom", groupname_my);
										SendAcKMsg11(map);
										
										
										
									}
									
										if(c2 != null)
											c2.close();
										
										if (getSubject.equalsIgnoreCase("11")
												&& (groupinfo == null || groupinfo.indexOf("memberadd") < 0))
											return;
										
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("subject", "12");// ack info ;
										map.put("groupname", groupname);
										map.put("groupinfo", groupinfo);
										
										if (message.getPacketID() != null)
											map.put("msgid", message.getPacketID());

										String groupname_my = callprefix
												+ getchatlocaluser;

										map.put("groupmsgfrom", groupname_my);
										
										if(getchatlocaluser.equalsIgnoreCase(Getfromnumber)== false)
											sendPacket_Voice_Msg(Getfromnumber, "Receipt",
													"12", map);
										
										return;
								}
								else{
									// The stored member list is kept in SendGroupmember for
									// GetAddNumberInfo further down.
									if(c2 != null)
									{
										c2.moveToFirst();
										SendGroupmember = c2.getString(3);
										c2.close();
									}
								}
							}
							
							if (receipt == null)
								receipt = "";

							Log.i(THIS_FILE, "3   Getfromnumber  "
									+ GetfromName + " receipt:"
									+ receipt);
							// Receipts and subject-12 acks update the status of a message we sent
							// and are not stored; one that comes from our own account is ignored.
							if (receivemsg.equalsIgnoreCase("Receipt")
									|| receipt.equalsIgnoreCase("Receipt")
									|| getSubject.equalsIgnoreCase("12")) {
								if(getchatlocaluser.equalsIgnoreCase(Getfromnumber)== false)
									ProcessClientreceipt(message,groupname);
								return;
							}

							// Blacklisting is checked only after receipt handling, so receipts
							// from blacklisted numbers still update status, but their messages are
							// neither acked nor stored.
							Boolean isBlack = checkIsBlack(Getfromnumber);
							if (isBlack == true)
								return;

							
							
							
							if (receivemsg.equalsIgnoreCase("Receipt") == false
									&& receipt.equalsIgnoreCase("Receipt") == false
									&& getSubject.equalsIgnoreCase("12") == false) {

								// acknowledge the received message to the sender
								if (groupname != null) {
									
									// Group messages are acked through sendPacket_Voice_Msg with
									// the group fields, direct ones through
									// sendPacket_receipt_Msg; both reuse the incoming packet ID
									// and stay queued until the server acks them. No group ack is
									// sent to our own number.
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("subject", "12");// ack info ;
									map.put("groupname", groupname);
									map.put("groupinfo", groupinfo);
									
									if (message.getPacketID() != null)
										map.put("msgid", message.getPacketID());

									String groupname_my = callprefix
											+ getchatlocaluser;

									map.put("groupmsgfrom", groupname_my);
									
									
									
									if(getchatlocaluser.equalsIgnoreCase(Getfromnumber)== false)
										sendPacket_Voice_Msg(Getfromnumber, "Receipt",
												"12", map);
								} else
									sendPacket_receipt_Msg(Getfromnumber,
											"Receipt", "12", message
													.getPacketID(), "");

								// Subject 13 marks the sticker with this image_url as bought,
								// isbuy "1".
								if(getSubject.equalsIgnoreCase("13")){
									
									HashMap<String,Object> strickermap = new HashMap<String,Object>();
										
									strickermap.clear();
									strickermap.put("isbuy", "1");
									strickermap.put("image_url", image_url);
									
									synchronized (database) {
										
										database.updateStrickerByimage_url(strickermap,image_url);
									}
								}
								
								
								// Subject 11 with a thumbnail and no member change is a group
								// picture update: the body becomes the join text when empty and
								// the icon is downloaded. A groupinfo without memberadd goes to
								// delete_group_info, and a return of 1 (local user removed) ends
								// handling.
								if(getSubject.equalsIgnoreCase("11")){
									if(thumbnailurl!= null && thumbnailurl.length()>0
											&& (groupinfo == null || (groupinfo.indexOf("memberdel")< 0
											&& groupinfo.indexOf("memberadd")< 0))){
										
										String SendMsgexist = xmppcontext
												.getResources()
												.getString(R.string.xmpp_add_group_join);
									
										int numindex = groupname.indexOf(
												"$#@");
										if (numindex > 0)
											groupname.substring(0,numindex);
										
										// e.g. name "Ann" and number "123" give "Ann (123) "; the
										// number is left out when it equals the name.
										String wholeave = GetfromName  + " ";
										if(GetfromName != null
											&& Getfromnumber != null
											&& Getfromnumber.equalsIgnoreCase(GetfromName)== false)
											wholeave += "(" + Getfromnumber +")" + " ";
										
										if(receivemsg == null || receivemsg.length() == 0)
											receivemsg  = wholeave + " "+ SendMsgexist + " "; 
										
										message.setBody(receivemsg);
										Log.i(THIS_FILE, "1   update pic   "
												+ wholeave + " receivemsg:"
												+ receivemsg);
										Group_icon_download(thumbnailurl,groupname);
									}
									else if (groupinfo != null && groupinfo
											.indexOf("memberadd") < 0) {
										int ret = delete_group_info(
												groupname,
												Getfromnumber,
												groupinfo);

										if (ret == 1)
											return;
									}
								}
								
								// Incoming rows start with indicator "A"; celldisplaytype and
								// actualfilesize keep the raw values from before the empty-string
								// defaults below.
								String updateindicator = "A";
								String msgid = message.getPacketID();
								String msgrec = null;
								String groupowner = null;
								Bitmap thumbnailjpg = null;
								String celldisplaytype = filetype;
								String actualfilesize = filesize;
								
								if (fileurl == null)
									fileurl = "";

								if (filetype == null)
									filetype = "";
								Cursor c = null;
								Bitmap usericon = null;

								// Icon lookup order: the contact photo by photo ID, then the phone
								// contact by number, then by name, and finally the default
								// contacts icon.
								if (muserInfo != null
										&& muserInfo.Getuserphotoid() > 0L) {
										
										usericon = DB_DATA_OP
												.GetIconUser(
														xmppcontext,
														muserInfo
																.Getuserphotoid(),
														muserInfo
																.Getusercontactid());
								
								}

								if (usericon == null) {
									usericon = DB_DATA_OP
											.getPhoneContactsBynumber(
													xmppcontext,
													Getfromnumber);

									if (usericon == null) {
										usericon = DB_DATA_OP
												.getPhoneContactsIconByname(
														xmppcontext,
														GetfromName);
									}

									if (usericon == null) {
										usericon = BitmapFactory
												.decodeResource(
														xmppcontext.getResources(),
									    		 		    	R.drawable.ic_button_contacts);
									}
								}

								Xmpp_MsgBody recXmpp_body = new Xmpp_MsgBody();
								// skip messages that are already stored
								if (database != null) {
									synchronized (database) {
										
										// Duplicates are matched by group name (for groups and
										// subject 10) or sender name, together with message ID and
										// body; a match ends handling, so a resent message already
										// stored is acked again but stored only once.
										if (getSubject.equalsIgnoreCase("10")
												|| (groupname != null && groupname
														.length()>0))
											c = database.CheckHaveExists(
													groupname, msgid,
													receivemsg);
										else
											c = database.CheckHaveExists(
													GetfromName, msgid,
													receivemsg);

									}
								}

								if (c != null) {
									Log.e(THIS_FILE,
											"CheckHaveExists GetfromName:"
													+ GetfromName + " msgid:"
													+ msgid + " getBody:"
													+ receivemsg + " count:"
													+ c.getCount());
									if (c.getCount() > 0) {
										c.close();
										c = null;
										return;
									}

									c.close();
									c = null;
								}
								if (receivemsg.equalsIgnoreCase("Receipt") == false
										&& receipt.equalsIgnoreCase("Receipt") == false
										&& getSubject.equalsIgnoreCase("12") == false)
								{
									
									// In the background a notification is posted; in the
									// foreground only the ring plays. Subject 11 updates without
									// member changes cause neither.
									if (GetPhoneBook
											.isRunningForeground(xmppcontext) == false) {
										if(groupinfo == null
												|| getSubject.equalsIgnoreCase("11") == false
												|| groupinfo.indexOf("memberdel")>= 0
												|| groupinfo.indexOf("memberadd")>= 0)
											generateNotification(xmppcontext,
												GetfromName
														+ " Send Message to you:"
														+ receivemsg);
									}
									else if(groupinfo == null
											|| getSubject.equalsIgnoreCase("11") == false
											|| groupinfo.indexOf("memberdel")>= 0
											|| groupinfo.indexOf("memberadd")>= 0)
										Play_Chat_Ring(GetfromName);

										// A URL longer than five characters gets a file info row
										// for this message ID, under the group name or the sender
										// name; subject 10 never does.
										if(fileurl.length()>5 && getSubject.equalsIgnoreCase("10") == false){
											
											ContentValues cvinfo = null;
										if(groupname != null && groupname.length()>0)
											cvinfo = DB_DATA_OP
											.ValuesForFileInfo(xmppcontext,
													msgid, filetype,
													filesize, fileurl, null,
													"A", groupname,thumbnailurl,"");
										else
											cvinfo = DB_DATA_OP
											.ValuesForFileInfo(xmppcontext,
													msgid, filetype,
													filesize, fileurl, null,
													"A", GetfromName,thumbnailurl,"");

										if (cvinfo != null) {
											long result = 0;

											synchronized (database) {
												result = database
														.InsertFileInfo(cvinfo);
											}
											Log.i(THIS_FILE,
													"InsertFileInfo result:" + result);
										}
										}
								
										
										
										String usernametmp = GetfromName;
										
										
										String datettimeformat = xmppcontext
												.getResources().getString(
														R.string.xmpp_chat_datetime_format);

										// A missing or too short date is replaced by the current
										// time in the resource format, so a live message shows the
										// time it arrived and a delayed one its delay time.
										if (delaydatestring == null || delaydatestring.length()<datettimeformat.length()){
											String ds = TimeRender.getDate(datettimeformat);
											delaydatestring = ds;
										
										}
										
										// The history shows labels instead of some bodies: subject
										// 3 becomes "GeoLocation", 4 becomes "VOICE NOTE" unless
										// the body is "PTT", and 7 becomes "PTT".
										String sendbody = receivemsg;

										if(getSubject!= null && getSubject.equalsIgnoreCase("3")){

											sendbody = "GeoLocation";
										}
										
										if (getSubject != null && getSubject.equalsIgnoreCase("4")){
											if(sendbody!= null && sendbody.equalsIgnoreCase("PTT") == false)
												sendbody = "VOICE NOTE";
										}
										if (getSubject != null && getSubject.equalsIgnoreCase("7"))
											sendbody = "PTT";
										
										
										if(groupname!= null && groupname.length()>0)
										{
										
											String SendMsgexist;
											Log.i(THIS_FILE, "Getuserphotoid groupname: "+groupname);
											// Group rows always use the group icon, replacing any
											// sender icon.
											usericon = BitmapFactory.decodeResource(xmppcontext.getResources(),	R.drawable.group1);

											// Subject 10 with groupinfo sets up or updates a
											// group: the text names the added members,
											// process_group_info stores the members and the group
											// icon is fetched; the join text is used when nothing
											// longer than one character remains.
											if(getSubject.equalsIgnoreCase("10")&& groupinfo!= null && groupinfo.length()>0){
												SendMsgexist = xmppcontext
														.getResources()
														.getString(R.string.send_group_msg);
												

												String retshow = GetAddNumberInfo(groupinfo,groupname,SendGroupmember);

												Log.i(THIS_FILE, "groupname: "+groupname + " retshow:" + retshow);
												
												if(retshow != null && retshow.length() >0 
														&& (sendbody == null || sendbody.length()==0))
											
														sendbody	= retshow;
												
												message.setBody(retshow);
										
												
												if(sendbody == null || sendbody.length()<=1)
													sendbody = SendMsgexist;
												
												
												if(message.getBody() == null || message.getBody().length()<=1)
													message.setBody(SendMsgexist);
												
												process_group_info(groupname,groupinfo,usericon);
												Group_icon_download(thumbnailurl,groupname);
											}

											if(getSubject.equalsIgnoreCase("11")&& groupinfo!= null 
													&& groupinfo.length()>0
													&& groupinfo.indexOf("memberadd")>= 0){

												SendMsgexist = xmppcontext
														.getResources()
														.getString(R.string.send_group_msg);
												
												Group_icon_download(thumbnailurl,groupname);

												String retshow = GetAddNumberInfo(groupinfo,groupname,SendGroupmember);

												Log.i(THIS_FILE, "groupname: "+groupname + " retshow:" + retshow);
												
												if(retshow != null && retshow.length() >0 
														&& (sendbody == null || sendbody.length()==0))
											
														sendbody	= retshow;
												
												
												if(sendbody == null || sendbody.length()<=1)
													sendbody = SendMsgexist;
												
												process_group_info(groupname,groupinfo,usericon);
											}
											
											// Group rows are stored under the group name, with the
											// sender kept as msgfrom and the group name as the
											// send number.
											recXmpp_body.FillBody(groupname,"I",delaydatestring,sendbody,getSubject,sendernamefromphonebook,
													updateindicator, msgid, msgrec, groupowner, thumbnailurl, thumbnailjpg, celldisplaytype, actualfilesize,geolocation,usericon);
											
											
											recXmpp_body.setIsgroup("1");
											recXmpp_body.setMsgfrom(GetfromName);
											recXmpp_body.setSendnumber(groupname);
										}
										else{
											recXmpp_body.FillBody(GetfromName,"I",delaydatestring,sendbody,getSubject,sendernamefromphonebook,
													updateindicator, msgid, msgrec, groupowner, thumbnailurl, thumbnailjpg, celldisplaytype, actualfilesize,geolocation,usericon);
											recXmpp_body.setSendnumber(Getfromnumber);
										}
										
										recXmpp_body.setstickername(stickername);
											
										// The unread count is one more than the existing unread
										// rows, or "1" when there are none; e.g. 3 unread rows
										// give "4".
										String unreadmsgacc = "1";
										
										Cursor acccuror = null;
										synchronized (database) {
											
											if(groupname!= null && groupname.length()>0)
												acccuror = database.GetUnReadMsgGroupAccout(groupname);		
											else
												acccuror = database.GetUnReadMsgAccout(Getfromnumber);
										}
										if(acccuror != null){
											if(acccuror.getCount()>0)
												unreadmsgacc = String.valueOf(acccuror.getCount()+1);

											acccuror.close();
											acccuror = null;
										}
										
										Log.i(THIS_FILE, "unreadmsgacc : " +
												unreadmsgacc);
										
										recXmpp_body.setUnreadmsgacc(unreadmsgacc);
										ContentValues cv = DB_DATA_OP
												.ChatValuesForChatSessionHistory(
														xmppcontext, sendbody,
														GetfromName,"I", usericon, delaydatestring,
														recXmpp_body, "INCOMING");
									
											
											long result = 0;	
											if (cv != null) {
												if (database != null)
													synchronized (database) {
														result = database
																.insertchathistory(cv);
													}
											}
											Log.i(THIS_FILE, "insertchathistory result:" + result);
											usernametmp	 = GetfromName;
											
											Intent intent = new Intent(
													"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
											intent.putExtra("subject", getSubject);
											intent.putExtra("sendername", usernametmp);
											intent.putExtra("fileurl", fileurl);
											intent.putExtra("filetype", filetype);
											intent.putExtra("filesize", filesize);
											intent.putExtra("thumbnailurl", thumbnailurl);
											intent.putExtra("groupinfo", groupinfo);
											intent.putExtra("groupname", groupname);
											intent.putExtra("receipt", receipt);
											intent.putExtra("dbindex", result);
											intent.putExtra("msgid", msgid);
											intent.putExtra("Body", message.getBody());
											
											// A row index of 0 or more means the row was stored;
											// follow-up work needs it. Subject 3 gets its map
											// thumbnail and subjects 5, 6 and 16 their thumbnails
											// in that row, and 16 also downloads the file.
											if(result >= 0){
												
												if(getSubject!= null && getSubject.equalsIgnoreCase("3")
														&& thumbnailurl != null){
													
													LocationProcess(thumbnailurl,(int)result);
												}
												
												if (getSubject != null && (getSubject.equalsIgnoreCase("16") || 
														getSubject.equalsIgnoreCase("5")|| getSubject.equalsIgnoreCase("6"))
														&& thumbnailurl != null){
													DownVideoProcess(thumbnailurl,(int)result);
													
													if (getSubject.equalsIgnoreCase("16")){
														HashMap<String,Object>httpmap = new HashMap<String,Object>();
														httpmap.put("thumbnailurl", thumbnailurl);
														httpmap.put("dbindex", (int)result);
														httpmap.put("fileurl", fileurl);
														httpmap.put("msgid", msgid);
														downloadAnimation(httpmap);
													}
											    }
												
												
												// The unread notice gets the display label; the
												// broadcast intent was filled earlier with the body
												// as it was then.
												message.setBody(sendbody);
												//process Unread Msg
												if(groupname!= null && groupname.length()>0){
													usernametmp = groupname;
													UnreadMsgProcess(getSubject,(int)result,usernametmp,delaydatestring,message,"1",Getfromnumber);
												}
												else
													UnreadMsgProcess(getSubject,(int)result,usernametmp,delaydatestring,message,"0",Getfromnumber);
												
												
												xmppcontext.sendBroadcast(intent);
											}
											
										

												return;
									}
								}
					}
				}
			};
			// Removing the earlier listener first keeps one packet listener per instance on the
			// connection.
			if (PacketListener_run != null)
				connection.removePacketListener(PacketListener_run);
			connection.addPacketListener(PacketListener_run = myListener, filter);
		}
	}

	/**
	 * Downloads the file of a subject-16 message on its own thread; once saved, the file info row
	 * of msgid gets status "D" and the local path, and a change is broadcast. Nothing is recorded
	 * when the download returns no name.
	 */
	private void downloadAnimation(HashMap<String, Object> httpmap) {

		if (httpmap == null || httpmap.size() == 0)
			return;

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			public void run() {
				String fileurl = (String) this.httpmap.get("fileurl");
				String msgid = (String) this.httpmap.get("msgid");

				Log.d(THIS_FILE, "fileurl:" + fileurl);
				Log.d(THIS_FILE, "msgid:" + msgid);
				
				
				
				String sFilename = HttpDownLoad.downloadFileByhttp(fileurl, xmpp_chat_filepath, "voicetest");
				
				Log.d(THIS_FILE, "downloadAnimation xmpp_chat_filepath: "+ xmpp_chat_filepath + sFilename);
				
				if(sFilename != null){
					if (database != null)
						synchronized (database) {
							
							database.updateFileInfoByid(msgid, "D", xmpp_chat_filepath + sFilename);
							
						}
					
					Intent intent_notify = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent_notify.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent_notify);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Applies a memberdel[...] entry: if the removed member is the local user, the group and its
	 * history are deleted and 1 is returned; otherwise that member is dropped from the stored
	 * comma list and 0 is returned. Both paths broadcast a group update with groupinfo rewritten
	 * as name[del]member[...]. Null arguments or a closed database return 0 without change.
	 */
	private int delete_group_info(String groupname, String sendusername,
			String groupinfo) {
		Log.d(THIS_FILE, "delete_group_info groupname: " + groupname
				+ " sendusername:" + sendusername + " groupinfo:" + groupinfo);

		if (groupname == null || sendusername == null || groupinfo == null)
			return 0;

		int localIndex2;
		int beginsqbaq2;
		int endsqbaq2;
		localIndex2 = groupinfo.indexOf("memberdel[", 0);
		int result = 0;
		String getdelname = "";
		if (localIndex2 >= 0) {
			beginsqbaq2 = groupinfo.indexOf("[", localIndex2);
			endsqbaq2 = groupinfo.indexOf("]", localIndex2);
			getdelname = groupinfo.substring(beginsqbaq2 + 1, endsqbaq2);
		}

		if (database != null && database.isOpen() == true) {

			Log.d(THIS_FILE, "delete_group_info send to notify ret:");
			Cursor cvget = null;
			synchronized (database) {
				
				// the local user was removed: drop the whole group
				if(getchatlocaluser.equalsIgnoreCase(
						getdelname) == true){
					
					database.DelGroupInfoBygroupname(groupname);
					result = 1;					
					database.deleteOneUserhistory(groupname);
					groupinfo = "name[del]member[" + getchatlocaluser + "]";
					Intent intent1 = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent1
							.putExtra("notify",
									"notify-change");
					intent1.putExtra("groupupdate",
							"groupupdate");
					intent1
							.putExtra("groupinfo", groupinfo);

					xmppcontext
							.sendBroadcast(intent1);

					return 1;
					
				}
				else
					cvget = database
					.GetGroupInfoBygroupname(groupname);
			}
			String SendGroupnumberout = "";
			if (cvget != null) {
				if (cvget.getCount() > 0) {
					cvget.moveToFirst();
					String SendGroupnumber = cvget
							.getString(3);
					if (SendGroupnumber == null)
						SendGroupnumber = "";

					String[] arrayname = SendGroupnumber
							.split(",");

					if (arrayname != null) {
						int ii = 0;
						// e.g. stored "1,2,3" with "2" removed gives "1,3"; names are compared
						// ignoring case.
						for (ii = 0; ii < arrayname.length; ii++) {
							if (arrayname[ii]
									.equalsIgnoreCase(getdelname) == false) {

								if (SendGroupnumberout.length() == 0) {
									SendGroupnumberout = arrayname[ii];
								} else {
									SendGroupnumberout += ","
											+ arrayname[ii];
								}

							}

						}

					}
				}

				cvget.close();
			}

			synchronized (database) {
				database.updateGroupInfo(groupname,
						"no", SendGroupnumberout);
			}

			groupinfo = "name[del]member["
					+ SendGroupnumberout + "]";
			Intent intent1 = new Intent(
					"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent1.putExtra("notify",
					"notify-change");
			intent1.putExtra("groupupdate",
					"groupupdate");
			intent1.putExtra("groupinfo",
					groupinfo);

			xmppcontext.sendBroadcast(intent1);
		}

		return result;
	}

	/**
	 * Stores a group's members: member[...] gives the full list, or the whole string when there is
	 * no marker, and memberadd[...] the added ones. For a known group with a non-empty stored
	 * list, any missing added numbers are appended and that list is written back; otherwise the
	 * added list, or the full list, is used. An unknown group is inserted with the full list.
	 */
	private void process_group_info(String groupname, String groupinfo, Bitmap usericon) {

		// process the group info
		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " groupinfo:" + groupinfo);

		int localIndex2;
		int beginsqbaq2;
		int endsqbaq2;
		localIndex2 = groupinfo.indexOf("member[", 0);
		String usernumber = "";
		String usernumber_all = groupinfo;
		if (localIndex2 >= 0) {
			beginsqbaq2 = groupinfo.indexOf("[", localIndex2);
			endsqbaq2 = groupinfo.indexOf("]", localIndex2);
			usernumber_all = groupinfo
					.substring(beginsqbaq2 + 1, endsqbaq2);

		}

		localIndex2 = groupinfo.indexOf("memberadd[", 0);
		usernumber = usernumber_all;
		String getaddnumberlist = "";
		if (localIndex2 >= 0) {
			beginsqbaq2 = groupinfo.indexOf("[", localIndex2);
			endsqbaq2 = groupinfo.indexOf("]", localIndex2);
			getaddnumberlist = groupinfo.substring(
					beginsqbaq2 + 1, endsqbaq2);
			usernumber = getaddnumberlist;
		}

		Log.d(THIS_FILE, "process_group_info groupname: "
				+ groupname + " usernumber:" + usernumber
				+ " usernumber_all:" + usernumber_all);

		ContentValues cv = DB_DATA_OP.ValuesForGroupInfo(groupname,
				"no", usernumber_all);
		if (cv == null)
			return;
		if (database == null)
			return;
		if (database.isOpen() == false)
			return;
		synchronized (database) {
			Cursor c = database.GetGroupInfoBygroupname(groupname);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				String SendGroupnumber = c.getString(3);

				// merge the added members into the stored member list
				if (SendGroupnumber!= null && SendGroupnumber.length()> 0) {

					String[] arraynumber = getaddnumberlist
							.split(",");
					if (arraynumber != null && arraynumber.length > 0) {
						int ij = 0;
						for (ij = 0; ij < arraynumber.length; ij++) {
							String getaddnumber = arraynumber[ij];
							if (getaddnumber == null
									|| getaddnumber.length() == 0)
								continue;

							// The check is a substring test, so "12" counts as present in "3,123".
							// Appending avoids a doubled comma: "1,2," plus "5" and "1,2" plus "5"
							// both give "1,2,5".
							if (SendGroupnumber.indexOf(getaddnumber) < 0) {

								int localIndex = SendGroupnumber
										.lastIndexOf(",");
								if (localIndex == SendGroupnumber
										.length() - 1)
									SendGroupnumber += getaddnumber;
								else
									SendGroupnumber += ","
											+ getaddnumber;
							}
						}
					}
					usernumber = SendGroupnumber;
				}

				database.updateGroupInfo(groupname, "no", usernumber);
			} else
			{
				database.InsertGroupInfo(cv);
			}

			if (c != null)
				c.close();
		}

	}

	/**
	 * Downloads a group picture after a one-second wait, stores it as the group's icon, deletes
	 * the downloaded file and broadcasts a change. No group name, or a URL shorter than six
	 * characters, starts nothing.
	 */
	private void Group_icon_download(String thumbnailurl, String Groupname) {

		if (Groupname == null || Groupname.length() == 0
				|| thumbnailurl == null || thumbnailurl.length() < 6)
			return;

		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("groupname", Groupname);

		httptumblRunnable r = new httptumblRunnable(httpmap) {

			public void run() {
				String thumbnailurl = (String) this.httpmap.get("thumbnailurl");
				String groupname = (String) this.httpmap.get("groupname");
				Log.d(THIS_FILE, "download thumbnailurl:" + thumbnailurl);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String FileAddress = HttpDownLoad.downloadPicByhttp(
						thumbnailurl, xmpp_chat_filepath, "test-ja");
				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);
					if (mimiThumb == null) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"
								+ xmpp_chat_filepath + FileAddress);
					} else {
						synchronized (database) {
							database.updateGroupIcon(groupname, mimiThumb);
						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);

						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify
								.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Downloads the map thumbnail of a location message and stores it as PNG in history row
	 * dbindex, then deletes the downloaded file and broadcasts a change. A failed download or
	 * decode leaves the row unchanged.
	 */
	private void LocationProcess(String thumbnailurl, int result) {

		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", result);

		httptumblRunnable r = new httptumblRunnable(httpmap) {

			public void run() {
				String thumbnailurl = (String) this.httpmap.get("thumbnailurl");
				int dbindex = (Integer) this.httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);
				String FileAddress = HttpDownLoad.downloadPicByhttp(
						thumbnailurl, xmpp_chat_filepath, "test-ja");
				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);
					if (mimiThumb == null) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"
								+ xmpp_chat_filepath + FileAddress);
					} else {
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(
								Bitmap.CompressFormat.PNG, 100, osPhoto);
						Log.d(THIS_FILE, "thumbnailurl succ1:" + succ1);
						if (succ1 == true && database != null)
							synchronized (database) {
								database.updateOnechathistoryThumb(dbindex,
										osPhoto);
							}

						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);

						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify
								.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Builds the join text: each number in memberadd[...] becomes a name through GetUserName,
	 * joined with commas, followed by the join string. e.g. memberadd[1,2] with names Ann and Bob
	 * gives "Ann,Bob " plus the join string. With no memberadd the result is a space plus the join
	 * string; a null argument gives null.
	 */
	String GetAddNumberInfo(String groupinfo, String groupname,
			String Oldnumber) {
		if (groupinfo == null || groupname == null || Oldnumber == null)
			return null;

		int localIndex2;
		int beginsqbaq2;
		int endsqbaq2;
		localIndex2 = groupinfo.indexOf("memberadd[", 0);
		String getaddnumberlist = "";
		if (localIndex2 >= 0) {
			beginsqbaq2 = groupinfo.indexOf("[", localIndex2);
			endsqbaq2 = groupinfo.indexOf("]", localIndex2);
			getaddnumberlist = groupinfo.substring(
					beginsqbaq2 + 1, endsqbaq2);
		}

		String SendMsgexist = xmppcontext.getResources().getString(
				R.string.xmpp_add_group_join);

	
		String[] arraynumber = getaddnumberlist.split(",");
		
		if(arraynumber.length>0){

			String retShowtxt = "";
			
			int ij = 0;
		for (ij = 0; ij < arraynumber.length; ij++) {
			String addnumber = arraynumber[ij];
			if(addnumber.trim().length()<=0)
				continue;
			
			String getaddname =	GetUserName(addnumber);
			if(retShowtxt.length()==0)
				retShowtxt = getaddname;
			else
				retShowtxt+= ","+getaddname;
			
		}
		
		retShowtxt += " " +  SendMsgexist;
		return retShowtxt;}
		else
			return null;
	}
	
	
	/**
	 * Sends a subject-12 "Receipt" with the map's fields to the group master; going through
	 * sendPacket_Voice_Msg, it is also queued for resending.
	 */
	void SendAcKMsg11(HashMap<String, Object> map) {
		
		if (map != null) {

			xmppsetting.sendPacket_Voice_Msg(
					xmppsetting.groupmaster, "Receipt", "12", map);

		}
		
		
	}

	/**
	 * Posts the unread notice from a thread with its own copy of the values; that thread also sets
	 * last_message_time, so Play_Chat_Ring stays silent for the next 10 seconds. The ring for this
	 * message comes first, since the listener calls Play_Chat_Ring before this.
	 */
	private void UnreadMsgProcess(String getSubject, int result,
			String GetfromName, String datettimeformat, Message message, String isgroup,String Getfromnumber) {

		HashMap<String, Object> UnreadMsgmap = new HashMap<String, Object>();
		UnreadMsgmap.put("subject", getSubject);
		UnreadMsgmap.put("username", GetfromName);
		UnreadMsgmap.put("number", Getfromnumber);
		UnreadMsgmap.put("datetime", datettimeformat);
		UnreadMsgmap.put("dbid", result);
		UnreadMsgmap.put("isgroup", isgroup);
		UnreadMsgmap.put("body", message.getBody());

		SendUnreadMsgRunnable rr = new SendUnreadMsgRunnable(UnreadMsgmap) {

			public void run() {
				String username = (String) UnreadMsg.get("username");

				last_message_time = System.currentTimeMillis();
				String datetime = (String) UnreadMsg.get("datetime");
				String body = (String) UnreadMsg.get("body");
				String getSubject1 = (String) UnreadMsg.get("subject");
				String isgroup = (String) UnreadMsg.get("isgroup");
				String number = (String) UnreadMsg.get("number");
				SendNotifToHome_unreadMsg(getSubject1, String.valueOf(UnreadMsg.get("dbid")), username, datetime,body,isgroup,number);
			
			}
		};

		new Thread(rr).start();
	}

	/**
	 * Like LocationProcess, for subjects 5, 6 and 16: downloads the thumbnail, stores it as PNG in
	 * row dbindex, deletes the file and broadcasts a change.
	 */
	private void DownVideoProcess(String thumbnailurl, int result) {
		Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);

		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", result);

		httptumblRunnable r = new httptumblRunnable(httpmap) {

			public void run() {
				String thumbnailurl = (String) this.httpmap.get("thumbnailurl");
				int dbindex = (Integer) this.httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);
				String FileAddress = HttpDownLoad.downloadPicByhttp(
						thumbnailurl, xmpp_chat_filepath, "test-ja");
				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);
					if (mimiThumb != null) {
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(
								Bitmap.CompressFormat.PNG, 100, osPhoto);
						Log.d(THIS_FILE, "thumbnailurl succ1:" + succ1);
						if (succ1 == true && database != null)
							synchronized (database) {
								database.updateOnechathistoryThumb(dbindex,
										osPhoto);
							}

						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);

						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify
								.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};

		new Thread(r).start();

	}

	/**
	 * Broadcasts connection or login status ("succ" or "fail") with type "xmppchat"; accid is sent
	 * as the "connect" string, 1 after a connect and 0 after a login or close.
	 */
	int SendNotifToHome_xmpp_chat(String registerstatue, String other, int accid) {
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat" + " registerstatue:"
				+ registerstatue);
		Intent intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("registerstatue", registerstatue);
		intent.putExtra("type", "xmppchat");
		intent.putExtra("connect", "" + accid);
		xmppcontext.sendBroadcast(intent);

		return 0;
	}

	/**
	 * Broadcasts a missed-call notice of type "misscall" with the notifier subject and raw body
	 * for the home screen.
	 */
	int SendNotifToHome_miss_call(String registerstatue, String body) {
		Log.d(THIS_FILE, "SendNotifToHome_miss_call" + " registerstatue:"
				+ registerstatue + " body:" + body);
		Intent intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "misscall");
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);

		return 0;
	}

	/**
	 * Broadcasts a notice of type "getbalance" with the given status and body.
	 */
	int SendNotifToHome_Get_balance(String registerstatue, String body) {
		Log.d(THIS_FILE, "SendNotifToHome_Get_balance" + " registerstatue:"
				+ registerstatue + " body:" + body);
		Intent intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "getbalance"); // the type of the packet ;
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);

		return 0;
	}

	/**
	 * Broadcasts an unread notice of type "unreadMsg" with the row index as text, sender or group
	 * name, time, body, group flag and number.
	 */
	int SendNotifToHome_unreadMsg(String registerstatue, String dbid,String username,String sdatetime,String body
			,String isgroup,String number) {
		Log.d(THIS_FILE, "SendNotifToHome_unreadMsg" + " registerstatue:"
				+ registerstatue + " dbid:" + dbid);
	
		Intent intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "unreadMsg");
		intent.putExtra("dbid", dbid); 
		intent.putExtra("username", username);
		intent.putExtra("datetime", sdatetime);
		
		intent.putExtra("isgroup", isgroup);
		intent.putExtra("number", number);
		
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);

		return 0;
	}

	
	/**
	 * True as soon as any network from getAllNetworkInfo is CONNECTED; false when none is, or when
	 * the connectivity service is missing.
	 */
	public static boolean isNetworkAvailable(Context context) {
        boolean retflag = false;
         ConnectivityManager connectivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
         Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
        } else {
         NetworkInfo[] info = connectivity.getAllNetworkInfo();
         if (info != null) {
          for (int i = 0; i < info.length; i++) {
           if (info[i].getState() == NetworkInfo.State.CONNECTED) { 
            Log.i(THIS_FILE, "Availabel isNetworkAvailable");
            retflag = true;
            return true;
           }
          }
         }
         Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
        }

        return retflag;
       }
	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters; null for null input or when MD5 is
	 * unavailable.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String input) {
		if (input == null)
			return null;
		
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(input.getBytes(Charset.forName("UTF8")));
				final byte[] resultByte = messageDigest.digest();
				result = new String(Hex.encodeHex(resultByte));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	            return result;  
	        }
 
	/**
	 * Deletes the file when it exists; a null path or a missing file does nothing.
	 */
	private void deletethumbbitmap(String Filepath) {
		if (Filepath == null)
			return;
		File localfile = new File(Filepath);
		if (localfile != null) {
			if (localfile.exists())
				localfile.delete();
		}
	}

	/**
	 * Plays one raw resource on a thread and releases the player when playback ends.
	 */
	class PlayVoiceThread implements Runnable {

		private MediaPlayer nMediaPlayer;

		private int fileid;

		String UserName;

		public PlayVoiceThread(int fileid) {
			this.fileid = fileid;
		}

		public PlayVoiceThread(int fileid, String UserName) {
			this.fileid = fileid;
			this.UserName = UserName;
		}

		public void run() {
			
			nMediaPlayer = MediaPlayer.create(xmppcontext, fileid);// 初始化MediaPlayer
			Log.i(THIS_FILE, " nMediaPlayer  start");

			nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 设置播放完成事件
						public void onCompletion(MediaPlayer mp) {// 完成时释放播放器
							nMediaPlayer.release();
							Log.i(THIS_FILE, " nMediaPlayer  release");
						}
					});

			nMediaPlayer.start();// 播放
		}
	}

	/**
	 * Plays the alert only in normal ringer mode, only 10 seconds or more after the last unread
	 * notice, and only when ringtone_switch is "1", which is the default. Always returns 0.
	 */
	int Play_Chat_Ring(String GetfromName) {
		
		AudioManager audioManager = (AudioManager) xmppcontext
		.getSystemService(Context.AUDIO_SERVICE);
switch (audioManager.getRingerMode()) {
	case AudioManager.RINGER_MODE_SILENT:

		return 0;

	case AudioManager.RINGER_MODE_VIBRATE:
		return 0;
	case AudioManager.RINGER_MODE_NORMAL:
		
		break;
		}
		
		// ring at most once every 10 seconds
		long currenttime = System.currentTimeMillis();
		// e.g. a notice at 1000 ms and a message at 8000 ms stay silent; at 12000 ms the alert
		// plays.
		if(currenttime - last_message_time < 10*1000 ){
			return 0;
		}

		

		String getsharename = xmppcontext.getResources().getString(
				R.string.pres_chat_setting);
		if (getsharename == null)
			getsharename = "pres_chat_setting";
		SharedPreferences spa = xmppcontext.getSharedPreferences(getsharename,
				Context.MODE_PRIVATE);

		String switchstatue = spa.getString("ringtone_switch", "1");

		if (switchstatue == null || switchstatue.equalsIgnoreCase("1") == false)
			return 0;
		
		
		PlayVoiceThread sndplay = new PlayVoiceThread(R.raw.comnetphonealert,
				GetfromName);
		new Thread(sndplay).start();
		
		return 0;
	}

	/**
	 * Posts notification ID 0, so each new message replaces the last; tapping it opens startup.
	 * Nothing is posted when ringtone_switch is not "1", and in normal ringer mode Play_Chat_Ring
	 * is also tried under its own checks.
	 */
	private void generateNotification(Context context, String message) {
		Log.d(THIS_FILE, " vsc phone The received msg = " + message);

		String getsharename = xmppcontext.getResources().getString(
				R.string.pres_chat_setting);
		if (getsharename == null)
			getsharename = "pres_chat_setting";
		SharedPreferences spa = xmppcontext.getSharedPreferences(getsharename,
				Context.MODE_PRIVATE);
		String switchstatue = spa.getString("ringtone_switch", "1");

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Create a Notification to signal the user
		Intent notificationIntent = new Intent(context, startup.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon50).setTicker(message)
				.setWhen(System.currentTimeMillis()).setContentTitle(context
				.getString(R.string.app_name)).setContentText(message).setContentIntent(contentIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (switchstatue != null && switchstatue.equalsIgnoreCase("1") == true) {
			notificationManager.notify(0, notification);
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					return;
					
				case AudioManager.RINGER_MODE_VIBRATE:
					return;
				
				case AudioManager.RINGER_MODE_NORMAL:
					Play_Chat_Ring("username");
			}
		}

		return;
	}

	/**
	 * Same name lookup as the packet listener: phone book user info, then GetuernameBynumber, then
	 * the database, and finally the number itself.
	 */
	String GetUserName(String Getfromnumber) {
		
		userInfo muserInfo = GetPhoneBook
				.GetUserInfoBynumber(Getfromnumber);

		String GetfromName = null; 
		if (muserInfo != null) {

			GetfromName = muserInfo.GetuserName();
			

		} else {
			GetfromName = GetPhoneBook
					.GetuernameBynumber(Getfromnumber);
			if (GetfromName == null) {
				String usernamefromdb = "";
				if (database != null) {
					Cursor c = null;
					synchronized (database) {
						c = database.GetusernameBynumber(
								Getfromnumber);
					}
					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToFirst();
							usernamefromdb = c
									.getString(0);
							String usernumber = c
									.getString(1);
							Log.i(THIS_FILE,
									"from dba username :"
											+ usernamefromdb
											+ " usernumber:"
											+ usernumber);
						}
						c.close();
					}
				}
				GetfromName = Getfromnumber;
				if (usernamefromdb != null
						&& usernamefromdb.length() > 0)
					GetfromName = usernamefromdb;
			}
		}
		
		return GetfromName;
	}

	/**
	 * Stores the group list from a subject-17 message. The constructor sets "getgroupmem" to "1"
	 * in preferences on the calling thread, before the parsing thread starts.
	 */
	private class AddGroupRunnable implements Runnable {
		String groupinfo = null;
		public AddGroupRunnable( String groupinfo) {
			this.groupinfo = groupinfo;
			
			String getsharename = xmppcontext.getResources().getString(
					R.string.pres_share_name);

			if (getsharename == null)
				getsharename = "comnet_pres_share";
			
			SharedPreferences sp = xmppcontext.getSharedPreferences(getsharename,Context.MODE_PRIVATE);

			// Here is for getting the group info;
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("getgroupmem", "1");
			editor.commit();
		}
		
		public void run() {
			
			HashMap<String,Object> groupmap = new HashMap<String,Object>();
			
			// parse every <GroupList> entry: name, picture url and members
			int startindex = groupinfo.indexOf("<GroupList>", 0);
			while(startindex >= 0){
				startindex += "<GroupList>".length();
				
				int endindex = groupinfo.indexOf("</GroupList>", startindex);
				if(endindex < 0)
					break;
				
				String grouplistinfo = groupinfo.substring(startindex,endindex );
				
				if(grouplistinfo != null && grouplistinfo.length()>0){
					
					// A list entry without a name or picture URL is skipped, and the search goes
					// on after it.
					int start_GroupName = grouplistinfo.indexOf("<GroupName>", 0);
					if(start_GroupName < 0)
					{
						startindex = groupinfo.indexOf("<GroupList>", endindex);
						continue;
						}
					
					int endindex_GroupName = grouplistinfo.indexOf("</GroupName>", start_GroupName + "<GroupName>".length());
					
					if(endindex_GroupName < 0)
					{
						startindex = groupinfo.indexOf("<GroupList>", endindex);
						continue;
						}
				
						
						String GroupName = grouplistinfo.substring(start_GroupName + "<GroupName>".length(), 
								endindex_GroupName);
						
					int start_GroupPictureUrl = grouplistinfo.indexOf("<GroupPictureUrl>", 0);
					if(start_GroupPictureUrl < 0)
						{
						startindex = groupinfo.indexOf("<GroupList>", endindex);
						continue;
						}
					
					int endindex_GroupPictureUrl = grouplistinfo.indexOf("</GroupPictureUrl>", start_GroupPictureUrl + "<GroupPictureUrl>".length());
					
					if(endindex_GroupPictureUrl < 0)
						{startindex = groupinfo.indexOf("<GroupList>", endindex);
						continue;
						}
					
					String  GroupPictureUrl = grouplistinfo.substring(start_GroupPictureUrl + "<GroupPictureUrl>".length(), 
							endindex_GroupPictureUrl);
					
					
					String Groupmemberlist = "";
					// Quotes are removed so members can be cut between "Group member=" and "/>";
					// e.g. <Group member="1"/><Group member="2"/> gives "1,2".
					grouplistinfo = grouplistinfo.replaceAll("\"", ""); 
					int start_Groupmember = grouplistinfo.indexOf("Group member=", 0);
					while(start_Groupmember > 0){
						
						start_Groupmember += "Group member=".length();
						int endindex_Groupmember = grouplistinfo.indexOf("/>", start_Groupmember);
						if(endindex_Groupmember< 0)
							{
							break;
							}
						String Groupmember = grouplistinfo.substring(start_Groupmember,
								endindex_Groupmember);
						
						if(Groupmemberlist.length() == 0)
							Groupmemberlist = Groupmember;
						else
							Groupmemberlist += ","+Groupmember;
						start_Groupmember = grouplistinfo.indexOf("Group member=", endindex_Groupmember);
					}
					
					
					HashMap<String, Object> groupuserinfo = new HashMap<String, Object>();
					
					groupuserinfo.put("GroupName", GroupName);
					groupuserinfo.put("GroupPictureUrl", GroupPictureUrl);
					groupuserinfo.put("Groupmember", Groupmemberlist);
					
					// Keyed by group name, so a name that appears twice keeps its last entry.
					groupmap.put(GroupName, groupuserinfo);
					
				}
				
				startindex = groupinfo.indexOf("<GroupList>", endindex);
			}
		
			Set<String> keys = groupmap.keySet( );
			
			String datettimeformat = xmppcontext
			.getResources().getString(
					R.string.xmpp_chat_datetime_format);
			
			// Each group is stored, its icon fetched and a "group notify" history row of subject
			// 10 inserted, using the current time in milliseconds as message ID.
			for(String key:keys){
				
				HashMap<String, Object> groupuserinfo = (HashMap<String, Object>)groupmap.get(key);
				
				String GroupName = (String)groupuserinfo.get("GroupName");
				
				String GroupPictureUrl = (String)groupuserinfo.get("GroupPictureUrl");
				
				String Groupmember = (String)groupuserinfo.get("Groupmember");
				
				if(GroupName == null)
					continue;
				
				if(GroupPictureUrl == null){
					
					GroupPictureUrl = "";
					
				}
				if(Groupmember == null)
					continue;
				
				Log.i(THIS_FILE, "Groupmember:"+ Groupmember
						+ " GroupName:"+GroupName
						+ " GroupPictureUrl:"+GroupPictureUrl);
				
				Bitmap usericon = BitmapFactory
				.decodeResource(
						xmppcontext.getResources(),
			    		 		    	R.drawable.group1);
				process_group_info(GroupName,Groupmember,usericon);
				Group_icon_download(GroupPictureUrl, GroupName);
				
				String sendmsg = "group notify";
				
				String delaydatestring = TimeRender.getDate(datettimeformat);
				String sendernamefromphonebook = "";
				String updateindicator = "A";
				String msgid = "" + System.currentTimeMillis();
				
				Xmpp_MsgBody recXmpp_body = new Xmpp_MsgBody();
				
				recXmpp_body.FillBody(GroupName,"I",delaydatestring,sendmsg,"10",sendernamefromphonebook,
						updateindicator, msgid, null, null, GroupPictureUrl, null, null, null,null,usericon);
				
				recXmpp_body.setIsgroup("1");
				recXmpp_body.setSendnumber(GroupName);
				
				recXmpp_body.setMsgfrom("groupmaster");
				
				ContentValues cv = DB_DATA_OP
				.ChatValuesForChatSessionHistory(
						xmppcontext, sendmsg,
						GroupName,"I", usericon, delaydatestring,
						recXmpp_body, "INCOMING");

				if (cv != null)
				{
					if (database != null)
						synchronized (database) {
							database
									.insertchathistory(cv);
						}
				}
			}
			
		}
	}

	/**
	 * Uploads one file through Http_upload; a result of -1 leaves fileuploadsucc false, so the
	 * timer starts another upload on a later run. On success it sets fileuploadsucc, deletes the
	 * local file for subject 3 and puts the entry back so the next run sends the message.
	 */
	class SendSendfailFileToServerByHttp implements Runnable {
		private String FileAddr = "";

		private String Filename = null;
		private ResendMsg resendmsg = null;

		HashMap<String, Object> map = null;

		public SendSendfailFileToServerByHttp(String FileAdd,
				ResendMsg resendmsg) {

			FileAddr = FileAdd;
			this.resendmsg = resendmsg;

		}

		public SendSendfailFileToServerByHttp(String FileAddr, String Filename,
				String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {

			this.FileAddr = FileAddr;
			this.Filename = Filename;
			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);
		}

		public void run() {
			int result = 0;
			if (xmppsetting.isNetworkAvailable(xmppcontext) == false) {
				return;
			}

			try {

				Log.d(THIS_FILE,
						"SendSendfailFileToServerByHttp" + " registerstatue");
				result = Http_upload.UpLoadFileToServer(FileAddr,
						xmppcontext);
				if (result == -1) {
					Log.d(THIS_FILE, "SendSendfailFileToServerByHttp"
							+ "  send fail");

					return;
				}

				Log.d(THIS_FILE, "SendSendfailFileToServerByHttp"
						+ "  send ok");

				resendmsg.fileuploadsucc = true;

				String subject = (String)resendmsg.sendmsg.getProperty("subject");
				if(subject != null && subject.equalsIgnoreCase("3")){
					
					deletethumbbitmap(FileAddr);
				}
				
				synchronized (resendmap) {
					resendmsg.SetLastSendTime2();
					resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
				}

			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
	}

	

	/**
	 * Uploads the thumbnail first, then the main file; a failed thumbnail upload stops before the
	 * main one. Only when both succeed is the thumbnail deleted, fileuploadsucc set and the entry
	 * put back for the timer to send.
	 */
	class SendImageToServerByHttp implements Runnable {

		private String Filename = "";
		
		private String ThumbFilename = "";

		private ResendMsg resendmsg = null;

		HashMap<String, Object> map = null;

		public SendImageToServerByHttp(String ThumbFilename, String Filename,
				ResendMsg resendmsg) {

			this.Filename = Filename;
			this.ThumbFilename = ThumbFilename;
			this.resendmsg = resendmsg;
			
			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);
		}

		public void run() {
			int result = 0;

			if (xmppsetting.isNetworkAvailable(xmppcontext) == false) {
				return;
			}

			try {
				Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"
						+ resendmsg.GetFilePath());
				
				if (ThumbFilename != null)
					result = Http_upload.UpLoadFileToServer(ThumbFilename,
							xmppcontext);

				if (result == -1) {
					return;
				}

				result = Http_upload.UpLoadFileToServer(Filename,
						xmppcontext);
				
				if (result == -1) {
					map.put("uploadresult", "false");

				}else{
					deletethumbbitmap(ThumbFilename);
					map.put("uploadresult", "true");
					resendmsg.fileuploadsucc = true;
					resendmsg.SetLastSendTime2();
					synchronized (resendmap) {
						resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
					}
				}
				

			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class Proc_Packet_Thread implements Runnable {

		public Proc_Packet_Thread(int fileid) {
		}

		public void run() {

		}
	}
	
	/**
	 * Base for anonymous runnables given a private copy of the map in the constructor, so the
	 * caller may reuse or change its own map.
	 */
	private abstract class SendUnreadMsgRunnable implements Runnable {

		HashMap<String, Object> UnreadMsg = null;

		public SendUnreadMsgRunnable(HashMap<String, Object> UnreadMsg) {
			this.UnreadMsg = new HashMap<String, Object>();
			if (UnreadMsg != null)
				this.UnreadMsg.putAll(UnreadMsg);
		}

		public void run() {

		}
	}
	
	
	/**
	 * Base for the download runnables; like SendUnreadMsgRunnable it copies the map, and a null
	 * map leaves an empty one.
	 */
	private abstract class httptumblRunnable implements Runnable {

		HashMap<String, Object> httpmap = null;

		public httptumblRunnable(HashMap<String, Object> httpmap) {
			this.httpmap = new HashMap<String, Object>();
			if (httpmap != null)
				this.httpmap.putAll(httpmap);
		}

		public void run() {

		}
	}

}
