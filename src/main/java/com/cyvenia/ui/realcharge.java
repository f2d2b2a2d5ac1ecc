/*
 * Shows the realcharge layout and has no behaviour of its own.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cyvenia.R;

public class realcharge extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.realcharge );
	}
}
