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
	/** 1: chat is offered; 1 in "hihi" mode: password login with the device id. */
	public static int support_chat = 1;
	public static int support_hihi = 0;
}
