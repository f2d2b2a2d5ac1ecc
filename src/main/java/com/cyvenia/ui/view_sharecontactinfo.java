/*
 * Takes the vCard text from "vcardString", or from "message_text" when that extra is absent. It
 * shows the sender, the first parsed contact's name and the raw card. If parsing throws, the raw
 * text stands in as the name. With extra "qrcode" equal to "1", the card is also encoded by
 * qrcodesetting into a QR image; on a WriterException, its message replaces the card text.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.QRcode.android.encode.qrcodesetting;
import com.cyvenia.R;
import com.cyvenia.utils.ContactInfo;
import com.google.zxing.WriterException;

import java.util.List;

/**
 * A shared contact card: its name and numbers, who sent it, and with "qrcode" "1" its QR code.
 */
public class view_sharecontactinfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sharecontactinfo);
		String vcard = getIntent().getStringExtra("vcardString");
		if (vcard == null)
			vcard = getIntent().getStringExtra("message_text");
		((TextView) findViewById(R.id.sharecontact_sender)).setText(getIntent().getStringExtra("Sendernumber"));
		try {
			List<ContactInfo> contacts = ContactInfo.ContactHandler.getInstance().GetContactsByvcard(vcard);
			if (!contacts.isEmpty())
				((TextView) findViewById(R.id.sharecontact_name)).setText(contacts.get(0).getName());
		} catch (Exception e) {
			((TextView) findViewById(R.id.sharecontact_name)).setText(vcard);
		}
		((TextView) findViewById(R.id.sharecontact_card)).setText(vcard);
		// Without a card there is nothing to encode, so the QR image is left empty.
		if ("1".equals(getIntent().getStringExtra("qrcode")) && vcard != null) {
			try {
				((ImageView) findViewById(R.id.sharecontact_qrcode)).setImageBitmap(qrcodesetting.encode(vcard, 360));
			} catch (WriterException e) {
				((TextView) findViewById(R.id.sharecontact_card)).setText(e.getMessage());
			}
		}
	}
}
