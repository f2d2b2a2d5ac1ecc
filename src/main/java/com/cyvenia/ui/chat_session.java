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
 * history, marked read while it is open, and the text the user sends. Extras: "sendname",
 * "usernumber", "isgroup" ("1" for a group, whose name is sendname), "user_icon".
 */
public class chat_session extends Activity implements View.OnClickListener {
	public static String g_username = null;
	/** Non-zero while the conversation screen is up. */
	public static int chat_is_on = 0;
	static final int EDIT_GROUP = 40;

	String sendname;
	String usernumber;
	boolean group;
	boolean sms;
	String me;
	String callprefix;
	String groupmaster;
	DBAdapter database;
	SimpleCursorAdapter adapter;

	final BroadcastReceiver changes = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			markRead();
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_session);
		Bundle b = getIntent().getExtras();
		sendname = b == null ? "" : b.getString("sendname", "");
		usernumber = b == null ? null : b.getString("usernumber");
		group = b != null && "1".equals(b.getString("isgroup"));
		sms = b != null && "1".equals(b.getString("SMS"));
		SharedPreferences sp = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE);
		me = sp.getString("username", "");
		callprefix = sp.getString("callprefix", "");
		groupmaster = sp.getString("groupmaster", "groupmaster");
		int cut = sendname.indexOf("$#@");
		((TextView) findViewById(R.id.chat_title)).setText(cut > 0 ? sendname.substring(0, cut) : sendname);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_group_edit).setOnClickListener(this);
		findViewById(R.id.chat_group_edit).setVisibility(group ? View.VISIBLE : View.GONE);
		database = new DBAdapter(this);
		database.open();
		adapter = new SimpleCursorAdapter(this, R.layout.chat_session_item, history(),
				new String[] { "messagetext", "updateindicator", "datetime" },
				new int[] { R.id.chat_item_text, R.id.chat_item_status, R.id.chat_item_time }, 0);
		((ListView) findViewById(R.id.chat_history)).setAdapter(adapter);
		registerReceiver(changes, new IntentFilter("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		adapter.changeCursor(null);
		database.close();
		super.onDestroy();
	}

	/** The conversation's number in the history: the group, the contact, or the SMS form. */
	String number() {
		return group ? sendname : sms ? "<SMS>" + usernumber : usernumber;
	}

	Cursor history() {
		return group ? database.GetAllhistorys(sendname) : database.GetAllhistory_number(number());
	}

	void refresh() {
		adapter.changeCursor(history());
	}

	void markRead() {
		database.updateAllchathistory(sendname, "C");
	}

	public void onClick(View v) {
		if (v.getId() == R.id.chat_group_edit) {
			startActivityForResult(new Intent(this, EditGroup.class).putExtra("groupname", sendname)
					.putExtra("SendGroupnumber", members()), EDIT_GROUP);
			return;
		}
		EditText input = (EditText) findViewById(R.id.chat_input);
		String text = input.getText().toString().trim();
		if (text.length() == 0)
			return;
		String msgid;
		if (group) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("subject", "1");
			map.put("groupname", sendname);
			map.put("groupmsgfrom", callprefix + me);
			msgid = xmppsetting.sendPacket_Voice_Msg(groupmaster, text, "1", map);
		} else if (sms) {
			msgid = xmppsetting.sendPacket_Msg("SA", "[" + usernumber + "]" + text, "1", null);
		} else {
			msgid = xmppsetting.sendPacket_Msg(usernumber, text, "1", null);
		}
		if (msgid == null || msgid.length() == 0)
			return;
		store(text, msgid);
		input.setText("");
		refresh();
	}

	/** The outgoing row, waiting (B) for the server's acknowledgement. */
	void store(String text, String msgid) {
		String now = TimeRender.getDate(getString(R.string.xmpp_chat_datetime_format));
		Bitmap icon = BitmapFactory.decodeResource(getResources(), group ? R.drawable.group1 : R.drawable.ic_button_contacts);
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody(sendname, "O", now, text, "1", sendname, "B", msgid, "", "", "", null, "", "", "", icon);
		body.setSendnumber(number());
		body.setIsgroup(group ? "1" : "0");
		body.setMsgfrom(me);
		database.insertchathistory(DB_DATA_OP.ChatValuesForChatSessiomHistory(this, text, sendname, "O", icon, now, body, "OUTGOING"));
		if (group && members().length() > 0)
			database.updategroupmembernumber(msgid, members().split(",").length - 1);
	}

	/** The group's member numbers, comma-separated. */
	String members() {
		Cursor c = database.GetGroupInfoBygroupname(sendname);
		String list = "";
		if (c != null) {
			if (c.moveToFirst() && c.getString(3) != null)
				list = c.getString(3);
			c.close();
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_GROUP && resultCode == 50)
			finish();
		else if (requestCode == EDIT_GROUP)
			refresh();
	}
}
