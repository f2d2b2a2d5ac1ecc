/*
 * Keeps the app's local SQLite store in eleven tables: SIP accounts, outgoing filters, SIP
 * messages, call logs, chat history, contacts, phonebook entries, file transfers, group members,
 * recentlyonline users and stricker rows. A nested SQLiteOpenHelper builds the tables from the
 * CREATE strings when the file is new. When the file's stored version is lower than
 * DATABASE_VERSION, it runs numbered upgrade steps and then the same CREATE pass. open() must run
 * before any data method, because every method goes through the db handle that open() sets. Most
 * methods run one query, insert, update or delete and return a row id, a changed-rows flag, a
 * list, or a Cursor the caller has to close. The public column index constants let callers read
 * those cursors by position.
 */
package com.cyvenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.cyvenia.api.SipProfile;
import com.cyvenia.models.Filter;
import com.cyvenia.models.SipMessage;
import com.cyvenia.ui.chathistory;
import com.cyvenia.ui.contactbody;
import com.cyvenia.utils.File_info;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.groupinfo;
import com.cyvenia.utils.phonebook;
import com.cyvenia.utils.recentlyonline;
import com.cyvenia.utils.stricker_image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All data methods share the single db handle and none of them opens it lazily, so callers pair
 * open() and close() around their use.
 */
public class DBAdapter {

	// ===============================================
	// Database declaration
	// ===============================================
	private final Context context;
	/**
	 * Created once in the constructor and never replaced, so the null checks in open() and close()
	 * always pass in the code shown.
	 */
	private DatabaseHelper databaseHelper;
	/**
	 * Null until open() runs, and close() leaves the last handle here, so a non-null value does
	 * not mean the database is usable.
	 */
	private SQLiteDatabase db;
	/**
	 * Set only by open() and cleared only by close(); it tracks calls to those two methods, not
	 * the state of the SQLite connection itself.
	 */
	private boolean opened = false;

	/**
	 * File name handed to SQLiteOpenHelper; changing it makes the helper create a fresh, empty
	 * database instead of upgrading the existing file.
	 */
	private static final String DATABASE_NAME = "com.ComNetphone.db";
	/**
	 * The helper compares this with the version stored in the file and calls onUpgrade with the
	 * older number; raising it needs a matching aOldVersion < N block in onUpgrade for the schema
	 * change.
	 */
	private static final int DATABASE_VERSION = 47;

	/**
	 * Log tag used by the upgrade steps and most data methods; it is static but not final.
	 */
	static String THIS_FILE = "SIP ACC_DB";

	/*
	+++++++++++++++++++++++++++current table array+++++++++++++++++++++++++++++
	*/
	private static final String ACCOUNTS_TABLE_NAME = "accounts";
	private static final String MESSAGES_TABLE_NAME = "messages";
	private static final String CALLLOGS_TABLE_NAME = "calllogs";
	private static final String FILTERS_TABLE_NAME = "outgoing_filters";
	private static final String CHAT_HISTORY_TABLE_NAME = "chathistory";
	private static final String CONTACTS_TABLE_NAME = "contacts";
	private static final String PHONEBOOK_TABLE_NAME = "phonebook";
	private static final String FILE_INFO_TABLE_NAME = "fileinfo";
	private static final String GROUP_INFO_TABLE_NAME = "groupinfo";
	private static final String STRICKER_TABLE_NAME = "stricker";

	private static final String RECENTLY_ONLINE_TABLE_NAME = "recentlyonline";
	
	/*===============================================================================
	accounts
	================================================================================*/
	private static final String TABLE_ACCOUNT_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ACCOUNTS_TABLE_NAME
			+ " ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "active"
			+ " INTEGER,"
			+ "wizard"
			+ " TEXT,"
			+ "display_name"
			+ " TEXT,"
			+ "priority"
			+ " INTEGER,"
			+ "acc_id"
			+ " TEXT NOT NULL,"
			+ "reg_uri"
			+ " TEXT,"
			+ "mwi_enabled"
			+ " BOOLEAN,"
			+ "publish_enabled"
			+ " INTEGER,"
			+ "reg_timeout"
			+ " INTEGER,"
			+ "ka_interval"
			+ " INTEGER,"
			+ "pidf_tuple_id"
			+ " TEXT,"
			+ "force_contact"
			+ " TEXT," 
			+ "allow_contact_rewrite"
			+ " INTEGER," 
			+ "contact_rewrite_method"
			+ " INTEGER,"
			+ "contact_params"
			+ " TEXT,"
			+ "contact_uri_params"
			+ " TEXT,"
			+ "transport"
			+ " INTEGER,"
			+ "use_srtp"
			+ " INTEGER,"
			+ "use_zrtp"
			+ " INTEGER,"
			+ "proxy"
			+ " TEXT,"
			+ "reg_use_proxy"
			+ " INTEGER,"
			+ "realm"
			+ " TEXT,"
			+ "scheme"
			+ " TEXT,"
			+ "username"
			+ " TEXT,"
			+ "datatype"
			+ " INTEGER,"
			+ "data"
			+ " TEXT,"
			+ "sip_stack"
			+ " INTEGER,"
			+ "vm_nbr"
			+ " TEXT,"
			+ "reg_dbr"
			+ " INTEGER,"
			+ "try_clean_reg"
			+ " INTEGER"
			+ ");";

	/*===============================================================================
	calllogs
	================================================================================*/
	// Call logs
	private static final String TABLE_CALLLOGS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+ CALLLOGS_TABLE_NAME +" (" +
					"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					"name" + " TEXT," +
					"numberlabel" + " TEXT," +
					"numbertype" + " INTEGER," +
					"date" + " INTEGER," +"duration" + " INTEGER," +"new" + " INTEGER," +
					"number" + " TEXT," +
					"type" + " INTEGER," +
					"callchagre" + " TEXT,"+
				"record_path" + " TEXT,"+
					"username" + " TEXT," + 
					"usernumber" + " TEXT,"+
					"shortcode" + " TEXT," +
					"usericon" + " blob"+
					");";

	/**
	 * Positions in logs_projection, not in the CREATE statement: the table declares date before
	 * duration, while the projection and these constants put duration at 4 and date at 5. They fit
	 * cursors from GetlastLog, getAllCallLogs and getCallLog.
	 */
	public static final int ID_COLUMN_INDEX=0;
	public static final int CALLER_NAME_COLUMN_INDEX=1;
	public static final int CALLER_NUMBERLABEL_COLUMN_INDEX=2;//电话的
	public static final int CALLER_NUMBERTYPE_COLUMN_INDEX=3;//电话的
	public static final int DURATION_COLUMN_INDEX=4;
	public static final int DATE_COLUMN_INDEX=5;
	public static final int NEW_COLUMN_INDEX=6;
	public static final int NUMBER_COLUMN_INDEX=7;//电话的
	public static final int CALL_TYPE_COLUMN_INDEX=8;
	public static final int CALL_CHARGE_COLUMN_INDEX=9;
	public static final int RECORD_PATH_COLUMN_INDEX=10;
	
	//历史记录中保存，聊天链接
	public static final int HISTORY_username_COLUMN_INDEX=11;
	/**
	 * Positions 11 to 14 are the caller details that updateCallHistory fills in; onUpgrade adds
	 * these four columns at version 46 for older files.
	 */
	public static final int HISTORY_usernumber_COLUMN_INDEX=12;
	public static final int HISTORY_shortcode_COLUMN_INDEX=13;
	public static final int HISTORY_usericon_COLUMN_INDEX=14;
	
	/**
	 * The order of names here defines the meaning of the index constants above, so adding or
	 * moving a name shifts every constant after it.
	 */
	private static final String[] logs_projection = new String[] {
        "_id", "name", "numberlabel", "numbertype", "duration", "date", "new", "number", "type","callchagre","record_path",//电话
        "username","usernumber","shortcode","usericon"
	};

	/*===============================================================================
	FILTERS
	================================================================================*/
	private static final String TABLE_FILTERS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+FILTERS_TABLE_NAME+" (" +
					"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					"priority" + " INTEGER," +
					"account" + " INTEGER," +
					"matches" + " TEXT," +
					"replace" + " TEXT," +
					"action" + " INTEGER" +
					");";

	/**
	 * Holds the recentlyonline rows; GetRecentlyOnline reads at most five of them and
	 * DelRecentlyOnline empties the table.
	 */
	private static final String TABLE_RECENTLY_ONLINE =
			"CREATE TABLE IF NOT EXISTS "+RECENTLY_ONLINE_TABLE_NAME+" (" +
					recentlyonline.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					recentlyonline.USERNAME + " TEXT," +
					recentlyonline.USERNUMBER + " TEXT," +
					recentlyonline.DATETIME + " TEXT," +
					recentlyonline.ICON_HEAD + " blob" +
					");";
	/**
	 * Positions of DATETIME and ICON_HEAD in the column order of the CREATE statement above, where
	 * the id is 0, USERNAME 1 and USERNUMBER 2.
	 */
	public static final int DATITIME_COLUMN_INDEX = 3;
	public static final int ICON_HEAD_COLUMN_INDEX =4;

	/**
	 * One row per group member, with GROUPNAME repeated on each member row, which is why the
	 * update and delete methods below match on GROUPNAME and touch every row of that group.
	 */
	private static final String TABLE_GROUP_INFO = "CREATE TABLE IF NOT EXISTS "
			+ GROUP_INFO_TABLE_NAME
			+ " ("
			+ groupinfo.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ groupinfo.GROUPNAME
			+ " TEXT," 
			+ groupinfo.MEMBERNAME 
			+ " TEXT,"
			+ groupinfo.MEMBERNUMBER
			+ " TEXT," 
			+ groupinfo.USERICON
			+ " blob"
			+ ");";
	/**
	 * Positions in the CREATE order of the groupinfo table, with the id at 0.
	 */
	public static final int GROUPNAME_COLUMN_INDEX =1;
	public static final int MEMBERNAME_COLUMN_INDEX =2;
	public static final int MEMBERNUMBER_COLUMN_INDEX=3;
	public static final int MEMBERICON_COLUMN_INDEX=4;

	/**
	 * One row per transferred file, looked up by FIELD_MSGID together with FIELD_FROMWHO; the two
	 * thumbnail columns come last, and versions 33 and 34 append them to older files.
	 */
	private static final String TABLE_FILE_INFO = "CREATE TABLE IF NOT EXISTS "
			+ FILE_INFO_TABLE_NAME
			+ " ("
			+ File_info.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ File_info.FIELD_MSGID
			+ " TEXT," 
			+ File_info.FIELD_FILE_TYPE 
			+ " TEXT,"
			+ File_info.FIELD_FILE_SIZE 
			+ " TEXT,"
			+ File_info.FIELD_FILEURL
			+ " TEXT," 
			+File_info.FIELD_FILEPATH
			+ " TEXT,"
			+File_info.FIELD_FILELOAD
			+ " TEXT," 
			+File_info.FIELD_FROMWHO
			+ " TEXT," 
			+File_info.FIELD_THUMB_FILEURL
			+ " TEXT," 
			+File_info.FIELD_THUMB_FILEPATH
			+ " TEXT"
			+ ");";	
	/**
	 * Positions follow the CREATE order of the fileinfo table, with the id at 0 and the thumbnail
	 * columns at 8 and 9.
	 */
	public static final int FIELD_MSGID_COLUMN_INDEX =1;
	public static final int FIELD_FILE_TYPE_COLUMN_INDEX =2;
	public static final int FIELD_FILE_SIZE_COLUMN_INDEX=3;
	public static final int FIELD_FILEURL_COLUMN_INDEX =4;
	public static final int FIELD_FILEPATH_COLUMN_INDEX=5;
	public static final int FIELD_FILELOADCOLUMN_INDEX =6;
	public static final int FIELD_FROMWHOCOLUMN_INDEX =7;
	public static final int FIELD_FILETHUMBURL_COLUMN_INDEX =8;
	public static final int FIELD_FILEPATH_THUMBURL_COLUMN_INDEX =9;
	
	/**
	 * One-to-one and group chat rows share this table: ISGROUP '1' marks group rows, INOUT holds
	 * 'I' or 'O', and UPDATEINDICATOR holds the per-row status letters that the queries below
	 * filter on.
	 */
	private static final String TABLE_CHAT_HISTORY_CREATE =
			"CREATE TABLE IF NOT EXISTS "+CHAT_HISTORY_TABLE_NAME+" (" 
					+ chathistory.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ chathistory.SENDERNAME + " TEXT," 
					+ chathistory.INOUT + " CHAR (2,0)," 
					+ chathistory.DATETIME + " DATETIME,"+ 
					chathistory.MESSAGETEXT + " TEXT," 
					+ chathistory.MESSAGETYPE + " TEXT," 
					+ chathistory.SENDNAMEFROMPHONEBOOK + " TEXT,"
					+chathistory.UPDATEINDICATOR + " CHAR (1,0)," 
					+ chathistory.MSGID + " TEXT," 
					+ chathistory.MSGREC + " TEXT," 
					+ chathistory.GROUPOWNER + " TEXT," 
					+ chathistory.THUMBNAILURL+ " TEXT," 
					+ chathistory.THUMBNAILJPG+ " blob,"
					+ chathistory.CELLDISPLAYTYPE+ " TEXT," 
					+ chathistory.ACTUALFILESIZE+ " TEXT," 
				    +chathistory.GEOLOCATION+ " TEXT," 
					+ chathistory.USERICON + " blob," 
					+ chathistory.UNREADMSGACC+ " TEXT,"
					+ chathistory.ISGROUP+ " TEXT," 
					+ chathistory.MSGFROM + " TEXT," 
					+ chathistory.SENDNUMBER+ " TEXT,"
					+ chathistory.MEMBER_READ_NUM+ " INTEGER,"
					+ chathistory.MEMBER_NUM+ " INTEGER,"
					+ chathistory.JOINMGROUPNAME+ " TEXT," 
					+ chathistory.JOINMGROUPNUMBER+ " TEXT," 
					+ chathistory.DELALL+ " TEXT," 
					+ chathistory.STRICKERNAME+ " TEXT" 
					+ ");";

	/**
	 * These match the column order of the CREATE statement, with GROUPOWNER at 10 declared further
	 * down. They line up with a cursor only when its projection lists the columns in that same
	 * order.
	 */
	public static final int FIELD_ID_COLUMN_INDEX = 0;
	public static final int SENDERNAMECOLUMN_INDEX = 1;
	public static final int INOUT_COLUMN_INDEX = 2;
	public static final int DATETIME_COLUMN_INDEX = 3;
	public static final int MESSAGETEXT_COLUMN_INDEX =4;
	public static final int MESSAGETYPE_COLUMN_INDEX =5;
	public static final int SENDNAMEFROMPHONEBOOKCOLUMN_INDEX = 6;
	public static final int UPDATEINDICATOR_COLUMN_INDEX = 7;
	public static final int MSGID_COLUMN_INDEX = 8;
	public static final int MSGREC_COLUMN_INDEX = 9;
	//多媒体
	public static final int THUMBNAILURL_COLUMN_INDEX = 11;
	public static final int THUMBNAILJPG_COLUMN_INDEX = 12;
	public static final int CELLDISPLAYTYPE_COLUMN_INDEX = 13;
	public static final int ACTUALFILESIZE_COLUMN_INDEX = 14;
	public static final int GEOLOCATION_COLUMN_INDEX = 15;
	public static final int USERICON_COLUMN_INDEX = 16;
	public static final int UNREAD_MSG_COLUMN_INDEX = 17;
	
	public static final int ISGROUP_COLUMN_INDEX = 18;
	public static final int SEND_USER_COLUMN_INDEX = 19;
	public static final int SENDNUMBER_COLUMN_INDEX=20;
	public static final int MEMBER_READ_NUM_COLUMN_INDEX=21;
	public static final int MEMBER_NUM_COLUMN_INDEX=22;
	public static final int JOINMGROUPNAME_COLUMN_INDEX =23;
	public static final int JOINMGROUPNUMBER_COLUMN_INDEX =24;
	public static final int DELALL_COLUMN_INDEX =25;
	public static final int STRICKERNAME_COLUMN_INDEX =26;
	//GROUPOWNER_COLUMN_INDEX
	public static final int GROUPOWNER_COLUMN_INDEX=10;

	/**
	 * Contacts are found either by FIELD_USERNUMBER or by FIELD_USERADDR, which
	 * InsertUserContactMapingname fills with the mapped number; FIELD_BLACK '1' marks a
	 * blacklisted row.
	 */
	private static final String TABLE_CONTACTS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+CONTACTS_TABLE_NAME+" (" 
					+ contactbody.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ contactbody.FIELD_USERNAME + " TEXT," 
					+ contactbody.FIELD_USERNUMBER + " TEXT," 
					+ contactbody.FIELD_USERADDR + " TEXT,"
                    + contactbody.FIELD_USERPICID + " INTEGER," 
                    +contactbody.FIELD_BLACK + " TEXT," 
                    +contactbody.ROSTER + " TEXT"
                    + ");";

	/**
	 * Phonebook rows start without a country code; updatephonebookCountrycode later writes one
	 * code into every row, and the lookups also match that code joined to the number.
	 */
	private static final String TABLE_PHONEBOOK_CREATE =
			"CREATE TABLE IF NOT EXISTS "+PHONEBOOK_TABLE_NAME+" (" 
					+ phonebook.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ phonebook.FIELD_USERNAME + " TEXT," 
					+ phonebook.FIELD_USERNUMBER + " TEXT," 
					+ phonebook.FIELD_COUNTRYCODE + " TEXT" 
					+ ");";

	/**
	 * The first two apply to contacts cursors and the PHONEBOOK_ ones to phonebook cursors; both
	 * tables put the user name at 1 and the number at 2.
	 */
	public static final int USERNAME_COLUMN_INDEX = 1;
	public static final int USERNUMBER_COLUMN_INDEX = 2;
	public static final int PHONEBOOK_USERNAME_COLUMN_INDEX = 1;
	public static final int PHONEBOOK_USERNUMBER_COLUMN_INDEX = 2;
	

	/*===============================================================================
	messages
	================================================================================*/

	/**
	 * SQL statement to create the messages table.
	 */
	private static final String TABLE_MESSAGES_CREATE =
			"CREATE TABLE IF NOT EXISTS "+MESSAGES_TABLE_NAME+" (" +
					SipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					SipMessage.FIELD_FROM + " TEXT," +
					SipMessage.FIELD_TO + " TEXT," +
					SipMessage.FIELD_CONTACT + " TEXT," +
					SipMessage.FIELD_BODY + " TEXT," +
					SipMessage.FIELD_MIME_TYPE + " TEXT," +
					SipMessage.FIELD_TYPE + " INTEGER," +
					SipMessage.FIELD_DATE + " INTEGER," +
					SipMessage.FIELD_STATUS + " INTEGER," +
					SipMessage.FIELD_READ + " BOOLEAN," +
					SipMessage.FIELD_FROM_FULL + " TEXT" +
					");";

	/*===============================================================================
	STRICKERS
	================================================================================*/
	public static final int stricker_serial_num_COLUMN_INDEX =1;
	/**
	 * Positions follow the CREATE order of the stricker table. Index 11, named photo_url, points
	 * at the photo blob column, and 14 to 17 point at the byte copies of c_name, c_name_s, c_desc
	 * and c_desc_s.
	 */
	public static final int stricker_sys_name_COLUMN_INDEX =2;
	public static final int stricker_name_COLUMN_INDEX =3;
	public static final int stricker_c_name_COLUMN_INDEX =4;
	public static final int stricker_c_name_s_COLUMN_INDEX = 5;
	public static final int stricker_desc_COLUMN_INDEX = 6;
	public static final int stricker_c_desc_COLUMN_INDEX =7;
	public static final int stricker_c_desc_s_COLUMN_INDEX = 8;
	public static final int stricker_price_COLUMN_INDEX = 9;
	public static final int stricker_image_url_COLUMN_INDEX = 10;
	public static final int stricker_photo_url_COLUMN_INDEX =11;
	public static final int stricker_isbuy_url_COLUMN_INDEX =12;
	public static final int stricker_strickertype_url_COLUMN_INDEX =13;
	public static final int stricker_c_name1_COLUMN_INDEX =14;
	public static final int stricker_c_name_s1_COLUMN_INDEX =15;
	public static final int stricker_c_desc1_COLUMN_INDEX =16;
	public static final int stricker_c_desc_s1_COLUMN_INDEX = 17;

	/**
	 * The four trailing blob columns hold byte copies of the matching text columns, written from
	 * String.getBytes() by InsertStricker and by both update methods.
	 */
	private static final String TABLE_STRICKER =
			"CREATE TABLE IF NOT EXISTS "+STRICKER_TABLE_NAME+" (" 
					+ stricker_image.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ stricker_image.serial_num + " TEXT," 
					+ stricker_image.sys_name + " TEXT," 
					+ stricker_image.name+ " TEXT," 
					+ stricker_image.c_name + " TEXT," 
					+stricker_image.c_name_s + " TEXT,"
					+ stricker_image.desc + " TEXT," 
					+ stricker_image.c_desc + " TEXT," 
					+ stricker_image.c_desc_s + " TEXT,"
					+ stricker_image.price + " TEXT,"
					+ stricker_image.image_url + " TEXT,"
					+ stricker_image.photo + " blob,"
					+ stricker_image.isbuy + " TEXT,"
					+ stricker_image.strickertype + " TEXT," 
					 +stricker_image.c_name1 + " blob,"
					 +stricker_image.c_name_s1 + " blob,"
					 +stricker_image.c_desc1 + " blob,"
					 +stricker_image.c_desc_s1 + " blob"
					+ ");";

	/**
	 * Helper class to manage database creation and version management.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Constructor.
		 * 
		 * @param context Application context.
		 */
		DatabaseHelper(final Context context) {
			// A null cursor factory gives the default cursors; the version passed here decides
			// whether the first getWritableDatabase() call runs onCreate, onUpgrade or neither.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Create all database tables.
		 */
		@Override
		public void onCreate(final SQLiteDatabase aDb) {
			// Runs for a brand-new file and again at the end of onUpgrade. Every statement uses IF
			// NOT EXISTS, so a second pass only adds missing tables and leaves existing ones and
			// their rows untouched.
			aDb.execSQL(TABLE_ACCOUNT_CREATE);
			aDb.execSQL(TABLE_CALLLOGS_CREATE);
			aDb.execSQL(TABLE_FILTERS_CREATE);
			aDb.execSQL(TABLE_MESSAGES_CREATE);
			aDb.execSQL(TABLE_CONTACTS_CREATE);
			aDb.execSQL(TABLE_CHAT_HISTORY_CREATE);
			aDb.execSQL(TABLE_FILE_INFO);
			aDb.execSQL(TABLE_GROUP_INFO);
			aDb.execSQL(TABLE_RECENTLY_ONLINE);
			aDb.execSQL(TABLE_PHONEBOOK_CREATE);
			aDb.execSQL(TABLE_STRICKER);
			System.out.println(" onCreate  SQLiteDatabase is");
		}

		/**
		 * Upgrade the database if needed.
		 * 
		 * @param aDb Database handler.
		 * @param aOldVersion Old version number.
		 * @param aNewVersion New version number.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase aDb, final int aOldVersion,
				final int aNewVersion) {
			// The steps are cumulative: each block runs when the old version is below its number,
			// in ascending order. A file at version 40 runs the blocks for 41, 42, 43, 44, 46 and
			// 47, then the CREATE pass at the end.
			Log.w(THIS_FILE, "Upgrading database from version " + aOldVersion + " to "
					+ aNewVersion);

			// Only a version 0 file loses its accounts table here. This statement has no try, so
			// an error ends the upgrade; the table comes back empty from the final onCreate.
			if (aOldVersion < 1) {
				aDb.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE_NAME);
			}

			// Each block sits in its own try, so a failing statement, such as adding a column that
			// already exists, is logged and skips only the rest of that block; later blocks still
			// run.
			if(aOldVersion < 5) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD ka_interval INTEGER");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			// Drops the filters table and all its rows for files older than 6; the final onCreate
			// call recreates it empty.
			if(aOldVersion < 6) {
				aDb.execSQL("DROP TABLE IF EXISTS " + FILTERS_TABLE_NAME);
			}

			if(aOldVersion < 10) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD allow_contact_rewrite INTEGER");
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD contact_rewrite_method INTEGER");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			// Sets transport to 1 where prevent_tcp was 1 and to 2 where use_tcp was 1. For a file
			// at 12, a row with both flags at 0 gets transport 0 here, then 1 in the version 18
			// block that runs after this one.
			if(aOldVersion < 13) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD transport INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=1 WHERE prevent_tcp=1");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=2 WHERE use_tcp=1");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=0 WHERE use_tcp=0 AND prevent_tcp=0");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			// Resets ka_interval to 0 on every account, since there is no WHERE clause,
			// overwriting any stored value.
			if(aOldVersion < 17) {
				try {
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET ka_interval=0");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 18) {
				try {
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=1 WHERE transport=0");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			// New columns get a value on every existing row: reg_use_proxy 3 and sip_stack 0. The
			// later blocks do the same for use_zrtp, reg_dbr and try_clean_reg, with 0, -1 and 0.
			if(aOldVersion < 22) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD reg_use_proxy INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET reg_use_proxy=3");
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD sip_stack INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET sip_stack=0");
					Log.d(THIS_FILE, "Upgrade done");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 23) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD use_zrtp INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET use_zrtp=0");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 24) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD vm_nbr TEXT");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET vm_nbr=''");
					Log.d(THIS_FILE, "Upgrade done");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			// Copies FIELD_FROM into the new FIELD_FROM_FULL column, so rows stored before version
			// 25 end up with both columns holding the same value.
			if(aOldVersion < 25) {
				try {
					aDb.execSQL("ALTER TABLE " + MESSAGES_TABLE_NAME + " ADD " + SipMessage.FIELD_FROM_FULL + " TEXT");
					aDb.execSQL("UPDATE " + MESSAGES_TABLE_NAME + " SET " + SipMessage.FIELD_FROM_FULL + "=" + SipMessage.FIELD_FROM);
					Log.d(THIS_FILE, "Upgrade done");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 26) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD reg_dbr INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET reg_dbr=-1");
					Log.d(THIS_FILE, "Upgrade done");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 27) {
				try {
					aDb.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD try_clean_reg INTEGER");
					aDb.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET try_clean_reg=0");
					Log.d(THIS_FILE, "Upgrade done");
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			// If the old file has no chathistory table, this ALTER throws and is logged. The final
			// onCreate then creates the table with every column, so it still ends up complete.
			if(aOldVersion < 28) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.ISGROUP + " TEXT");
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.MSGFROM + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 29) {
				try {
					// The CREATE string already includes USERICON, so a file at 28 gets the table
					// with that column here. The version 39 ALTER that adds it then fails with a
					// logged duplicate-column error.
					aDb.execSQL(TABLE_GROUP_INFO);					
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 30) {
				try {
					aDb.execSQL(TABLE_RECENTLY_ONLINE);					
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			// callchagre is added at 31 and record_path at 41; they sit at positions 9 and 10 of
			// logs_projection.
			if(aOldVersion < 31) {
				try {
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD callchagre TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 32) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.SENDNUMBER + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 33) {
				try {
					aDb.execSQL("ALTER TABLE " + FILE_INFO_TABLE_NAME + " ADD " + File_info.FIELD_THUMB_FILEURL + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 34) {
				try {
					aDb.execSQL("ALTER TABLE " + FILE_INFO_TABLE_NAME + " ADD " + File_info.FIELD_THUMB_FILEPATH + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 35) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.MEMBER_READ_NUM + " INTEGER");
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.MEMBER_NUM + " INTEGER");	
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}	
			if(aOldVersion < 36) {
				try {
					aDb.execSQL(TABLE_PHONEBOOK_CREATE);					
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 37) {
				try {
					aDb.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME + " ADD " + contactbody.FIELD_BLACK + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 38) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.JOINMGROUPNAME + " TEXT");
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.JOINMGROUPNUMBER + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 39) {
				try {
					aDb.execSQL("ALTER TABLE " + GROUP_INFO_TABLE_NAME + " ADD " + groupinfo.USERICON + " blob");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 40) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.DELALL + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 41) {
				try {
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD record_path TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(aOldVersion < 42) {
				try {
					aDb.execSQL("ALTER TABLE " + CHAT_HISTORY_TABLE_NAME + " ADD " + chathistory.STRICKERNAME + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			// As with the group table at 29, the CREATE string already has the four *1 blob
			// columns. A file at 42 gets them here, and the version 44 block then fails on its
			// first ALTER and skips the other three.
			if(aOldVersion < 43) {
				try {
					aDb.execSQL(TABLE_STRICKER);			
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 44) {
				try {
					aDb.execSQL("ALTER TABLE " + STRICKER_TABLE_NAME + " ADD " + stricker_image.c_name1 + " blob");
					aDb.execSQL("ALTER TABLE " + STRICKER_TABLE_NAME + " ADD " + stricker_image.c_name_s1 + " blob");
					aDb.execSQL("ALTER TABLE " + STRICKER_TABLE_NAME + " ADD " + stricker_image.c_desc1 + " blob");
					aDb.execSQL("ALTER TABLE " + STRICKER_TABLE_NAME + " ADD " + stricker_image.c_desc_s1 + " blob");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
		
			// The four call log columns are added in one try, so if the first ALTER fails, the
			// other three are not attempted.
			if(aOldVersion < 46) {
				try {
					
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD " + "username" + " TEXT");
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD " + "usernumber" + " TEXT");
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD " + "shortcode" + " TEXT");
					aDb.execSQL("ALTER TABLE " + CALLLOGS_TABLE_NAME + " ADD " + "usericon" + " blob");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(aOldVersion < 47) {
				try {
					
					aDb.execSQL("ALTER TABLE " + CONTACTS_TABLE_NAME + " ADD " + contactbody.ROSTER + " TEXT");

					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:" + aOldVersion);
				}catch(SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			// The CREATE pass runs last, so the tables dropped above (accounts, outgoing_filters)
			// come back empty and tables the old file never had are created with all their current
			// columns.
			onCreate(aDb);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param ctx Application context.
	 */
	public DBAdapter(final Context ctx) {
		// Only the helper is built here; the database file is not touched until open().
		context = ctx;
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Open the database for writing.
	 * 
	 * @return The database access.
	 * @throws SQLException if the database could be neither opened or created
	 */
	public DBAdapter open() throws SQLException {
		if (databaseHelper != null) {
			// The first call creates or upgrades the file through DatabaseHelper. It throws if the
			// file cannot be opened, and then opened keeps its previous value.
			db = databaseHelper.getWritableDatabase();
			opened = true;
		}
		return this;
	}

	/**
	 * Close the database.
	 */
	public void close() {
		// Closes the helper's database; db still refers to it afterwards, so every data method
		// needs another open() before use.
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		opened = false;
	}

	/**
	 * Return true if DB has been opened
	 * @return whether the database is open
	 */
	public boolean isOpen() {
		// Reports the flag kept by open() and close(), not a check on the SQLite connection.
		return opened;
	}

	// ===============================================
	// Accounts table handling
	// ===============================================
	/**
	 * Delete an account.
	 * 
	 * @param account The account to delete
	 * @return true if deleted successfully otherwise false
	 */
	public boolean deleteAccount(final SipProfile account) {
		// The numeric id is concatenated into the clause rather than bound. Returns false when no
		// row has that id.
		return db.delete(ACCOUNTS_TABLE_NAME, "id=" + account.id, null) > 0;
	}

	/**
	 * Update an account.
	 * 
	 * @param account The account to update
	 * @return true if updated successfully otherwise false
	 */
	public boolean updateAccount(final SipProfile account) {
		// Writes every value from getDbContentValues() onto the row with account.id; returns false
		// if there is no such row.
		return db.update(ACCOUNTS_TABLE_NAME, account.getDbContentValues(),
				"id=" + account.id, null) > 0;
	}

	public boolean updateAccountPriority(long accId, int currentPriority) {
		ContentValues args = new ContentValues();
		args.put("priority", currentPriority);
		// Changes only the priority column; getListAccounts sorts by it, highest first.
		return db.update(ACCOUNTS_TABLE_NAME, args, "id=" + accId, null) > 0;
	}

	/**
	 * Insert an account.
	 * 
	 * @param account The account to insert
	 * @return the new rowId
	 */
	public long insertAccount(final SipProfile account) {
		// The profile's id field is not set here; the caller gets the new row id, or -1 if the
		// insert failed.
		return db.insert(ACCOUNTS_TABLE_NAME, null, account.getDbContentValues());
	}

	/**
	 * Get a cursor on all accounts.
	 * 
	 * @return A list of accounts or an empty array
	 */
	public List<SipProfile> getListAccounts() {
		// Same as getListAccounts(false): all accounts, active or not.
		return getListAccounts(false);
	}

	/**
	 * Get a cursor on all accounts.
	 * 
	 * @param activesOnly Pick only active accounts
	 * @return A list of {@link SipProfile} objects or an empty array
	 */
	public List<SipProfile> getListAccounts(boolean activesOnly) {
		List<SipProfile> ret = new ArrayList<SipProfile>();
		try {
			String whereClause = null;
			String[] whereArgs = null;
			// The filter binds '1' against the active column, which the setAccountActive methods
			// write as 1 or 0.
			if(activesOnly) {
				whereClause = "active=?";
				whereArgs = new String[] {"1"};
			}
			// Highest priority first; accounts with equal priority come back in whatever order
			// SQLite returns them.
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
					whereClause, whereArgs, null, null, "priority DESC");
			// Reads exactly getCount() rows, each turned into a SipProfile by createFromDb at the
			// current cursor position.
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				SipProfile acc = new SipProfile();
				acc.createFromDb(c);
				ret.add(acc);
				c.moveToNext();
			}
			c.close();
			return ret;
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}

	/**
	 * Get an account.
	 * 
	 * @param accountId the ID of the account to retrieve
	 * @return The associated account or null if none
	 */
	public SipProfile getAccount(final long accountId) {
		SipProfile acc = null;
		// A negative id means a new account: it returns a blank SipProfile without touching the
		// database. An id of 0 or more returns null when no row matches. For example,
		// getAccount(-1) gives a blank profile, while getAccount(7) with no row 7 gives null.
		if (accountId >= 0) {
			try {
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "id=" + accountId,
						null, null, null, null);
				int numRows = c.getCount();
				if (numRows > 0) {
					c.moveToFirst();
					acc = new SipProfile();
					acc.createFromDb(c);
					c.close();
					return acc;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
		}else {
			// Default account
			acc = new SipProfile();
		}
		return acc;
	}

	public SipProfile getAccountForWizard(final String wizardId) {
		SipProfile acc = null;
		// A null wizard returns a blank profile; otherwise the first account stored with that
		// wizard is loaded.
		if (wizardId==null) {
			// Default account
			acc = new SipProfile();
		}else {

			try {
				// If several accounts share the wizard, the first row of the unordered result is
				// used.
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "wizard=?",
				new String[] {wizardId}, null, null, null);
				int numRows = c.getCount();
				if (numRows > 0) {
					c.moveToFirst();
					acc = new SipProfile();
					acc.createFromDb(c);
					c.close();
					return acc;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
			
			// If nothing found, create a new account for this wizard
			acc = new SipProfile();
			// The profile made here is not inserted, so it has no row until the caller saves it.
			acc.wizard = wizardId;
		}
		return acc;
	}

	/**
	 * Get the stored values of an account.
	 * 
	 * @param accountId the ID of the account to retrieve
	 * @return The associated values or null if none
	 */
	public ContentValues getAccountValues(final long accountId) {
		ContentValues cv = null;
		// Unlike getAccount, a negative id returns null here rather than a blank set of values.
		if (accountId >= 0) {
			try {
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "id=" + accountId,
						null, null, null, null);
				int numRows = c.getCount();
				if (numRows > 0) {
					c.moveToFirst();
					cv = new ContentValues();
					// Copies each column of full_projection into the ContentValues with its stored
					// type.
					DatabaseUtils.cursorRowToContentValues(c, cv);
					c.close();
					return cv;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
		}
		return cv;
	}
	/**
	 * Set the account to be active or not, broadcasting the account itself with the change.
	 * 
	 * @param accountId The account id to active or deactivate
	 * @param active True if account is active. False if account is inactive.
	 * @param account The account sent along with the broadcast
	 * @return true if update succeed
	 */
	public boolean setAccountActiveBybody(final long accountId, final boolean active,
			final SipProfile account) {
		ContentValues cv = new ContentValues();
		cv.put("active", active ? 1 : 0);
		// The broadcast below is sent only when the update changed a row, so an unknown id
		// produces no broadcast.
		boolean ret = db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
		if (ret) {
			Intent it = new Intent("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED");
			it.putExtra("acc_id", accountId);
			it.putExtra("activate", active);
			// Besides acc_id and activate, this variant attaches the account itself under accbody;
			// setAccountActive sends the same action without it.
			it.putExtra("accbody", account);
			context.sendBroadcast(it);
		}
		return ret;
	}
	/**
	 * Set the account to be actived or not.
	 * 
	 * @param accountId The account id to active or deactivate
	 * @param active True if account is active. False if account is inactive.
	 * @return true if update succeed
	 */
	public boolean setAccountActive(final long accountId, final boolean active) {
		ContentValues cv = new ContentValues();
		cv.put("active", active ? 1 : 0);
		boolean ret = db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
		if (ret) {
			Intent it = new Intent("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED");
			it.putExtra("acc_id", accountId);
			it.putExtra("activate", active);
			context.sendBroadcast(it);
		}
		return ret;
	}

	/**
	 * Set the account to be wizard
	 * 
	 * @param accountId The account id to active or deactivate
	 * @param wizardId The wizard id matching the account
	 * @return true if update succeed
	 */
	public boolean setAccountWizard(final int accountId, final String wizardId) {
		ContentValues cv = new ContentValues();
		cv.put("wizard", wizardId);
		// Sets only the wizard column, matching the row by the id concatenated into the clause.
		return db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
	}


	/**
	 * Get the number of accounts.
	 * 
	 * @return The number of accounts
	 */
	public int getNbrOfAccount() {
		// getNbrOfAccount(false) counts every account, so this no-argument form does too.
		return getNbrOfAccount(false);
	}

	/**
	 * Get number of accounts stored in db
	 * 
	 * @param activesOnly Counts only active accounts when true, every account when false
	 * @return The number of accounts
	 */
	public int getNbrOfAccount(boolean activesOnly) {
		String whereClause = null;
		String[] whereArgs = null;
		if(activesOnly) {
			whereClause = "active=?";
			whereArgs = new String[] {"1"};
		}
		// Counts by fetching the id column and taking the cursor's row count rather than running
		// COUNT.
		Cursor c = db.query(ACCOUNTS_TABLE_NAME, new String[] {"id"}, whereClause, whereArgs, null, null, null);
		int numRows = c.getCount();
		c.close();
		return numRows;
	}

	/**
	 * Remove all accounts
	 */
	public void removeAllAccounts() {
		// Filters are deleted first, then accounts; '1' is a where clause that matches every row.
		db.delete(FILTERS_TABLE_NAME, "1", null);
		db.delete(ACCOUNTS_TABLE_NAME, "1", null);
	}

	// ===============================================
	// callog table handling
	// ===============================================
	
	public boolean updateCallHistory(int logId,String username,String usernumber,String shortcode,Bitmap PHOTOICON) {

		// A call log row is updated only when a number is supplied, so args always holds at least
		// usernumber and the update never runs with empty values.
		if(usernumber== null||usernumber.length()== 0)
		{
		    return false;
		}
		boolean bRet=false;
		Log.i(THIS_FILE,"updateCallHistory logId:"+logId+" username:"+username+" usernumber"+usernumber+" shortcode:"+shortcode+" PHOTOICON:"+PHOTOICON);
		final ContentValues args = new ContentValues();
		 // A null or empty name or short code, or a null icon, is skipped, leaving that column as
		 // it was.
		 if(username!= null&&username.length()>0)
		 {
			 args.put("username",username);
		 }
		 if(usernumber!= null&&usernumber.length()>0)
		 {
			 args.put("usernumber",usernumber);
		 }
		 if(shortcode!= null&&shortcode.length()>0)
		 {
			 args.put("shortcode",shortcode);
		 }
		 if(PHOTOICON!= null)
		 {
		 	Bitmap multi_show_icon=PHOTOICON;
		 	ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
			// PNG is lossless, so the 100 only fills the quality argument. If compress returns
			// false, the icon is left out and the other fields are still written.
			boolean succ2 = multi_show_icon.compress(Bitmap.CompressFormat.PNG, 100,osUserico);
			if(succ2)
			{
				 args.put("usericon",osUserico.toByteArray());
			}
			try {
				osUserico.close();
			} catch (IOException e) {
				e.printStackTrace();
				return bRet;
			}
		 }
		 // Returns true only when the row with logId exists and was changed.
		 bRet = db.update(CALLLOGS_TABLE_NAME, args, "_id="+logId, null) > 0;
		 return bRet;
		
	}
	
	
	/**
	 * Insert a new call log
	 * 
	 * @param args The logs to insert
	 * @return The new row id
	 */
	public long insertCallLog(ContentValues args) {
		// Returns the row id of the insert even if the trim below then deletes that same row.
		final long res = db.insert(CALLLOGS_TABLE_NAME, null, args);
		// Keeps the 500 newest logs by date. With 500 rows stored, a new log dated after all of
		// them pushes out the oldest; a new log dated before all of them is itself deleted.
		removeCallLogExpiredEntries();
		return res;
	}

	/**
	 * Get number of call logs stored
	 * 
	 * @return The number of call logs
	 */
	public int getNbrOfCallLogs() {
		// COUNT always yields one row, so numRows is that count and stays 0 only for an empty
		// table.
		Cursor c = db.rawQuery("SELECT COUNT(_id) FROM "+CALLLOGS_TABLE_NAME+";", null);
		int numRows = 0;
		if(c.getCount() > 0) {
			c.moveToFirst();
			numRows = c.getInt(0);
		}
		c.close();
		return numRows;
	}

	/**
	 * Get the last log
	 * @return A cursor on the most recent log
	 */
	public Cursor GetlastLog() {
		
		// '0,1' means offset 0 and one row, so the cursor holds at most the single newest log by
		// date; the caller must close it.
		Cursor cc=db.query(CALLLOGS_TABLE_NAME, logs_projection, null, null, null, null, "date DESC","0,1");

		  return cc;
	}
	/**
	 * Get all call logs
	 * 
	 * @return A cursor on logs table
	 */
	public Cursor getAllCallLogs() {
		
		// length(number)>0 drops logs whose number is empty or NULL, since length(NULL) is NULL
		// and fails the test.
		return db.query(CALLLOGS_TABLE_NAME, logs_projection, "length(number)>0", null, null, null, "date DESC");
	}

	/**
	 * Get one call log
	 * 
	 * @param callLogId The id of the log to retrieve
	 * @return Cursor on the call log
	 */
	public Cursor getCallLog(int callLogId) {

		Cursor c = null;
		// Negative ids and query errors both return null instead of a cursor, so callers check for
		// null before reading.
		if (callLogId >= 0) {
			try {
				c = db.query(CALLLOGS_TABLE_NAME, logs_projection, "_id="+callLogId,
						null, null, null, null);
			} catch (SQLException e) {
				Log.e(THIS_FILE, "Exception on query", e);
			}
		}
		return c;
	}

	/**
	 * Delete a call log
	 * 
	 * @param callLogId The id of the log to delete
	 * @return true if a log was deleted
	 */
	public boolean deleteOneCallLog(int callLogId) {
		boolean b = db.delete(CALLLOGS_TABLE_NAME, "_id=" + callLogId, null) > 0;
		return b;
	}

	public boolean deleteAllCallLogs() {
		// A null where clause deletes every row; the result is false when the table was already
		// empty.
		boolean b = db.delete(CALLLOGS_TABLE_NAME, null , null) > 0;
		return b;
	}


	/**
	 * Private and called only from insertCallLog, so the table is trimmed after each insert and at
	 * no other time.
	 */
	private void removeCallLogExpiredEntries() {
		// Make sure it won't exceed 500 rows
		String deleteRequest = "_id IN (SELECT _id FROM "+
				CALLLOGS_TABLE_NAME+" ORDER BY date DESC LIMIT -1 OFFSET 500)";

		// 'LIMIT -1 OFFSET 500' selects every row after the 500 newest, and those ids are the ones
		// removed.
		db.delete(CALLLOGS_TABLE_NAME, deleteRequest, null);
	}

	
	//recentlyonline
	public boolean DelRecentlyOnline() {
		//Delete
		 boolean bRet=db.delete(RECENTLY_ONLINE_TABLE_NAME, "1", null) > 0;
		// True when the table held at least one row.
		return bRet;
	}	
	public Cursor GetRecentlyOnline() {
		// '0,5' caps the cursor at five rows; with no ORDER BY, SQLite decides which five.
		Cursor c=db.query(RECENTLY_ONLINE_TABLE_NAME, recentlyonline.full_projection,null, null, null, null, null,"0,5");
		return c;
	}	
	public long InsertRecentlyOnline(ContentValues args) {
		Log.d(THIS_FILE,"RECENTLY_ONLINE_TABLE_NAME  :");
		long insert = -1;
		// A null ContentValues returns -1 without touching the table, the same value insert gives
		// on failure.
		if(args == null)
			return -1;
		insert = db.insert(RECENTLY_ONLINE_TABLE_NAME, null, args);
		return insert;
	}	
	
	//groupinfo
	public boolean DelGroupInfoBygroupname(String groupname) {
		Log.d(THIS_FILE,"DelGroupInfoBygroupname groupname:"+groupname);
		//Delete
		boolean bRet=false;
		// A null or empty name deletes nothing; otherwise every member row of that group is
		// removed.
		if(groupname!= null&&groupname.length()!= 0)
		{
			bRet=db.delete(GROUP_INFO_TABLE_NAME, groupinfo.GROUPNAME+"=?", new String[] {groupname}) > 0;
		}
		return bRet;
	}
	
	/**
	 * Empties the whole groupinfo table.
	 */
	public boolean DelGroupInfoAll() {
		boolean bRet=db.delete(GROUP_INFO_TABLE_NAME, "1", null) > 0;
		return bRet;
	}	
	public Cursor GetGroupInfoBygroupname(String groupname) {
		Log.d(THIS_FILE,"GetGroupInfoBygroupname groupname:"+groupname);
		Cursor c = null;
		
		if(groupname!= null&&groupname.length()!= 0)
		{
		 // A null or empty name returns a null cursor rather than an empty one.
		 c=db.query(GROUP_INFO_TABLE_NAME, groupinfo.full_projection, groupinfo.GROUPNAME+"=?", new String[] {groupname}, null, null, null);
		}
		return c;
	}	
	public long InsertGroupInfo(ContentValues args) {
		Log.d(THIS_FILE,"InsertGroupInfo  :");
		long insert = -1;
		if(args == null)
			return -1;
		insert = db.insert(GROUP_INFO_TABLE_NAME, null, args);
		return insert;
	}
	public boolean updateGroupInfo(String groupname,String username,String usernumber) {
		boolean bRet=false;
		// All three values must be non-null; empty strings pass and are written.
		if(groupname!= null&&username!= null&&usernumber!= null)
		{
			Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname+" username:"+username+" usernumber"+usernumber);
			final ContentValues args = new ContentValues();
			 
			 args.put(groupinfo.MEMBERNUMBER,usernumber);
			 args.put(groupinfo.MEMBERNAME,username);
			 // Every member row of the group gets the same name and number, since the match is on
			 // GROUPNAME alone.
			 bRet = db.update(GROUP_INFO_TABLE_NAME, args, groupinfo.GROUPNAME+"=?", new String[] {groupname}) > 0;
		}
		 return bRet;
	}
	
	public boolean updateGroupIcon(String groupname,Bitmap usericon) {
		boolean bRet=false;
		// Needs a non-empty group name and a bitmap; the PNG bytes go into USERICON on every
		// member row of that group.
		if(groupname!= null&&usericon!= null&&groupname.length()!= 0)
		{
			Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname);
			final ContentValues args = new ContentValues();
			 
		 	Bitmap contactPhoto=usericon;
		 	ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
			boolean succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100,osUserico);
			if(succ2)
			{
				 args.put(groupinfo.USERICON,osUserico.toByteArray());
			}
			try {
				osUserico.close();
			} catch (IOException e) {
				e.printStackTrace();
				return bRet;
			}
			
			 bRet = db.update(GROUP_INFO_TABLE_NAME, args, groupinfo.GROUPNAME+"=?", new String[] {groupname}) > 0;
		}
		 return bRet;
	}
	
	public Cursor GetGroupInfoBygroupnameprifex() {
		// Takes no filter despite its name: the cursor covers every row of groupinfo.
		Cursor c=db.query(GROUP_INFO_TABLE_NAME, groupinfo.full_projection, null, null, null, null, null);
		 
		return c;
	}	
	
	// ===============================================
	// Contacts table handling
	// ===============================================
	
	public long insertContact(contactbody aContact) {
		// Check if present
		long ret = 0;

		// Returns 0 when nothing is inserted: a null contact, a null number, or a number already
		// in the table. Otherwise it returns the new row id, or -1 if the insert failed.
		if(aContact!= null){
			//look if exists
			if(aContact.GetPhoneNumber()!= null)
			{
				// The duplicate check, done through getContact, looks only at FIELD_USERNUMBER.
				if(getContact(aContact.GetPhoneNumber()) == null) {
					ret = db.insert(CONTACTS_TABLE_NAME, null, aContact.getDbContentValues());
				}
			}
		}
		return ret;
	}
	
	// 把VSC好号码添加到联系人表
	public long InsertUserContactMapingname(String username,String usernumber,String mappingusernumber) {
			Log.d(THIS_FILE,"Insertphonebook username:"+username+" usernumber:"+usernumber+" mappingusernumber:"+mappingusernumber);
  		long insert = -1;   // 返回ID
  		// All three strings must be non-empty, so the null checks further down always pass.
  		if(username== null||username.length()== 0||usernumber== null||usernumber.length()== 0||mappingusernumber == null||mappingusernumber.length()==0)
  				return -1;
  		contactbody CYCle = getContact(usernumber);
  		// Any existing row with this number is deleted first, so the method replaces rather than
  		// duplicates; that row's black and roster values are not carried over.
  		if(CYCle != null)
  		{
  			deleteOneContact(usernumber);
  		}
  		final ContentValues cv = new ContentValues();
		cv.clear();
		if(username!= null)
		cv.put(contactbody.FIELD_USERNAME,username);
		if(usernumber!= null)
		cv.put(contactbody.FIELD_USERNUMBER,usernumber);
		if(mappingusernumber!= null)
		cv.put(contactbody.FIELD_USERADDR,mappingusernumber);
	
		// FIELD_USERADDR holds the mapped number, which the lookup methods below also match
		// against.
		insert = db.insert(CONTACTS_TABLE_NAME, null, cv);
  		return insert ;
	}
	
	/**
	 * Empties the whole contacts table, whatever the black or roster values.
	 */
	public boolean deleteAllvscContact() {
		//Delete
		boolean bRet=db.delete(CONTACTS_TABLE_NAME, "1", null) > 0;
		return bRet;
	}
	//判断是否是好友
	public Cursor CheckIsVscNumberByNumber(String usernumber) {
		Cursor c=null;
		Log.i(THIS_FILE,"CheckIsVscNumberByNumber usernumber:"+usernumber);
		if(usernumber!= null)
		{
			 // The number is bound twice so it matches either FIELD_USERADDR or FIELD_USERNUMBER;
			 // the answer comes from the cursor's row count. A null number returns a null cursor.
			 c=db.query(CONTACTS_TABLE_NAME, 	contactbody.full_name_number1,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[] {usernumber, usernumber}, null, null, null);

		}
		return c;
	}
	public Cursor GetusernameBynumber(String usernumber) {
		Cursor c=null;
		Log.i(THIS_FILE,"GetusernameBynumber usernumber:"+usernumber);
		if(usernumber!= null)
		{
			 // Same match as CheckIsVscNumberByNumber, but with the full_name_number projection.
			 c=db.query(CONTACTS_TABLE_NAME, 	contactbody.full_name_number,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[] {usernumber, usernumber}, null, null, null);
		}
		return c;
	}
	public Cursor CheckIsBlackList(String usernumber) {
		Cursor c=null;
		Log.i(THIS_FILE,"CheckIsBlackList usernumber:"+usernumber);
		if(usernumber!= null)
		{
			 // Only rows whose FIELD_BLACK is the text '1' match; any other value counts as not
			 // blacklisted.
			 c=db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number_black,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?) AND "+contactbody.FIELD_BLACK+"='1'", new String[] {usernumber, usernumber}, null, null, null);
		}
		return c;
	}
	
	public boolean updateVscContactBlackList(String usernumber,String isblack) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updateVscContactBlackList usernumber:"+usernumber+" isblack:"+isblack);
		if(usernumber!= null&&isblack!= null)
		{
			final ContentValues args = new ContentValues();
			args.put(contactbody.FIELD_BLACK,isblack);
		 // Matches on FIELD_USERNUMBER only, unlike the roster update below, which also matches
		 // FIELD_USERADDR.
		 bRet = db.update(CONTACTS_TABLE_NAME, args, contactbody.FIELD_USERNUMBER+"=?", new String[] {usernumber}) > 0;
		}
		 return bRet;
	}
	public boolean updateVscContactRoster(String usernumber,String roster) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updateVscContactRoster usernumber:"+usernumber+" roster:"+roster);
		if(usernumber!= null&&roster!= null)
		{
			final ContentValues args = new ContentValues();
			args.put(contactbody.ROSTER,roster);
		 // Every row whose number or mapped address equals usernumber gets the roster value.
		 bRet = db.update(CONTACTS_TABLE_NAME, args, "("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)", new String[] {usernumber, usernumber}) > 0;
		}
		 return bRet;
	}	
	public boolean updateVscContactName(String usernumber,String username) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updateVscContactName usernumber:"+usernumber+" username:"+username);
		if(usernumber!= null&&username!= null)
		{
			final ContentValues args = new ContentValues();
			args.put(contactbody.FIELD_USERNAME,username);
		 // Renames by FIELD_USERNUMBER only; true when at least one row changed.
		 bRet = db.update(CONTACTS_TABLE_NAME, args, contactbody.FIELD_USERNUMBER+"=?", new String[] {usernumber}) > 0;
		}
		 return bRet;
	}
	
	public List<contactbody> getListContacts() {
		List<contactbody> ret = new ArrayList<contactbody>();
		
		try {
			String whereClause = null;
			String[] whereArgs = null;
			// The leading true makes the query DISTINCT, so rows with identical projected values
			// collapse into one list entry.
			Cursor c = db.query( true,CONTACTS_TABLE_NAME, contactbody.full_name_number,
					whereClause, whereArgs, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody acc = new contactbody();
				acc.createFromDb(c);
				ret.add(acc);
				c.moveToNext();
			}
			c.close();
			return ret;
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}
	public List<contactbody> getListBlackContacts() {
		List<contactbody> ret = new ArrayList<contactbody>();
		
		try {
			// The text '1' in FIELD_BLACK selects the blacklisted contacts, as in
			// CheckIsBlackList.
			String whereClause = contactbody.FIELD_BLACK + "='1'";
			String[] whereArgs = null;
			Cursor c = db.query( true,CONTACTS_TABLE_NAME, contactbody.full_name_number_black,
					whereClause, whereArgs, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody acc = new contactbody();
				acc.createFromDb(c);
				ret.add(acc);
				c.moveToNext();
			}
			c.close();
			return ret;
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}
	public List<contactbody> getListContactsNewestFirst() {
		List<contactbody> ret = new ArrayList<contactbody>();
		
		try {
			String whereClause = null;
			String[] whereArgs = null;
			// Ordering by FIELD_ID descending puts the most recently inserted contact first, since
			// AUTOINCREMENT ids only grow.
			Cursor c = db.query( true,CONTACTS_TABLE_NAME, contactbody.full_projection,
					whereClause, whereArgs, null, null, contactbody.FIELD_ID + " DESC", null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody acc = new contactbody();
				acc.createFromDb(c);
				ret.add(acc);
				c.moveToNext();
			}
			c.close();
			return ret;
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}
	
	/**
	 * Returns 0 when a row with this number exists, and -1 for no row, a null number or a query
	 * error.
	 */
	public int Checkisvscuser(String phonenumber) {
		int bRet = -1;  // 返回ID
		Cursor c = null;
		contactbody Contact = null;
		if ( phonenumber == null)
			return bRet;
		try {
			c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection, contactbody.FIELD_USERNUMBER + "=?", new String[] {phonenumber}, null, null, null);
			int numRows = c.getCount();
			if (numRows > 0) {
				c.moveToFirst();
				Contact = new contactbody();
				Contact.createFromDb(c);
				c.close();
				return (0);
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return bRet;
	}
	public boolean deleteOneContact(final String phonenumber) {
		//Delete
		 boolean bRet=false;
		 // Deletes every row with that number; a null number deletes nothing and returns false.
		 if( phonenumber != null)
       bRet=  db.delete(CONTACTS_TABLE_NAME, contactbody.FIELD_USERNUMBER+ "=?", new String[] {phonenumber}) > 0;
       
		return bRet;
	}
	
	public contactbody getContact(String phonenumber) {
		contactbody  Contact=null;
		if ( phonenumber == null)
			return Contact;
		try {
			// Returns the first row with this number, or null when there is none, the number is
			// null or the query fails.
			Cursor c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection, contactbody.FIELD_USERNUMBER+"=?", new String[] {phonenumber}, null, null, null);
			int numRows = c.getCount();
			if (numRows > 0) {
				c.moveToFirst();
				Contact = new contactbody();
				Contact.createFromDb(c);
				c.close();
				return Contact;
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return Contact;
	}
	
	public boolean updateDel_All(String isdel) {
		Log.i(THIS_FILE,"updateDel_All status:"+isdel);
			final ContentValues args = new ContentValues();
			args.put(chathistory.DELALL,isdel);
		 // Sets DELALL on every 'I' row at once; 'O' rows keep their value.
		 boolean bRet = db.update(CHAT_HISTORY_TABLE_NAME, args,chathistory.INOUT+"='I'", null) > 0;
		 return bRet;
	}
	
	public boolean updateDel_One(String isdel,String FileID) {
		boolean bRet=false;
		if(FileID== null||FileID.length()== 0)
		return  bRet;
		
		Log.i(THIS_FILE,"updateDel_All status:"+isdel);
		final ContentValues args = new ContentValues();
		args.put(chathistory.DELALL,isdel);
		// FileID is the row's FIELD_ID as text and is bound, not concatenated; a null or empty id
		// returns false.
		bRet = db.update(CHAT_HISTORY_TABLE_NAME, args,chathistory.FIELD_ID+"=?", new String[] {FileID}) > 0;
		return bRet;

	}	
	/*
	+++++++++++++++++++++++++++++chathistory++++++++++++++++++++++++++++++++
	*/
	//chathistory
	public long insertchathistory(ContentValues args) {
		long Ret=-1;
		if(args == null)
			return Ret;
		// Returns the new row id, or -1 for null values or a failed insert.
		Ret = db.insert(CHAT_HISTORY_TABLE_NAME, null, args);
		return Ret;
	}	
	public Cursor CheckHaveExists(String sendername,String msgid,String messagetext) {
		Cursor c=null;
		if(sendername== null||msgid== null )
			return c;
		// The match uses sender and message id; CheckHaveExistsWithText below also includes the
		// text. A null sender or id returns a null cursor.
		c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=?", new String[] {sendername, msgid}, null, null, null);
		return c;
	}	
	public Cursor CheckHaveExistsWithText(String sendername,String msgid,String messagetext) {
		Cursor c=null;
		if(sendername== null||msgid== null || messagetext == null)
			return c;
		// Adding the text to the match means the same id with different text does not count as
		// existing.
		c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=? AND "+chathistory.MESSAGETEXT+"=?"
			, new String[] {sendername, msgid, messagetext}, null, null, null);
		return c;
	}	
	public Cursor getchathistorys() {
		// Every chat row, ordered by DATETIME with the oldest first.
		Cursor c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, null, null, null, null, chathistory.DATETIME);
		return c;
	}	
	public boolean deleteOnechathistory(int nuserid) {
		//删除
		boolean bRet=db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID+"="+nuserid, null) > 0;
		// The id is concatenated into the clause; returns false when no row has it.
		return bRet;
	}	
	
	public Cursor GetUnReadMsgGroupAccout(String sendername) {
		Cursor c=null;
		if(sendername!= null)
		{
			Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+sendername);
			// Filters by SENDERNAME, while GetUnReadMsgAccout below matches SENDNUMBER; both keep
			// only 'I' rows whose UPDATEINDICATOR is 'A'. In SQLite '==' is the same test as '='.
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.UPDATEINDICATOR+"=='A'"+" AND "+chathistory.INOUT+"='I'", new String[] {sendername}, null, null, null);
		}
		return c;
	}
	public Cursor GetUnReadMsgAccout(String sendername) {
		Cursor c=null;
		if(sendername!= null)
		{
			Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+sendername);
			// Same filter as the group variant but on SENDNUMBER; the argument named sendername is
			// compared with the number column.
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.UPDATEINDICATOR+"=='A'"+" AND "+chathistory.INOUT+"='I'", new String[] {sendername}, null, null, null);
		}
		return c;
	}
	public Cursor GetUnSendSuccMsg() {
		Cursor c=null;
		Log.i(THIS_FILE,"GetUnSendSuccMsg ");
		// Selects 'O' rows whose UPDATEINDICATOR is 'H' or 'B'; updateOnechathistorystaus is the
		// method that changes that letter on 'O' rows.
		c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, "("+chathistory.UPDATEINDICATOR+"=='H' OR "+chathistory.UPDATEINDICATOR+"=='B') AND ("+chathistory.INOUT+"='O')", null, null, null, null);
		return c;
	}
	
	public Cursor GetUnSendthumb(String MSGID) {
		Cursor c=null;
		if(MSGID!= null)
		{	
			Log.i(THIS_FILE,"GetUnSendSuccMsg ");
			// Only 'O' rows with this message id, read through thumb_projection; a null id returns
			// a null cursor.
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.thumb_projection, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {MSGID}, null, null, null);
		}
		return c;
	}	
	
	
	public Cursor ChecKIsReadMsg(int nuserid) {
		Cursor c=null;
		Log.i(THIS_FILE,"ChecKIsReadMsg id:"+nuserid);
		// A row comes back only for an 'I' row not yet marked 'C'; an empty cursor means the row
		// is missing, is an 'O' row or already has 'C'.
		c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection, chathistory.FIELD_ID+"="+nuserid+" AND "+chathistory.UPDATEINDICATOR+"!='C'"+" AND "+chathistory.INOUT+"='I'", null, null, null, null);
		return c;
	}	
	public boolean updateOnechathistoryThumb(int nuserid,ByteArrayOutputStream osPhoto) {
			boolean bRet=false;
			Log.i(THIS_FILE,"updateOnechathistoryThumb chatid:"+nuserid);
			
			final ContentValues args = new ContentValues();
			 // Storing a thumbnail leaves the unread counter as it is. osPhoto must not be null.
			 args.put(chathistory.THUMBNAILJPG,osPhoto.toByteArray());
			 bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"="+nuserid, null) > 0;
			return bRet;
	}	
//修改历史纪录里的chat用户名字
public boolean updateOnechathistoryname(String sendname,String FileID) {
		boolean bRet=false;
		if(FileID== null||FileID.length()== 0||sendname== null||sendname.length()== 0)
		return  bRet;
		
		Log.i(THIS_FILE,"updateOnechathistoryname username:"+sendname);
		final ContentValues args = new ContentValues();
		// Renames only the row whose FIELD_ID equals FileID; other rows of the same sender keep
		// the old name.
		args.put(chathistory.SENDERNAME,sendname);
		bRet = db.update(CHAT_HISTORY_TABLE_NAME, args,chathistory.FIELD_ID+"=?", new String[] {FileID}) > 0;
		return bRet;
	}		
	public boolean updateOnechathistory(int nuserid,String indicator) {
		Log.i(THIS_FILE,"updateOnechathistory chatid:"+nuserid);
		
		final ContentValues args = new ContentValues();
		 // Clears the unread counter and writes the new indicator on one row in a single update.
		 args.put(chathistory.UNREADMSGACC,"0");
		 args.put(chathistory.UPDATEINDICATOR,indicator);
		 boolean bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.FIELD_ID+"="+nuserid, null) > 0;
		return bRet;
	}	
	
	public Cursor GetReceiveNumber(String msgid) {
		Cursor c=null;
		if(msgid!= null)
		{
			Log.i(THIS_FILE,"GetReceiveNumber ");
			// updategroupReadNumber reads column 0 of this cursor as the read count and column 1
			// as the group size, so account_receive_projection must list them in that order.
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_receive_projection, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {msgid}, null, null, null);
		}
		return c;
	}	
	public boolean updategroupmembernumber(String msgid,int groupaccount) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updategroupmembernumber msgid:"+msgid);
		// Rejects a null or empty message id and negative counts; a count of zero is written.
		if(msgid== null||msgid.length()== 0||groupaccount < 0)
		{
			return  bRet;
		}
			final ContentValues args = new ContentValues();
			args.put(chathistory.MEMBER_NUM,groupaccount);
			// Every 'O' row with this message id gets the same MEMBER_NUM.
			bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {msgid}) > 0;
		
		return bRet;
	}
	public boolean updategroupaddgroupinfo(String msgid,String addusername,String addusernumber) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updategroupaddgroupinfo msgid:"+msgid+" addusername:"+addusername+" addusernumber:"+addusernumber);
		if(msgid== null||msgid.length()== 0||addusername== null||addusernumber== null)
		{
			return  bRet;
		}
			final ContentValues args = new ContentValues();
			args.put(chathistory.JOINMGROUPNAME,addusername);
			args.put(chathistory.JOINMGROUPNUMBER,addusernumber);
			// Stores the joining member's name and number on the 'O' rows of that message id;
			// empty strings pass the check and are written.
			bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {msgid}) > 0;
		
		return bRet;
	}
	public boolean updategroupReadNumber(String msgid,int readaccount) {
		boolean bRet=true;
		Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid);
		int readaccountnow=0;
		int groupnumber=0;
		if(msgid== null||msgid.length()== 0||readaccount < 0)
		{
			return  false;
		}
			Cursor c=GetReceiveNumber(msgid);
			if(c== null||c.getCount()== 0)
			{
				if(c!= null)
				{
					c.close();
				}
			}
			// When a row exists, its first row supplies the current read count and the group size;
			// with no row both stay 0, so only a readaccount of 0 reaches the update.
			if(c.getCount() > 0)
			{
			    c.moveToFirst();	
			    readaccountnow=c.getInt(0);
				groupnumber=c.getInt(1);
			}
			if(c!= null)
			{
				c.close();
				c=null;
			}
			// Each call adds readaccount reads. A read count of 4 out of 5 plus 1 becomes 5 and is
			// stored. A further call computes 6, skips the write and still returns true, because
			// bRet starts as true.
			readaccountnow += readaccount;
			// Only count the read while it does not exceed the group size
			if(readaccountnow <= groupnumber)
			{
				final ContentValues args = new ContentValues();
				args.put(chathistory.MEMBER_READ_NUM,readaccountnow);
				bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {msgid}) > 0;
				Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid+" ret:"+bRet);
			}
		
		
		return bRet;
	}
	public boolean updateOnechathistorystaus(String msgid,String indicator) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updateOnechathistorystaus chatid:"+msgid+" status:"+indicator);
		if(msgid== null||indicator== null)
		{
			return  bRet;
		}
			final ContentValues args = new ContentValues();
			args.put(chathistory.UPDATEINDICATOR,indicator);
			// Changes the indicator only on 'O' rows of this message id; 'I' rows with the same id
			// are left alone.
			bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.MSGID+"=?"+" AND "+chathistory.INOUT+"='O'", new String[] {msgid}) > 0;
			Log.i(THIS_FILE,"updateOnechathistorystaus chatid:"+msgid+" status:"+indicator+" ret:"+bRet);
		
		return bRet;
	}
	
	public boolean updateAllchathistory(String sendername,String indicator) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updateOnechathistory username:"+sendername);
		if(sendername!= null)
		{
		final ContentValues args = new ContentValues();
		args.put(chathistory.UPDATEINDICATOR,indicator);
		args.put(chathistory.UNREADMSGACC,"0");
		 // Applies to 'I' rows of this sender that are not already 'C', clearing their unread
		 // counter as well.
		 bRet = db.update(CHAT_HISTORY_TABLE_NAME, args, chathistory.SENDERNAME+"=?"+" AND "+chathistory.UPDATEINDICATOR+"!='C'"+" AND "+chathistory.INOUT+"='I'", new String[] {sendername}) > 0;
		
		}
		return bRet;
	}	
	
	public boolean deleteOneUserhistoryById(String  _id) {
		Log.d(THIS_FILE,"deleteOneUserhistory Username:"+  _id);
		
		//判断能否删除
		boolean canDel=false;
		// A null or empty id returns false before any delete is attempted.
		if(_id!= null&&_id.length() > 0 )
			{
			canDel=true;
			}
		if(!canDel)
			return false;
		
		boolean bRet=db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID+"=?", new String[] {_id}) > 0;
		return bRet;
	}
	public boolean deleteOneUserhistory(String Username) {
		Log.d(THIS_FILE,"deleteOneUserhistory Username:"+Username);
		
		//判断能否删除
		boolean canDel=false;
		if(Username!= null&&Username.length() > 0 )
			{
			canDel=true;
			}
		if(!canDel)
			return false;
		
		// Deletes every chat row with this sender name, group rows included.
		boolean bRet=db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDERNAME+"=?", new String[] {Username}) > 0;
		return bRet;
	}	
	
	public boolean deleteOneUserhistorybynumber(String number) {
		Log.d(THIS_FILE,"deleteOneUserhistorybynumber number:"+number);
		
		//判断能否删除
		boolean canDel=false;
		if(number!= null&&number.length() > 0 )
			{
			canDel=true;
			}
		if(!canDel)
			return false;
		
		// Deletes every chat row whose SENDNUMBER matches, whatever the sender name.
		boolean bRet=db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDNUMBER+"=?", new String[] {number}) > 0;
		return bRet;
	}	
	
	public boolean deleteAllchathistorys() {
		// A null where clause empties the table; returns false if it was already empty.
		boolean bRet=db.delete(CHAT_HISTORY_TABLE_NAME, null, null) > 0;
		return bRet;
	}	
	
	public Cursor GetOnehistorys(String sendername) {
		Cursor c=null;
		// With ascending DATETIME, '0,1' makes this the sender's earliest row, not the latest.
		if(sendername!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?", new String[] {sendername}, null, null, chathistory.DATETIME,"0,1");
		return c;
	}
	
	
	// Group messages of sendername: the last 20 rows, ordered by id
	public Cursor GetAllhistorys(String sendername) {
		// The inner select lists the 20 highest ids among the sender's group rows, and its MIN
		// becomes the cutoff. The outer filter repeats the group and sender test, so both
		// placeholders get sendername; with fewer than 20 rows, all of them come back.
		Cursor c=null;
		if(sendername!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 20) tab20)", new String[] {sendername, sendername}, null, null, chathistory.FIELD_ID);

		return c;
	}	
	
	public Cursor GetAllhistory_Group_Connt_byN(String number) {
		Cursor c=null;
		// Only FIELD_ID is fetched; the cursor's row count is the number of group rows for this
		// sender.
		if(number!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?", new String[] {number}, null, null, null);

		return c;
	}	
	public Cursor GetAllhistorys_ByN(String sendername,int getnumber) {
		Cursor c=null;
		// Pages come in steps of 20: getnumber 3 returns the newest 60 rows, oldest first. A
		// getnumber of 0 makes the cutoff NULL and the cursor empty. A negative one gives a
		// negative LIMIT, which SQLite treats as no limit, so every row returns.
		if(sendername!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit "+getnumber*20+") tab20)", new String[] {sendername, sendername}, null, null, chathistory.FIELD_ID);

		return c;
	}	
	
	
	public Cursor GetAllhistorysback(String sendername) {
		Cursor c=null;
		// Same cutoff scheme with a fixed window of 38 rows and no ISGROUP test, so group and
		// one-to-one rows with this sender name both count.
		if(sendername!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 38) tab20)", new String[] {sendername, sendername}, null, null, chathistory.FIELD_ID);

		return c;
	}
	public Cursor GetAllhistory_number_Connt_byN(String number) {
		Cursor c=null;
		// The row count of this cursor is the number of chat rows for this number; only FIELD_ID
		// is read.
		if(number!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection, chathistory.SENDNUMBER+"=?", new String[] {number}, null, null, null);

		return c;
	}
	public Cursor GetAllhistory_number_byN(String number,int getnumber) {
		Cursor c=null;
		// Unlike the group pager, getnumber must be above 0, so zero and negative values return a
		// null cursor; getnumber 2 returns the newest 40 rows for the number.
		if(number!= null&&getnumber > 0)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit "+getnumber*20+") tab20)", new String[] {number, number}, null, null, chathistory.FIELD_ID);

		return c;
	}
	public Cursor GetAllhistory_number(String number) {
		Cursor c=null;
		// Fixed window of the newest 20 rows for the number, returned oldest first.
		if(number!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit 20) tab20)", new String[] {number, number}, null, null, chathistory.FIELD_ID);

		return c;
	}	
	
	
	public Cursor GetAllhistory_number_back(String number) {
		Cursor c=null;
		// Same scheme with a fixed window of the newest 38 rows for the number.
		if(number!= null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDNUMBER+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit 38) tab20)", new String[] {number, number}, null, null, chathistory.FIELD_ID);

		return c;
	}
	public Cursor GetAllhistorysname_number(String sendername,String number) {
		Cursor c=null;
		// Arguments bind in order: sendername for the outer test, then number and sendername for
		// the inner select that sets the 38-row cutoff.
		if(number!= null&&sendername != null)
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?"+" AND "+chathistory.FIELD_ID+">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? and "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 38) tab20)", new String[] {sendername, number, sendername}, null, null, chathistory.FIELD_ID);

		return c;
	}
	
	public Cursor GetAllhistorysOfSender(String sendername) {
		Cursor c=null;
			// String.valueOf turns a null sender into the text 'null', so the query then matches
			// rows stored with that literal name.
			c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.SENDERNAME+"=?", new String[] {String.valueOf(sendername)}, null, null, chathistory.FIELD_ID);
		return c;
	}
	
	
	public Cursor Getchatsessonsname() {
		Cursor cc;
		// DISTINCT with GROUP BY SENDERNAME gives one row per sender name, sorted by DATETIME
		// descending; SQLite decides which row of a group supplies the other columns.
		cc=db.query(true, CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, null, null, chathistory.SENDERNAME,null, chathistory.DATETIME+" DESC", null);
		return cc;
	}	
	public Cursor Getchatsessonsbynumber() {
		// Sessions come out by DATETIME descending, and rows with a NULL SENDNUMBER form one group
		// of their own.
		Cursor cc;
		// Each number's newest row stands for it: its text, date and running unread count.
		cc=db.query(true, CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.FIELD_ID+" IN (SELECT MAX("+chathistory.FIELD_ID+") FROM "+CHAT_HISTORY_TABLE_NAME+" GROUP BY "+chathistory.SENDNUMBER+")", null, chathistory.SENDNUMBER,null, chathistory.DATETIME+" DESC", null);
		return cc;
	}	
	
	
	//未读消息
	public Cursor GetMissMsg() {
		// All 'I' rows still marked 'A', across every sender; GetUnReadMsgAccout and its group
		// variant apply the same test per conversation.
		Cursor c=db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection, chathistory.UPDATEINDICATOR+"='A'"+" AND "+chathistory.INOUT+"='I'" , null, null, null, null);
		return c;
	}	
	/*
	+++++++++++++++++++++++++++++fileinfo++++++++++++++++++++++++++++++++
	*/
	public long InsertFileInfo(ContentValues args) {
		Log.d(THIS_FILE,"InsertFileInfo  :");
		long insert = -1;
		if(args == null)
			return -1;
		// Returns the new row id, or -1 for null values or a failed insert.
		insert = db.insert(FILE_INFO_TABLE_NAME, null, args);
		return insert;
	}	
	public Cursor GetFileInfo(String sendername,String msgid) {
		Cursor c=null;
		if(sendername!= null&&msgid!= null)
		{
			Log.i(THIS_FILE,"GetFileInfo sendername:"+sendername+" msgid:"+msgid);
			// Placeholders bind in order, message id then sender, matching the clause.
			c=db.query(FILE_INFO_TABLE_NAME, File_info.full_projection, File_info.FIELD_MSGID+"=?"+" AND "+File_info.FIELD_FROMWHO+"=?"
					, new String[] {
					  msgid, sendername
				   }, null, null, null);
		}
		return c;
	}
	
	public boolean updateFileInfo(String sendername,String msgid,String loading,String FilePath) {
		boolean bRet=false;
		if(sendername!= null&&msgid!= null&&loading!= null&&FilePath!= null)
		{
			bRet=false;
			Log.i(THIS_FILE,"updateFileInfo sendername:"+sendername+" msgid:"+msgid+" filePath"+FilePath);
			final ContentValues args = new ContentValues();
			
			 args.put(File_info.FIELD_FILELOAD,loading);
			 args.put(File_info.FIELD_FILEPATH,FilePath);
			 // Updates the loading state and path on the rows with this message id from this
			 // sender.
			 bRet = db.update(FILE_INFO_TABLE_NAME, args, File_info.FIELD_MSGID+"=?"+" AND "+File_info.FIELD_FROMWHO+"=?",
					 new String[] {
					  msgid, sendername
				   }) > 0;
		}
		return bRet;
	}
	public boolean updateFileInfoByid(String msgid,String loading,String FilePath) {
		boolean bRet=false;
		if(loading!= null&&FilePath!= null&&msgid!= null&&msgid.length()!= 0)
		{
			bRet=false;
			Log.i(THIS_FILE,"updateFileInfo  msgid:"+msgid+" filePath"+FilePath);
			final ContentValues args = new ContentValues();
			
			 args.put(File_info.FIELD_FILELOAD,loading);
			 args.put(File_info.FIELD_FILEPATH,FilePath);
			 // Matches by message id alone, so rows with that id from different senders are all
			 // updated.
			 bRet = db.update(FILE_INFO_TABLE_NAME, args, File_info.FIELD_MSGID+"=?"
					 , new String[] {msgid}) > 0;
		}
		return bRet;
	}
	
	
	/*
	+++++++++++++++++++++++++++++stricker++++++++++++++++++++++++++++++++
	*/
	public boolean DelStricker() {
		Log.i(THIS_FILE,"*******************STRICKER_TABLE_NAME all");
		//Delete
		 boolean bRet=db.delete(STRICKER_TABLE_NAME, "1", null) > 0;
		return bRet;
	}	
	public Cursor GetStrickerByType(String strickertype) {
		Cursor c=null;
		if(strickertype!= null&&strickertype.length()!= 0)
		{
		 // A null or empty type returns a null cursor; otherwise all stricker rows of that type.
		 c=db.query(STRICKER_TABLE_NAME, stricker_image.full_projection, stricker_image.strickertype+"=?", new String[] {strickertype}, null, null, null);
		}
		return c;
	}	
	public Cursor GetStrickerByNameAndID(String serial_num,String sys_name) {
		Cursor c=null;
		if(serial_num== null||sys_name== null||serial_num.length()== 0||sys_name.length()== 0)
			return c;
		// Rows must match both serial_num and sys_name; a missing or empty value returns a null
		// cursor.
		c=db.query(STRICKER_TABLE_NAME, stricker_image.full_projection, stricker_image.serial_num+"=? and "+stricker_image.sys_name+"=?", new String[] {serial_num, sys_name}, null, null, null);
		return c;
	}	
	
	public boolean updateStrickerByimage_url(Map<String, Object> m,String serial) {
		boolean bRet=false;
		Log.d(THIS_FILE, "updateStrickerByserialID strickermap:"+m);
		if(m== null||m.size()== 0||serial== null||serial.length()== 0)
			return bRet;
		// Each value is cast from the map, strings for the text keys and a Bitmap for 'photo', so
		// a value of another type throws ClassCastException. Absent keys give null and leave that
		// column as it is.
		String serial_num =(String) m.get("serial_num");
		String sys_name =(String) m.get("sys_name");
		String name =(String) m.get("name");
		String c_name =(String) m.get("c_name");
		String c_name_s =(String) m.get("c_name_s");
		String desc =(String) m.get("desc");
		String c_desc =(String) m.get("c_desc");
		String c_desc_s =(String) m.get("c_desc_s");
		String price =(String) m.get("price");
		String image_url =(String) m.get("image_url");
		Bitmap photo =(Bitmap) m.get("photo");
		String isbuy =(String) m.get("isbuy");
		String strickertype =(String) m.get("strickertype");
		
		final ContentValues cv = new ContentValues();
		cv.clear();
		if(serial_num!= null)
		cv.put(stricker_image.serial_num,serial_num);
		if(sys_name!= null)
		cv.put(stricker_image.sys_name,sys_name);
		if(name!= null)
		cv.put(stricker_image.name,name);
		if(c_name!= null)
		cv.put(stricker_image.c_name,c_name);
		if(c_name_s!= null)
		cv.put(stricker_image.c_name_s,c_name_s);
		if(desc!= null)
		cv.put(stricker_image.desc,desc);
		if(c_desc_s!= null)
		cv.put(stricker_image.c_desc_s,c_desc_s);
		if(price!= null)
		cv.put(stricker_image.price,price);
		if(c_desc!= null)
		cv.put(stricker_image.c_desc,c_desc);
		if(image_url!= null)
		cv.put(stricker_image.image_url,image_url);
		if(isbuy!= null)
		cv.put(stricker_image.isbuy,isbuy);
		if(strickertype!= null)
		cv.put(stricker_image.strickertype,strickertype);
		// The four name and description strings are stored a second time as bytes in the *1 blob
		// columns, encoded with the platform default charset, which is UTF-8 on Android.
		if(c_desc!= null)
			cv.put(stricker_image.c_desc1,c_desc.getBytes());
			if(c_desc_s!= null)
			cv.put(stricker_image.c_desc_s1,c_desc_s.getBytes());
		if(c_name_s!= null)
			cv.put(stricker_image.c_name_s1,c_name_s.getBytes());
		if(c_name!= null)
			cv.put(stricker_image.c_name1,c_name.getBytes());
			
		if(photo!= null)
		{
		 	Bitmap contactPhoto=photo;
		 	ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
		 	try{
				// The photo is stored as PNG bytes; if compression fails, the photo column is left
				// out and the rest is still written.
				boolean succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100,osUserico);
				if(succ2)
				{
					 cv.put(stricker_image.photo,osUserico.toByteArray());
				}
				osUserico.close();
		 	}catch (IOException e) {
		 		e.printStackTrace();
			}
			 
		}
		
		//返回
		bRet=	db.update(STRICKER_TABLE_NAME, cv, stricker_image.image_url+"=?", new String[] {serial}) >0;

		
		// Rows are found by an image_url equal to serial, so a map carrying a new image_url moves
		// the row to a different key for later calls.
		return bRet;
		
	}
	/**
	 * Same field handling as updateStrickerByimage_url, but the target rows are those whose
	 * serial_num equals serial.
	 */
	public boolean updateStrickerByserialID(Map<String, Object> m,String serial) {
		boolean bRet=false;
		Log.d(THIS_FILE, "updateStrickerByserialID strickermap:"+m);
		if(m== null||m.size()== 0||serial== null||serial.length()== 0)
			return bRet;
		String serial_num =(String) m.get("serial_num");
		String sys_name =(String) m.get("sys_name");
		String name =(String) m.get("name");
		String c_name =(String) m.get("c_name");
		String c_name_s =(String) m.get("c_name_s");
		String desc =(String) m.get("desc");
		String c_desc =(String) m.get("c_desc");
		String c_desc_s =(String) m.get("c_desc_s");
		String price =(String) m.get("price");
		String image_url =(String) m.get("image_url");
		Bitmap photo =(Bitmap) m.get("photo");
		String isbuy =(String) m.get("isbuy");
		String strickertype =(String) m.get("strickertype");
		
		final ContentValues cv = new ContentValues();
		cv.clear();
		if(serial_num!= null)
		cv.put(stricker_image.serial_num,serial_num);
		if(sys_name!= null)
		cv.put(stricker_image.sys_name,sys_name);
		if(name!= null)
		cv.put(stricker_image.name,name);
		if(c_name!= null)
		cv.put(stricker_image.c_name,c_name);
		if(c_name_s!= null)
		cv.put(stricker_image.c_name_s,c_name_s);
		if(desc!= null)
		cv.put(stricker_image.desc,desc);
		if(c_desc_s!= null)
		cv.put(stricker_image.c_desc_s,c_desc_s);
		if(price!= null)
		cv.put(stricker_image.price,price);
		if(c_desc!= null)
		cv.put(stricker_image.c_desc,c_desc);
		if(image_url!= null)
		cv.put(stricker_image.image_url,image_url);
		if(isbuy!= null)
		cv.put(stricker_image.isbuy,isbuy);
		if(strickertype!= null)
		cv.put(stricker_image.strickertype,strickertype);
		if(c_desc!= null)
		cv.put(stricker_image.c_desc1,c_desc.getBytes());
		if(c_desc_s!= null)
		cv.put(stricker_image.c_desc_s1,c_desc_s.getBytes());
		if(c_name_s!= null)
		cv.put(stricker_image.c_name_s1,c_name_s.getBytes());
		if(c_name!= null)
		cv.put(stricker_image.c_name1,c_name.getBytes());
			
		if(photo!= null)
		{
		 	Bitmap contactPhoto=photo;
		 	ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
		 	try{
				boolean succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100,osUserico);
				if(succ2)
				{
					 cv.put(stricker_image.photo,osUserico.toByteArray());
				}
				osUserico.close();
		 	}catch (IOException e) {
		 		e.printStackTrace();
			}
			 
		}
		
		//返回
		bRet=	db.update(STRICKER_TABLE_NAME, cv, stricker_image.serial_num+"=?", new String[] {serial}) >0;

		
		return bRet;
		
	}
    /**
     * Builds the same ContentValues as the two update methods and inserts them; only non-null map
     * entries become columns.
     */
    public long InsertStricker(Map<String, Object> m) {
    	Log.d(THIS_FILE, "InsertStricker strickermap:"+m);
    	//返回
    	//  錯誤.
      long ret=-1;
      if(m== null||m.size()== 0)
    	  return ret;
      
		String serial_num =(String) m.get("serial_num");
		String sys_name =(String) m.get("sys_name");
		String name =(String) m.get("name");
		String c_name =(String) m.get("c_name");
		String c_name_s =(String) m.get("c_name_s");
		String desc =(String) m.get("desc");
		String c_desc =(String) m.get("c_desc");
		String c_desc_s =(String) m.get("c_desc_s");
		String price =(String) m.get("price");
		String image_url =(String) m.get("image_url");
		Bitmap photo =(Bitmap) m.get("photo");
		String isbuy =(String) m.get("isbuy");
		String strickertype =(String) m.get("strickertype");
		
		final ContentValues cv = new ContentValues();
		cv.clear();
		if(serial_num!= null)
		cv.put(stricker_image.serial_num,serial_num);
		if(sys_name!= null)
		cv.put(stricker_image.sys_name,sys_name);
		if(name!= null)
		cv.put(stricker_image.name,name);
		if(c_name!= null)
		cv.put(stricker_image.c_name,c_name);
		if(c_name_s!= null)
		cv.put(stricker_image.c_name_s,c_name_s);
		if(desc!= null)
		cv.put(stricker_image.desc,desc);
		if(c_desc_s!= null)
		cv.put(stricker_image.c_desc_s,c_desc_s);
		if(price!= null)
		cv.put(stricker_image.price,price);
		if(c_desc!= null)
		cv.put(stricker_image.c_desc,c_desc);
		if(image_url!= null)
		cv.put(stricker_image.image_url,image_url);
		if(isbuy!= null)
		cv.put(stricker_image.isbuy,isbuy);
		if(strickertype!= null)
		cv.put(stricker_image.strickertype,strickertype);
		if(c_desc!= null)
			cv.put(stricker_image.c_desc1,c_desc.getBytes());
			if(c_desc_s!= null)
			cv.put(stricker_image.c_desc_s1,c_desc_s.getBytes());
		if(c_name_s!= null)
			cv.put(stricker_image.c_name_s1,c_name_s.getBytes());
		if(c_name!= null)
			cv.put(stricker_image.c_name1,c_name.getBytes());
			
		if(photo!= null)
		{
		 	Bitmap contactPhoto=photo;
		 	ByteArrayOutputStream osUserico = new ByteArrayOutputStream();
		 	try{
				boolean succ2 = contactPhoto.compress(Bitmap.CompressFormat.PNG, 100,osUserico);
				if(succ2)
				{
					 cv.put(stricker_image.photo,osUserico.toByteArray());
				}
				osUserico.close();
		 	}catch (IOException e) {
		 		e.printStackTrace();
			}
			 
		}
		
		//返回
    	ret=	db.insert(STRICKER_TABLE_NAME, null, cv);

		
		// Returns -1 for a null or empty map or a failed insert, otherwise the new row id.
		return ret;
	}	
    
    //phonebook
    public boolean updatephonebookCountrycode(String countrycode) {
		boolean bRet=false;
		Log.i(THIS_FILE,"updatephonebookCountrycode countrycode:"+countrycode);
		if(countrycode== null||countrycode.length()== 0)
		{
			return  bRet;
		}
			final ContentValues args = new ContentValues();
			args.put(phonebook.FIELD_COUNTRYCODE,countrycode);
			 // A null where clause writes the code into every phonebook row, including rows that
			 // already had one.
			 bRet = db.update(PHONEBOOK_TABLE_NAME, args, null, null) > 0;
		
		return bRet;
	}	
    
    /**
     * New rows carry no country code until updatephonebookCountrycode runs, so until then lookups
     * match only the bare number.
     */
    public long Insertphonebook(String username,String usernumber) {
		Log.d(THIS_FILE,"Insertphonebook:");
  		long insert = -1;   // 返回ID
  		if(username== null||username.length()== 0||usernumber== null||usernumber.length()== 0)
  				return -1;
		
		final ContentValues cv = new ContentValues();
		cv.clear();
		if(username!= null)
		cv.put(phonebook.FIELD_USERNAME,username);
		if(usernumber!= null)
		cv.put(phonebook.FIELD_USERNUMBER,usernumber);
		
		// There is no duplicate check: inserting the same number twice leaves two rows.
		insert = db.insert(PHONEBOOK_TABLE_NAME, null, cv);
  		return insert ;
	}	
    
    
    public boolean updateusernameBynumber(String usernumber,String username) {
    	boolean bRet=false;
    	if(username== null||username.length()== 0||usernumber== null||usernumber.length()== 0)
			return bRet;
		Log.i(THIS_FILE,"updateusernameBynumber usernumber:"+usernumber+" username:"+username);

		final ContentValues cv = new ContentValues();
		cv.clear();
		if(username!= null)
		cv.put(phonebook.FIELD_USERNAME,username);
		
		// A row matches when its number equals usernumber or its country code followed by its
		// number does. With code 44 and number 5550, both '5550' and '445550' match; with a NULL
		// code the joined value is NULL and only '5550' matches.
		bRet = db.update(PHONEBOOK_TABLE_NAME, cv, phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[] {usernumber, usernumber}) > 0;

		return bRet;
	}
    public Cursor GetusernameFromPhonebook(String usernumber) {
    	Log.d(THIS_FILE,"GetusernameFromPhonebook usernumber:"+usernumber);
    	if(usernumber== null||usernumber.length()== 0)
    		return null;
		// Same number-or-code-plus-number match as updateusernameBynumber; null or empty input
		// returns a null cursor.
		Cursor c=db.query(PHONEBOOK_TABLE_NAME, 	phonebook.full_name_number,phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[] {usernumber, usernumber}, null, null, null);
		return c;
	}
    public Cursor GetuserAllinfoByname(String usernumber) {
    	Log.d(THIS_FILE,"GetuserAllinfoByname usernumber:"+usernumber);
    	if(usernumber== null||usernumber.length()== 0)
    		return null;
		// Looks up by number, not by name, returning the full_name_projection columns.
		Cursor c=db.query(PHONEBOOK_TABLE_NAME, 	phonebook.full_name_projection,phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[] {usernumber, usernumber}, null, null, null);
		return c;
	}
    public Cursor GetuseAccount() {
    	Log.d(THIS_FILE,"GetuseAccount  :");
		
		// Reads the full_ID columns of every row; the row count is the number of phonebook
		// entries.
		Cursor c=db.query(PHONEBOOK_TABLE_NAME, 	phonebook.full_ID, null, null, null, null, null);

		return c;
	}
    public Cursor GetAllUser() {
    	Log.d(THIS_FILE,"GetAllUser:");
		
		// Every phonebook row, with the name and number columns.
		Cursor c=db.query(PHONEBOOK_TABLE_NAME, 	phonebook.full_name_number, null, null, null, null, null);

		return c;
	}
    public boolean Delphonebook() {
		//Delete
		 boolean bRet=db.delete(PHONEBOOK_TABLE_NAME, "1", null) > 0;
		// Empties the phonebook; true when at least one row existed.
		return bRet;
	}
    /*
	 * 短信息*/
	/*
	+++++++++++++++++++++++++++++DB meassage+++++++++++++++++++++++++++++++
	*/

	/**
	 * Insert a new message
	 * 
	 * @param message The message to insert
	 * @return The new row id
	 */
	public long insertMessage(SipMessage message) {
		// All columns come from message.getContentValues(); returns the new row id, or -1 on
		// failure.
		return db.insert(MESSAGES_TABLE_NAME, null, message.getContentValues());
	}

	/**
	 * Get the conversations list
	 * 
	 * @return A cursor with one row per conversation
	 */
	public Cursor getAllConversations() {
		// For each conversation, get the last message
		return db.query(MESSAGES_TABLE_NAME, 
				new String[] {"ROWID AS _id", SipMessage.FIELD_FROM, SipMessage.FIELD_FROM_FULL, SipMessage.FIELD_TO,
							  "CASE WHEN "+SipMessage.FIELD_FROM+"='SELF' THEN "+SipMessage.FIELD_TO+" "+
							  		"WHEN "+SipMessage.FIELD_FROM+"!='SELF' THEN "+SipMessage.FIELD_FROM+
							  " END AS message_ordering",
							  SipMessage.FIELD_BODY, 
							  "MAX("+SipMessage.FIELD_DATE+") AS "+SipMessage.FIELD_DATE,
							  "MIN("+SipMessage.FIELD_READ+") AS "+SipMessage.FIELD_READ,
							  "COUNT("+SipMessage.FIELD_DATE+") AS counter"}, 
					  SipMessage.FIELD_TYPE+" in ("+1+","+2+")", 
					  null, 
					  "message_ordering",
					  null, 
					  SipMessage.FIELD_DATE + " DESC");
	}

	/**
	 * Get all messages from a conversation
	 * @param remoteFrom The correspondant that identifies the conversation to retrieve
	 * @return A cursor on all messages from or to the remoteFrom entity
	 */
	public Cursor getConversation(final String remoteFrom) {
		// THREAD_SELECTION has two placeholders and both get remoteFrom, so messages to and from
		// that party are included, oldest first.
		final String[] selectionArgs = {remoteFrom, remoteFrom};
		return db.query(MESSAGES_TABLE_NAME, new String[] {"ROWID AS _id", SipMessage.FIELD_FROM, SipMessage.FIELD_BODY, 
				                                            SipMessage.FIELD_DATE, SipMessage.FIELD_MIME_TYPE, 
				                                            SipMessage.FIELD_TYPE, SipMessage.FIELD_STATUS, SipMessage.FIELD_FROM_FULL}, 
				SipMessage.THREAD_SELECTION, 
				selectionArgs, 
				null, 
				null, 
				SipMessage.FIELD_DATE + " ASC");
	}

	/**
	 * Delete all messages from a conversation
	 * @param remoteFrom The correspondant that identifies the conversation to retrieve
	 * @return true if deleted successfully otherwise false
	 */
	public boolean deleteConversation(final String remoteFrom) {
		// Uses the same selection and arguments as getConversation, so the rows that view shows
		// are the ones deleted.
		final String[] selectionArgs = {remoteFrom, remoteFrom};
		return db.delete(MESSAGES_TABLE_NAME, SipMessage.THREAD_SELECTION, selectionArgs) > 0;
	}

	/**
	 * Delete all messages.
	 * 
	 * @return true if something was deleted
	 */
	public boolean deleteAllConversation() {

		// A null where clause removes every message of every conversation.
		return db.delete(MESSAGES_TABLE_NAME,null, null) > 0;
	}

	/**
	 * Mark all messages from remoteFrom as read
	 * 
	 * @param remoteFrom The correspondant that identifies the conversation to retrieve
	 * @return true if something was updated
	 */
	public boolean markConversationAsRead(final String remoteFrom) {
		final ContentValues args = new ContentValues();
		args.put(SipMessage.FIELD_READ, true);
		// Matches FIELD_FROM only, so rows addressed to remoteFrom, whose FIELD_FROM differs, keep
		// their read value.
		return db.update(MESSAGES_TABLE_NAME, args, SipMessage.FIELD_FROM + "=?", new String[] {remoteFrom}) > 0;
	}

	/**
	 * Update status of a queued message matching its destination and body
	 * 
	 * @param sTo destination of the message
	 * @param body to send
	 * @param type new message type
	 * @param statusCode the sip status code
	 * @param reason appended to the body when the status is not a success
	 * @return true if something was updated
	 */
	public boolean updateMessageStatus(final String sTo, final String body, final int type,
			final int statusCode, final String reason) {

		final ContentValues args = new ContentValues();
		args.put(SipMessage.FIELD_TYPE, type);
		args.put(SipMessage.FIELD_STATUS, statusCode);
		// Only 200 and 202 count as success; any other code appends ' // ' and the reason to the
		// body. For example, body 'hi', code 408 and reason 'Timeout' give 'hi // Timeout'.
		if(statusCode != 200 && statusCode != 202) {
			args.put(SipMessage.FIELD_BODY, body + " // " + reason);
		}

		// Only rows still of type 6 with the same destination and body match. After the update
		// their type, and possibly their body, change, so a repeated call for the same message
		// finds nothing unless type is 6 again.
		final String whereClause = SipMessage.FIELD_TO + "=? AND "+ SipMessage.FIELD_BODY + "=? "
				+ "AND "+ SipMessage.FIELD_TYPE + "=" + 6;
		final String[] whereArgs = new String [] {sTo, body};

		return db.update(MESSAGES_TABLE_NAME, args, whereClause, whereArgs) > 0;
	}



}
