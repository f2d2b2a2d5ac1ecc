package com.cyvenia.ui;

import android.app.Activity;

/**
 * The conversation screen. g_username is the user whose chat is open.
 */
public class chat_session extends Activity {
	public static String g_username = null;
	/** Non-zero while the conversation screen is up. */
	public static int chat_is_on = 0;
}
