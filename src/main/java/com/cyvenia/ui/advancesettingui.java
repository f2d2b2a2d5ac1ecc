/*
 * Opens one of three settings screens from its rows. advancesetting_chat opens chatsetting,
 * advancesetting_void opens void_setting, and any other clicked view opens profilemanament.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvenia.R;

/**
 * Advanced settings: chat, calls and the account.
 */
public class advancesettingui extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesettingui);
		findViewById(R.id.advancesetting_chat).setOnClickListener(this);
		findViewById(R.id.advancesetting_void).setOnClickListener(this);
		findViewById(R.id.advancesetting_profile).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		// Only these three rows have the listener, so the fallback branch is the profile row.
		Class<?> next = id == R.id.advancesetting_chat ? chatsetting.class
				: id == R.id.advancesetting_void ? void_setting.class : profilemanament.class;
		startActivity(new Intent(this, next));
	}
}
