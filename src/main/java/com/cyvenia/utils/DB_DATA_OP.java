/*
 * Prepares ContentValues rows for the chathistory, groupinfo and file tables, and looks up
 * phone-book contacts with their photos. ChatValuesForChatSessionHistory copies an Xmpp_MsgBody
 * field by field and turns its two Bitmaps into PNG bytes through png. Contact lookups go through
 * findContact, which queries the phone-number table and fetches the photo through GetIconUser.
 * getPhoneContactsBynumber and getPhoneContactsIconByname return only that photo.
 * have_chat_session is a static flag kept here for other code; nothing in this file reads it.
 */
package com.cyvenia.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.cyvenia.ui.chathistory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Builds the rows that DBAdapter stores: chat history, group info and file info.
 */
public class DB_DATA_OP {
	/** 1 while the chat list is on screen. */
	public static int have_chat_session = 0;

	/**
	 * A chathistory row from a filled message body; the sender name, direction and time come
	 * from the body as FillBody took them. Icons are stored as PNG.
	 */
	public static ContentValues ChatValuesForChatSessionHistory(Context ctx, String msg,
			String sendername, String inout, Bitmap usericon, String datetime, Xmpp_MsgBody body,
			String direction) {
		// Every column comes from body, so with no body there is no row and the caller gets null.
		if (body == null)
			return null;
		ContentValues cv = new ContentValues();
		cv.put(chathistory.SENDERNAME, body.sendername);
		cv.put(chathistory.INOUT, body.inout);
		cv.put(chathistory.DATETIME, body.datetime);
		cv.put(chathistory.MESSAGETEXT, body.messagetext);
		cv.put(chathistory.MESSAGETYPE, body.messagetype);
		cv.put(chathistory.SENDNAMEFROMPHONEBOOK, body.sendnamefromphonebook);
		cv.put(chathistory.UPDATEINDICATOR, body.updateindicator);
		cv.put(chathistory.MSGID, body.msgid);
		cv.put(chathistory.MSGREC, body.msgrec);
		cv.put(chathistory.GROUPOWNER, body.groupowner);
		cv.put(chathistory.THUMBNAILURL, body.thumbnailurl);
		// ContentValues cannot hold a Bitmap, so each image is stored as a PNG byte array; a null
		// bitmap stores null.
		cv.put(chathistory.THUMBNAILJPG, png(body.thumbnailjpg));
		cv.put(chathistory.CELLDISPLAYTYPE, body.celldisplaytype);
		cv.put(chathistory.ACTUALFILESIZE, body.actualfilesize);
		cv.put(chathistory.GEOLOCATION, body.geolocation);
		cv.put(chathistory.USERICON, png(body.usericon));
		// unreadmsgacc and isgroup start as "0" in Xmpp_MsgBody, so they are null here only if a
		// setter was given null.
		cv.put(chathistory.UNREADMSGACC, body.unreadmsgacc);
		cv.put(chathistory.ISGROUP, body.isgroup);
		cv.put(chathistory.MSGFROM, body.msgfrom);
		cv.put(chathistory.SENDNUMBER, body.sendnumber);
		cv.put(chathistory.STRICKERNAME, body.stickername);
		return cv;
	}

	/**
	 * Builds one row per call; the member numbers go into a single column, in whatever form the
	 * caller has joined them.
	 */
	public static ContentValues ValuesForGroupInfo(String groupname, String membername,
			String membernumbers) {
		ContentValues cv = new ContentValues();
		cv.put(groupinfo.GROUPNAME, groupname);
		cv.put(groupinfo.MEMBERNAME, membername);
		cv.put(groupinfo.MEMBERNUMBER, membernumbers);
		return cv;
	}

	/**
	 * Every value is stored as the string given, the file size included.
	 */
	public static ContentValues ValuesForFileInfo(Context ctx, String msgid, String filetype,
			String filesize, String fileurl, String filepath, String fileload, String fromwho,
			String thumburl, String thumbpath) {
		ContentValues cv = new ContentValues();
		cv.put(File_info.FIELD_MSGID, msgid);
		cv.put(File_info.FIELD_FILE_TYPE, filetype);
		cv.put(File_info.FIELD_FILE_SIZE, filesize);
		cv.put(File_info.FIELD_FILEURL, fileurl);
		cv.put(File_info.FIELD_FILEPATH, filepath);
		cv.put(File_info.FIELD_FILELOAD, fileload);
		cv.put(File_info.FIELD_FROMWHO, fromwho);
		cv.put(File_info.FIELD_THUMB_FILEURL, thumburl);
		cv.put(File_info.FIELD_THUMB_FILEPATH, thumbpath);
		return cv;
	}

	/** The photo of a phone-book contact, or null. */
	public static Bitmap GetIconUser(Context ctx, long photoid, long contactid) {
		// A photo id of 0 or less means the contact has no photo, so the provider is not queried.
		// The stream is opened by contact id. A null stream gives null, and so does a stream that
		// BitmapFactory cannot decode.
		if (photoid <= 0)
			return null;
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
		return input == null ? null : BitmapFactory.decodeStream(input);
	}

	public static Bitmap getPhoneContactsBynumber(Context ctx, String number) {
		// Matches the stored number exactly, so the formatting must agree: "+1 555" and "1555" do
		// not match.
		ContactsInfo info = findContact(ctx, Phone.NUMBER + "=?", number);
		return info == null ? null : info.Getphoto();
	}

	public static Bitmap getPhoneContactsIconByname(Context ctx, String name) {
		ContactsInfo info = getPhoneContactsByname(ctx, name);
		return info == null ? null : info.Getphoto();
	}

	/** The phone-book contact with this display name, or null. */
	public static ContactsInfo getPhoneContactsByname(Context ctx, String name) {
		// Matches the display name exactly as the provider stores it.
		return findContact(ctx, Phone.DISPLAY_NAME + "=?", name);
	}

	/**
	 * where must hold exactly one "?", which is bound to value. A null value returns null before
	 * any query. When several contacts share the name or number, only the first row is used.
	 */
	static ContactsInfo findContact(Context ctx, String where, String value) {
		if (value == null)
			return null;
		Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID }, where, new String[] { value }, null);
		if (c == null)
			return null;
		try {
			if (!c.moveToFirst())
				return null;
			// The indexes follow the projection: 0 is the name, 1 the number, 2 the contact id and
			// 3 the photo id. Reordering the projection changes what is read here.
			Bitmap photo = GetIconUser(ctx, c.getLong(3), c.getLong(2));
			return new ContactsInfo(c.getString(0), c.getString(1), c.getLong(2), photo, null);
		} finally {
			// The finally block closes the cursor on every path, including the early return when
			// no row matches.
			c.close();
		}
	}

	static byte[] png(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored and the full image is encoded.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}
}
