/*
 * Shows one conversation's history from DBAdapter in a list and sends what the user types or
 * picks. Text goes straight out through xmppsetting and is stored at once as an outgoing row.
 * Files are first copied into the chat folder and handed to the media service by broadcast: cmd 3
 * and 4 for voice, 11 for video and stickers. The service's status broadcast with cmd "6" then
 * drives sendMedia, which sends and stores the message. Chat broadcasts mark the conversation read
 * and reload the cursor. The statics g_username and chat_is_on hold which conversation is in front
 * only between onResume and onPause.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.TimeRender;
import com.cyvenia.utils.Xmpp_MsgBody;
import com.cyvenia.utils.xmppsetting;

import java.util.HashMap;

/**
 * The conversation with one contact, a group, or (extra "SMS" "1") a number by SMS: its
 * history, marked read while it is open, and what the user sends: text, a voice note, a picture
 * or video, a sticker, a contact card or the location. Files go up through RecordPlayerService,
 * whose answer (cmd "6") sends the message. Tapping a voice note fetches and plays it; tapping
 * a card shows it; a long press forwards a message. Extras: "sendname", "usernumber", "isgroup"
 * ("1" for a group, whose name is sendname), "user_icon".
 */
public class chat_session extends Activity implements View.OnClickListener {
	/**
	 * Holds sendname only between onResume and onPause, and null otherwise.
	 */
	public static String g_username = null;
	/** Non-zero while the conversation screen is up. */
	public static int chat_is_on = 0;
	/**
	 * EditGroup answers with result 50 to close this conversation; any other result only reloads
	 * the history.
	 */
	static final int EDIT_GROUP = 40;
	static final int PICK_PICTURE = 301;
	static final int PICK_VIDEO = 302;
	static final int PICK_CARD = 303;
	/**
	 * Commands to the media service go out on MEDIA. Its answers come back on MEDIA_STATUS, which
	 * the media receiver listens to.
	 */
	static final String MEDIA = "com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER";
	static final String MEDIA_STATUS = "com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS";
	/**
	 * Null when no voice note is being recorded; that is how voice() tells a start tap from a stop
	 * tap.
	 */
	String recording = null;
	/**
	 * Every file this screen writes or uploads lives here, and the media service is given this
	 * folder as fileaddr or filepath.
	 */
	final String dir = android.os.Environment.getExternalStorageDirectory() + "/.cyvenia/";

	String sendname;
	String usernumber;
	boolean group;
	boolean sms;
	String me;
	String callprefix;
	String groupmaster;
	DBAdapter database;
	SimpleCursorAdapter adapter;

	/**
	 * Any chat message broadcast, whether or not it belongs to this conversation, marks this one
	 * read and reloads the list.
	 */
	final BroadcastReceiver changes = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			markRead();
			refresh();
		}
	};

	/** The media service's answers: an upload done (6) is sent; a download done (8) is played. */
	final BroadcastReceiver media = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("cmd");
			// Only an upload whose uploadresult is "true" is sent; any other upload answer is
			// ignored here.
			if ("6".equals(cmd) && "true".equals(intent.getStringExtra("uploadresult")))
				sendMedia(intent);
			else if ("8".equals(cmd) && intent.getStringExtra("Filename") != null)
				sendBroadcast(new Intent(MEDIA).putExtra("cmd", 0).putExtra("fileaddr", intent.getStringExtra("filepath"))
						.putExtra("Filename", intent.getStringExtra("Filename")));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_session);
		Bundle b = getIntent().getExtras();
		// With no extras, sendname is "" and usernumber is null, and the screen is treated as a
		// one-to-one conversation.
		sendname = b == null ? "" : b.getString("sendname", "");
		usernumber = b == null ? null : b.getString("usernumber");
		group = b != null && "1".equals(b.getString("isgroup"));
		sms = b != null && "1".equals(b.getString("SMS"));
		SharedPreferences sp = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE);
		me = sp.getString("username", "");
		callprefix = sp.getString("callprefix", "");
		// Falls back to the literal "groupmaster" when the preference is missing.
		groupmaster = sp.getString("groupmaster", "groupmaster");
		// Group names carry a "$#@" suffix, as groupchat builds them, and the title shows only
		// what comes before it. For example, "Team$#@123" shows "Team". Because the check is cut >
		// 0, a name that starts with the marker is shown whole.
		int cut = sendname.indexOf("$#@");
		((TextView) findViewById(R.id.chat_title)).setText(cut > 0 ? sendname.substring(0, cut) : sendname);
		findViewById(R.id.chat_send).setOnClickListener(this);
		for (int id : new int[] { R.id.chat_voice, R.id.chat_picture, R.id.chat_video, R.id.chat_sticker,
				R.id.chat_contact, R.id.chat_location, R.id.chat_call })
			findViewById(id).setOnClickListener(this);
		// Calls are offered only in a one-to-one conversation, never in a group or SMS one.
		findViewById(R.id.chat_call).setVisibility(group || sms ? View.GONE : View.VISIBLE);
		findViewById(R.id.chat_group_edit).setOnClickListener(this);
		findViewById(R.id.chat_group_edit).setVisibility(group ? View.VISIBLE : View.GONE);
		database = new DBAdapter(this);
		database.open();
		// Each history row's messagetext, updateindicator and datetime go to the row's text,
		// status and time views. Flag 0 means the adapter never requeries on its own, so refresh()
		// swaps in a fresh cursor instead.
		adapter = new SimpleCursorAdapter(this, R.layout.chat_session_item, history(),
				new String[] { "messagetext", "updateindicator", "datetime" },
				new int[] { R.id.chat_item_text, R.id.chat_item_status, R.id.chat_item_time }, 0);
		ListView rows = (ListView) findViewById(R.id.chat_history);
		rows.setAdapter(adapter);
		rows.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the adapter's cursor moved to the tapped row, so open() and
				// forward() read that row's columns by position.
				open((Cursor) adapter.getItem(position));
			}
		});
		rows.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				forward((Cursor) adapter.getItem(position));
				// Returning true consumes the long press, so it does not also count as a tap.
				return true;
			}
		});
		// Both receivers stay registered from here until onDestroy, so they also run while the
		// screen is paused.
		registerReceiver(changes, new IntentFilter("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
		registerReceiver(media, new IntentFilter(MEDIA_STATUS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before markRead and refresh, so the conversation counts as in front before its rows
		// are marked.
		chat_is_on = 1;
		g_username = sendname;
		markRead();
		refresh();
	}

	@Override
	protected void onPause() {
		chat_is_on = 0;
		g_username = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(changes);
		unregisterReceiver(media);
		// Closes the current cursor before the database under it is closed.
		adapter.changeCursor(null);
		database.close();
		super.onDestroy();
	}

	/** The conversation's number in the history: the group, the contact, or the SMS form. */
	String number() {
		// For example, usernumber "555" in SMS mode gives "<SMS>555". A group is keyed by its full
		// sendname, suffix included.
		return group ? sendname : sms ? "<SMS>" + usernumber : usernumber;
	}

	Cursor history() {
		// A group's history is looked up by name through GetAllhistorys; one-to-one and SMS
		// histories are looked up by number().
		return group ? database.GetAllhistorys(sendname) : database.GetAllhistory_number(number());
	}

	void refresh() {
		adapter.changeCursor(history());
	}

	void markRead() {
		// Runs on every resume and on every chat broadcast, so rows that arrive while the screen
		// is open are updated to "C" straight away.
		database.updateAllchathistory(sendname, "C");
	}

	public void onClick(View v) {
		int id = v.getId();
		// Each attachment button returns early. Only chat_send reaches the text path at the
		// bottom.
		if (id == R.id.chat_voice) {
			voice();
			return;
		} else if (id == R.id.chat_picture || id == R.id.chat_video) {
			boolean picture = id == R.id.chat_picture;
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(picture ? "image/*" : "video/*"),
					picture ? PICK_PICTURE : PICK_VIDEO);
			return;
		} else if (id == R.id.chat_sticker) {
			View panel = findViewById(R.id.chat_sticker_panel);
			panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			// The sticker packs are reloaded from the database each time the panel opens.
			if (panel.getVisibility() == View.VISIBLE)
				showStickerPacks();
			return;
		} else if (id == R.id.chat_contact) {
			startActivityForResult(new Intent(this, share_contact.class), PICK_CARD);
			return;
		} else if (id == R.id.chat_location) {
			// In send mode the map screen broadcasts the location itself. The service's cmd "6"
			// answer then reaches sendMedia here, which sends it with its geolocation.
			startActivity(new Intent(this, chat_maplocation.class).putExtra("action", "send").putExtra("Sendernumber", usernumber));
			return;
		} else if (id == R.id.chat_call) {
			new call_gsm_comfirm(this, usernumber, sendname, 0, 0).show();
			return;
		}
		if (v.getId() == R.id.chat_group_edit) {
			// EditGroup is given the group's current comma-separated member list.
			startActivityForResult(new Intent(this, EditGroup.class).putExtra("groupname", sendname)
					.putExtra("SendGroupnumber", members()), EDIT_GROUP);
			return;
		}
		EditText input = (EditText) findViewById(R.id.chat_input);
		String text = input.getText().toString().trim();
		// Empty or whitespace-only input sends nothing and leaves the field as it is.
		if (text.length() == 0)
			return;
		String msgid;
		if (group) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Group text goes through send() so that it is routed by the group master with the
			// group's name attached.
			map.put("subject", "1");
			msgid = send(text, "1", map);
		} else if (sms) {
			// SMS goes to the address "SA" with the number in brackets ahead of the text. For
			// example, number 555 and text "hi" give "[555]hi".
			msgid = xmppsetting.sendPacket_Msg("SA", "[" + usernumber + "]" + text, "1", null);
		} else {
			msgid = xmppsetting.sendPacket_Msg(usernumber, text, "1", null);
		}
		// A null or empty message id counts as not sent: nothing is stored and the input is kept.
		if (msgid == null || msgid.length() == 0)
			return;
		store(text, msgid);
		input.setText("");
		refresh();
	}

	/** A message to the conversation, through the group master for a group. */
	String send(String text, String subject, HashMap<String, Object> map) {
		// In a one-to-one conversation the packet goes straight to the contact.
		if (!group)
			return xmppsetting.sendPacket_Voice_Msg(usernumber, text, subject, map);
		// In a group, the packet is addressed to groupmaster, carrying the group's full name and
		// the sender as callprefix plus own username.
		map.put("groupname", sendname);
		map.put("groupmsgfrom", callprefix + me);
		return xmppsetting.sendPacket_Voice_Msg(groupmaster, text, subject, map);
	}

	/** The first tap starts a voice note, the second stops it and has it sent. */
	void voice() {
		if (recording == null) {
			// The file is named after the current milliseconds, for example "voice123.mp3", and
			// recorded into the chat folder by cmd 3.
			recording = "voice" + System.currentTimeMillis() + ".mp3";
			sendBroadcast(new Intent(MEDIA).putExtra("cmd", 3).putExtra("filepath", dir).putExtra("Filename", recording)
					.putExtra("Sendernumber", usernumber));
		} else {
			// cmd 4 stops the recording and tags it with subject "4" and SendMsg "PTT". The
			// upload's cmd "6" answer then arrives in sendMedia.
			sendBroadcast(new Intent(MEDIA).putExtra("cmd", 4).putExtra("SendMsg", "PTT").putExtra("subject", "4")
					.putExtra("Sendernumber", usernumber));
			recording = null;
		}
	}

	/** An uploaded file's message: sent with its URLs and kept with its file info. */
	void sendMedia(Intent done) {
		String subject = done.getStringExtra("subject");
		String text = done.getStringExtra("SendMsg");
		// An answer without a subject is dropped, because the packet needs it.
		if (subject == null)
			return;
		if ("4".equals(subject))
			text = "VOICE NOTE";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("subject", subject);
		// Keys that are missing, or whose value is "local", are left out of the packet.
		for (String key : new String[] { "fileurl", "thumbnailurl", "filesize", "filetype", "geolocation", "stickername" })
			if (done.getStringExtra(key) != null && !"local".equals(done.getStringExtra(key)))
				map.put(key, done.getStringExtra(key));
		// A null text is sent as "", but the row is still stored with the original value.
		String msgid = send(text == null ? "" : text, subject, map);
		if (msgid == null || msgid.length() == 0)
			return;
		store(text, msgid, subject, (String) map.get("thumbnailurl"), (String) map.get("geolocation"), done.getStringExtra("stickername"));
		// File info is kept only when a fileurl came back. It is stored with status "D", own
		// username as owner, and the local filepath of the uploaded file.
		if (map.get("fileurl") != null)
			database.InsertFileInfo(DB_DATA_OP.ValuesForFileInfo(this, msgid, (String) map.get("filetype"),
					(String) map.get("filesize"), (String) map.get("fileurl"), done.getStringExtra("filepath"), "D", me,
					(String) map.get("thumbnailurl"), ""));
		refresh();
	}

	/** A tapped row: a voice note is fetched (and then played), a contact card is shown. */
	void open(Cursor row) {
		// Columns are read by position in chathistory.full_projection order: 2 inout, 4
		// messagetext, 5 messagetype, 8 msgid, 20 sendnumber.
		String subject = row.getString(5);
		String msgid = row.getString(8);
		if ("8".equals(subject)) {
			startActivity(new Intent(this, view_sharecontactinfo.class).putExtra("vcardString", row.getString(4))
					.putExtra("Sendernumber", row.getString(20)));
		} else if ("4".equals(subject)) {
			// File info is keyed by owner: own username for outgoing ("O") rows, and the
			// conversation's sendname for all others.
			Cursor file = database.GetFileInfo("O".equals(row.getString(2)) ? me : sendname, msgid);
			if (file == null)
				return;
			if (file.moveToFirst())
				sendBroadcast(new Intent(MEDIA).putExtra("cmd", 7).putExtra("fileurl", file.getString(4))
						.putExtra("msgid", msgid).putExtra("filetype", "mp3").putExtra("Sendernumber", usernumber));
			file.close();
		}
	}

	/** A long-pressed message goes to transferxmppmsg, which sends it to the ticked contacts. */
	void forward(Cursor row) {
		// Positions used: 5 messagetype, 4 messagetext, 11 thumbnailurl, 15 geolocation, 26
		// strickername, and 12 the thumbnail JPEG bytes.
		Intent to = new Intent(this, transferxmppmsg.class).putExtra("message_type", row.getString(5))
				.putExtra("message_text", row.getString(4)).putExtra("thumburl", row.getString(11))
				.putExtra("GeoLocation", row.getString(15)).putExtra("stickername", row.getString(26))
				.putExtra("thumbjpg", row.getBlob(12));
		Cursor file = database.GetFileInfo("O".equals(row.getString(2)) ? me : sendname, row.getString(8));
		// Without a file-info row, the message is still forwarded with its text, thumbnail and
		// location, just without file extras.
		if (file != null) {
			if (file.moveToFirst())
				to.putExtra("filetype", file.getString(2)).putExtra("filesize", file.getString(3))
						.putExtra("fileurl", file.getString(4)).putExtra("filepath", file.getString(5));
			file.close();
		}
		startActivity(to);
	}

	/** The bought sticker packs; a pack's stickers fill the pages below it. */
	void showStickerPacks() {
		final java.util.List<com.cyvenia.utils.StickerBtn_body> packs = new java.util.ArrayList<com.cyvenia.utils.StickerBtn_body>();
		Cursor c = database.GetStrickerByType("stricker");
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Rows whose column 12 is not "1" are skipped.
				if (!"1".equals(c.getString(12)))
					continue;
				com.cyvenia.utils.StickerBtn_body pack = new com.cyvenia.utils.StickerBtn_body();
				pack.setFaceName(c.getString(2));
				pack.setNumber(c.getString(1));
				// Each pack's sticker files live under the chat folder in stricker/<pack number>/.
				pack.setFileaddr(dir + "stricker/" + c.getString(1) + "/");
				byte[] photo = c.getBlob(11);
				if (photo != null)
					pack.setPhoto(BitmapFactory.decodeByteArray(photo, 0, photo.length));
				packs.add(pack);
			}
			c.close();
		}
		android.widget.GridView row = (android.widget.GridView) findViewById(R.id.chat_sticker_packs);
		row.setAdapter(new com.cyvenia.utils.StickerBtnAdapter(this, packs));
		row.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				showStickers(packs.get(position).getFileaddr());
			}
		});
		// The first pack's stickers are shown right away. With no packs, the pager keeps whatever
		// it showed before.
		if (!packs.isEmpty())
			showStickers(packs.get(0).getFileaddr());
	}

	/** One page of eight stickers a page; a tapped sticker is sent (subject 16). */
	void showStickers(final String folder) {
		// listFiles returns null for a missing folder, which gives no names and therefore no
		// pages.
		java.io.File[] files = new java.io.File(folder).listFiles();
		final java.util.List<String> names = new java.util.ArrayList<String>();
		if (files != null)
			for (java.io.File f : files)
				if (f.isFile() && !f.getName().startsWith("."))
					names.add(f.getName());
		// Hidden files and subfolders were skipped above, and sorting by name keeps the page order
		// stable.
		java.util.Collections.sort(names);
		java.util.ArrayList<View> pages = new java.util.ArrayList<View>();
		// For example, 19 stickers give pages starting at 0, 8 and 16, holding 8, 8 and 3
		// stickers. Each page is a 4-column grid.
		for (int start = 0; start < names.size(); start += 8) {
			java.util.List<com.cyvenia.utils.StickerImage_body> page = new java.util.ArrayList<com.cyvenia.utils.StickerImage_body>();
			for (final String name : names.subList(start, Math.min(start + 8, names.size()))) {
				com.cyvenia.utils.StickerImage_body sticker = new com.cyvenia.utils.StickerImage_body();
				sticker.setFaceName(name);
				sticker.setFileaddr(folder);
				sticker.setPhoto(BitmapFactory.decodeFile(folder + name));
				sticker.setIsGif(name.endsWith(".gif") ? 1 : 0);
				page.add(sticker);
			}
			// Each page's click listener reads from its own list, so a position maps to the
			// sticker on that page.
			final java.util.List<com.cyvenia.utils.StickerImage_body> shown = page;
			android.widget.GridView grid = new android.widget.GridView(this);
			grid.setNumColumns(4);
			grid.setAdapter(new com.cyvenia.utils.StickerImageAdapter(this, page));
			grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					sendSticker(folder, shown.get(position).getFaceName());
				}
			});
			pages.add(grid);
		}
		((android.support.v4.view.ViewPager) findViewById(R.id.chat_sticker_pages))
				.setAdapter(new com.cyvenia.utils.StickerImageViewPagerAdapter(pages));
	}

	/** The sticker goes up from the chat folder with its own thumbnail file, as a picture does. */
	void sendSticker(String folder, String name) {
		try {
			// The same file is copied twice into the chat folder: once under its own name and once
			// with a "tbm" prefix as its thumbnail.
			copy(new java.io.FileInputStream(folder + name), name);
			copy(new java.io.FileInputStream(folder + name), "tbm" + name);
		} catch (java.io.IOException e) {
			android.widget.Toast.makeText(this, e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		// cmd 11 uploads the copy. Subject "16" with SendMsg "[name]" comes back in the cmd "6"
		// answer that sendMedia sends.
		sendBroadcast(new Intent(MEDIA).putExtra("cmd", 11).putExtra("fileaddr", dir).putExtra("Thnumbname", "tbm" + name)
				.putExtra("Filename", name).putExtra("SendMsg", "[" + name + "]").putExtra("subject", "16")
				.putExtra("filetype", "png").putExtra("stickername", name).putExtra("Sendernumber", usernumber));
	}

	/** The outgoing row, waiting (B) for the server's acknowledgement. */
	void store(String text, String msgid) {
		// Plain text is stored as subject "1" with no thumbnail, location or sticker.
		store(text, msgid, "1", "", "", null);
	}

	void store(String text, String msgid, String subject, String thumbnailurl, String geolocation, String stickername) {
		String now = TimeRender.getDate(getString(R.string.xmpp_chat_datetime_format));
		Bitmap icon = BitmapFactory.decodeResource(getResources(), group ? R.drawable.group1 : R.drawable.ic_button_contacts);
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		// sendname fills both name positions. The icon is a generic group or contact drawable, not
		// the contact's own picture.
		body.FillBody(sendname, "O", now, text, subject, sendname, "B", msgid, "", "", thumbnailurl, null, "", "", geolocation, icon);
		body.setstickername(stickername);
		body.setSendnumber(number());
		body.setIsgroup(group ? "1" : "0");
		body.setMsgfrom(me);
		database.insertchathistory(DB_DATA_OP.ChatValuesForChatSessionHistory(this, text, sendname, "O", icon, now, body, "OUTGOING"));
		String members = group ? members() : "";
		// The stored member count is the number of comma-separated entries minus one, so "a,b,c"
		// stores 2. An empty list stores nothing.
		if (members.length() > 0)
			database.updategroupmembernumber(msgid, members.split(",").length - 1);
	}

	/** The group's member numbers, comma-separated. */
	String members() {
		Cursor c = database.GetGroupInfoBygroupname(sendname);
		String list = "";
		if (c != null) {
			// Column 3 of the group's info row holds the member list. A missing row or a null
			// value gives "".
			if (c.moveToFirst() && c.getString(3) != null)
				list = c.getString(3);
			c.close();
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 50 from EditGroup closes the conversation; any other EditGroup result reloads the
		// history.
		if (requestCode == EDIT_GROUP && resultCode == 50)
			finish();
		else if (requestCode == EDIT_GROUP)
			refresh();
		else if (requestCode == PICK_CARD && resultCode == 1001 && data != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("subject", "8");
			String card = data.getStringExtra("sendtext");
			String msgid = send(card, "8", map);
			if (msgid != null && msgid.length() > 0)
				store(card, msgid, "8", "", "", null);
			refresh();
		} else if ((requestCode == PICK_PICTURE || requestCode == PICK_VIDEO) && resultCode == RESULT_OK && data != null)
			picked(data.getData(), requestCode == PICK_PICTURE);
	}

	/** Copies the stream into the chat folder under the given name. */
	void copy(java.io.InputStream in, String name) throws java.io.IOException {
		// Creates the folder on every call, so the copy works on first use.
		new java.io.File(dir).mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(dir + name);
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks until read signals the end of the stream.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}

	/** A picked picture goes to edit_send_image; a video goes up with a frame as thumbnail. */
	void picked(android.net.Uri uri, boolean picture) {
		// For example, "pic123.jpg" for a picture or "video123.mp4" for a video, named after the
		// current milliseconds.
		String name = (picture ? "pic" : "video") + System.currentTimeMillis() + (picture ? ".jpg" : ".mp4");
		try {
			copy(getContentResolver().openInputStream(uri), name);
			if (picture) {
				// Pictures are not uploaded here. edit_send_image receives the copied file and the
				// thumbnail name "tbm" plus the picture's name.
				startActivity(new Intent(this, edit_send_image.class).putExtra("fileaddr", dir).putExtra("Filename", name)
						.putExtra("Thnumbname", "tbm" + name).putExtra("Sendernumber", usernumber));
				return;
			}
			// Extracts a MINI_KIND frame. When no frame can be extracted, the app's icon50
			// drawable is used instead.
			Bitmap frame = android.media.ThumbnailUtils.createVideoThumbnail(dir + name,
					android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
			if (frame == null)
				frame = BitmapFactory.decodeResource(getResources(), R.drawable.icon50);
			// For example, "video123.mp4" gets the thumbnail "tbmvideo123.jpg".
			java.io.FileOutputStream thumb = new java.io.FileOutputStream(dir + "tbm" + name.replace(".mp4", ".jpg"));
			frame.compress(Bitmap.CompressFormat.JPEG, 80, thumb);
			thumb.close();
			sendBroadcast(new Intent(MEDIA).putExtra("cmd", 11).putExtra("fileaddr", dir).putExtra("Filename", name)
					.putExtra("Thnumbname", "tbm" + name.replace(".mp4", ".jpg")).putExtra("SendMsg", "ImageorVideo")
					.putExtra("subject", "5").putExtra("filetype", "mp4").putExtra("Sendernumber", usernumber));
		} catch (java.io.IOException e) {
			// Any I/O failure shows its message, and nothing is uploaded.
			android.widget.Toast.makeText(this, e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
