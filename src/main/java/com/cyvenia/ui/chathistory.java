/*
 * Holds the chathistory column names as mutable static strings, plus projections built from them
 * when the class loads. Reassigning a name later does not change the arrays already built. The
 * position of each column in full_projection is the index that readers of that projection use.
 */
package com.cyvenia.ui;

/**
 * Column names of the chathistory table. full_projection is in table order, since the session
 * list and the resend path read its columns by position.
 */
public class chathistory {
	public static String FIELD_ID = "_id";
	public static String SENDERNAME = "sendername";
	public static String INOUT = "inout";
	public static String DATETIME = "datetime";
	public static String MESSAGETEXT = "messagetext";
	public static String MESSAGETYPE = "messagetype";
	public static String SENDNAMEFROMPHONEBOOK = "sendnamefromphonebook";
	public static String UPDATEINDICATOR = "updateindicator";
	public static String MSGID = "msgid";
	public static String MSGREC = "msgrec";
	public static String GROUPOWNER = "groupowner";
	public static String THUMBNAILURL = "thumbnailurl";
	public static String THUMBNAILJPG = "thumbnailjpg";
	public static String CELLDISPLAYTYPE = "celldisplaytype";
	public static String ACTUALFILESIZE = "actualfilesize";
	public static String GEOLOCATION = "geolocation";
	public static String USERICON = "usericon";
	public static String UNREADMSGACC = "unreadmsgacc";
	public static String ISGROUP = "isgroup";
	public static String MSGFROM = "msgfrom";
	public static String SENDNUMBER = "sendnumber";
	public static String MEMBER_READ_NUM = "member_read_num";
	public static String MEMBER_NUM = "member_num";
	public static String JOINMGROUPNAME = "joinmgroupname";
	public static String JOINMGROUPNUMBER = "joinmgroupnumber";
	public static String DELALL = "delall";
	public static String STRICKERNAME = "strickername";

	/**
	 * Index order: 0 _id, 2 inout, 4 messagetext, 5 messagetype, 8 msgid, 11 thumbnailurl, 12
	 * thumbnailjpg, 15 geolocation, 20 sendnumber, 26 strickername. Inserting or reordering names
	 * here shifts every index after it.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, SENDERNAME, INOUT,
			DATETIME, MESSAGETEXT, MESSAGETYPE, SENDNAMEFROMPHONEBOOK, UPDATEINDICATOR, MSGID, MSGREC,
			GROUPOWNER, THUMBNAILURL, THUMBNAILJPG, CELLDISPLAYTYPE, ACTUALFILESIZE, GEOLOCATION,
			USERICON, UNREADMSGACC, ISGROUP, MSGFROM, SENDNUMBER, MEMBER_READ_NUM, MEMBER_NUM,
			JOINMGROUPNAME, JOINMGROUPNUMBER, DELALL, STRICKERNAME };
	public static final String[] wh_projection = new String[] { FIELD_ID };
	public static final String[] account_unread_projection = new String[] { FIELD_ID, UNREADMSGACC };
	/**
	 * Returns the row id together with the stored thumbnail bytes and their URL.
	 */
	public static final String[] thumb_projection = new String[] { FIELD_ID, THUMBNAILJPG, THUMBNAILURL };
	/** Read count first, member count second: updategroupReadNumber reads them by position. */
	public static final String[] account_receive_projection = new String[] { MEMBER_READ_NUM, MEMBER_NUM };
	public static final String[] ID_projection = new String[] { FIELD_ID };
}
