/*
 * Starts SipHome, bringing an instance already in the task to the front rather than stacking a new
 * one. It then finishes at once, leaving nothing behind.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen, also the target of the chat notice: it brings up the home screen.
 */
public class startup extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SipHome.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		finish();
	}
}
