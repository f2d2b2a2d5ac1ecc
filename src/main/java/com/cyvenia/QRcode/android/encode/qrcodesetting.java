/*
 * Picks a contact through share_contact, which is started with the qrcode extra, and turns the
 * returned vCard text into a 360-pixel QR code shown beside the contact's name. onActivityResult
 * acts only when the request PICK comes back with result code PICK and a vcardstring extra. If
 * encoding fails, the error text replaces the name.
 */
package com.cyvenia.QRcode.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.ui.share_contact;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * A contact's card as a QR code: the contact is picked from the phone book and its vCard is
 * encoded.
 */
public class qrcodesetting extends Activity implements View.OnClickListener {
	static final int PICK = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodesetting);
		findViewById(R.id.qrcode_pick).setOnClickListener(this);
	}

	public void onClick(View v) {
		startActivityForResult(new Intent(this, share_contact.class).putExtra("qrcode", "1"), PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must answer with 1002 as its result code too. Any other result, such as a
		// cancel, leaves the screen unchanged.
		if (requestCode != PICK || resultCode != PICK || data == null || data.getStringExtra("vcardstring") == null)
			return;
		((TextView) findViewById(R.id.qrcode_name)).setText(data.getStringExtra("username"));
		try {
			((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(encode(data.getStringExtra("vcardstring"), 360));
		} catch (WriterException e) {
			((TextView) findViewById(R.id.qrcode_name)).setText(e.getMessage());
		}
	}

	public static Bitmap encode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The text is encoded as UTF-8, so non-ASCII names survive, into a square matrix of size
		// by size modules.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// Each module becomes one black or white pixel in row-major order. For example, x=3, y=2
		// at size 360 lands at index 2*360+3 = 723.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
