/*
 * Holds one chat message's fields until DB_DATA_OP.ChatValuesForChatSessionHistory copies them
 * into a chathistory row. FillBody sets the first sixteen fields at once. The last five have their
 * own setters and can be called before or after FillBody, since FillBody does not touch them. The
 * fields are package-private so that DB_DATA_OP can read them directly.
 */
package com.cyvenia.utils;

import android.graphics.Bitmap;

/**
 * One chat message on its way into the chathistory table; DB_DATA_OP turns it into a row.
 * FillBody takes columns 1 to 16 in table order.
 */
public class Xmpp_MsgBody {
	String sendername;
	String inout;
	String datetime;
	String messagetext;
	String messagetype;
	String sendnamefromphonebook;
	String updateindicator;
	String msgid;
	String msgrec;
	String groupowner;
	String thumbnailurl;
	/**
	 * Images stay Bitmaps here; they become PNG bytes only when the row is built.
	 */
	Bitmap thumbnailjpg;
	String celldisplaytype;
	String actualfilesize;
	String geolocation;
	Bitmap usericon;
	/**
	 * Starts at "0" so that a body built without setUnreadmsgacc or setIsgroup still stores "0"
	 * rather than null.
	 */
	String unreadmsgacc = "0";
	String isgroup = "0";
	String msgfrom;
	String sendnumber;
	String stickername;

	/**
	 * The arguments are positional and nearly all Strings, so two swapped arguments still compile
	 * and land in the wrong columns.
	 */
	public void FillBody(String sendername, String inout, String datetime, String messagetext,
			String messagetype, String sendnamefromphonebook, String updateindicator, String msgid,
			String msgrec, String groupowner, String thumbnailurl, Bitmap thumbnailjpg,
			String celldisplaytype, String actualfilesize, String geolocation, Bitmap usericon) {
		this.sendername = sendername;
		this.inout = inout;
		this.datetime = datetime;
		this.messagetext = messagetext;
		this.messagetype = messagetype;
		this.sendnamefromphonebook = sendnamefromphonebook;
		this.updateindicator = updateindicator;
		this.msgid = msgid;
		this.msgrec = msgrec;
		this.groupowner = groupowner;
		this.thumbnailurl = thumbnailurl;
		this.thumbnailjpg = thumbnailjpg;
		this.celldisplaytype = celldisplaytype;
		this.actualfilesize = actualfilesize;
		this.geolocation = geolocation;
		this.usericon = usericon;
	}

	public void setUnreadmsgacc(String unreadmsgacc) {
		this.unreadmsgacc = unreadmsgacc;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}

	public void setSendnumber(String sendnumber) {
		this.sendnumber = sendnumber;
	}

	public void setstickername(String stickername) {
		this.stickername = stickername;
	}
}
