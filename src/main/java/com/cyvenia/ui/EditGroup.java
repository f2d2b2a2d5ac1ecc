/*
 * Edits one chat group on an Android screen. It loads the group's icon and member list, lets the
 * owner add or remove members and change the icon, and announces each change as a group message
 * through xmppsetting.sendPacket_Voice_Msg, also storing it as outgoing chat history. Member rows
 * are kept in listItem_group and shown by GroupSimpleAdapter; map_group indexes them by number so
 * that repeated picks are skipped. Picking an image (request 201) saves a 65×80 thumbnail under a
 * hashed name, uploads it on a background thread and writes it to the DB. Picking contacts
 * (request 200) appends members, saves the list and sends an add message. The done button and the
 * back key return the member numbers with result code 40, and leaving the group returns result
 * code 50.
 */
package com.cyvenia.ui;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.Http_upload;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.TimeRender;
import com.cyvenia.utils.Xmpp_MsgBody;
import com.cyvenia.utils.xmppsetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class EditGroup extends Activity {

	private static final String THIS_FILE = "EditGroup";
	/**
	 * Member rows in display order, each a map with "name", "number" and "contactIcon". Index 0 is
	 * treated as the group owner by the adapter, by the long-press setup and by the leave handler.
	 * It stays null when onCreate returns early for a missing username.
	 */
	ArrayList<HashMap<String, Object>> listItem_group = null;

	/**
	 * Maps member number to display name. Only its keys are looked up, in onActivityResult, to
	 * skip numbers that are already shown.
	 */
	HashMap<String, Object> map_group = null;

	/**
	 * Local account name read from the shared preferences in onCreate. Several handlers read their
	 * own local copy with the same name instead of using this field.
	 */
	String getchatlocaluser;
	/**
	 * Used together with System.currentTimeMillis() to build the string that is hashed into a
	 * fresh icon file name.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Local folder for saved thumbnails, set in onCreate under external storage. It ends with a
	 * slash, so FilePath + FileName in SaveFile forms a full path.
	 */
	String xmpp_chat_filepath = "";
	/**
	 * Server folder segment. It is passed to the uploader and also placed between
	 * file_proxyaddress and PhotofileName to form the thumbnail URL sent in messages.
	 */
	String picaddr = "/grouppicture/";
	/**
	 * Name of the last icon file saved in this session. A non-empty value makes the done button
	 * send an update-image message.
	 */
	String PhotofileName = "";
	String file_proxyaddress = "";
	String groupmaster;
	/**
	 * Raw icon bytes from column 4 of the group's DB row, read in onCreate. It stays null when the
	 * group has no stored icon.
	 */
	byte[] old_icon = null;
	/**
	 * Full group key from the intent extra "groupname". The text before "$#@" is used as the
	 * display name.
	 */
	String groupname_str = "";
	/**
	 * Prefix that onCreate strips from member numbers and that outgoing messages put before
	 * numbers.
	 */
	String callprefix = "";
	GroupSimpleAdapter list_group_Adapter = null;
	/**
	 * Time in milliseconds of the last accepted tap, checked by both 800 ms debounces.
	 */
	long last_press = 0;

	/**
	 * Returns the MD5 of the UTF-8 bytes of info as 32 lowercase hex characters from
	 * Hex.encodeHex. It returns null when info is null or MD5 is unavailable, and both callers
	 * then keep the unhashed name.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String info) {
		String re_md5 = null;
		if (info == null)
			return null;
		try {

			MessageDigest md = null;
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(info.getBytes(Charset.forName("UTF8")));
			byte[] resultByte = md.digest();
			re_md5 = new String(Hex.encodeHex(resultByte));
			return re_md5;

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return null;

	}

	// Resolves the file path of a media content URI.
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifetime to the activity, so it is not closed here. The
		// method returns the DATA column of the first row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Writes bm as a JPEG at quality 100 to FilePath + FileName. It creates the last folder level
	 * if it is absent and deletes any old file of that name first. It returns false for a null
	 * argument or when compress fails, and an IOException from opening the stream propagates to
	 * the caller.
	 */
	private boolean SaveFile(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		if (FilePath == null || FileName == null || bm == null) {
			return false;
		}

		File file = new File(FilePath);
		if (!file.exists()) {
			file.mkdir();
		}
		File fileIcon = new File(FilePath + FileName);
		if (file.exists()) {
			fileIcon.delete();
		}

		File capturefile = new File(FilePath + FileName);

		BufferedOutputStream bs = new BufferedOutputStream(
				new FileOutputStream(capturefile));

		boolean succ = bm.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		if (succ) {
			bs.flush();
			bs.close();
			return true;
		}
		return false;
	}

	/**
	 * Re-encodes the icon loaded from the DB into a new JPEG and uploads it on a background
	 * thread. PhotofileName is left set, and later code builds the thumbnail URL from it.
	 */
	void uploadpic() {
		if (old_icon != null) {
			Bitmap bmpout1 = BitmapFactory.decodeByteArray(old_icon, 0,
					old_icon.length);
			if (bmpout1 != null) {
				long timestamp = System.currentTimeMillis();
				String time = formatter.format(new Date());
				// The name is the formatted time, a dash and the epoch milliseconds. It is then
				// replaced by its MD5, so the stored name is normally 32 hex characters.
				PhotofileName = time + "-" + timestamp;
				String md5Stringtmp = gethashstring(PhotofileName);
				if (md5Stringtmp != null) {
					PhotofileName = md5Stringtmp;
				} else {
					PhotofileName = time + "-" + timestamp;
				}

				try {
					if (SaveFile(bmpout1, xmpp_chat_filepath, PhotofileName)) {
						SendThunmFileToServerByHttp r = new SendThunmFileToServerByHttp(
								xmpp_chat_filepath + PhotofileName);
						// The upload runs on its own thread, so uploadpic returns before the file
						// reaches the server.
						new Thread(r).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles document-provider URIs whose id has the form "kind:number". The number is looked up
	 * as an image _ID in external MediaStore and that row's DATA path is returned, or "" when no
	 * row matches.
	 */
	@SuppressLint("NewApi")
	String Getexistpath1(Uri uri) {
		String wholeID = DocumentsContract.getDocumentId(uri);
		Log.d(THIS_FILE, "Getexistpath1 wholeID :" + wholeID);
		// The id must contain ':'. The second colon-separated part is the MediaStore row id.
		String id = wholeID.split(":")[1];
		Log.d(THIS_FILE, "Getexistpath1 wholeID id :" + id);
		String[] column = { MediaStore.Images.Media.DATA };
		String sel = MediaStore.Images.Media._ID + "=?";

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
				new String[] { id }, null);
		String filePath = "";

		int columnIndex = cursor.getColumnIndex(column[0]);

		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		Log.d(THIS_FILE, "Getexistpath1 filePath :" + filePath);
		cursor.close();

		return filePath;
	}

	/**
	 * Request 201 brings back a picked image that becomes the group icon. Request 200 with result
	 * code 10 brings back contacts chosen in selcet_group_chat_friends, as a comma-separated
	 * "usernumber" extra and a semicolon-separated "username" extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					String selectedImagePath = getPath(uri);
					// When the media query gives no path, the document-id lookup is tried. Only a
					// null from both ends the handler.
					if (selectedImagePath == null) {
						selectedImagePath = Getexistpath1(uri);
						if (selectedImagePath == null)
							return;
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, which is a quarter of
					// the pixels, before the thumbnail crop.
					options.inSampleSize = 2;
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(
							selectedImagePath, options);
					if (bitmap == null) {
						Log.d(THIS_FILE, "Handle_existing_image bitmap :"
								+ bitmap);
					} else {
						// extractThumbnail scales and center-crops to 65×80. With
						// OPTIONS_RECYCLE_INPUT it may recycle the decoded bitmap, so only
						// bitmap_Thumb is used afterwards.
						int requestWidth = 65;
						int requestHeight = 80;
						Bitmap bitmap_Thumb = ThumbnailUtils
								.extractThumbnail(bitmap, requestWidth,
										requestHeight,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						long timestamp = System.currentTimeMillis();
						String time = formatter.format(new Date());
						PhotofileName = time + "-" + timestamp;
						String md5Stringtmp = gethashstring(PhotofileName);
						if (md5Stringtmp != null) {
							PhotofileName = md5Stringtmp;
						} else {
							PhotofileName = time + "-" + timestamp;
						}

						try {

							// Only after a successful save does the code upload the file, show it
							// on the add-photo button and store it as the group icon.
							// PhotofileName stays set, so the done button later announces the new
							// image.
							if (SaveFile(bitmap_Thumb, xmpp_chat_filepath,
									PhotofileName)) {
								SendThunmFileToServerByHttp r = new SendThunmFileToServerByHttp(
										xmpp_chat_filepath + PhotofileName);
								new Thread(r).start();
								Button addphto = (Button) findViewById(R.id.addphto);
								addphto.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitmap_Thumb));
								DBAdapter database = new DBAdapter(this);
								try {
									database.open();
								} catch (SQLException e) {
									// If the DB cannot be opened, the button already shows the new
									// thumbnail and the upload has started, but the stored icon is
									// unchanged.
									return;
								}
								database.updateGroupIcon(groupname_str,
										bitmap_Thumb);
								database.close();
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} else {

			if (requestCode == 200) {
				if (resultCode == 10) {
					Bundle b = data.getExtras();
					if (b != null) {
						String usernumberrecv = b.getString("usernumber");
						String usernamerecv = b.getString("username");
						if (usernumberrecv == null || usernamerecv == null
								|| usernumberrecv.length() == 0)
							return;
						// Numbers and names pair up by index, and the loop stops at the shorter
						// array. For example, "111,222" with "a;b" gives (111,a) and (222,b).
						String arraynumber[] = usernumberrecv.split(",");
						String arrayname[] = usernamerecv.split(";");
						for (int i = 0; i < arraynumber.length
								&& i < arrayname.length; i++) {
							Log.d(THIS_FILE, "SendGroupnumber:"
									+ arraynumber[i]);
							// Numbers already in map_group and the local user's own number are
							// skipped, so picking a member twice adds no second row.
							if (arraynumber[i] == null
									|| map_group.get(arraynumber[i]) != null
									|| getchatlocaluser
											.equalsIgnoreCase(arraynumber[i]))
								continue;

							HashMap<String, Object> getmap = new HashMap<String, Object>();
							getmap.put("name", arrayname[i]);
							getmap.put("number", arraynumber[i]);
							Bitmap contactPhoto = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.all_contact_icon);
							getmap.put("contactIcon", contactPhoto);
							map_group.put(arraynumber[i], arrayname[i]);
							listItem_group.add(getmap);

						}
						// The list is refreshed whenever any number was received, even if every
						// one of them was skipped.
						if (arraynumber.length > 0)
							list_group_Adapter.notifyDataSetChanged();

						String getsharename1 = getResources()
								.getString(R.string.pres_share_name);
						if (getsharename1 == null)
							getsharename1 = "comnet_pres_share";
						SharedPreferences spa = getSharedPreferences(
								getsharename1, Context.MODE_PRIVATE);
						// This local variable shadows the field of the same name, with the same
						// preference lookup.
						String getchatlocaluser = spa.getString("username", "none");
						if (getchatlocaluser.equalsIgnoreCase("none")
								|| getchatlocaluser == null)
							return;

						String groupname = groupname_str;
						if (groupname == null || groupname.length() == 0)
							return;
						String usernumber = "";
						String username = "";

						if (listItem_group.size() == 0)
							return;
						// Joins the whole member list as "n1,n2," and "name1;name2;", each with a
						// trailing separator. The result is saved as the group's stored member
						// info.
						for (int i = 0; i < listItem_group.size(); i++) {

							HashMap<String, Object> userinfo = listItem_group
									.get(i);

							if (userinfo != null) {
								usernumber += userinfo.get("number") + ",";
								username += userinfo.get("name") + ";";
							}

						}

						DBAdapter database = new DBAdapter(this);
						try {
							database.open();
						} catch (SQLException e) {
							return;
						}
						if (database != null && database.isOpen()) {
							database.updateGroupInfo(groupname, username,
									usernumber);
						}
						String SendMsgexist = getResources().getString(
								R.string.xmpp_add_group_join);
						// The message text is the received name list followed by the localized
						// join phrase.
						SendMsgexist = usernamerecv + SendMsgexist;

						String sendnumberarray[] = usernumber.split(",");
						// oldiconsent is true when no new icon was picked in this session. The
						// stored icon is then uploaded again under a fresh name so that the
						// message can carry a thumbnail URL. The one-second sleep blocks the UI
						// thread while that upload thread runs.
						boolean oldiconsent = PhotofileName == null || PhotofileName.length() <= 0;
						if (oldiconsent) {
							if (old_icon != null) {
								uploadpic();
							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// split drops the trailing empty entry, so "1,2,3," gives 3 members. The
						// else branch subtracts one when the local number appears in the list.
						int groupaccount = sendnumberarray.length;

						boolean shouldsend = false;
						String msgid = null;
						HashMap<String, Object> map = new HashMap<String, Object>();

						String groupinfo = "";
						if (usernumber.indexOf(getchatlocaluser) < 0) {

							groupinfo = "name[" + groupname + "]member["
									+ getchatlocaluser + "," + usernumber
									+ "]memberadd[" + usernumberrecv + "]";
						} else {
							groupaccount--;
							groupinfo = "name[" + groupname + "]member["
									+ getchatlocaluser + "," + usernumber
									+ "]memberadd[" + usernumberrecv + "]";
						}
						// The group info that is sent has the form name[group]memberadd[received
						// numbers].
						groupinfo = "name[" + groupname + "]memberadd["
								+ usernumberrecv + "]";
						map.put("subject", "11");
						map.put("groupname", groupname);
						map.put("groupinfo", groupinfo);
						map.put("usernameadd", usernamerecv);
						map.put("usernumberadd", usernumberrecv);
						DateFormat formatdate2 = new SimpleDateFormat(
								"/yyyy/MM/");
						long timestamp = System.currentTimeMillis();
						String time = formatdate2.format(new Date(timestamp));
						// The thumbnail URL is file_proxyaddress + "/grouppicture/" +
						// PhotofileName, matching the folder given to the uploader.
						time = picaddr;
						if (PhotofileName != null && PhotofileName.length() > 0) {
							map.put("thumbnailurl", file_proxyaddress + time
									+ PhotofileName);
						}
						map.put("groupmsgfrom", callprefix + getchatlocaluser);
						if (shouldsend)
							map.put("msgid", msgid);
						// The message goes to the groupmaster address taken from preferences. The
						// returned id keys the history row written below.
						msgid = xmppsetting
								.sendPacket_Voice_Msg(groupmaster, SendMsgexist, "11", map);
						// the old icon sent again is no new picture for done to announce
						if (oldiconsent)
							PhotofileName = "";
						Bitmap phoneicon = BitmapFactory.decodeResource(
								getResources(), R.drawable.group1);

						// The add message is stored as outgoing group history with the default
						// group icon. The member count and the added names and numbers are then
						// attached to that row by msgid.
						@SuppressWarnings("unused")
						int iresult = SaveMsgGroupToDb(SendMsgexist, msgid,
								null, groupname, phoneicon, getchatlocaluser,
								database);
						database.updategroupmembernumber(msgid, groupaccount);
						database.updategroupaddgroupinfo(msgid,
								usernamerecv, usernumberrecv);
						database.close();

						// The broadcast, with notify set to "notify-change", signals that chat
						// history has changed.
						Intent intent_notify = new Intent(
								"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");

						intent_notify.putExtra("notify", "notify-change");
						sendBroadcast(intent_notify);

					}

				}
			}

		}

	}

	/**
	 * Reads preferences, then builds the member list from the "SendGroupnumber" extra and wires
	 * every button. If no username is stored, it returns right after setContentView, leaving
	 * listItem_group null and no listeners set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editgroup);
		file_proxyaddress = getResources().getString(R.string.file_proxyaddress);
		// Thumbnails are saved under a hidden folder in external storage. SaveFile creates that
		// folder when it is missing.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory()
				.toString() + "/.cyvenia/";

		String getsharename1 = this.getResources().getString(
				R.string.pres_share_name);
		if (getsharename1 == null)
			getsharename1 = "comnet_pres_share";
		SharedPreferences spa = getSharedPreferences(getsharename1,
				Context.MODE_PRIVATE);
		getchatlocaluser = spa.getString("username", "none");
		groupmaster = spa.getString("groupmaster", "groupmaster");
		callprefix = spa.getString("callprefix", "");
		if (getchatlocaluser.equalsIgnoreCase("none")
				|| getchatlocaluser == null) {
			Log.d(THIS_FILE, "getchatlocaluser:" + getchatlocaluser);
			return;
		}

		map_group = new HashMap<String, Object>();
		map_group.clear();
		listItem_group = new ArrayList<HashMap<String, Object>>();
		TextView groupname = (TextView) findViewById(R.id.groupname);
		TextView username = (TextView) findViewById(R.id.username);
		Button add_friends = (Button) findViewById(R.id.add_friends);
		final Button addphto = (Button) findViewById(R.id.addphto);
		Button resend_group_btn = (Button) findViewById(R.id.resend_group_btn);
		resend_group_btn.setVisibility(View.GONE);
		Button del_group = (Button) findViewById(R.id.del_group);
		groupname_str = getIntent().getStringExtra("groupname");
		// "$#@" separates the display name from the rest of the group key. Only end > 0 trims the
		// key, so "team$#@123" shows "team" and a key that starts with the marker is shown whole.
		int end = groupname_str.indexOf("$#@");
		String group_show_name = groupname_str;
		if (end > 0)
			group_show_name = groupname_str.substring(0, end);

		groupname.setText(group_show_name);
		username.setText(group_show_name);

		DBAdapter database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			database = null;
		}
		if (database != null && database.isOpen()) {
			Cursor cvget = database.GetGroupInfoBygroupname(groupname_str);
			if (cvget != null) {
				if (cvget.getCount() > 0) {
					cvget.moveToFirst();
					// Column 4 of the group row holds the icon blob. A blob that fails to decode
					// leaves a null bitmap on the button.
					byte cc[] = cvget.getBlob(4);
					if (cc != null) {
						Bitmap bmpout1 = BitmapFactory.decodeByteArray(cc, 0,
								cc.length);
						addphto.setBackgroundDrawable(new BitmapDrawable(
								getResources(), bmpout1));

					}
					old_icon = cvget.getBlob(4);

				}
				cvget.close();
			}
		}

		// A comma-separated list of member numbers, with the owner first. The owner checks below
		// compare the local user with entry 0.
		String SendGroupnumber = getIntent().getStringExtra("SendGroupnumber");
		ListView groupmember_listview = (ListView) findViewById(R.id.groupmember_listview);

		if (SendGroupnumber == null)
			SendGroupnumber = "";
		@SuppressWarnings("unused")
		int issenternumber = -1;
		issenternumber = SendGroupnumber.indexOf(getchatlocaluser);
		String arrayname[] = SendGroupnumber.split(",");
		for (int i = 0; i < arrayname.length; i++) {
			Log.d(THIS_FILE, "SendGroupnumber:" + arrayname[i]
					+ " getchatlocaluser:" + getchatlocaluser);
			if (arrayname[i] == null || arrayname[i].length() == 0)
				continue;
			// The prefix is stripped only when the number starts with it. With an empty prefix,
			// indexOf returns 0 and substring(0) leaves the number unchanged.
			if (arrayname[i].indexOf(callprefix) == 0)
				arrayname[i] = arrayname[i].substring(callprefix.length());
			// Only the group owner (first member) may add members
			if (!getchatlocaluser.equalsIgnoreCase(arrayname[0])) {
				ImageButton group_chat_adduser = (ImageButton) findViewById(R.id.group_chat_adduser);
				add_friends.setClickable(false);
				add_friends.setEnabled(false);
				resend_group_btn.setVisibility(View.GONE);
				add_friends.setText(group_show_name + " (" + arrayname.length
						+ "/50)");
				String getsharename = this.getResources().getString(
						R.string.pres_share_name);
				if (getsharename == null)
					getsharename = "comnet_pres_share";
				SharedPreferences sp = getSharedPreferences(getsharename,
						Context.MODE_PRIVATE);
				String SERPROFILE = sp.getString("SERPROFILE", "0000011000");
				// The limit shows 100 instead of 50 when the sixth character of SERPROFILE is '0'.
				// The default here is "0000011000", whose sixth character is '1', so a non-owner
				// sees /50 when nothing is stored.
				if (SERPROFILE.length() >= 7 && SERPROFILE.charAt(5) == '0') {
					add_friends.setText(group_show_name + " ("
							+ arrayname.length + "/100)");
				}

				group_chat_adduser.setVisibility(View.GONE);
			} else {

				add_friends.setText(R.string.add_friends);
				add_friends.append(" (" + arrayname.length + "/50)");
				String getsharename = this.getResources().getString(
						R.string.pres_share_name);
				if (getsharename == null)
					getsharename = "comnet_pres_share";
				SharedPreferences sp = getSharedPreferences(getsharename,
						Context.MODE_PRIVATE);
				// The owner's default "0000000000" has '0' at index 5, so an owner sees /100 when
				// nothing is stored.
				String SERPROFILE = sp.getString("SERPROFILE", "0000000000");
				if (SERPROFILE.length() >= 7 && SERPROFILE.charAt(5) == '0') {
					add_friends.setText(R.string.add_friends);
					add_friends.append(" (" + arrayname.length + "/100)");
				}
			}
			HashMap<String, Object> getmap = new HashMap<String, Object>();
			// The phone book is tried first, then column 0 of the DB lookup, and "Unknown" is used
			// when both find nothing.
			String getusername = GetPhoneBook.GetuernameBynumber(arrayname[i]);
			if (getusername == null) {
				getusername = "Unknown";
				Cursor c = database == null ? null : database.GetusernameBynumber(arrayname[i]);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();

						getusername = c.getString(0);
						String num = c.getString(1);

						String matchnum = c.getString(2);
						Log.d(THIS_FILE,
								"from db SetLastapter GetfromName****************:"
										+ getusername + " num:" + num
										+ " matchnum:" + matchnum);
					}
					c.close();
				}
			}
			getmap.put("name", getusername);
			getmap.put("number", arrayname[i]);
			Bitmap contactPhoto = BitmapFactory.decodeResource(getResources(),
					R.drawable.all_contact_icon);
			getmap.put("contactIcon", contactPhoto);
			map_group.put(arrayname[i], getusername);
			listItem_group.add(getmap);

		}
		if (database != null)
			database.close();
		// The from/to arrays are given to SimpleAdapter, but GroupSimpleAdapter.getView fills
		// every row view itself.
		list_group_Adapter = new GroupSimpleAdapter(this, listItem_group,
				R.layout.group_item, new String[] { "contactIcon", "name",
						"number", "datetime" }, new int[] { R.id.contactIcon,
						R.id.name, R.id.phonenumber, R.id.datetime });
		groupmember_listview.setAdapter(list_group_Adapter);
		// A tap opens view_sharecontactinfo with a vCard built from the member's name and number.
		// A VCardException only prints and starts nothing.
		groupmember_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The check ignores a position that is no longer in the list, for example after a
				// delete.
				if(listItem_group.size()<=arg2)return;
				// An 800 ms debounce. last_press is shared with the delete dialog, so a tap in
				// either place blocks the other briefly.
				if (System.currentTimeMillis() - last_press < 800)
					return;
				last_press = System.currentTimeMillis();
				String Delnumber = (String) listItem_group.get(arg2)
						.get("number");
				String name = (String) listItem_group.get(arg2).get("name");
				Intent sharecontact = new Intent(EditGroup.this,
						view_sharecontactinfo.class);
				sharecontact.putExtra("Sendernumber", Delnumber);
				sharecontact.putExtra("qrcode", "1");
				ContactStruct contact = new ContactStruct();
				VCardComposer composer = new VCardComposer();
				contact.name = name;
				contact.addPhone(1, Delnumber, null, true);
				try {
					String vcardString = composer.createVCard(contact, 2);
					sharecontact.putExtra("vcardString", vcardString);
					sharecontact.putExtra("message_text", vcardString);
					startActivity(sharecontact);
				} catch (VCardException e) {
					e.printStackTrace();
				}
			}
		});
		// Long-press delete is attached only when the local user is entry 0 of the extra, that is,
		// the owner.
		if (arrayname != null && arrayname.length > 0
				&& getchatlocaluser.equalsIgnoreCase(arrayname[0]))
			groupmember_listview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							if(listItem_group.size()<=arg2)return false;
							String Delnumber = callprefix + (String) listItem_group.get(arg2)
									.get("number");
							String name = (String) listItem_group.get(arg2).get(
									"name");
							// The owner's own row returns false, so the long-press is not consumed
							// and no dialog opens.
							if (Delnumber
									.equalsIgnoreCase(callprefix + getchatlocaluser))
								return false;
							CallGroupMenberDel cd = new CallGroupMenberDel(
									EditGroup.this, groupname_str, arg2,
									Delnumber, name);

							// The dialog's window is anchored top-right and offset to the pressed
							// row's position in the window.
							Window window = cd.getWindow();
							window.setGravity(Gravity.RIGHT | Gravity.TOP);
							WindowManager.LayoutParams lp = window.getAttributes();
							int[] location = new int[2];
							arg1.getLocationInWindow(location);
							Log.d(THIS_FILE, "setOnItemLongClickListener x:"
									+ location[0] + " Y:" + location[1]);
							lp.x = location[0];
							lp.y = location[1];
							window.setAttributes(lp);
							cd.show();
							return true;
						}
					});

		Button advancesetting_done = (Button) findViewById(R.id.advancesetting_done);
		// Returns the member numbers with result code 40. If a new icon was picked in this
		// session, it first sends an update-image message and stores it in history. setResult runs
		// before the checks, so an early return keeps result 40 while the screen stays open.
		advancesetting_done.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String usernumber1 = "";
				for (int j = 0; j < listItem_group.size(); j++) {

					HashMap<String, Object> userinfo = listItem_group.get(j);
					if (userinfo != null) {
						usernumber1 += (String) userinfo.get("number") + ",";

					}

				}
				// When the local number is missing it is put first. For example, "a,b," with local
				// user "me" becomes "me,a,b,".
				if (usernumber1.indexOf(getchatlocaluser) < 0) {

					usernumber1 = getchatlocaluser + "," + usernumber1;

				}
				Intent Intent_chat_user = getIntent();
				Intent_chat_user.putExtra("number", usernumber1);
				Log.d(THIS_FILE, "usernumber1 x:" + usernumber1);
				setResult(40, Intent_chat_user);

				if (PhotofileName != null && PhotofileName.length() > 0) {
					String getsharename1 = EditGroup.this
							.getResources().getString(R.string.pres_share_name);
					if (getsharename1 == null)
						getsharename1 = "comnet_pres_share";
					SharedPreferences spa = getSharedPreferences(getsharename1,
							Context.MODE_PRIVATE);
					String getchatlocaluser = spa.getString("username", "none");
					if (getchatlocaluser.equalsIgnoreCase("none")
							|| getchatlocaluser == null)
						return;

					String groupname = groupname_str;
					if (groupname == null || groupname.length() == 0)
						return;

					String usernumber = "";
					String username = "";

					if (listItem_group.size() == 0)
						return;
					for (int i = 0; i < listItem_group.size(); i++) {

						HashMap<String, Object> userinfo = listItem_group
								.get(i);
						if (userinfo != null) {
							usernumber += (String) userinfo.get("number") + ",";
							username += (String) userinfo.get("name") + ";";
						}

					}
					DBAdapter database = new DBAdapter(EditGroup.this);
					try {
						database.open();
					} catch (SQLException e) {
						return;
					}

					String SendMsg = getResources().getString(
							R.string.send_group_update_image);

					String sendnumberarray[] = usernumber.split(",");

					int groupaccount = sendnumberarray.length;

					boolean shouldsend = false;
					String msgid = null;
					HashMap<String, Object> map = new HashMap<String, Object>();

					String groupinfo = "";
					if (usernumber.indexOf(getchatlocaluser) < 0) {

						groupinfo = "name[" + groupname + "]member["
								+ getchatlocaluser + "," + usernumber
								+ "]memberadd[" + getchatlocaluser + "]";
					} else {
						groupaccount -= 1;

						groupinfo = "name[" + groupname + "]member["
								+ usernumber + "]memberadd[" + getchatlocaluser
								+ "]";
					}
					// The group info that is sent names the local user, with its prefix, in
					// memberadd.
					groupinfo = "name[" + groupname + "]memberadd["
							+ callprefix + getchatlocaluser + "]";
					map.put("subject", "11");
					map.put("groupname", groupname);
					map.put("groupinfo", groupinfo);
					if (shouldsend)
						map.put("msgid", msgid);

					map.put("groupmsgfrom", callprefix + getchatlocaluser);
					DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
					long timestamp = System.currentTimeMillis();
					String time = formatdate2.format(new Date(timestamp));
					time = picaddr;
					if (PhotofileName != null && PhotofileName.length() > 0) {
						map.put("thumbnailurl", file_proxyaddress + time
								+ PhotofileName);
					}
					// The message carries the thumbnail URL built from PhotofileName, which is
					// non-empty on this path.
					msgid = xmppsetting
							.sendPacket_Voice_Msg(groupmaster, SendMsg, "11", map);
					Bitmap phoneicon = BitmapFactory.decodeResource(
							getResources(), R.drawable.group1);

					@SuppressWarnings("unused")
					int iresult = SaveMsgGroupToDb(SendMsg, msgid, null,
							groupname, phoneicon, getchatlocaluser, database);
					database.updategroupmembernumber(msgid,
							groupaccount);

					database.close();

					Intent intent_notify = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");

					intent_notify.putExtra("notify", "notify-change");
					sendBroadcast(intent_notify);
					finish();
				} else {
					finish();

				}

			}
		});

		// Sends the general group message with the current thumbnail URL, if there is one, and
		// stores it like the done button does, but the screen stays open. onCreate sets this
		// button to GONE.
		resend_group_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				String getsharename1 = getResources().getString(
						R.string.pres_share_name);
				if (getsharename1 == null)
					getsharename1 = "comnet_pres_share";
				SharedPreferences spa = getSharedPreferences(getsharename1,
						Context.MODE_PRIVATE);
				String getchatlocaluser = spa.getString("username", "none");
				if (getchatlocaluser.equalsIgnoreCase("none")
						|| getchatlocaluser == null)
					return;

				String groupname = groupname_str;
				if (groupname == null || groupname.length() == 0)
					return;

				String usernumber = "";
				String username = "";

				if (listItem_group.size() == 0)
					return;
				for (int i = 0; i < listItem_group.size(); i++) {

					HashMap<String, Object> userinfo = listItem_group.get(i);
					if (userinfo != null) {
						usernumber += (String) userinfo.get("number") + ",";
						username += (String) userinfo.get("name") + ";";
					}

				}
				DBAdapter database = new DBAdapter(EditGroup.this);
				try {
					database.open();
				} catch (SQLException e) {
					return;
				}

				String SendMsg = getResources().getString(
						R.string.send_group_msg);

				String sendnumberarray[] = usernumber.split(",");

				int groupaccount = sendnumberarray.length;

				boolean shouldsend = false;
				String msgid = null;
				HashMap<String, Object> map = new HashMap<String, Object>();

				String groupinfo = "";
				if (usernumber.indexOf(getchatlocaluser) < 0) {

					groupinfo = "name[" + groupname + "]member["
							+ callprefix+getchatlocaluser + "," + usernumber
							+ "]memberadd[" + getchatlocaluser + "]";
				} else {
					groupaccount -= 1;

					groupinfo = "name[" + groupname + "]member[" + usernumber
							+ "]memberadd[" + getchatlocaluser + "]";
				}
				// The group info that is sent names the local user without the prefix.
				groupinfo = "name[" + groupname + "]memberadd["
						+ getchatlocaluser + "]";
				map.put("subject", "11");
				map.put("groupname", groupname);
				map.put("groupinfo", groupinfo);
				if (shouldsend)
					map.put("msgid", msgid);

				map.put("groupmsgfrom",callprefix + getchatlocaluser);
				DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
				long timestamp = System.currentTimeMillis();
				String time = formatdate2.format(new Date(timestamp));
				time = picaddr;
				if (PhotofileName != null && PhotofileName.length() > 0) {
					map.put("thumbnailurl", file_proxyaddress + time
							+ PhotofileName);
				}
				msgid = xmppsetting
						.sendPacket_Voice_Msg(groupmaster, SendMsg, "11", map);
				Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
						R.drawable.group1);

				@SuppressWarnings("unused")
				int iresult = SaveMsgGroupToDb(SendMsg, msgid, null, groupname,
						phoneicon, getchatlocaluser, database);
				database.updategroupmembernumber(msgid,
						groupaccount);

				database.close();

				Intent intent_notify = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");

				intent_notify.putExtra("notify", "notify-change");
				sendBroadcast(intent_notify);
			}
		});

		// Leaves the group. It sends a memberdel message naming the local user, deletes the group
		// row and its history, and finishes with result code 50. The message is sent before the DB
		// opens, so a failed open leaves local data in place and the screen open.
		del_group.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				String groupname = groupname_str;
				String usernumber = "";
				String username = "";
				String getsharename1 = getResources().getString(
						R.string.pres_share_name);
				if (getsharename1 == null)
					getsharename1 = "comnet_pres_share";

				SharedPreferences spa = getSharedPreferences(getsharename1,
						Context.MODE_PRIVATE);
				String getchatlocaluser = spa.getString("username", "none");
				if (getchatlocaluser.equalsIgnoreCase("none")
						|| getchatlocaluser == null || groupname == null
						|| groupname.length() == 0)
					return;

				if (listItem_group.size() == 0)
					return;
				int ismaster = 0;
				for (int i = 0; i < listItem_group.size(); i++) {

					HashMap<String, Object> userinfo = listItem_group.get(i);
					if (userinfo != null) {
						// Only row 0 decides ownership. ismaster becomes 1 when its number equals
						// the local user, ignoring case.
						if(i==0){
							String Sendnumber1 = (String) userinfo.get("number");
						    if( getchatlocaluser!=null&&Sendnumber1!=null&&Sendnumber1
						    		.equalsIgnoreCase(getchatlocaluser)){
						    	ismaster=1;
						    }
						    Log.d(THIS_FILE, "process_group_info getchatlocaluser:"
									+ getchatlocaluser + " Sendnumber1:"
									+ Sendnumber1
									+ " ismaster:" + ismaster);	
						}
						
						usernumber += (String) userinfo.get("number") + ",";
						username += (String) userinfo.get("name") + ";";
					}

				}

				String SendMsg = getResources().getString(
						R.string.delete_group_msg);

				HashMap<String, Object> map = new HashMap<String, Object>();
				String groupinfo = "name[" + groupname + "]memberdel["
						+ callprefix+getchatlocaluser + "]";
				map.put("subject", "11");
				map.put("groupname", groupname);
				map.put("groupinfo", groupinfo);
				map.put("groupmsgfrom", callprefix+getchatlocaluser);
				String groupmaster_str = getResources().getString(R.string.groupmaster);
				// Falls back to the raw number when the phone book has no name for it.
				String GetfromName = GetPhoneBook
						.GetuernameBynumber(getchatlocaluser);
				if (GetfromName == null || GetfromName.length() == 0)
					GetfromName = getchatlocaluser;
				// For example, an owner reads as groupmaster label + "(name)" + text, and any
				// other member reads as "name text".
				if(ismaster==1){
										
					SendMsg=groupmaster_str+"(" +GetfromName +")"+SendMsg;
				}
				else
					SendMsg=GetfromName+" "+SendMsg;
				xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "11", map);

				DBAdapter database = new DBAdapter(EditGroup.this);
				try {
					database.open();
				} catch (SQLException e) {
					return;
				}

				database.DelGroupInfoBygroupname(groupname);
				database.deleteOneUserhistory(groupname);
				database.close();

				Intent Intent_chat_user = getIntent();
				setResult(50, Intent_chat_user);
				finish();
			}
		});

		// This button and add_friends start the same picker with request 200. "operate" carries
		// the button's current text, including its count, and "groupnumber" carries the current
		// row count.
		ImageButton group_chat_adduser = (ImageButton) findViewById(R.id.group_chat_adduser);

		group_chat_adduser.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EditGroup.this,
						selcet_group_chat_friends.class);
				int end = groupname_str.indexOf("$#@");
				String group_show_name = groupname_str;
				if (end > 0)
					group_show_name = groupname_str.substring(0, end);
				intent.putExtra("groupname", group_show_name);
				intent.putExtra("operate", add_friends.getText().toString());
				intent.putExtra("groupnumber", listItem_group.size() + "");
				startActivityForResult(intent, 200);
			}
		});

		add_friends.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EditGroup.this,
						selcet_group_chat_friends.class);
				int end = groupname_str.indexOf("$#@");
				String group_show_name = groupname_str;
				if (end > 0)
					group_show_name = groupname_str.substring(0, end);
				intent.putExtra("groupname", group_show_name);
				intent.putExtra("operate", add_friends.getText().toString());
				intent.putExtra("groupnumber", listItem_group.size() + "");
				startActivityForResult(intent, 200);
			}
		});

		// The picked image comes back to onActivityResult under request 201.
		addphto.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"), 201);
			}
		});

	}

	/**
	 * Back sets the same result code 40 and number list as the done button, then default handling
	 * closes the screen. It skips this when onCreate returned early and the list is null.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && listItem_group != null) {
			String usernumber = "";

			for (int i = 0; i < listItem_group.size(); i++) {

				HashMap<String, Object> userinfo = listItem_group.get(i);
				if (userinfo != null) {
					usernumber += (String) userinfo.get("number") + ",";

				}

			}
			if (usernumber.indexOf(getchatlocaluser) < 0) {

				usernumber = getchatlocaluser + "," + usernumber;

			}
			Intent Intent_chat_user = getIntent();
			Intent_chat_user.putExtra("number", usernumber);
			setResult(40, Intent_chat_user);

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Caches a row's four views in the convertView tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView title_icon;

		public TextView username;

		public TextView phonenumber;

		public TextView datetime;
	}

	/**
	 * Binds each member map to the group_item layout. Row 0 gets the groupmaster label, and the
	 * local user's row shows "Self".
	 */
	public class GroupSimpleAdapter extends SimpleAdapter {
		Context mcontext;

		public GroupSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
			mcontext = context;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A position past the current count is handed to SimpleAdapter's own binding.
			if (list_group_Adapter.getCount() <= position)
				return super.getView(position, convertView, parent);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.group_item, null);
				holder = new ViewHolder();
				holder.title_icon = (ImageView) convertView
						.findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView
						.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				holder.datetime = (TextView) convertView
						.findViewById(R.id.datetime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getItem returns the map at that position in listItem_group.
			Map<String, Object> content = (Map<String, Object>) list_group_Adapter
					.getItem(position);
			if (content != null) {
				String username = (String) content.get("name");
				if (username == null)
					username = "";
				String usernumber = (String) content.get("number");
				if (usernumber == null)
					usernumber = "";

				String datetime = (String) content.get("datetime");
				if (datetime == null)
					datetime = "";
				holder.username.setText(username);
				holder.phonenumber.setText(usernumber);
				holder.datetime.setText(datetime);
				// The label view is hidden on every bind, so a recycled view that last showed row
				// 0 does not keep the groupmaster label.
				holder.datetime.setVisibility(View.GONE);
				// Row 0 is the owner. Its name becomes "Self" when it is the local user, and the
				// hidden view shows the groupmaster string at size 20.
				if (position == 0) {
					if (getchatlocaluser.equalsIgnoreCase(usernumber)) {
						holder.username.setText("Self");

					}
					holder.datetime.setText(R.string.groupmaster);
					holder.datetime.setTextSize(20);
					holder.datetime.setVisibility(View.VISIBLE);

				}
				if (getchatlocaluser.equalsIgnoreCase(usernumber)) {
					holder.username.setText("Self");

				}

			}
			return convertView;
		}
	}

	/**
	 * Confirms removal of the member at position. sendnumber already carries callprefix, and the
	 * dialog shares listItem_group, list_group_Adapter and last_press with the activity.
	 */
	private class CallGroupMenberDel extends Dialog {

		private Button btn_vsc_del_one = null;
		private String sendnumber = "";
		private String username = "";
		private String groupname = "";
		private int position = 0;
		String isgroup = "";

		public CallGroupMenberDel(Context context, String groupname,
				int position, String sendnumber, String username) {
			super(context);
			this.groupname = groupname;
			this.sendnumber = sendnumber;
			this.position = position;
			this.username = username;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.exit_group);
			btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);

			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Uses the same 800 ms window as the row tap, through the shared last_press.
					if (System.currentTimeMillis() - last_press < 800)
						return;
					last_press = System.currentTimeMillis();

					String usernumber = "";
					for (int i = 0; i < listItem_group.size(); i++) {

						HashMap<String, Object> userinfo = listItem_group
								.get(i);
						// the member being removed is left out of the stored list
						if (userinfo != null && i != position) {
							// Joins the remaining numbers without a trailing comma. For example,
							// rows a, b, c with position 1 give "a,c".
							if (usernumber.length() == 0 || usernumber == null)
								usernumber = (String) userinfo.get("number");
							else
								usernumber += "," + userinfo.get("number");
						}

					}
					// The joined string has no "member[" marker, so process_group_info stores it
					// whole as the group's numbers.
					process_group_info(groupname, usernumber);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String groupinfo = "name[" + groupname + "]memberdel["
							+ sendnumber+ "]";
					map.put("subject", "11");
					map.put("groupname", groupname);
					map.put("groupinfo", groupinfo);
					map.put("groupmsgfrom",callprefix+ getchatlocaluser);
					String SendMsg = getResources().getString(
							R.string.delete_group_msg);
					SendMsg =username+SendMsg;

					// No removal message is sent when the number being removed is the local user's
					// own.
					if (!(callprefix + getchatlocaluser).equalsIgnoreCase(sendnumber))
						xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "11", map);
					// The row is removed only after the stored list is written and the message is
					// sent. The size check guards a position that is now out of range.
					if (position < listItem_group.size())
						listItem_group.remove(position);
					if (list_group_Adapter != null)
						list_group_Adapter.notifyDataSetChanged();
					CallGroupMenberDel.this.dismiss();
				}
			});

		}

	}

	/**
	 * Stores an outgoing ("O") group message in chat history, timestamped with the
	 * xmpp_chat_datetime_format pattern, with unread count "0" and isgroup "1". sendername is the
	 * group name. The caller passes an open database and closes it afterwards, and the return
	 * value is always 0.
	 */
	int SaveMsgGroupToDb(String SendMsg, String msgid, Bitmap thumbnailjpg,
			String sendername, Bitmap phoneicon, String msgfrom,
			DBAdapter database) {

		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + SendMsg);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();

		String sendernamefromphonebook = null;
		String updateindicator = "B";
		String msgrec = null;
		String groupowner = null;
		String celldisplaytype = null;
		String actualfilesize = null;
		String geolocation = null;
		String thumbnailurl = null;
		String datettimeformat = getResources().getString(
				R.string.xmpp_chat_datetime_format);
		sendXmpp_body.FillBody(sendername, "O",
				TimeRender.getDate(datettimeformat), SendMsg, "0",
				sendernamefromphonebook, updateindicator, msgid, msgrec,
				groupowner, thumbnailurl, thumbnailjpg, celldisplaytype,
				actualfilesize, geolocation, phoneicon);
		sendXmpp_body.setUnreadmsgacc("0");
		sendXmpp_body.setIsgroup("1");
		sendXmpp_body.setMsgfrom(msgfrom);
		sendXmpp_body.setSendnumber(sendername);
		// Nothing is inserted when DB_DATA_OP returns null values.
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessionHistory(this,
				SendMsg, sendername, "O", phoneicon,
				TimeRender.getDate(datettimeformat), sendXmpp_body,
				"OUTGOING");
		if (cv != null) {
			database.insertchathistory(cv);
		}
		return 0;
	}
	/**
	 * When groupinfo contains "member[", only the text up to the next "]" is kept, so
	 * "name[g]member[a,b]" becomes "a,b". Otherwise the string is stored as it is. An existing
	 * group row is updated with name list "no", and a missing row is inserted.
	 */
	private void process_group_info(String groupname, String groupinfo) {
		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " groupinfo:" + groupinfo);
		int beginsqbaq = -1, endsqbaq;
		int localIndex = groupinfo.indexOf("member[", 0);
		if (localIndex >= 0) {
			beginsqbaq = groupinfo.indexOf("[", localIndex);
			endsqbaq = groupinfo.indexOf("]", localIndex);
			groupinfo = groupinfo.substring(beginsqbaq + 1, endsqbaq);
		}
		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " usernumber:" + groupinfo);
		ContentValues cv = DB_DATA_OP
				.ValuesForGroupInfo(groupname, "no", groupinfo);
		if (cv != null) {
			DBAdapter database = new DBAdapter(this);
			try {
				database.open();
				Cursor c = database.GetGroupInfoBygroupname(groupname);
				if (c != null) {
					if (c.getCount() > 0)
						database.updateGroupInfo(groupname, "no", groupinfo);
					else
						database.InsertGroupInfo(cv);
				} else
					database.InsertGroupInfo(cv);
				if (c != null)
					c.close();
				database.close();
			} catch (SQLException e) {
				// A failed open returns without writing. The in-memory list is still changed
				// afterwards by the caller.
				return;
			}

		}
	}
	
	/**
	 * Runnable that uploads the local file at FileAddr into the picaddr server folder through
	 * Http_upload. Any exception is only printed, with no retry and no UI feedback.
	 */
	class SendThunmFileToServerByHttp implements Runnable {
		private String FileAddr = null;

		public SendThunmFileToServerByHttp(String FileAddr) {
			this.FileAddr = FileAddr;
		}

		@Override
		public void run() {
			try {

				Http_upload.UpLoadPicToServer(FileAddr, EditGroup.this, picaddr);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
