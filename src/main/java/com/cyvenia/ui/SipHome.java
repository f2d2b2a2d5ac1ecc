package com.cyvenia.ui;

import android.app.Activity;

/**
 * The home screen. Its statics are the app-wide settings that the chat engine and the phone
 * book read: an XMPP server given at run time (address and port) and the user's country code.
 */
public class SipHome extends Activity {
	public static String xmpp_address1 = null;
	public static String xmpp_port = null;
	public static String countrycode_g = "";
	public static int startgcm = 0;
}
