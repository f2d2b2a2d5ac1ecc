/*
 * Takes one broadcast text and hands it to transferxmppmsg, where the recipients are chosen.
 * onCreate wires the Next button to onClick, which reads the text and starts that screen.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvenia.R;

/**
 * One text for many: the text is written here, and the recipients are ticked in transferxmppmsg.
 */
public class xmppBroadcast extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmppbroadcast);
		findViewById(R.id.broadcast_next).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Trimmed, so a text of only spaces counts as empty; the click then does nothing and the
		// screen stays open.
		String text = ((EditText) findViewById(R.id.broadcast_text)).getText().toString().trim();
		if (text.length() == 0)
			return;
		startActivity(new Intent(this, transferxmppmsg.class).putExtra("message_type", "1").putExtra("message_text", text));
		// Finishing takes this editor off the back stack, so Back from transferxmppmsg does not
		// return to it.
		finish();
	}
}
