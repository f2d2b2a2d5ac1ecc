/*
 * Carries a file message's record (message id, type, size, path, sender, user address and picture
 * id) across Android components as a Parcelable, and names the database columns for such records.
 * writeToParcel and CREATOR must keep the same field order and types. The Cursor path copies the
 * current row into ContentValues and passes it on to createFromContentValue.
 */
package com.cyvenia.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class File_info implements Parcelable {

	public static String FIELD_ID = "id";
	public static String FIELD_MSGID = "msgid";
	public static String FIELD_FILE_TYPE = "filetype";
	public static String FIELD_FILE_SIZE = "filesize";
	public static String FIELD_FILEURL = "fileurl";
	public static String FIELD_FILEPATH = "filepath";
	public static String FIELD_FILELOAD = "fileload";
	public static String FIELD_FROMWHO = "fromwho";
	public static String FIELD_THUMB_FILEURL = "filethumburl";
	public static String FIELD_THUMB_FILEPATH = "filethumbpath";

	/**
	 * Column order for queries; it also lists URL, load and thumbnail columns that have no
	 * matching instance field.
	 */
	public  static final String[] full_projection = new String[] { FIELD_ID,
			FIELD_MSGID, FIELD_FILE_TYPE, FIELD_FILE_SIZE, FIELD_FILEURL,
			FIELD_FILEPATH, FIELD_FILELOAD, FIELD_FROMWHO,FIELD_THUMB_FILEURL
			,FIELD_THUMB_FILEPATH };
     public int id=-1;
     public String msgid="";
     public String filetype="";
     public String filesize="";
     public String filepath="";
     public String fromwho="";
     public String useraddr="no";
     public String userpicid="0";
     
     


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(msgid);
		dest.writeString(filetype);
		dest.writeString(filesize);
		dest.writeString(filepath);
		dest.writeString(fromwho);
		dest.writeString(useraddr);
		// userpicid travels as an int, so it must hold a decimal integer: "0" round-trips as "0",
		// while a non-numeric value makes Integer.valueOf throw NumberFormatException.
		dest.writeInt(Integer.valueOf(userpicid));
	}

	/** Reads back what writeToParcel wrote, in the same order. */
	public static final Parcelable.Creator<File_info> CREATOR = new Parcelable.Creator<File_info>() {
		public File_info createFromParcel(Parcel in) {
			File_info info = new File_info();
			info.id = in.readInt();
			info.msgid = in.readString();
			info.filetype = in.readString();
			info.filesize = in.readString();
			info.filepath = in.readString();
			info.fromwho = in.readString();
			info.useraddr = in.readString();
			info.userpicid = String.valueOf(in.readInt());
			return info;
		}

		public File_info[] newArray(int size) {
			return new File_info[size];
		}
	};

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();

		return args;
	}

	public void createFromDb(Cursor cursor) {
		ContentValues args = new ContentValues();
		// Reads the cursor's current row, so the caller must position the cursor first.
		DatabaseUtils.cursorRowToContentValues(cursor, args);
		createFromContentValue(args);
	}

	public void createFromContentValue(ContentValues args) {

	}

}
