/*
 * Helpers shared by the screen tests: binding httpgetdataserver through Robolectric, polling while
 * the main looper runs, clicking followed by a looper drain, walking readprivacy into a submitted
 * login form, and building an SMS_RECEIVED broadcast. until wraps EngineHarness.waitFor and idles
 * the main looper on every poll, so handlers and results posted from background threads are
 * delivered while the test waits. register builds on click and until, and returns only after the
 * server has sent its SMS.
 */
package com.cyvenia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvenia.R;
import com.cyvenia.utils.EngineHarness;
import com.cyvenia.utils.httpgetdataserver;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

import provider.ProviderServer;
import java.util.concurrent.Callable;

/**
 * Test helpers for the screens: the system's part in binding the app's own services, the main
 * looper run while a background answer is awaited, and an SMS as the phone delivers it.
 */
public class AppHarness {
	/** Lets bindService reach a real httpgetdataserver, as the system would. */
	public static void bindServices(Application app) {
		httpgetdataserver service = Robolectric.buildService(httpgetdataserver.class).create().get();
		// The binder from onBind is registered for this component, so bindService calls from the
		// screens connect to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class),
				service.onBind(new Intent(app, httpgetdataserver.class)));
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(Callable<Boolean> condition) throws Exception {
		EngineHarness.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return condition.call();
		});
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click runs whatever the click posted before the caller reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** readprivacy's continue button, then the login screen it asks for, filled in and sent. */
	public static login register(readprivacy terms, ProviderServer server, String phone) throws Exception {
		click(terms, R.id.continue_btn);
		Intent next = shadowOf(terms).getNextStartedActivityForResult().intent;
		login screen = Robolectric.buildActivity(login.class, next).setup().get();
		((EditText) screen.findViewById(R.id.edittext_entry_countrycode)).setText("852");
		((EditText) screen.findViewById(R.id.edittext_entry_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.edittext_entry_email)).setText("me@example.com");
		((CheckBox) screen.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		// One looper pass lets the form's setup work run before the form is sent.
		until(() -> true);
		click(screen, R.id.Sendtowebsite);
		// Returns only once the server has texted the full 852-prefixed number.
		until(() -> server.lastSms("852" + phone) != null);
		return screen;
	}

	/** The SMS_RECEIVED broadcast of a text from the given number (one GSM 7-bit PDU). */
	public static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x91);
		// Digits go in as swapped pairs, and an odd count pads the last byte with F, so
		// 85290001111 begins with 0x58 and ends with 0xF1.
		for (int i = 0; i < from.length(); i += 2) {
			int lo = from.charAt(i) - '0';
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | lo);
		}
		pdu.write(0);
		pdu.write(0);
		// Seven timestamp bytes follow the two zero bytes.
		for (int i = 0; i < 7; i++)
			pdu.write(0x11);
		// The length is given in characters, since each character becomes one 7-bit septet.
		pdu.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			// Septets are packed least significant bit first. For "ab", acc is 0x3161 after the
			// second character; 0x61 is written, and 0x31 is left with 6 bits for the final byte.
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(acc & 0xFF);
		// Delivered as a single-part message through the pdus and format extras.
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
