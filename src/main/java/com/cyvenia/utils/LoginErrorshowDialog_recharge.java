/*
 * Passes the message on as the error code, so message() shows it unchanged unless it equals one of
 * the codes 001 to 005.
 */
package com.cyvenia.utils;

import android.content.Context;

/**
 * The notice of a top-up or a setting change: a message with an OK button.
 */
public class LoginErrorshowDialog_recharge extends LoginErrorshowDialog {
	public LoginErrorshowDialog_recharge(Context context, String message, int type) {
		super(context, message, type);
	}
}
