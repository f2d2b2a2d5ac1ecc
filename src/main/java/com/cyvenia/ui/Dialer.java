/*
 * Builds the dial pad from three parallel tables: KEYS, DIGITS and TONES share one index per key.
 * A tap on KEYS[i] appends DIGITS[i] and plays TONES[i] through DialingFeedback, which is resumed
 * and paused along with the activity. Delete drops the last digit, and Call broadcasts the number
 * to the home screen with calltype 1.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvenia.R;
import com.cyvenia.utils.DialingFeedback;

/**
 * The dial pad: each key plays its tone (or vibrates) as the settings say; Call asks the home
 * screen to place a free call.
 */
public class Dialer extends Activity implements View.OnClickListener {
	/**
	 * The three tables must keep the same length and order. For example, index 10 is the star key,
	 * the character '*', and TONE_DTMF_S.
	 */
	static final int[] KEYS = { R.id.dialer_key_0, R.id.dialer_key_1, R.id.dialer_key_2, R.id.dialer_key_3,
			R.id.dialer_key_4, R.id.dialer_key_5, R.id.dialer_key_6, R.id.dialer_key_7, R.id.dialer_key_8,
			R.id.dialer_key_9, R.id.dialer_key_star, R.id.dialer_key_pound };
	static final String DIGITS = "0123456789*#";
	static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
			ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };
	DialingFeedback feedback;
	EditText number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		number = (EditText) findViewById(R.id.dialer_number);
		feedback = new DialingFeedback(this, false);
		for (int key : KEYS)
			findViewById(key).setOnClickListener(this);
		findViewById(R.id.dialer_delete).setOnClickListener(this);
		findViewById(R.id.dialer_call).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		feedback.resume();
	}

	@Override
	protected void onPause() {
		feedback.pause();
		super.onPause();
	}

	public void onClick(View v) {
		int id = v.getId();
		// Digit keys are matched first and return at once; only other views reach the delete and
		// call checks.
		for (int i = 0; i < KEYS.length; i++)
			if (KEYS[i] == id) {
				number.append(DIGITS.substring(i, i + 1));
				feedback.giveFeedback(TONES[i]);
				return;
			}
		String text = number.getText().toString();
		// Both actions need text, so on an empty number Delete and Call do nothing.
		if (id == R.id.dialer_delete && text.length() > 0) {
			number.setText(text.substring(0, text.length() - 1));
		} else if (id == R.id.dialer_call && text.length() > 0) {
			sendBroadcast(new Intent("com.cyvenia.service.ACTION_HOME_PROCESS_MAKE_CALL")
					.putExtra("number", text).putExtra("calltype", "1"));
		}
	}
}
