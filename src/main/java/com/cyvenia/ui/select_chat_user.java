/*
 * Shows a searchable contact list read from the local database, grouped under letter header rows,
 * and lets the user pick a contact to call, chat with or request a call back.
 * get_vsc_phone_book_for_chat fills listItem_vsc_chatuser during onCreate: contacts are gathered
 * as Content_body items, a header item is added for each initial letter in use, everything is
 * sorted by name, and each item becomes a map that ChatUserSimpleAdapter renders. The first
 * onResume saves that full list in g_listItem_back_chatuser. After that, each edit of the search
 * box rebuilds listItem_vsc_chatuser from the saved copy. Tapping a row opens Call_Process_Dialog,
 * which resolves the number through HaveExistInDB, enables buttons from connection flags, and then
 * either broadcasts a make-call intent with a call type or starts another activity.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.LoginErrorshowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class select_chat_user extends Activity {

	private static final String THIS_FILE = "select_chat_user";


	/**
	 * The list view whose row taps open Call_Process_Dialog with the tapped row's name and phone
	 * text.
	 */
	ListView select_chatuser_listview = null;

	EditText selectuser_contactindex = null;

	ChatUserSimpleAdapter listItem_chat_user_Adapter = null;

	/**
	 * Working copy refilled from listItem_vsc_chatuser on every onResume; it only seeds the saved
	 * list on the first resume.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;

	/**
	 * The list the adapter is built on, so it is always changed in place (clear and add) and never
	 * reassigned; replacing it would leave the adapter showing the old list.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;

	/**
	 * Full unfiltered list, saved once in the first onResume; while it is still null the search
	 * watcher does nothing.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the saved list that the filter iterates while it clears and refills
	 * listItem_vsc_chatuser.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;

	private Button selectuser_chatwatch = null;

	/**
	 * Staging list for one load: filled with contacts and header items, sorted, turned into maps,
	 * then emptied again.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_chat_user);


		Button chat_select_done = (Button) findViewById(R.id.chat_select_done);
		chat_select_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);
		select_chatuser_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.d(THIS_FILE, "onListItemClick position:" + position
								+ " id:" + id + " View:" + view);

						TextView username = (TextView) view
								.findViewById(R.id.name);
						TextView usernumber = (TextView) view
								.findViewById(R.id.phonenumber);
						Call_Process_Dialog cd = new Call_Process_Dialog(
								select_chat_user.this, username.getText()
										.toString(), usernumber.getText()
										.toString());
						cd.show();
					}
				});

		selectuser_chatwatch = (Button) findViewById(R.id.selectuser_chatwatch);

		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

		// Must run before the adapter is built so the adapter's first draw already has the loaded
		// rows.
		get_vsc_phone_book_for_chat();

		listItem_chat_user_Adapter = new ChatUserSimpleAdapter(this,
				listItem_vsc_chatuser, R.layout.select_chatuser_item,
				new String[] { "contactIcon", "name", "number",
						"operate_option" }, new int[] { R.id.contactIcon,
						R.id.name, R.id.phonenumber, R.id.operate_option });
		select_chatuser_listview.setAdapter(listItem_chat_user_Adapter);

		selectuser_chatwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		// Hidden at first and shown by the text watcher only while the search box holds text.
		ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
		edittext_contactindex_clear.setVisibility(View.GONE);
		edittext_contactindex_clear
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing the text fires afterTextChanged with an empty string, which
						// restores the full list and hides this icon again.
						selectuser_contactindex.getText().clear();
					}
				});

		// Assigned after the clear icon's listener is set; that listener only reads this field
		// when tapped, by which time it is set.
		selectuser_contactindex = (EditText) findViewById(R.id.selectuser_contactindex);
		selectuser_contactindex.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				String GetEnterTxt = selectuser_contactindex.getText()
						.toString();

				ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
				if (GetEnterTxt.length() > 0)
					edittext_contactindex_clear.setVisibility(View.VISIBLE);
				else
					edittext_contactindex_clear.setVisibility(View.GONE);

				// Before the first onResume has saved the full list, typing changes only the clear
				// icon.
				if (g_listItem_back_chatuser != null
						&& listItem_vsc_chatuser != null) {

					if (g_listItem_back_switch_chatuser == null)
						g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

					// Copying the saved list first means the loop never iterates the list it is
					// clearing and refilling.
					synchronized (listItem_vsc_chatuser) {

						g_listItem_back_switch_chatuser.clear();
						g_listItem_back_switch_chatuser
								.addAll(g_listItem_back_chatuser);

						listItem_vsc_chatuser.clear();
						// Matching is a case-insensitive substring test on the row name; for
						// example "an" keeps "Anna" and "Brian". Header rows are named by a single
						// letter, so "A" survives a search for "a" but not for "an", because
						// "A".indexOf("AN") is -1.
						if (GetEnterTxt != null && GetEnterTxt.length() > 0) {

							HashMap<String, Object> map = null;
							Iterator<HashMap<String, Object>> iter = g_listItem_back_switch_chatuser
									.iterator();
							while (iter.hasNext()) {
								map = iter.next();

								String name_user = (String) map.get("name");
								if (name_user != null
										&& name_user.toUpperCase().indexOf(
												GetEnterTxt.toUpperCase()) >= 0) {
									listItem_vsc_chatuser.add(map);
								}
							}
						} else
							listItem_vsc_chatuser
									.addAll(g_listItem_back_chatuser);
					}

					listItem_chat_user_Adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// Calls finish() from inside onDestroy, after the activity is already being destroyed.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Copies the rows currently shown (filtered or not) into listItem_chatuser; the log lines
		// below then report the count and the first name.
		listItem_chatuser.clear();
		if (listItem_vsc_chatuser != null)
			listItem_chatuser.addAll(listItem_vsc_chatuser);

		if (listItem_chatuser != null && listItem_chatuser.size() > 0) {
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE,
					"username:"
							+ listItem_chatuser.get(0).get("name"));
		}

		listItem_chat_user_Adapter.notifyDataSetChanged();

		// Runs only on the first resume, when no search has happened yet, so the saved copy holds
		// the complete loaded list.
		if (g_listItem_back_chatuser == null) {
			Log.d(THIS_FILE, "number_userqq*************************** :"
					+ GetPhoneBook.GetItemNumber());
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);
		}


	}

	/**
	 * Option dialog for one contact. Its number is first mapped through HaveExistInDB, may then be
	 * edited by the user, and is sent with whichever action button is pressed.
	 */
	private class Call_Process_Dialog extends Dialog implements
			android.view.View.OnClickListener {

		Context context = null;

		String name = "";
		String number = "";

		TextView call_process_username = null;
		EditText call_process_usernumber = null;

		public Call_Process_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Call_Process_Dialog(Context context, String name, String number) {
			super(context);
			this.context = context;
			this.number = number;

			this.name = name;
			// With an empty or null number, the name is used as the number to look up and dial.
			if (this.number == null || this.number.length() == 0)
				this.number = name;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.call_process_options);

			Window window = this.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();

			Log.d(THIS_FILE,
					" getHeight:--"
							+ getWindowManager().getDefaultDisplay()
									.getHeight());
			Log.d(THIS_FILE,
					" getWidth:--"
							+ getWindowManager().getDefaultDisplay().getWidth());

			// The dialog takes 67% of the display height and 90% of its width; on a 1280 by 720
			// display that is (int)857.6 = 857 by 648.
			lp.height = getWindowManager().getDefaultDisplay().getHeight();
			lp.width = getWindowManager().getDefaultDisplay().getWidth();

			lp.height = (int) (lp.height * 0.67);
			lp.width = (int) (lp.width * 0.9);

			Log.d(THIS_FILE,
					" height:--" + lp.height + " width:" + lp.width + "");

			getWindow().setAttributes(lp);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			call_process_username = (TextView) findViewById(R.id.call_process_username);
			call_process_usernumber = (EditText) findViewById(R.id.call_process_usernumber);
			call_process_username.setText(name);

			// A mapped number from the contact list replaces the passed one; without a match the
			// passed number is kept but the mapped-only buttons are disabled below.
			String mapnumber = HaveExistInDB(number);
			if (mapnumber != null && mapnumber.length() > 0) {
				number = mapnumber;
			}

			// The watcher is added after this setText, so the stored number stays without "+"
			// unless the user edits the field, and then the whole field text, "+" included,
			// becomes the number.
			call_process_usernumber.setText("+" + number);

			call_process_usernumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					number = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			ImageButton call_process_free_call = (ImageButton) findViewById(R.id.call_process_free_call);
			call_process_free_call.setOnClickListener(this);

			ImageButton call_process_paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
			call_process_paid_call.setOnClickListener(this);

			ImageButton call_process_mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
			call_process_mobile_call.setOnClickListener(this);

			ImageButton call_process_chat = (ImageButton) findViewById(R.id.call_process_chat);
			call_process_chat.setOnClickListener(this);

			ImageButton call_process_call_back = (ImageButton) findViewById(R.id.call_process_call_back);
			call_process_call_back.setOnClickListener(this);

			ImageButton call_process_cancel = (ImageButton) findViewById(R.id.call_process_cancel);
			call_process_cancel.setOnClickListener(this);

			// Each block below can only disable buttons, so a button stays enabled only if no
			// condition turns it off; for example, free call needs both a mapped number and the
			// sip_connect flag.
			if (mapnumber == null || mapnumber.length() == 0) {
				call_process_chat.setImageResource(R.drawable.chatdisable);

				call_process_free_call.setImageResource(R.drawable.userdisable);
				call_process_free_call.setEnabled(false);

				call_process_chat.setEnabled(false);
			}

			if (!GetPhoneBook.chat_connect) {
				call_process_chat.setImageResource(R.drawable.chatdisable);
				call_process_chat.setEnabled(false);
			}
			if (!GetPhoneBook.sip_connect) {
				call_process_paid_call.setImageResource(R.drawable.calldisable);

				call_process_free_call.setImageResource(R.drawable.userdisable);
				call_process_free_call.setEnabled(false);

				call_process_paid_call.setEnabled(false);
			}

			ImageButton call_process_close_icon = (ImageButton) findViewById(R.id.call_process_close_icon);
			call_process_close_icon.setOnClickListener(this);

			// In SMS mode the mobile-call button is relabelled and reused to open an SMS chat,
			// which needs the chat_connect flag.
			if (SipHome.support_sendsms == 1) {
				call_process_mobile_call
						.setImageResource(R.drawable.sendsms);
				TextView call_process_mobile_call_txt = (TextView) findViewById(R.id.call_process_mobile_call_txt);
				call_process_mobile_call_txt
						.setText(R.string.call_process_sendsms);

				if (!GetPhoneBook.chat_connect) 				
					call_process_mobile_call.setEnabled(false);

				call_process_mobile_call.setVisibility(View.VISIBLE);
				call_process_mobile_call_txt.setVisibility(View.VISIBLE);
			}

			// A true SipHome.paidcall_disable disables both paid call and call back.
			if (SipHome.paidcall_disable) {
				call_process_paid_call.setImageResource(R.drawable.calldisable);
				call_process_paid_call.setEnabled(false);

				call_process_call_back
						.setImageResource(R.drawable.calldisable);
				call_process_call_back.setEnabled(false);
			}
		}

		/**
		 * Every action sends the dialog's current number, which is the mapped or user-edited one,
		 * not the number from the tapped row.
		 */
		public void onClick(View v) {
			Intent Intent_chat_user = null;
			Bundle b;
			int view_id = v.getId();
			switch (view_id) {
			case R.id.call_process_free_call: {

				// Free and paid calls differ only in the calltype extra, "1" or "2", on the same
				// broadcast action.
				Intent intent_makecall = new Intent(
						"com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "1");

				select_chat_user.this.sendBroadcast(intent_makecall);

				dismiss();
				break;
			}
			case R.id.call_process_paid_call: {

				Intent intent_makecall = new Intent(
						"com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "2");

				select_chat_user.this.sendBroadcast(intent_makecall);

				dismiss();
				break;
			}
			case R.id.call_process_mobile_call: {

				// With SMS on, this button opens the SMS chat; otherwise it places a mobile
				// call (calltype "3").
				if (SipHome.support_sendsms == 1) {
					Intent_chat_user = new Intent(select_chat_user.this,
							chat_session.class);
					b = new Bundle();
					b.putString("sendname", name);
					b.putString("usernumber", number);
					b.putString("SMS", "1");
					Intent_chat_user.putExtras(b);

					startActivity(Intent_chat_user);
				} else {

				Intent intent_makecall = new Intent(
						"com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "3");

				select_chat_user.this.sendBroadcast(intent_makecall);
				}

				dismiss();
				break;
			}
			case R.id.call_process_chat: {

				// Opens chat_session with the contact name and number but without the "SMS" flag
				// used by the SMS branch above.
				Intent_chat_user = new Intent(select_chat_user.this,
						chat_session.class);
				b = new Bundle();
				b.putString("sendname", name);
				b.putString("usernumber", number);
				Intent_chat_user.putExtras(b);

				startActivity(Intent_chat_user);

				dismiss();

				break;
			}
			case R.id.call_process_call_back: {
				// The call back needs a stored "callbackname" longer than one character; it
				// becomes the "calling" extra and the dialog's number becomes "called".
				Intent it = new Intent(select_chat_user.this, callback.class);
				b = new Bundle();
				b.putString("callback", "true");
				String getsharename = getResources().getString(
						R.string.pres_share_name);
				// Falls back to a fixed preferences name if the resource string comes back null.
				if (getsharename == null)
					getsharename = "comnet_pres_share";

				SharedPreferences settings = getSharedPreferences(
						getsharename, 0);
				String getUserName = settings.getString("callbackname", "");
				if (getUserName != null && getUserName.length() > 1) {
					b.putString("calling", getUserName);

					String dialnumber = number;
					b.putString("called", dialnumber);

					it.putExtras(b);
					startActivity(it);
					dismiss();
				} else {

					String errormsg = getResources().getString(
							R.string.callback_no_user);
					LoginErrorshowDialog cd = new LoginErrorshowDialog(
							select_chat_user.this, errormsg, 22);
					cd.getWindow().setWindowAnimations(
							R.style.updowntylelogin);
					cd.show();
				}

				break;
			}
			case R.id.call_process_close_icon: {
				dismiss();
				break;
			}
			case R.id.call_process_cancel: {

				dismiss();
				break;
			}

			// Any other clicked view just closes the dialog.
			default: {
				dismiss();
				break;
			}
			}
		}
	}

	/**
	 * Simpler option dialog: it uses the passed number as it is, with no fallback to the name and
	 * no lookup. Its free call and chat actions also close the whole activity.
	 */
	public class Chat_Call_Dialog extends Dialog implements
			android.view.View.OnClickListener {

		Context context = null;

		String name = "";
		String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, String name, String number) {
			super(context);
			this.context = context;
			this.number = number;

			this.name = name;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.chat_call_options);
			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);
			chat_call_chare.setOnClickListener(this);

			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);
			chat_call_free.setOnClickListener(this);

			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);
			chat_call_chat.setOnClickListener(this);

			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);
			chat_call_cancel.setOnClickListener(this);
		}

		public void onClick(View v) {
			Intent Intent_chat_user = null;
			Bundle b;
			int view_id = v.getId();
			switch (view_id) {
			case R.id.chat_call_free: {
				Intent intent_makecall = new Intent(
						"com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "1");

				select_chat_user.this.sendBroadcast(intent_makecall);

				dismiss();

				finish();
				break;
			}
			// Unlike the free call and chat cases, the paid call only dismisses the dialog and
			// leaves the activity open.
			case R.id.chat_call_chare: {
				Intent intent_makecall = new Intent(
						"com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "2");

				select_chat_user.this.sendBroadcast(intent_makecall);

				dismiss();
				break;
			}
			case R.id.chat_call_chat: {

				Intent_chat_user = new Intent(select_chat_user.this,
						chat_session.class);
				b = new Bundle();
				b.putString("sendname", name);
				b.putString("usernumber", number);
				Intent_chat_user.putExtras(b);

				startActivity(Intent_chat_user);

				dismiss();

				finish();
				break;
			}
			case R.id.chat_call_cancel: {

				dismiss();
				break;
			}
			default: {
				dismiss();
				break;
			}
			}
		}
	}

	/**
	 * Row renderer that reads each row's map straight from listItem_vsc_chatuser, which is the
	 * same list handed to the superclass in onCreate, so row count and row data stay in step.
	 */
	public class ChatUserSimpleAdapter extends SimpleAdapter {

		Context mcontext = null;

		public ChatUserSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			mcontext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their ViewHolder in the tag, so child views are looked up only
			// when a row is first inflated.
			View view = convertView;
			ViewHolder holder;
			if (null == view) {
				view = LayoutInflater.from(mcontext).inflate(
						R.layout.select_chatuser_item, null);
				holder = new ViewHolder();
				holder.title_icon = (ImageView) view
						.findViewById(R.id.contactIcon);
				holder.username = (TextView) view.findViewById(R.id.name);
				holder.phonenumber = (TextView) view
						.findViewById(R.id.phonenumber);
				holder.index_icon = (ImageView) view
						.findViewById(R.id.operate_option);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Map<String, Object> map = listItem_vsc_chatuser.get(position);

			String info = (String) map.get("number");

			// "del" marks a letter section header row
			if (info.equalsIgnoreCase("del")) {

				holder.username.setTextColor(0xffffffff);
				// Header rows are made clickable so the row view itself takes the tap; contact
				// rows stay non-clickable so the tap reaches the list's item listener.
				view.setClickable(true);
				int group_bk = android.graphics.Color.rgb(177, 187, 195);
				view.setBackgroundColor(group_bk);
				holder.title_icon.setBackgroundColor(0x00FFFFFF);
				holder.index_icon.setBackgroundColor(0x00FFFFFF);
				holder.username.setText((String) map.get("name"));

				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);

				Log.d("mySimpleAdapter", "mySimpleAdapter:" + info
						+ "  position:" + position);

			} else {

				holder.username.setTextColor(Color.BLACK);
				view.setClickable(false);
				view.setBackgroundColor(0xFFFFFFFF);
				holder.title_icon
						.setBackgroundResource((Integer) (map.get("contactIcon")));
				holder.username.setText((String) map.get("name"));
				// The number line shows the "mapnumber" value, not the "number" key that
				// Call_Process_Dialog receives from this same text view.
				holder.phonenumber.setText((String) map.get("mapnumber"));

				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);

				holder.index_icon
						.setBackgroundResource((Integer) (map.get("operate_option")));
			}
			return view;
		}

	}

	private static class ViewHolder {
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;

		public ImageView index_icon;
	}

	/**
	 * Returns 1 when some staged name starts with stchar, ignoring case, else 0; for example
	 * "alice" with "A" gives indexOf 0, so 1.
	 */
	int haveexistchar(String stchar) {

		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);
			String name_user = content.getKey();
			if (name_user != null
					&& stchar != null
					&& name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0)
				return 1;
		}

		return 0;
	}

	/**
	 * Searches only the rows currently shown, which may be filtered, and matches either the row
	 * number or the mapped number, ignoring case. The first match wins. A mapped value of "no" or
	 * a null one yields "", as does no match at all.
	 */
	private String HaveExistInDB(String PhoneNumber) {

		String mapnumber = "";

		for (int i = 0; i < listItem_vsc_chatuser.size(); i++) {
			Map<String, Object> map = listItem_vsc_chatuser.get(i);

			String getphonenumber = (String) map.get("number");
			String mapnumber_tmp = (String) map.get("mapnumber");

			Log.i(THIS_FILE, "HaveExistInDB  getphonenumber:" + getphonenumber);

			if ((getphonenumber != null && getphonenumber
					.equalsIgnoreCase(PhoneNumber))
					|| (mapnumber_tmp != null && mapnumber_tmp
							.equalsIgnoreCase(PhoneNumber))) {
				if (mapnumber_tmp != null
						&& !mapnumber_tmp.equalsIgnoreCase("no"))
					mapnumber = (String) map.get("mapnumber");
				else
					mapnumber = "";

				break;
			}
		}

		return mapnumber;

	}

	/**
	 * Rebuilds the shown list from the database; returns 0 whether or not the database opened, and
	 * an open failure leaves both lists empty.
	 */
	int get_vsc_phone_book_for_chat()
	{
		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		
		DBAdapter databasemonkeytalk = new DBAdapter(this);
		try {
			databasemonkeytalk.open();
		} catch (SQLException e) {
			return 0;
		}

		List<contactbody> contactLists = databasemonkeytalk.getListContacts();
		for (contactbody contact : contactLists) {
			// The displayed name comes from GetPhoneBook's lookup by number, not from the database
			// row; contacts with a null lookup result, or with both name and number empty, are
			// skipped.
			contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber);
			if(contact.username == null 
				|| (contact.username.length() == 0 && contact.usernumber.length() == 0)) continue;
			
			// drawable resource ids for the title and index icons
			list_tmp.add(new Content_body(contact.username, contact.usernumber,contact.useraddr,
							2130838342L,
							2130837720L));
			
			Log.d(THIS_FILE,
					   	"contact :" + contact.id);
					    
					    Log.d(THIS_FILE,
					    	"contact :" + contact.username);
	
					    Log.d(THIS_FILE,
					    	"contact :" + contact.usernumber);
		}
		
		// Header items are added only after all contacts are staged, because haveexistchar scans
		// list_tmp for names starting with each letter.
		databasemonkeytalk.close();
		

		int i;
		
		// add a section header row for each initial letter in use
		for (i = 0; i < 26; i++) {
			char test = (char) ('A' + i);

			// Header items carry "del" as their number, which the adapter and the filter rely on
			// to tell headers from contacts.
			if (haveexistchar(String.valueOf(test)) == 1)
				list_tmp.add(new Content_body(String.valueOf(test), "del",
						"", 0, 0));
		}
		
		ContentComparator comp = new ContentComparator();
		// Sorting by name places each one-letter header before its contacts, since a shorter
		// prefix compares lower: "A" against "alice" is negative.
		Collections.sort(list_tmp, comp);

		for (i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);

			// Each map gets fixed drawable icons; only the name, number and mapped number come
			// from the staged item.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon", R.drawable.ic_button_contacts);
			map.put("name", content.username);
			map.put("number", content.phonenumber);
			map.put("mapnumber", content.matchphonenumber);

			map.put("operate_option", R.drawable.contact_to_call);

			listItem_vsc_chatuser.add(map);
		}

		// Emptied so the staging list holds nothing between loads.
		list_tmp.clear();
		
		return 0;
	}

	public class Content_body {
		public String username;
		public String phonenumber;
		public String matchphonenumber;
		public long titlepicid;
		public long indexpicid;

		public Content_body(String musername, String mphonenumber,String matchphonenumber,
				long mtitlepicid, long mindexpicid) {
			this.username = musername;
			this.phonenumber = mphonenumber;
			this.matchphonenumber = matchphonenumber;
			this.titlepicid = mtitlepicid;
			this.indexpicid = mindexpicid;
		}

		/**
		 * Sort key and header-matching key; it is the display name.
		 */
		public String getKey() {
			return this.username;
		}
	}

	public class ContentComparator implements Comparator<Object> {

		public int compare(Object o1, Object o2) {

			Content_body c1 = (Content_body) o1;
			Content_body c2 = (Content_body) o2;

			// Returns -1 whenever either key is null, whichever argument it is.
			if (c1.getKey() == null || c2.getKey() == null)
				return -1;

			// Ordering ignores case, so "bob" sorts after "Alice" and before "Carl".
			if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
				return 1;

			else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
				return 0;
			else
				return -1;
		}
	}
}
