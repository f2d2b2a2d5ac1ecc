/*
 * Shows a list of contact rows, lets the user narrow it by typing part of a name, and hands the
 * chosen contact's vCard back to the calling activity. The adapter's data, listItem_vsc_chatuser,
 * starts as a copy of GetPhoneBook.getList_q(). A full backup of that list is captured once, and
 * every filter rebuilds the adapter data from the backup. Tapping a row returns the vCard at once
 * with result code 1002 when the launch intent carries qrcode "1". Otherwise it opens a
 * confirmation dialog whose send button returns it with result code 1001. The vCard is read
 * through the contacts provider from a lookup key found by phone number, and rows whose number is
 * "del" are drawn as letter headers like those get_vsc_phone_book_for_chat builds from a local
 * database.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class share_contact extends Activity {

	/**
	 * Log tag for every Log call here, including those made from the inner dialog and adapter.
	 */
	private static final String THIS_FILE = "share_contact";
	ListView groupchat_listview = null;
	EditText groupchat_contactindex = null;
	GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
	ImageButton xmpp_groupchat_send = null;
	/**
	 * Taken from the launch intent's "qrcode" extra and null when that extra is absent; the value
	 * "1" makes a row tap return the vCard directly instead of opening the send dialog.
	 */
	String qrcode = "";

	/**
	 * Checked rows keyed by their "number" value; getView reads it to restore each checkbox, so a
	 * selection outlives row recycling and filtering.
	 */
	HashMap<String, Object> selectmember = null;
	/**
	 * Checked rows in the order they were ticked, kept in step with selectmember by the checkbox
	 * listener.
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	/**
	 * Copy of the adapter data refreshed on each onResume; its first fill seeds the backup.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * The adapter's backing list, which is cleared and refilled in place by every filter, so the
	 * adapter must keep holding this same instance.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Full unfiltered list, null until the first resume or first filter and never replaced
	 * afterwards.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the backup that the filter iterates over while it rewrites the adapter data.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	private Button groupchat_chatwatch = null;

	/**
	 * Working list for get_vsc_phone_book_for_chat, emptied again before that method returns.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_contact);
		sendgroupuser = new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();

		selectmember = new HashMap<String, Object>();
		selectmember.clear();

		groupchat_listview = (ListView) findViewById(R.id.groupchat_listview);
		groupchat_chatwatch = (Button) findViewById(R.id.groupchat_chatwatch);
		TextView xmpp_groupchat_send111 = (TextView) findViewById(R.id.xmpp_groupchat_send111);

		Intent inten = this.getIntent();
		String groupname = inten.getStringExtra("groupname");
		String operate = inten.getStringExtra("operate");
		// Both extras must be present, or the layout's default labels stay.
		if (groupname != null && operate != null) {
			groupchat_chatwatch.setText(groupname);
			xmpp_groupchat_send111.setText(operate);
		}
		qrcode = inten.getStringExtra("qrcode");
		// In qrcode mode a callback extra of "1" selects the contact_name label; any other value,
		// or none, selects qrcodesetting.
		if (qrcode != null && qrcode.equals("1")) {
			String callback = inten.getStringExtra("callback");
			if (callback != null && callback.equals("1")) {
				xmpp_groupchat_send111.setText(R.string.contact_name);
			} else {
				xmpp_groupchat_send111.setText(R.string.qrcodesetting);
			}
		}

		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

		// Filled before the adapter is built, so the first draw already shows every entry.
		listItem_vsc_chatuser.addAll(GetPhoneBook.getList_q());

		listItem_groupchat_Adapter = new GroupChatSimpleAdapter(this,
				listItem_vsc_chatuser,// 数据源
				R.layout.select_chatuser_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "contactIcon", "name", "number",
						"operate_option" },
				// ImageItem的XML文件里面的ImageView和TextView ID
				new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.operate_option });
		// 添加并且显示
		groupchat_listview.setAdapter(listItem_groupchat_Adapter);
		groupchat_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int radioposition, long arg3) {

						// A filter can shrink the list under a stale position, and this bound
						// check keeps get() from throwing.
						if (listItem_vsc_chatuser.size() > radioposition) {

							if (qrcode != null && qrcode.equals("1")) {

								HashMap<String, Object> content = listItem_vsc_chatuser
										.get(radioposition);
								String usernumber = (String) content
										.get("number");
								String username = (String) content.get("name");
								String sendtext = "";
								String getlookupkey = GetPhoneBook
										.GetuersharekeyBynumber(usernumber);
								Log.d(THIS_FILE, "getlookupkey:"
										+ getlookupkey);
								// Without a lookup key no vCard can be read, so the tap does
								// nothing and the activity stays open with no result.
								if (getlookupkey == null) {
									return;
								}

								// A null vCard leaves sendtext as "", and the result is still
								// returned with the name and number.
								String vcard_string = getVCF(getlookupkey);
								if (vcard_string != null) {
									sendtext += vcard_string;
								}

								// The result is the activity's own launch intent with these extras
								// added, so the caller also gets back whatever extras it sent.
								Intent Intent_chat_user = getIntent();
								Bundle b = new Bundle();
								b.putString("username", username);
								b.putString("vcardstring", sendtext);
								b.putString("usernumber", usernumber);
								Intent_chat_user.putExtras(b);

								setResult(1002, Intent_chat_user);
								finish();

							} else {

								HashMap<String, Object> content = listItem_vsc_chatuser
										.get(radioposition);
								String usernumber = (String) content
										.get("number");
								String username = (String) content.get("name");

								Log.d(THIS_FILE, "number :"
										+ content.get("number")
										+ " radioposition:" + radioposition);
								Log.d(THIS_FILE,
										"name :" + content.get("name"));

								// The dialog keeps its own copies of the name and number, so a
								// later filter can't change what it sends.
								Share_contact_sendDialog cd = new Share_contact_sendDialog(
										share_contact.this, username,
										usernumber);
								Window window = cd.getWindow();
								// A stray touch beside the dialog doesn't close it; it is meant to
								// be closed through its buttons.
								cd.setCanceledOnTouchOutside(false);
								window.setWindowAnimations(R.style.updowntylelogin);
								cd.show();
							}
						}
					}
				});

		groupchat_chatwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
		edittext_contactindex_clear.setVisibility(View.GONE);
		// Clearing the text fires afterTextChanged, which restores the full list and hides this
		// icon again.
		edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				groupchat_contactindex.getText().clear();
			}
		});
		groupchat_contactindex = (EditText) findViewById(R.id.groupchat_contactindex);
		groupchat_contactindex.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Runs after every edit: it shows the clear icon only while there is text, then
				// rebuilds the adapter data from the backup.
				String GetEnterTxt = groupchat_contactindex.getText()
						.toString();

				final ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
				if (GetEnterTxt.length() > 0)
					edittext_contactindex_clear.setVisibility(View.VISIBLE);
				else
					edittext_contactindex_clear.setVisibility(View.GONE);

				// Every write to the adapter data during a filter happens under this lock.
				synchronized (listItem_vsc_chatuser) {

					g_listItem_back_switch_chatuser.clear();

					// Work on a copy of the backup, because listItem_vsc_chatuser is cleared and
					// refilled below and is also the adapter's data.
					// before the first resume there is no backup yet: the full list becomes it
					if (g_listItem_back_chatuser == null)
						g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>(listItem_vsc_chatuser);
					g_listItem_back_switch_chatuser
							.addAll(g_listItem_back_chatuser);

					// Cleared only after the backup has been copied, because on the very first
					// filter the backup was built from this same list a moment earlier.
					listItem_vsc_chatuser.clear();

					if (GetEnterTxt != null && GetEnterTxt.length() > 0) {
						Iterator<HashMap<String, Object>> iter = g_listItem_back_switch_chatuser
								.iterator();
						while (iter.hasNext()) {
							HashMap<String, Object> item = iter.next();
							String name_user = (String) item.get("name");
							if (name_user != null) {
								// Matching is a case-insensitive substring test. For example,
								// typing "jo" becomes "JO", and "Bjorn" becomes "BJORN", which
								// holds it at index 1, so that row is kept. Rows with a null name
								// are dropped while a filter is active.
								if (name_user.toUpperCase().indexOf(
										GetEnterTxt.toUpperCase()) >= 0) {
									listItem_vsc_chatuser.add((item));
								}
							}
						}
					} else {
						// Empty text restores every backed-up row, header rows included.
						listItem_vsc_chatuser
								.addAll(g_listItem_back_chatuser);
					}
				}
				// Called outside the lock; the adapter reads the refilled list when it next lays
				// out.
				listItem_groupchat_Adapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Closes without calling setResult, so the caller sees the default cancelled result, the
		// same as the title button.
		Button group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
		group_chat_select_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Confirmation dialog for one contact: cancel just closes it, and send reads the vCard and
	 * ends the whole activity with result 1001.
	 */
	public class Share_contact_sendDialog extends Dialog implements
			android.view.View.OnClickListener {
		Context context = null;
		String username = "";
		String usernumber = "";

		public Share_contact_sendDialog(Context context, String username,
				String usernumber) {
			super(context);
			this.context = context;
			this.username = username;
			this.usernumber = usernumber;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window features requested
			// after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.share_contact_send);
			Window window = getWindow();
			android.view.WindowManager.LayoutParams lp = window
					.getAttributes();
			TextView share_contact_name = (TextView) findViewById(R.id.share_contact_name);
			Button share_contact_cancel = (Button) findViewById(R.id.share_contact_cancel);
			Button share_contact_send = (Button) findViewById(R.id.share_contact_send);

			share_contact_cancel.setOnClickListener(this);
			share_contact_send.setOnClickListener(this);
			share_contact_name.setText(this.username);
			// 设置窗口的宽高
			lp.width = (int) (((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth() * 0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The width set above is 95% of the display width, truncated; a 1080-pixel display
			// gives 1026. The cast needs the dialog's context to be an Activity.
			getWindow().setAttributes(lp);
		}

		@Override
		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {
			case R.id.share_contact_cancel:
				dismiss();
				break;

			case R.id.share_contact_send:
				String sendtext = "";
				// Uses the same lookup as the direct path; with no key the dialog simply closes
				// and no result is set.
				String getlookupkey = GetPhoneBook
						.GetuersharekeyBynumber(usernumber);
				Log.d(THIS_FILE, "getlookupkey:" + getlookupkey);
				if (getlookupkey == null) {
					dismiss();
					break;
				}

				String vcard_string = getVCF(getlookupkey);
				if (vcard_string != null) {
					sendtext += vcard_string;
				}

				// getIntent, setResult and finish resolve to the enclosing activity, since Dialog
				// declares none of them. This result adds "account" 1 and carries the vCard under
				// "sendtext" rather than "vcardstring".
				Intent Intent_chat_user = getIntent();
				Bundle b = new Bundle();
				b.putInt("account", 1);
				b.putString("username", username);
				b.putString("sendtext", sendtext);
				b.putString("usernumber", usernumber);
				Intent_chat_user.putExtras(b);

				setResult(1001, Intent_chat_user);
				finish();

				// Dismissing as well removes the dialog window along with the finishing activity.
				dismiss();
				break;
			default:
				dismiss();
				break;
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TextView enter_phone_name_indx = (TextView) findViewById(R.id.groupchat_contactindex);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is null while the field is detached, and then there is no keyboard to
		// hide.
		if (enter_phone_name_indx != null
				&& enter_phone_name_indx.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(),
					0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshed on every resume, so after a filter it holds the filtered rows, not the full
		// list.
		listItem_chatuser.clear();
		if (listItem_vsc_chatuser != null)
			listItem_chatuser.addAll(listItem_vsc_chatuser);

		if (listItem_chatuser != null && listItem_chatuser.size() > 0) {
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE,
					"username:" + listItem_chatuser.get(0).get("name"));
		}
		listItem_groupchat_Adapter.notifyDataSetChanged();

		// The backup is captured once, on the first resume or the first filter before it, so every
		// filter runs against that full list and not against an earlier filtered result.
		if (g_listItem_back_chatuser == null) {
			Log.d(THIS_FILE, "number_userqq*************************** :"
					+ GetPhoneBook.GetItemNumber());
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);
		}

	}

	/**
	 * Draws each row by hand from the current adapter data and tracks checkbox selections in
	 * selectmember and sendgroupuser.
	 */
	public class GroupChatSimpleAdapter extends SimpleAdapter {

		Context mcontext = null;

		public GroupChatSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mcontext);
				// Rows come from share_contact_item and are filled below by hand rather than
				// through SimpleAdapter's from/to mapping.
				convertView = li.inflate(R.layout.share_contact_item, null);
				holder = new ViewHolder();
				holder.checkbox_cb = (CheckBox) convertView
						.findViewById(R.id.checkbox_cb);
				holder.title_icon = (ImageView) convertView
						.findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				holder.index_icon = (ImageView) convertView
						.findViewById(R.id.operate_option);
				holder.phonetype = (TextView) convertView
						.findViewById(R.id.phonetype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row position is stored as the checkbox's view id and read back in the listener.
			// It is reset on every bind, so a recycled view reports its current row.
			holder.checkbox_cb.setId(position);

			holder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkbox_xmpp = (CheckBox) v;
					int position = v.getId();
					// The position is checked against the list as it is at click time, since a
					// filter may have shrunk it since binding.
					if (position >= 0 && position < listItem_vsc_chatuser.size()) {
						HashMap<String, Object> content = listItem_vsc_chatuser
								.get(position);
						Log.d(THIS_FILE, "number :" + content.get("number")
								+ " radioposition:" + position);
						Log.d(THIS_FILE, "name :" + content.get("name"));
						// Unticking removes the first sendgroupuser entry with the same number,
						// and that number from selectmember.
						if (!checkbox_xmpp.isChecked()) {
							for (int i = 0; i < sendgroupuser.size(); i++) {
								if (sendgroupuser.get(i).get("number")
										.equals(content.get("number"))) {

									String number = (String) content
											.get("number");
									if (number != null) {
										selectmember.remove(number);
									}

									sendgroupuser.remove(i);
									break;
								}
							}
						} else {

							// Ticking records the row in both structures; a null number is kept
							// only in sendgroupuser.
							String number = (String) content.get("number");
							if (number != null) {
								selectmember.put((String) content.get("number"),
										content);
							}

							sendgroupuser.add(content);
						}
					}
					Log.d("xmppBroadcast",
							"sendgroupuser size:" + sendgroupuser.size());
				}
			});

			Map<String, Object> content = listItem_vsc_chatuser
					.get(position);

			String info = (String) content.get("number");
			// "del", compared without case, marks a letter header row, drawn with only its name on
			// a grey background.
			if (info.equalsIgnoreCase("del")) {
				holder.username.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(Color.rgb(177, 187, 195));
				holder.checkbox_cb.setVisibility(View.GONE);
				// 0xffffff has a zero alpha byte, so these backgrounds are fully transparent.
				holder.title_icon.setBackgroundColor(0xffffff);
				holder.index_icon.setBackgroundColor(0xffffff);
				holder.username.setText((String) content.get("name"));
				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);
				holder.phonetype.setVisibility(View.GONE);
				Log.d("mySimpleAdapter", "mySimpleAdapter:" + info
						+ "  position:" + position);
			} else {
				holder.username.setTextColor(Color.BLACK);
				convertView.setBackgroundColor(Color.WHITE);
				holder.title_icon
						.setBackgroundResource((Integer) (content.get("contactIcon")));
				holder.username.setText((String) content.get("name"));
				holder.phonenumber.setText((String) content.get("number"));
				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setVisibility(View.VISIBLE);
				holder.phonetype.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setChecked(false);
				holder.phonetype.setVisibility(View.VISIBLE);
				// Codes 2, 3 and 1 pick the mobile, work and main labels; any other code shows an
				// empty label.
				int phonetype = (Integer) content.get("phonetype");
				if (phonetype == 2) {
					holder.phonetype.setText(R.string.phonemobile);
				} else if (phonetype == 3) {
					holder.phonetype.setText(R.string.phonework);
				} else if (phonetype == 1) {
					holder.phonetype.setText(R.string.phonemain);
				} else
					holder.phonetype.setText("");

				String number = (String) content.get("number");
				if (number != null) {
					// The tick comes from selectmember, replacing the setChecked(false) done
					// above, so only numbers present there show checked.
					Map<String, Object> usrinfo = (Map<String, Object>) selectmember.get(number);
					if (usrinfo == null) {
						holder.checkbox_cb.setChecked(false);
					} else {
						holder.checkbox_cb.setChecked(true);
					}
				}

				holder.index_icon
						.setBackgroundResource((Integer) (content.get("operate_option")));
			}
			// Both branches end with the checkbox hidden.
			holder.checkbox_cb.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		public CheckBox checkbox_cb;
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public ImageView index_icon;
		public TextView phonetype;
	}

	/**
	 * Returns 1 when some list_tmp key starts with stchar, ignoring case, and 0 otherwise; null
	 * keys or a null stchar never match. For example, key "alice" and stchar "A" give
	 * "ALICE".indexOf("A") == 0, so 1.
	 */
	int haveexistchar(String stchar) {
		int ret = 0;
		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);
			String name_user = content.getKey();
			if (name_user != null && stchar != null) {
				if (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0) {
					ret = 1;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Rebuilds the adapter data from the local contacts table, adds one header row per starting
	 * letter, sorts everything by name and turns each entry into a row map.
	 */
	int get_vsc_phone_book_for_chat() {
		int ret = 0;

		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		DBAdapter databasemonkeytalk = new DBAdapter(this);
		try {
			// If opening fails, the method returns with both lists already cleared.
			databasemonkeytalk.open();
		} catch (SQLException e) {
			return ret;

		}

		for (contactbody contact : databasemonkeytalk.getListContacts()) {
			contact.username = GetPhoneBook
					.GetuernameBynumber(contact.usernumber);

			// Contacts whose name can't be resolved are skipped, as are those whose name and
			// number are both empty.
			if (contact.username == null
					|| (contact.username.length() == 0 && contact.usernumber
							.length() == 0)) {
				continue;
			}

			// The contact's useraddr travels as matchphonenumber and ends up under "mapnumber".
			list_tmp.add(new Content_body(contact.username,
					contact.usernumber, contact.useraddr,
					R.drawable.ic_button_contacts,
					R.drawable.contact_to_call));
			Log.d(THIS_FILE, "contact :" + contact.id);
			Log.d(THIS_FILE, "contact :" + contact.username);
			Log.d(THIS_FILE, "contact :" + contact.usernumber);
		}
		databasemonkeytalk.close();

		// Add an index header entry for each letter A-Z that starts a name
		char test = 0;
		// 65 is 'A', so i runs the letters 'A' to 'Z'; for i = 25, test is 'Z'.
		for (int i = 0; i < 26; i++) {
			test = (char) (65 + i);
			if (haveexistchar(String.valueOf(test)) == 1)
				list_tmp.add(new Content_body(String.valueOf(test), "del", "",
						0, 0));
		}

		ContentComparator comp = new ContentComparator();
		// A header sorts before the names under it: "A" against "Adam" compares negative because
		// it is a shorter prefix. The sort is stable, so a contact named exactly "a" stays ahead
		// of the later-added header "A".
		Collections.sort(list_tmp, comp);

		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon", R.drawable.ic_button_contacts);
			map.put("name", content.username);
			map.put("number", content.phonenumber);
			map.put("operate_option", R.drawable.contact_to_call);
			map.put("ischeck", "false");
			map.put("mapnumber", content.matchphonenumber);
			listItem_vsc_chatuser.add(map);
		}

		// Cleared because the row maps now hold copies of every value.
		list_tmp.clear();

		// ret is 0 on both paths.
		return ret;
	}

	/**
	 * One contact or header entry while the list is built; getKey returns the name the sort and
	 * letter test use.
	 */
	public class Content_body {
		public String username = null;
		public String phonenumber = null;
		public String matchphonenumber = null;
		public long titlepicid = 0;
		public long indexpicid = 0;

		public Content_body(String musername, String mphonenumber,
				String matchphonenumber, long mtitlepicid, long mindexpicid) {
			this.username = musername;
			this.phonenumber = mphonenumber;
			this.matchphonenumber = matchphonenumber;
			this.titlepicid = mtitlepicid;
			this.indexpicid = mindexpicid;
		}

		public String getKey() {
			return this.username;
		}
	}

	public class ContentComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			// -1 stays when either key is null. Otherwise the result is 1, 0 or -1 from a
			// case-insensitive comparison.
			int ret = -1;
			Content_body c1 = (Content_body) o1;
			Content_body c2 = (Content_body) o2;
			if (c1.getKey() != null && c2.getKey() != null) {
				if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
					ret = 1;
				else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
					ret = 0;
			}

			return ret;
		}

	}

	/**
	 * Returns the vCard text of the contact with this lookup key, or null for a null or empty key
	 * or any read failure.
	 */
	private String getVCF(String lookupKey) {
		String VCardStr = null;
		if (lookupKey != null && lookupKey.length() != 0) {
			Log.i(THIS_FILE, "getVCF:" + lookupKey);
			// Appending the lookup key to the contacts vCard URI addresses that one contact's
			// vCard.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
			FileInputStream fis = null;
			AssetFileDescriptor fd = null;
			try {
				fd = getContentResolver().openAssetFileDescriptor(uri, "r");
				fis = fd.createInputStream();
				// The buffer is sized from the declared length and read until full or the stream
				// ends. An undeclared length (-1) makes the array creation throw, so null is returned.
				byte[] buf = new byte[(int) fd.getDeclaredLength()];
				int got = 0, n;
				while (got < buf.length && (n = fis.read(buf, got, buf.length - got)) > 0)
					got += n;
				// Only the bytes actually read are decoded, with the platform default charset,
				// which is UTF-8 on Android.
				VCardStr = new String(buf, 0, got);
				Log.d(THIS_FILE, "VCard:" + VCardStr);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Both handles are closed whether or not the read succeeded, and close errors are
				// ignored.
				try {
					if (fis != null)
						fis.close();
					if (fd != null)
						fd.close();
				} catch (IOException e) {
				}
			}

		}
		return VCardStr;
	}
}
