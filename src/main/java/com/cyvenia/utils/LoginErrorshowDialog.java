/*
 * A title-less dialog that turns an error code into a text in onCreate, shows it, and closes when
 * OK is pressed. message does the mapping: the codes 001 to 005 map to three string resources, and
 * anything else, plain text included, is returned unchanged. That is how subclasses pass
 * ready-made messages through the errcode slot.
 */
package com.cyvenia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvenia.R;

/**
 * A message with an OK button that closes it. Server error codes are shown as their texts; any
 * other message is shown as it is.
 */
public class LoginErrorshowDialog extends Dialog implements View.OnClickListener {
	String errcode;
	int type;

	public LoginErrorshowDialog(Context context, String errcode, int type) {
		super(context);
		this.errcode = errcode;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgerrshow);
		findViewById(R.id.login_hihi_ok).setOnClickListener(this);
		((TextView) findViewById(R.id.error_msg_show)).setText(message(getContext(), errcode));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dialog takes 95% of the screen width: on a screen 1080 pixels wide it is 1026 pixels
		// wide.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.95);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	static String message(Context context, String errcode) {
		// A null code shows an empty message instead of failing.
		if (errcode == null)
			return "";
		if (errcode.equals("001") || errcode.equals("002") || errcode.equals("003"))
			return context.getString(R.string.error_msg009);
		if (errcode.equals("004"))
			return context.getString(R.string.error_msg010);
		if (errcode.equals("005"))
			return context.getString(R.string.error_msg901);
		return errcode;
	}

	public void onClick(View v) {
		dismiss();
	}
}
