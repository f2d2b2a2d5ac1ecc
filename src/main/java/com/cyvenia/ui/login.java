/*
 * Runs a phone-number sign-in screen. The user enters a calling code, number and email and accepts
 * the agreement. The activity then sends numbered requests to httpgetdataserver through a bound
 * Messenger and finishes with result 18 or 19. Replies reach httpClientHandler_dailer, which picks
 * a branch by the reply's requestid and opens, closes or reopens the password dialogs. Password
 * entry goes through CustomDialog, which an incoming SMS can fill and submit while that dialog is
 * pending. State is shared through activity fields such as cd_password, RecordDialog and the
 * str_edt_ values, so a request must be sent before its reply can save anything.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.GCMIntentService;
import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.PreferencesProviderWrapper;
import com.cyvenia.utils.httpgetdataserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

/**
 * The activity is also the click listener for its two main buttons, register_for and
 * Sendtowebsite. The dialogs, receiver and runnables inside it are non-static inner classes, so
 * they read and write the activity's fields and call its methods directly, including
 * sendMessageToService and showCustomDialog.
 */
public class login extends Activity implements View.OnClickListener {
	/**
	 * Message what codes used with the bound service. 1 and 2 register and unregister the reply
	 * Messenger, 3 carries a request with its type in arg1, and 4 is the only code the reply
	 * handler acts on. The service side must use the same numbers for the exchange to work.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * edittext_entry_* and edt_entry_* look up the same three widgets by id. The first set is used
	 * only to hide the soft keyboard. The edt_entry_* fields are the ones read when building
	 * requests, and onClick and LoginshowDialog look them up again before reading them.
	 */
	AutoCompleteTextView edittext_entry_countrycode;
	EditText edittext_entry_email;
	AutoCompleteTextView edittext_entry_phone;
	AutoCompleteTextView edt_entry_country = null;
	AutoCompleteTextView edt_entry_phone = null;
	EditText edt_entry_email = null;
	/**
	 * Counts failed password replies across both the 21 and 621 branches of the handler. Nothing
	 * here resets it, so the limit of five reopenings applies to the whole life of one activity
	 * instance.
	 */
	int retrypassword = 0;
	/**
	 * Set to start in onResume and to stop in onDestroy. Being public and static, it can be read
	 * without a reference to the activity, and a later instance overwrites it.
	 */
	public static String login_run = "stop";
	/**
	 * The password dialog currently pending, or null. The SMS receiver only acts while this is
	 * non-null. Reply branches for 20, 21 and 621 dismiss it and set it back to null, which ends
	 * the window in which an SMS can submit a password.
	 */
	CustomDialog cd_password = null;
	/**
	 * These values are captured when a password is submitted and read later by the reply handler
	 * to save the account. str_edt_entry_phone holds the code and number joined, for example 852
	 * and 91234567 give 85291234567. str_edt_contrycode stays 852 until a submission replaces it.
	 */
	String str_edt_entry_country = "";
	String str_edt_entry_phone = "";
	String str_edt_entry_password = "";
	String str_edt_contrycode = "852";
	/**
	 * Time in milliseconds of the last Sendtowebsite tap that was accepted, used for an 800 ms
	 * guard against repeated taps. It starts at 0, so the first tap always passes.
	 */
	private long last_press = 0;
	/**
	 * Progress spinner shown while a password request is outstanding. The SMS receiver and the two
	 * password send buttons create it. The reply handler dismisses it, and so does onDestroy if it
	 * is still showing.
	 */
	ProgressDialog RecordDialog = null;
	private CheckBox checkbox_serviceagreement = null;
	private static final String THIS_FILE = "login";

	private AutoCompleteTextView autoTextView_enter_countrycode = null;
	private AutoCompleteTextView autoTextView_enter_phone = null;
	/**
	 * True once bindService reports success. The flag is set before onServiceConnected runs, so a
	 * true value alone does not mean mService_callingcard_dailer is usable yet. That is why
	 * sendMessageToService checks both.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Reply address put into replyTo on every message sent to the service. Its handler is created
	 * while the activity is constructed on the main thread, so replies are processed there and may
	 * safely show and dismiss dialogs.
	 */
	final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());
	/**
	 * Messenger to the service. It is null until onServiceConnected runs and set back to null when
	 * the connection drops.
	 */
	Messenger mService_callingcard_dailer = null;

	/**
	 * On connect, the binder is wrapped in a Messenger and httpdailerMessenger is registered with
	 * MSG_REGISTER_CLIENT. The bundle tags the registration with the module name login, and the
	 * same replyTo goes on every later request and on the unregister message.
	 */
	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			// We want to monitor the service for as long as we are
			// connected to it.
			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;

				Bundle b = new Bundle();
				b.putString("ModuleName", "login");
				msg.setData(b);
				mService_callingcard_dailer.send(msg);

			} catch (RemoteException e) {
				// In this case the service has crashed before we could even
				// do anything with it; we can count on soon being
				// disconnected (and then reconnected if it can be restarted)
				// so there is no need to do anything here.
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;
		}
	};

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
	 * is not running, and stores the returned flag. Android ties a binding to the context that
	 * made it. The unbind in doUnbindhttpgetService therefore also goes through
	 * getApplicationContext.
	 */
	void doBindhttpgetService() {

		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="
				+ mhttpgetIsBound);
	}

	/**
	 * Does nothing unless a bind succeeded. If the connection is live, it first sends
	 * MSG_UNREGISTER_CLIENT with the replyTo used at registration. It then unbinds and clears the
	 * flag, so a second call is a no-op.
	 */
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound == true) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service
					// has crashed.
				}
			}

			// This unbinds even when onServiceConnected never arrived, because bindService had
			// already returned true and the binding exists.
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;

		}
	}

	/**
	 * Sends one request as MSG_SET_INT_VALUE, with the request type in arg1 and the String[] in
	 * obj. If the service is not bound or not yet connected, for example on a tap before
	 * onServiceConnected, the request is dropped without error. A plain String[] in obj can only
	 * pass through a Messenger inside one process, since cross-process messages need a Parcelable
	 * obj.
	 */
	private void sendMessageToService(int type, String[] para) {

		if ((mhttpgetIsBound == true) && (mService_callingcard_dailer != null)) {
			try {
				Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
				Message msg = Message.obtain(null, MSG_SET_INT_VALUE, type, 0,
						(Object) para);
				msg.replyTo = httpdailerMessenger;
				mService_callingcard_dailer.send(msg);

			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Handles the two activity buttons. register_for hides the keyboard and finishes without
	 * setting a result. Sendtowebsite validates the input and normalises the calling code and
	 * number. It then either opens LoginshowDialog when support_hihi is 1, or sends request 20 and
	 * opens the password dialog.
	 */
	public void onClick(View v) {

		int getid = v.getId();
		System.out.println("getid=" + getid);
		if (getid == R.id.register_for) {
			// Each field is checked for a window token first, because hideSoftInputFromWindow
			// needs one and a view that is not attached has none.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (edittext_entry_countrycode != null
					&& edittext_entry_countrycode.getWindowToken() != null)
				imm.hideSoftInputFromWindow(edittext_entry_countrycode
						.getWindowToken(), 0);
			if (edittext_entry_phone != null
					&& edittext_entry_phone.getWindowToken() != null)
				imm.hideSoftInputFromWindow(
						edittext_entry_phone.getWindowToken(), 0);
			if (edittext_entry_email != null
					&& edittext_entry_email.getWindowToken() != null)
				imm.hideSoftInputFromWindow(
						edittext_entry_email.getWindowToken(), 0);

			System.out.println("register_for ");
			finish();
		}

		if (getid == R.id.Sendtowebsite) {
			// ignore presses that come too quickly after the previous one
			if ((System.currentTimeMillis() - this.last_press) < 800) {
				return;
			} else {
				this.last_press = System.currentTimeMillis();
				
				  // The box is checked again here because the button starts clickable.
				  // setOnClickListener in onCreate makes it so, and the checkbox listener only
				  // changes clickability after the box is toggled.
				  CheckBox cb_Service_agreement = (CheckBox)findViewById(R.id.checkbox_Service_agreement);                 

				   if (cb_Service_agreement.isChecked() == false) {

						Toast toast=Toast.makeText(getApplicationContext(), "Please read the Service Agreement!",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				 
				else{
					
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (edittext_entry_countrycode != null
						&& edittext_entry_countrycode.getWindowToken() != null)
					imm.hideSoftInputFromWindow(edittext_entry_countrycode
							.getWindowToken(), 0);
				if (edittext_entry_phone != null
						&& edittext_entry_phone.getWindowToken() != null)
					imm.hideSoftInputFromWindow(edittext_entry_phone
							.getWindowToken(), 0);
				if (edittext_entry_email != null
						&& edittext_entry_email.getWindowToken() != null)
					imm.hideSoftInputFromWindow(edittext_entry_email
							.getWindowToken(), 0);
				// Set before any validation, so the static reads 20 even when the input is
				// rejected below.
				GET_HTTP_DATA_STATE = 20;
				String[] getarr = new String[5];

				edt_entry_country = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
				edt_entry_email = (EditText) findViewById(R.id.edittext_entry_email);
				String getemailaddr = edt_entry_email.getText().toString();
				// The email must contain an @ unless support_hihi is 1. In that mode the email may
				// be empty, and the empty-email return below is skipped as well.
				if ((getemailaddr == null || getemailaddr.length() == 0 || getemailaddr
						.indexOf("@") < 0)
						&& SipHome.support_hihi != 1) {
					Toast
							.makeText(
									this,
									"Plesse enter a  correct email Address!",
									Toast.LENGTH_SHORT).show();
					
				} else {

					// An empty phone field returns with no toast, leaving the keyboard hidden and
					// nothing sent.
					if (edt_entry_phone.getText().toString().length() <= 0)
						return;
					if (edt_entry_email.getText().toString().length() <= 0
							&& SipHome.support_hihi != 1)
						return;
					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();
					// Leading zeros are removed only when the text is longer than one character,
					// and the field is rewritten so the user sees the change. For example, 0852
					// Hong Kong becomes 852 Hong Kong, while a lone 0 is kept.
					if (entry_country_number_of_name != null
							&& entry_country_number_of_name.length() > 1) {
						entry_country_number_of_name = entry_country_number_of_name
								.replaceFirst("^0*", "");
						edt_entry_country
								.setText(entry_country_number_of_name);
					}
					String entry_country_number = entry_country_number_of_name;

					// A chosen suggestion such as 852 Hong Kong carries a name after the code, so
					// only the text before the first space is used, giving 852. The trim above
					// means a space cannot sit at index 0 here.
					int splitIndex = entry_country_number_of_name.indexOf(" ");
					if (splitIndex > 0) {
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					}
					// An empty code falls back to 852, the same default that str_edt_contrycode
					// starts with.
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					String entry_phone_number = entry_phone_number_of_name;
					// Phone text may carry a name after a space, as the number-then-name entries
					// built by getPhoneContacts do. Only the part before the space is kept, so
					// 91234567 Home yields 91234567.
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					if (splitIndex != -1) {
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);
					}
					if (entry_phone_number != null) {
						// Strips leading zeros by cutting at the first non-zero digit and writes
						// the result back to the field. For example, 0091234567 becomes 91234567.
						// A number made only of zeros never reaches the break and is left
						// unchanged.
						for (int i = 0; i < entry_phone_number.length(); i++) {
							if (entry_phone_number.charAt(i) != '0') {
								entry_phone_number = entry_phone_number
										.substring(i);
								edt_entry_phone.setText(entry_phone_number);
								break;
							}
						}

					}

					// Code and number are joined with no separator, for example 852 and 91234567
					// give 85291234567. Slot 0 holds the httpurl_str_othe base and slot 1 the
					// email. Slots 3 and 4 stay null for request 20.
					getarr[2] = entry_country_number + entry_phone_number;

					// With support_hihi set, no request goes out here. LoginshowDialog shows the
					// number as (852)91234567 and sends 620 or 621 itself.
					if (SipHome.support_hihi == 1) {
						String hihinumbr = "(" + entry_country_number + ")"
								+ entry_phone_number;
						if (entry_country_number == null
								|| entry_country_number.length() == 0)
							hihinumbr = entry_phone_number;
						LoginshowDialog cd = new LoginshowDialog(this,
								hihinumbr, 0);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
					} else {
						Log.d(THIS_FILE, "Sendtowebsite login");
						// Request 20 is sent and the password dialog is opened at once, so the
						// user can type a password or receive it by SMS while the reply is
						// pending. A failed 20 reply closes that dialog again.
						sendMessageToService(20, getarr);
						System.out.println("Sendtowebsite ");
						showCustomDialog();

					}
				}
				}
			}
		}

	}

	/**
	 * Calling-code suggestions used when use_lang is chinese-t. Each entry is a numeric code,
	 * spaces, then a name, with padding that onCreate trims in place. Because the array is static,
	 * the trimmed values persist for later instances. Only the leading code reaches a request,
	 * since the code is cut at the first space.
	 */
	static final String[] COUNTRIES_CH_T = {"1  \u7f8e\u570b/\u52a0\u62ff\u5927  ", "20   \u57c3\u53ca",
            "212   \u6469\u6d1b\u54e5 ", "213   \u963f\u723e\u53ca\u5229\u4e9e  ", "216   \u7a81\u5c3c\u65af  ",
            "218   \u5229\u6bd4\u4e9e   ", "220   \u5ca1\u6bd4\u4e9e  ", "221   \u585e\u5167\u52a0\u723e ",
            "222   \u6bdb\u88cf\u5854\u5c3c\u4e9e  ", "223   \u99ac\u8033  ", "224   \u5e7e\u5167\u4e9e     ",
            "225   \u79d1\u7279\u8fea\u74e6      ", "226   \u5e03\u57fa\u7d0d\u6cd5\u7d22   ",
            "227   \u5c3c\u65e5\u723e ", "228   \u591a\u54e5                                             ",
            "229   \u8c9d\u5be7                                             ",
            "230   \u6bdb\u88cf\u6c42\u65af                                         ",
            "231   \u5229\u6bd4\u88cf\u4e9e                                         ",
            "232   \u585e\u62c9\u5229\u6602                                         ",
            "233   \u52a0\u7d0d                                             ",
            "234   \u5c3c\u65e5\u5229\u4e9e                                         ",
            "235   \u4e4d\u5f97                                             ",
            "236   \u4e2d\u975e\u5171\u548c\u570b                                       ",
            "237   \u5580\u9ea5\u9686                                           ",
            "238   \u4f5b\u5f97\u89d2                                           ",
            "239   \u8056\u591a\u7f8e\u666e\u6797\u897f\u6bd4                                   ",
            "240   \u8d64\u9053\u5e7e\u5167\u4e9e                                       ",
            "241   \u52a0\u84ec                                             ",
            "242   \u525b\u679c\u5171\u548c\u570b                                       ",
            "243   \u525b\u679c\u6c11\u4e3b\u5171\u548c\u570b                                   ",
            "244   \u5b89\u54e5\u62c9                                           ",
            "245   \u5e7e\u5167\u4e9e\u6bd4\u7d39                                       ",
            "248   \u585e\u820c\u723e                                           ",
            "249   \u8607\u4e39                                             ",
            "250   \u76e7\u65fa\u9054                                           ",
            "251   \u57c3\u585e\u4fc4\u6bd4\u4e9e                                       ",
            "252   \u7d22\u99ac\u88cf                                           ",
            "253   \u5409\u5e03\u63d0                                           ",
            "254   \u80af\u5c3c\u4e9e                                           ",
            "255   \u5766\u6851\u5c3c\u4e9e                                         ",
            "256   \u70cf\u5e79\u9054                                           ",
            "257   \u84b2\u9686\u5730                                           ",
            "258   \u83ab\u6851\u6bd4\u514b                                         ",
            "260   \u8d0a\u6bd4\u4e9e                                           ",
            "261   \u99ac\u9054\u52a0\u65af\u52a0                                       ",
            "263   \u6d25\u5df4\u5e03\u97cb                                         ",
            "264   \u7d0d\u7c73\u6bd4\u4e9e                                         ",
            "265   \u99ac\u62c9\u7dad                                           ",
            "266   \u840a\u7d22\u6258                                           ",
            "267   \u535a\u8328\u74e6\u7d0d                                         ",
            "268   \u53f2\u74e6\u6fdf\u862d                                         ",
            "269   \u79d1\u6469\u7f85/\u99ac\u7d04\u7279                                    ",
            "27   \u5357\u975e                                              ",
            "290   \u8056\u8d6b\u52d2\u62ff                                         ",
            "291   \u5384\u7acb\u7279\u88cf\u4e9e                                       ",
            "297   \u963f\u9b6f\u5df4                                           ",
            "298   \u6cd5\u7f85\u7fa4\u5cf6                                         ",
            "299   \u683c\u9675\u862d                                           ",
            "30   \u5e0c\u81d8                                              ",
            "31   \u8377\u862d                                              ",
            "32   \u6bd4\u5229\u6642                                            ",
            "33   \u6cd5\u570b                                              ",
            "34   \u897f\u73ed\u7259                                            ",
            "350   \u76f4\u5e03\u7f85\u9640                                         ",
            "351   \u8461\u8404\u7259                                           ",
            "352   \u76e7\u68ee\u5821                                           ",
            "353   \u611b\u723e\u862d                                           ",
            "354   \u51b0\u5cf6                                             ",
            "355   \u963f\u723e\u5df4\u5c3c\u4e9e                                       ",
            "356   \u99ac\u8033\u4ed6                                           ",
            "357   \u585e\u6d66\u8def\u65af                                         ",
            "358   \u82ac\u862d                                             ",
            "359   \u4fdd\u52a0\u5229\u4e9e                                         ",
            "36   \u5308\u7259\u5229                                            ",
            "370   \u7acb\u9676\u5b9b                                           ",
            "371   \u62c9\u812b\u7dad\u4e9e                                         ",
            "372   \u611b\u6c99\u5c3c\u4e9e                                         ",
            "373   \u6469\u723e\u591a\u74e6                                         ",
            "374   \u4e9e\u7f8e\u5c3c\u4e9e                                         ",
            "375   \u767d\u4fc4\u7f85\u65af                                         ",
            "376   \u5b89\u9053\u723e                                           ",
            "377   \u6469\u7d0d\u54e5                                           ",
            "378   \u8056\u99ac\u529b\u8afe                                         ",
            "380   \u70cf\u514b\u862d                                           ",
            "381   \u585e\u723e\u7dad\u4e9e                                         ",
            "382   \u9ed1\u5c71                                             ",
            "385   \u514b\u7f85\u5730\u4e9e                                         ",
            "386   \u65af\u6d1b\u6587\u5c3c\u4e9e                                       ",
            "387   \u6ce2\u65af\u5c3c\u4e9e - \u9ed1\u585e\u54e5\u7dad\u90a3\t   \u7dad\u90a3\t                  ",
            "389   \u99ac\u5176\u9813                                           ",
            "39   \u610f\u5927\u5229                                            ",
            "40   \u7f85\u99ac\u5c3c\u4e9e                                          ",
            "41   \u745e\u58eb                                              ",
            "420   \u6377\u514b\u5171\u548c\u570b                                       ",
            "421   \u65af\u6d1b\u4f10\u514b                                         ",
            "423   \u5217\u652f\u6566\u58eb\u767b                                       ",
            "43   \u5967\u5730\u5229                                            ",
            "44   \u82f1\u570b                                              ",
            "45   \u4e39\u9ea5                                              ",
            "46   \u745e\u5178                                              ",
            "47   \u632a\u5a01                                              ",
            "48   \u6ce2\u862d                                              ",
            "49   \u5fb7\u570b                                              ",
            "500   \u798f\u514b\u862d\u7fa4\u5cf6                                       ",
            "501   \u4f2f\u5229\u8332                                           ",
            "502   \u74dc\u5730\u99ac\u62c9                                         ",
            "503   \u85a9\u723e\u74e6\u591a                                         ",
            "504   \u6d2a\u90fd\u62c9\u65af                                         ",
            "505   \u5c3c\u52a0\u62c9\u74dc                                         ",
            "506   \u54e5\u65af\u9054\u9ece\u52a0                                       ",
            "507   \u5df4\u62ff\u99ac                                           ",
            "508   \u8056\u6587\u68ee\u7279\u548c\u683c\u6797\u7d0d\u4e01\u65af                             ",
            "509   \u6d77\u5730                                             ",
            "51   \u79d8\u9b6f                                              ",
            "52   \u58a8\u897f\u54e5                                            ",
            "53   \u53e4\u5df4                                              ",
            "54   \u963f\u6839\u5ef7                                            ",
            "55   \u5df4\u897f                                              ",
            "56   \u667a\u5229                                              ",
            "57   \u54e5\u502b\u6bd4\u4e9e                                          ",
            "58   \u59d4\u5167\u745e\u62c9                                          ",
            "590   \u8056\u5df4\u6cf0\u52d2\u7c73                                       ",
            "591   \u73bb\u5229\u7dad\u4e9e                                         ",
            "592   \u572d\u4e9e\u90a3                                           ",
            "593   \u5384\u74dc\u591a\u723e                                         ",
            "595   \u5df4\u62c9\u572d                                           ",
            "597   \u8607\u88cf\u5357                                           ",
            "598   \u70cf\u62c9\u572d                                           ",
            "599   \u8377\u5c6c\u5b89\u7684\u5217\u65af                                     ",
            "60   \u99ac\u4f86\u897f\u4e9e                                          ",
            "61   \u6fb3\u5927\u5229\u4e9e                                          ",
            "62   \u5370\u5ea6\u5c3c\u897f\u4e9e    \u5370\u5c3c                                ",
            "63   \u83f2\u5f8b\u8cd3                                            ",
            "64   \u65b0\u897f\u862d                                            ",
            "65   \u65b0\u52a0\u5761                                            ",
            "66   \u6cf0\u570b                                              ",
            "670   \u6771\u5e1d\u6c76                                           ",
            "672   \u5357\u6975\u6d32                                           ",
            "673   \u6587\u840a\u9054\u9b6f\u85a9\u862d\u570b                                   ",
            "674   \u7459\u9b6f                                             ",
            "675   \u5df4\u5e03\u4e9e\u65b0\u5e7e\u5167\u4e9e                                   ",
            "676   \u591a\u5df4\u54e5                                           ",
            "677   \u6240\u7f85\u9580\u7fa4\u5cf6                                       ",
            "678   \u74e6\u52aa\u963f\u5716                                         ",
            "679   \u6590\u6fdf                                             ",
            "680   \u5e15\u52de                                             ",
            "681   \u74e6\u5229\u65af\u7fa4\u5cf6\u548c\u5bcc\u5716\u7d0d\u7fa4\u5cf6                           ",
            "682   \u5eab\u514b\u7fa4\u5cf6                                         ",
            "683   \u7d10\u57c3                                             ",
            "685   \u85a9\u6469\u4e9e                                           ",
            "686   \u57fa\u88cf\u5df4\u65af                                         ",
            "687   \u65b0\u5580\u88cf\u591a\u5c3c\u4e9e                                     ",
            "688   \u5410\u74e6\u9b6f                                           ",
            "689   \u6cd5\u5c6c\u6ce2\u5229\u5c3c\u897f\u4e9e                                   ",
            "690   \u6258\u514b\u52de                                           ",
            "691   \u5bc6\u514b\u7f85\u5c3c\u897f\u4e9e                                     ",
            "692   \u99ac\u7d39\u723e\u7fa4\u5cf6                                       ",
            "7   \u4fc4\u7f85\u65af                                             ",
            "808   \u5a01\u514b\u5cf6                                           ",
            "81   \u65e5\u672c                                              ",
            "82   \u97d3\u570b                                              ",
            "84   \u8d8a\u5357                                              ",
            "850   \u5317\u97d3                                             ", "852   \u9999\u6e2f  ",
            "853   \u6fb3\u9580 ", "855   \u67ec\u57d4\u5be8    ",
            "856   \u8001\u64be                                             ", "86   \u4e2d\u570b ",
            "880   \u5b5f\u52a0\u62c9\u570b                                         ", "886   \u81fa\u7063  ",
            "90   \u571f\u8033\u5176     ", "91   \u5370\u5ea6                                              ",
            "92   \u5df4\u57fa\u65af\u5766   ", "93   \u963f\u5bcc\u6c57                                            ",
            "94   \u65af\u88cf\u862d\u5361                                          ",
            "95   \u7dec\u7538                                              ",
            "960   \u99ac\u723e\u4ee3\u592b                                         ", "961   \u9ece\u5df4\u5ae9 ",
            "962   \u7d04\u65e6                                             ",
            "963   \u6558\u5229\u4e9e                                           ",
            "964   \u4f0a\u62c9\u514b                                           ",
            "965   \u79d1\u5a01\u7279                                           ",
            "966   \u6c99\u7279\u963f\u62c9\u4f2f                                       ",
            "967   \u4e5f\u9580                                             ",
            "968   \u963f\u66fc                                             ",
            "970   \u52a0\u6c99\u5730\u5e36                                         ",
            "971   \u963f\u62c9\u4f2f\u806f\u5408\u914b\u9577\u570b                                 ",
            "972   \u4ee5\u8272\u5217                                           ",
            "973   \u5df4\u6797                                             ",
            "974   \u5361\u5854\u723e                                           ",
            "975   \u4e0d\u4e39                                             ",
            "976   \u8499\u53e4                                             ",
            "977   \u5c3c\u6cca\u723e                                           ",
            "98   \u4f0a\u6717                                              ",
            "992   \u5854\u5409\u514b\u65af\u5766                                       ",
            "993   \u571f\u5eab\u66fc                                           ",
            "994   \u963f\u585e\u62dc\u7586                                         ",
            "995   \u683c\u9b6f\u5409\u4e9e                                         ",
            "996   \u5409\u723e\u5409\u65af\u65af\u5766                                     ",
            "998   \u70cf\u8332\u5225\u514b\u65af\u5766   "};

	/**
	 * Parallel list used when use_lang is chinese-s. It has the same order and the same
	 * code-space-name format as COUNTRIES_CH_T, and it is trimmed and used the same way.
	 */
	static final String[] COUNTRIES_CH_S = {"1  \u7f8e\u56fd/\u52a0\u62ff\u5927 ", "20   \u57c3\u53ca ",
            "212   \u6469\u6d1b\u54e5 ", "213   \u963f\u5c14\u53ca\u5229\u4e9a ", "216   \u7a81\u5c3c\u65af ",
            "218   \u5229\u6bd4\u4e9a ", "220   \u5188\u6bd4\u4e9a ", "221   \u585e\u5185\u52a0\u5c14 ",
            "222   \u6bdb\u91cc\u5854\u5c3c\u4e9a                                       ",
            "223   \u9a6c\u8033                                             ",
            "224   \u51e0\u5185\u4e9a                                           ",
            "225   \u79d1\u7279\u8fea\u74e6                                         ",
            "226   \u5e03\u57fa\u7eb3\u6cd5\u7d22                                       ",
            "227   \u5c3c\u65e5\u5c14                                           ",
            "228   \u591a\u54e5                                             ",
            "229   \u8d1d\u5b81                                             ",
            "230   \u6bdb\u91cc\u6c42\u65af                                         ",
            "231   \u5229\u6bd4\u91cc\u4e9a                                         ",
            "232   \u585e\u62c9\u5229\u6602                                         ",
            "233   \u52a0\u7eb3                                             ",
            "234   \u5c3c\u65e5\u5229\u4e9a                                         ",
            "235   \u4e4d\u5f97                                             ",
            "236   \u4e2d\u975e\u5171\u548c\u56fd                                       ",
            "237   \u5580\u9ea6\u9686                                           ",
            "238   \u4f5b\u5f97\u89d2                                           ",
            "239   \u5723\u591a\u7f8e\u666e\u6797\u897f\u6bd4                                   ",
            "240   \u8d64\u9053\u51e0\u5185\u4e9a                                       ",
            "241   \u52a0\u84ec                                             ",
            "242   \u521a\u679c\u5171\u548c\u56fd                                       ",
            "243   \u521a\u679c\u6c11\u4e3b\u5171\u548c\u56fd                                   ",
            "244   \u5b89\u54e5\u62c9                                           ",
            "245   \u51e0\u5185\u4e9a\u6bd4\u7ecd                                       ",
            "248   \u585e\u820c\u5c14                                           ",
            "249   \u82cf\u4e39                                             ",
            "250   \u5362\u65fa\u8fbe                                           ",
            "251   \u57c3\u585e\u4fc4\u6bd4\u4e9a                                       ",
            "252   \u7d22\u9a6c\u91cc                                           ",
            "253   \u5409\u5e03\u63d0                                           ",
            "254   \u80af\u5c3c\u4e9a                                           ",
            "255   \u5766\u6851\u5c3c\u4e9a                                         ",
            "256   \u4e4c\u5e72\u8fbe                                           ",
            "257   \u84b2\u9686\u5730                                           ",
            "258   \u83ab\u6851\u6bd4\u514b                                         ",
            "260   \u8d5e\u6bd4\u4e9a                                           ",
            "261   \u9a6c\u8fbe\u52a0\u65af\u52a0                                       ",
            "263   \u6d25\u5df4\u5e03\u97e6                                         ",
            "264   \u7eb3\u7c73\u6bd4\u4e9a                                         ",
            "265   \u9a6c\u62c9\u7ef4                                           ",
            "266   \u83b1\u7d22\u6258                                           ",
            "267   \u535a\u8328\u74e6\u7eb3                                         ",
            "268   \u53f2\u74e6\u6d4e\u5170                                         ",
            "269   \u79d1\u6469\u7f57/\u9a6c\u7ea6\u7279                                    ",
            "27   \u5357\u975e                                              ",
            "290   \u5723\u8d6b\u52d2\u62ff                                         ",
            "291   \u5384\u7acb\u7279\u91cc\u4e9a                                       ",
            "297   \u963f\u9c81\u5df4                                           ",
            "298   \u6cd5\u7f57\u7fa4\u5c9b                                         ",
            "299   \u683c\u9675\u5170                                           ",
            "30   \u5e0c\u814a                                              ",
            "31   \u8377\u5170                                              ",
            "32   \u6bd4\u5229\u65f6                                            ",
            "33   \u6cd5\u56fd                                              ",
            "34   \u897f\u73ed\u7259                                            ",
            "350   \u76f4\u5e03\u7f57\u9640                                         ",
            "351   \u8461\u8404\u7259                                           ",
            "352   \u5362\u68ee\u5821                                           ",
            "353   \u7231\u5c14\u5170                                           ",
            "354   \u51b0\u5c9b                                             ",
            "355   \u963f\u5c14\u5df4\u5c3c\u4e9a                                       ",
            "356   \u9a6c\u8033\u4ed6                                           ",
            "357   \u585e\u6d66\u8def\u65af                                         ",
            "358   \u82ac\u5170                                             ",
            "359   \u4fdd\u52a0\u5229\u4e9a                                         ",
            "36   \u5308\u7259\u5229                                            ",
            "370   \u7acb\u9676\u5b9b                                           ",
            "371   \u62c9\u8131\u7ef4\u4e9a                                         ",
            "372   \u7231\u6c99\u5c3c\u4e9a                                         ",
            "373   \u6469\u5c14\u591a\u74e6                                         ",
            "374   \u4e9a\u7f8e\u5c3c\u4e9a                                         ",
            "375   \u767d\u4fc4\u7f57\u65af                                         ",
            "376   \u5b89\u9053\u5c14                                           ",
            "377   \u6469\u7eb3\u54e5                                           ",
            "378   \u5723\u9a6c\u529b\u8bfa                                         ",
            "380   \u4e4c\u514b\u5170                                           ",
            "381   \u585e\u5c14\u7ef4\u4e9a                                         ",
            "382   \u9ed1\u5c71                                             ",
            "385   \u514b\u7f57\u5730\u4e9a                                         ",
            "386   \u65af\u6d1b\u6587\u5c3c\u4e9a                                       ",
            "387   \u6ce2\u65af\u5c3c\u4e9a - \u9ed1\u585e\u54e5\u7ef4\u90a3\t   \u7ef4\u90a3\t                  ",
            "389   \u9a6c\u5176\u987f                                           ",
            "39   \u610f\u5927\u5229                                            ",
            "40   \u7f57\u9a6c\u5c3c\u4e9a                                          ",
            "41   \u745e\u58eb                                              ",
            "420   \u6377\u514b\u5171\u548c\u56fd                                       ",
            "421   \u65af\u6d1b\u4f10\u514b                                         ",
            "423   \u5217\u652f\u6566\u58eb\u767b                                       ",
            "43   \u5965\u5730\u5229                                            ",
            "44   \u82f1\u56fd                                              ",
            "45   \u4e39\u9ea6                                              ",
            "46   \u745e\u5178                                              ",
            "47   \u632a\u5a01                                              ",
            "48   \u6ce2\u5170                                              ",
            "49   \u5fb7\u56fd                                              ",
            "500   \u798f\u514b\u5170\u7fa4\u5c9b                                       ",
            "501   \u4f2f\u5229\u5179                                           ",
            "502   \u74dc\u5730\u99ac\u62c9                                         ",
            "503   \u8428\u5c14\u74e6\u591a                                         ",
            "504   \u6d2a\u90fd\u62c9\u65af                                         ",
            "505   \u5c3c\u52a0\u62c9\u74dc                                         ",
            "506   \u54e5\u65af\u8fbe\u9ece\u52a0                                       ",
            "507   \u5df4\u62ff\u9a6c                                           ",
            "508   \u5723\u6587\u68ee\u7279\u548c\u683c\u6797\u7eb3\u4e01\u65af                             ",
            "509   \u6d77\u5730                                             ",
            "51   \u79d8\u9c81                                              ",
            "52   \u58a8\u897f\u54e5                                            ",
            "53   \u53e4\u5df4                                              ",
            "54   \u963f\u6839\u5ef7                                            ",
            "55   \u5df4\u897f                                              ",
            "56   \u667a\u5229                                              ",
            "57   \u54e5\u4f26\u6bd4\u4e9a                                          ",
            "58   \u59d4\u5185\u745e\u62c9                                          ",
            "590   \u5723\u5df4\u6cf0\u52d2\u7c73                                       ",
            "591   \u73bb\u5229\u7ef4\u4e9a                                         ",
            "592   \u572d\u4e9a\u90a3                                           ",
            "593   \u5384\u74dc\u591a\u5c14                                         ",
            "595   \u5df4\u62c9\u572d                                           ",
            "597   \u82cf\u91cc\u5357                                           ",
            "598   \u4e4c\u62c9\u572d                                           ",
            "599   \u8377\u5c5e\u5b89\u7684\u5217\u65af                                     ",
            "60   \u9a6c\u6765\u897f\u4e9a                                          ",
            "61   \u6fb3\u5927\u5229\u4e9a                                          ",
            "62   \u5370\u5ea6\u5c3c\u897f\u4e9a    \u5370\u5c3c                                ",
            "63   \u83f2\u5f8b\u5bbe                                            ",
            "64   \u65b0\u897f\u5170                                            ",
            "65   \u65b0\u52a0\u5761                                            ",
            "66   \u6cf0\u56fd                                              ",
            "670   \u4e1c\u5e1d\u6c76                                           ",
            "672   \u5357\u6781\u6d32                                           ",
            "673   \u6587\u83b1\u8fbe\u9c81\u8428\u5170\u56fd                                   ",
            "674   \u7459\u9c81                                             ",
            "675   \u5df4\u5e03\u4e9a\u65b0\u51e0\u5185\u4e9a                                   ",
            "676   \u591a\u5df4\u54e5                                           ",
            "677   \u6240\u7f57\u95e8\u7fa4\u5c9b                                       ",
            "678   \u74e6\u52aa\u963f\u56fe                                         ",
            "679   \u6590\u6d4e                                             ",
            "680   \u5e15\u52b3                                             ",
            "681   \u74e6\u5229\u65af\u7fa4\u5c9b\u548c\u5bcc\u56fe\u7eb3\u7fa4\u5c9b                           ",
            "682   \u5e93\u514b\u7fa4\u5c9b                                         ",
            "683   \u7ebd\u57c3                                             ",
            "685   \u8428\u6469\u4e9a                                           ",
            "686   \u57fa\u91cc\u5df4\u65af                                         ",
            "687   \u65b0\u5580\u91cc\u591a\u5c3c\u4e9a                                     ",
            "688   \u5410\u74e6\u9c81                                           ",
            "689   \u6cd5\u5c5e\u6ce2\u5229\u5c3c\u897f\u4e9a                                   ",
            "690   \u6258\u514b\u52b3                                           ",
            "691   \u5bc6\u514b\u7f57\u5c3c\u897f\u4e9a                                     ",
            "692   \u9a6c\u7ecd\u5c14\u7fa4\u5c9b                                       ",
            "7   \u4fc4\u7f57\u65af                                             ",
            "808   \u5a01\u514b\u5c9b                                           ", "81   \u65e5\u672c   ",
            "82   \u97e9\u56fd   ", "84   \u8d8a\u5357  ", "850   \u5317\u97e9   ", "852   \u9999\u6e2f  ",
            "853   \u6fb3\u95e8    ", "855   \u67ec\u57d4\u5be8                                           ",
            "856   \u8001\u631d                                             ", "86   \u4e2d\u56fd ",
            "880   \u5b5f\u52a0\u62c9\u56fd                                         ", "886   \u53f0\u6e7e ",
            "90   \u571f\u8033\u5176                                            ", "91   \u5370\u5ea6  ",
            "92   \u5df4\u57fa\u65af\u5766                                          ",
            "93   \u963f\u5bcc\u6c57                                            ",
            "94   \u65af\u91cc\u5170\u5361                                          ",
            "95   \u7f05\u7538                                              ",
            "960   \u9a6c\u5c14\u4ee3\u592b                                         ",
            "961   \u9ece\u5df4\u5ae9                                           ",
            "962   \u7ea6\u65e6                                             ",
            "963   \u53d9\u5229\u4e9a                                           ",
            "964   \u4f0a\u62c9\u514b                                           ",
            "965   \u79d1\u5a01\u7279                                           ",
            "966   \u6c99\u7279\u963f\u62c9\u4f2f                                       ",
            "967   \u4e5f\u95e8                                             ",
            "968   \u963f\u66fc                                             ",
            "970   \u52a0\u6c99\u5730\u5e26                                         ",
            "971   \u963f\u62c9\u4f2f\u8054\u5408\u914b\u957f\u56fd                                 ",
            "972   \u4ee5\u8272\u5217                                           ",
            "973   \u5df4\u6797                                             ",
            "974   \u5361\u5854\u5c14                                           ",
            "975   \u4e0d\u4e39                                             ",
            "976   \u8499\u53e4                                             ",
            "977   \u5c3c\u6cca\u5c14                                           ",
            "98   \u4f0a\u6717                                              ",
            "992   \u5854\u5409\u514b\u65af\u5766                                       ",
            "993   \u571f\u5e93\u66fc                                           ",
            "994   \u963f\u585e\u62dc\u7586                                         ",
            "995   \u683c\u9c81\u5409\u4e9a                                         ",
            "996   \u5409\u5c14\u5409\u65af\u65af\u5766                                     ",
            "998   \u4e4c\u5179\u522b\u514b\u65af\u5766                                     "};

	/**
	 * English list, used for the english setting and for any other value of use_lang. Each entry
	 * must start with the numeric code and a space, since the request code is cut at the first
	 * space. Selecting 44  United Kingdom/Isle of Man sends 44.
	 */
	static final String[] COUNTRIES_EN = {"1  United States/Canada                                             ",
            "20  Egypt                                                           ",
            "212  Morocco                                                        ",
            "213  Algeria                                                        ",
            "216  Tunisia                                                        ",
            "218  Libya                                                          ",
            "220  Gambia                                                         ",
            "221  Senegal                                                        ",
            "222  Mauritania                                                     ",
            "223  Mali                                                           ",
            "224  Guinea                                                         ",
            "225  Ivory Coast                                                    ",
            "226  Burkina Faso                                                   ",
            "227  Niger                                                          ",
            "228  Togo                                                           ",
            "229  Benin                                                          ",
            "230  Mauritius                                                      ",
            "231  Liberia                                                        ",
            "232  Sierra Leone                                                   ",
            "233  Ghana                                                          ",
            "234  Nigeria                                                        ",
            "235  Chad                                                           ",
            "236  Central African Republic                                       ",
            "237  Cameroon                                                       ",
            "238  Cape Verde                                                     ",
            "239  Sao Tome and Principe                                          ",
            "240  Equatorial Guinea                                              ",
            "241  Gabon                                                          ",
            "242  Republic of the Congo                                          ",
            "243  Democratic Republic of the Congo                               ",
            "244  Angola                                                         ",
            "245  Guinea-Bissau                                                  ",
            "248  Seychelles                                                     ",
            "249  Sudan                                                          ",
            "250  Rwanda                                                         ",
            "251  Ethiopia                                                       ",
            "252  Somalia                                                        ",
            "253  Djibouti                                                       ",
            "254  Kenya                                                          ",
            "255  Tanzania                                                       ",
            "256  Uganda                                                         ",
            "257  Burundi                                                        ",
            "258  Mozambique                                                     ",
            "260  Zambia                                                         ",
            "261  Madagascar                                                     ",
            "263  Zimbabwe                                                       ",
            "264  Namibia                                                        ",
            "265  Malawi                                                         ",
            "266  Lesotho                                                        ",
            "267  Botswana                                                       ",
            "268  Swaziland                                                      ",
            "269  Comoros/Mayotte                                                ",
            "27  South Africa                                                    ",
            "290  Saint Helena                                                   ",
            "291  Eritrea                                                        ",
            "297  Aruba                                                          ",
            "298  Faroe Islands                                                  ",
            "299  Greenland                                                      ",
            "30  Greece                                                          ",
            "31  Netherlands                                                     ",
            "32  Belgium                                                         ",
            "33  France                                                          ",
            "34  Spain                                                           ",
            "350  Gibraltar                                                      ",
            "351  Portugal                                                       ",
            "352  Luxembourg                                                     ",
            "353  Ireland                                                        ",
            "354  Iceland                                                        ",
            "355  Albania                                                        ",
            "356  Malta                                                          ",
            "357  Cyprus                                                         ",
            "358  Finland                                                        ",
            "359  Bulgaria                                                       ",
            "36  Hungary                                                         ",
            "370  Lithuania                                                      ",
            "371  Latvia                                                         ",
            "372  Estonia                                                        ",
            "373  Moldova                                                        ",
            "374  Armenia                                                        ",
            "375  Belarus                                                        ",
            "376  Andorra                                                        ",
            "377  Monaco                                                         ",
            "378  San Marino                                                     ",
            "380  Ukraine                                                        ",
            "381  Serbia/Kosovo                                                  ",
            "382  Montenegro                                                     ",
            "385  Croatia                                                        ",
            "386  Slovenia                                                       ",
            "387  Bosnia and Herzegovina                                         ",
            "389  Macedonia                                                      ",
            "39  Italy                                                           ",
            "40  Romania                                                         ",
            "41  Switzerland                                                     ",
            "420  Czech Republic                                                 ",
            "421  Slovakia                                                       ",
            "423  Liechtenstein                                                  ",
            "43  Austria                                                         ",
            "44  United Kingdom/Isle of Man                                      ",
            "45  Denmark                                                         ",
            "46  Sweden                                                          ",
            "47  Norway                                                          ",
            "48  Poland                                                          ",
            "49  Germany                                                         ",
            "500  Falkland Islands                                               ",
            "501  Belize                                                         ",
            "502  Guatemala                                                      ",
            "503  El Salvador                                                    ",
            "504  Honduras                                                       ",
            "505  Nicaragua                                                      ",
            "506  Costa Rica                                                     ",
            "507  Panama                                                         ",
            "508  Saint Pierre and Miquelon                                      ",
            "509  Haiti                                                          ",
            "51  Peru                                                            ",
            "52  Mexico                                                          ",
            "53  Cuba                                                            ",
            "54  Argentina                                                       ",
            "55  Brazil                                                          ",
            "56  Chile                                                           ",
            "57  Colombia                                                        ",
            "58  Venezuela                                                       ",
            "590  Saint Barthelemy                                               ",
            "591  Bolivia                                                        ",
            "592  Guyana                                                         ",
            "593  Ecuador                                                        ",
            "595  Paraguay                                                       ",
            "597  Suriname                                                       ",
            "598  Uruguay                                                        ",
            "599  Netherlands Antilles                                           ",
            "60  Malaysia                                                        ",
            "61  Australia/Christmas Island/Cocos (Keeling) Islands              ",
            "62  Indonesia                                                       ",
            "63  Philippines                                                     ",
            "64  New Zealand/Pitcairn Islands                                    ",
            "65  Singapore                                                       ",
            "66  Thailand                                                        ",
            "670  East Timor                                                     ",
            "672  Norfolk Island/Antarctica                                      ",
            "673  Brunei                                                         ",
            "674  Nauru                                                          ",
            "675  Papua New Guinea                                               ",
            "676  Tonga                                                          ",
            "677  Solomon Islands                                                ",
            "678  Vanuatu                                                        ",
            "679  Fiji                                                           ",
            "680  Palau                                                          ",
            "681  Wallis and Futuna                                              ",
            "682  Cook Islands                                                   ",
            "683  Niue                                                           ",
            "685  Samoa                                                          ",
            "686  Kiribati                                                       ",
            "687  New Caledonia                                                  ",
            "688  Tuvalu                                                         ",
            "689  French Polynesia                                               ",
            "690  Tokelau                                                        ",
            "691  Micronesia                                                     ",
            "692  Marshall Islands                                               ",
            "7  Russia                                                           ",
            "808  Wake Island                                                    ",
            "81  Japan                                                           ",
            "82  South Korea                                                     ",
            "84  Vietnam                                                         ", "850  North Korea  ",
            "852  Hong Kong   ", "853  Macau                                                          ",
            "855  Cambodia                                                       ",
            "856  Laos                                                           ", "86  China  ",
            "880  Bangladesh                                                     ",
            "886  Taiwan                                                         ",
            "90  Turkey                                                          ",
            "91  India                                                           ",
            "92  Pakistan                                                        ",
            "93  Afghanistan                                                     ",
            "94  Sri Lanka                                                       ",
            "95  Burma (Myanmar)                                                 ",
            "960  Maldives                                                       ",
            "961  Lebanon                                                        ",
            "962  Jordan                                                         ",
            "963  Syria                                                          ",
            "964  Iraq                                                           ",
            "965  Kuwait                                                         ",
            "966  Saudi Arabia                                                   ",
            "967  Yemen                                                          ", "968  Oman     ",
            "970  Gaza Strip    ", "971  United Arab Emirates     ",
            "972  Israel                                                         ",
            "973  Bahrain                                                        ", "974  Qatar     ",
            "975  Bhutan                                                         ", "976  Mongolia      ",
            "977  Nepal    ", "98  Iran         ", "992  Tajikistan ", "993  Turkmenistan     ", "994  Azerbaijan   ",
            "995  Georgia                                                        ",
            "996  Kyrgyzstan                                                     ",
            "998  Uzbekistan                                                     "};

	/**
	 * Reads incoming SMS while the activity is resumed. When a password dialog is pending, it
	 * pulls a password out of the message text and submits it through CustomDialog.Setpassword, so
	 * the user need not type it. It is registered in onResume and unregistered in onPause.
	 */
	public class vscSmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			} else {
				// ---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				// The pdus extra of the SMS_RECEIVED broadcast holds one byte[] per part. One
				// SmsMessage is built per part, and each part is examined on its own, so a
				// password split across parts is not joined.
				SmsMessage[] msgs = new SmsMessage[pdus.length];

				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

					// Nothing is done with a message unless a password dialog is pending, so SMS
					// arriving outside that window are ignored.
					if (cd_password != null) {
						String Getpassword_ct = null;
						String orgMsg = msgs[i].getMessageBody().toString();
						Log.d(THIS_FILE, "SMSReceiver orgMsg length:" + orgMsg.length());

						// the first purely numeric word is taken as the password
						String[] getarray = orgMsg.split(" ");
						for (int j = 0; j < getarray.length; j++) {
							Log.d(THIS_FILE, "SMSReceiver getarray index:"
									+ j);
							if (isNumeric(getarray[j])) {
								Getpassword_ct = getarray[j];
								break;
							}

						}
						// A progress spinner appears for every message handled while the dialog is
						// pending, whether or not a password is found in it. The reply handler or
						// onDestroy removes it.
						RecordDialog = ProgressDialog
								.show(
										login.this,
										"",
										getResources()
												.getString(
														R.string.register_progress),
										true, true);
						// text after the first ':' takes precedence as the password
						int localIndex = orgMsg.indexOf(":", 0);
						// Example: Your code: 1234 has its first colon at index 9 and yields 1234
						// after trimming. With no colon, Code 5678 valid falls back to the numeric
						// word 5678. If the text after the colon trims to nothing, no password is
						// set and nothing is sent.
						if (localIndex >= 0) {
							String password_str = orgMsg.substring(
									localIndex + 1, orgMsg.length());
							password_str = password_str.trim();
							// Setpassword both fills the field and sends the request, so a
							// matching SMS completes the submission without any tap.
							if (password_str.length() > 0)
								cd_password.Setpassword(password_str);
							Log.d(THIS_FILE, "SMSReceiver password_str length:"
									+ password_str.length());
						} else {
							if (Getpassword_ct != null) {
								Getpassword_ct = Getpassword_ct.trim();
								cd_password.Setpassword(Getpassword_ct);
								Log.d(THIS_FILE,
										"SMSReceiver Getpassword_ct length:"
												+ Getpassword_ct.length());
							}

						}
					}

				}
			}
		}
	}

	/**
	 * Creates a fresh CustomDialog each time and stores it in cd_password, replacing any earlier
	 * reference without dismissing it. The error dialog's OK button and the reply handler's retry
	 * paths use this to reopen password entry.
	 */
	public void showCustomDialog() {

		cd_password = new CustomDialog(this);
		cd_password.show();

	}

	/**
	 * Dialog over the chat_call_options layout with four buttons whose onClick does nothing.
	 * onCreate and onStart both call dismiss. The password dialog's buttons show it and dismiss it
	 * again within the same handler.
	 */
	public class Chat_Call_Dialog extends Dialog implements

	View.OnClickListener {
		Context context = null;
		String name = "";
		String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, String name, String number) {
			super(context);
			this.context = context;
			this.number = number;
			this.name = name;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.chat_call_options);
			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);
			chat_call_chare.setOnClickListener(this);
			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);
			chat_call_free.setOnClickListener(this);
			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);
			chat_call_chat.setOnClickListener(this);
			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);
			chat_call_cancel.setOnClickListener(this);
			dismiss();

		}

		@Override
		protected void onStart() {
			super.onStart();
			dismiss();

		}

		public void onClick(View v) {
		}
	}

	/**
	 * Handles only MSG_SET_STRING_VALUE replies and picks a branch by the requestid string in the
	 * data bundle: 20, 620, 621 or 21. Each branch treats errorcode 000 as success. A break inside
	 * a branch leaves the whole switch, skipping any later branch checks and the shared cleanup.
	 */
	class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				Log
						.d(
								THIS_FILE,
								"testhttp getresult result    "
										+ "Balance $"
										+ msg.getData().getString("balance")
										+ "  Charge $"
										+ msg.getData().getString("charge")
										+ "  requestid-"
										+ msg.getData().getString("requestid")
										+ "  Min.Rate-"
										+ msg.getData().getString("rate")
										+ "  AreaName-"
										+ msg.getData().getString("areacode")
										+ "  MaxTalkTime-"
										+ msg.getData().getString("min")
										+ "  ErrorCode-"
										+ msg.getData().getString("errorcode")
										+ "  NewAccount-"
										+ msg.getData().getString("newAccount"));

				// errorcode and requestid are read without null checks, so every
				// MSG_SET_STRING_VALUE bundle must carry both.
				String ErrorCode = msg.getData().getString("errorcode");
				Log.d(THIS_FILE,
						"handleMessage result ErrorCode :" + ErrorCode);
				// Request 20 success only logs and leaves the password dialog open for input. On
				// failure, the dialog is given the server's errormsg text rather than a code, so
				// the text is shown as is unless it equals one of the codes LoginErrorshowDialog
				// maps. The pending password dialog is then closed.
				if (msg.getData().getString("requestid").equals("20")) {
					if (ErrorCode.equals("000")) {
						Log.d(THIS_FILE, "handleMessage result is ok");

					} else {
						String errortext = msg.getData().getString("errormsg");
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								login.this, errortext, 20);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
						if (cd_password != null) {
							cd_password.dismiss();
							cd_password = null;
						}
						Log.d(THIS_FILE, "can not register callingcard!");
					}
				}
				// Replies to the password request from LoginshowDialog only log. That dialog
				// already opened password entry when it sent 620.
				if (msg.getData().getString("requestid").equals("620")) {
					if (ErrorCode.equals("000")) {
						Log.d(THIS_FILE, "handleMessage result is ok");
					} else {
						Log.d(THIS_FILE, "can not register callingcard!");
					}
				}
				// Reply to a password submitted in support_hihi mode. The password dialog is
				// closed first either way. Success saves username and countrycode, fills the
				// result intent and finishes with 18. Unlike the 21 branch, it does not wipe
				// contacts, report a push token or upload the contact list.
				if (msg.getData().getString("requestid").equals("621")) {
					if (cd_password != null) {
						cd_password.dismiss();
						cd_password = null;
					}

					if (ErrorCode.equals("000")) {
						String strusername = str_edt_entry_phone;
						String getsharename = getResources().getString(
								R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
						// pres_share_name names the preferences file, with comnet_pres_share as
						// the fallback. The 21 branch and the contact runnables read username,
						// countrycode, registrationId, appid and callprefix from the same file.
						SharedPreferences sp = getSharedPreferences(
								getsharename, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", strusername);
						editor.putString("countrycode", str_edt_contrycode);
						editor.commit();
						// The intent that started this activity is reused as the result data. The
						// caller therefore receives its own extras plus the proxy addresses,
						// countrycode, password, username and PIN added below.
						Intent intent = getIntent();

						Bundle b = new Bundle();
						String sipproxy_str_addr = getResources().getString(
								R.string.sipproxyaddr);
						String sipproxy_str_addr1 = getResources().getString(
								R.string.sipproxyaddr1);
						String sipproxy_str_addr2 = getResources().getString(
								R.string.sipproxyaddr2);
						b.putString("sipproxyipaddr", sipproxy_str_addr);
						b.putString("sipproxyipaddr1", sipproxy_str_addr1);
						b.putString("sipproxyipaddr2", sipproxy_str_addr2);

						b.putString("countrycode", str_edt_contrycode);

						b.putString("password", msg.getData().getString(
								"password"));
						b.putString("username", strusername);
						b.putString("PIN", msg.getData().getString("pin"));
						intent.putExtras(b);
						Log.d(THIS_FILE, "enter_password_login login");

						setResult(18, intent);
					} else {
						// while retries remain, the activity stays open
						if (retrypassword++ < 5) {
							// In support_hihi mode the raw errorcode goes to LoginErrorshowDialog
							// for a readable message, and its OK button reopens the password
							// dialog. Otherwise the password dialog is reopened directly.
							if (SipHome.support_hihi == 1) {

								LoginErrorshowDialog cd = new LoginErrorshowDialog(
										login.this, ErrorCode, 21);

								cd
										.getWindow()
										.setWindowAnimations(
												R.style.updowntylelogin);
								cd.show();
							} else
								showCustomDialog();
							if (RecordDialog != null && RecordDialog.isShowing())
								RecordDialog.dismiss();
							// This break exits the switch, skipping the cleanup and finish()
							// below, so the activity stays open for another try.
							break;
						} else {
							Intent intent = getIntent();
							setResult(19, intent);
							Log.d(THIS_FILE, "can not register callingcard! 21");
						}
					}

					// Reached on success and on the final failure. The spinner is cleared and the
					// activity ends with whichever result was set above.
					if (RecordDialog != null && RecordDialog.isShowing()) {
						RecordDialog.dismiss();
						RecordDialog = null;
					}
					finish();
				}

				// Reply to a standard password submission. Success saves the account and clears
				// local contact data when the account changed. It also flags softcancellation,
				// reports a stored push token, uploads the contact list in the background,
				// broadcasts a phone-book reload and finishes with 18.
				if (msg.getData().getString("requestid").equals("21")) {

					if (cd_password != null) {
						cd_password.dismiss();
						cd_password = null;
					}

					if (ErrorCode.equals("000")) {
						String strusername = str_edt_entry_phone;
						String getsharename = getResources().getString(
								R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
						SharedPreferences sp = getSharedPreferences(
								getsharename, Context.MODE_PRIVATE);
						String strusernamedb = sp.getString("username", "none");
						// a different account drops the stored contacts
						if (!strusernamedb.equalsIgnoreCase(strusername)) {

							DBAdapter database;
							database = new DBAdapter(login.this);
							try {
								database.open();
								database.deleteAllvscContact();
								database
										.updatephonebookCountrycode(str_edt_contrycode);
								database.close();
							} catch (SQLException e) {

							}
						}

						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", strusername);
						editor.putString("countrycode", str_edt_contrycode);
						editor.commit();
						// The static on SipHome is updated together with the stored preference, so
						// both hold the same code after a successful login.
						SipHome.countrycode_g = str_edt_contrycode;
						PreferencesProviderWrapper ProviderWrapper = new PreferencesProviderWrapper(
								login.this);
						// The concatenation of Build strings is never null, so softcancellation is
						// always set to 1 on a successful 21 reply.
						String devicename = Build.DEVICE + " " + Build.MODEL
								+ " " + Build.BRAND;
						if (devicename != null) {
							ProviderWrapper.setPreferenceStringValue(
									"softcancellation", "1");
						}

						SharedPreferences sp1 = getSharedPreferences(
								getsharename, Context.MODE_PRIVATE);
						String getUserName = sp1.getString("username", "none");
						String registrationId = sp1.getString(
								"registrationId", "none");
						// The push report is sent only when a registrationId has been stored; the
						// default none skips it.
						if (!registrationId.equalsIgnoreCase("none")) {
							String getarr = getResources().getString(
									R.string.httpurl_str);
							// The company segment is fixed unless support_hihi is 1, when
							// http_req_head replaces it. The URL joins httpurl_str, the company
							// and softapidigest with req_type 6, a pin made of callprefix then
							// username, the stored token and appid. With callprefix empty and
							// username 85291234567, pin is 85291234567.
							String company = "vms45";
							if (SipHome.support_hihi == 1) {
								company = getResources().getString(
										R.string.http_req_head);
							}
							String appid = sp1.getString("appid", "");
							String callprefix = sp1.getString("callprefix", "");
							String oURL = getarr
									+ company
									+ "/softapidigest?req_type=6&pin="
									+ callprefix
									+ getUserName
									+ "&token="
									+ registrationId
									+ "&lang=CAN&production=1&device_type=G"
									+ "&appid=" + appid;
							HashMap<String, Object> httpmap = new HashMap<String, Object>();
							httpmap.put("oURL", oURL);

							// The request runs on a new thread because Android forbids network
							// calls on the main thread. Errors are only printed, so the login
							// continues whether the report succeeds or not.
							Runnable r = new C2dmRunnable(httpmap) {

								public void run() {
									String oURL = (String) httpmap.get("oURL");
									try {
										GCMIntentService.sendhttp(oURL);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							};
							new Thread(r).start();
						}

						// Contact upload runs on its own thread, started before finish() below. It
						// holds login.this and may still be running after the activity has
						// finished.
						SendALLContactListToServer addcontact = new login.SendALLContactListToServer();
						new Thread(addcontact).start();
						Intent intent = getIntent();

						Bundle b = new Bundle();
						String sipproxy_str_addr = getResources().getString(
								R.string.sipproxyaddr);
						String sipproxy_str_addr1 = getResources().getString(
								R.string.sipproxyaddr1);
						String sipproxy_str_addr2 = getResources().getString(
								R.string.sipproxyaddr2);
						b.putString("sipproxyipaddr", sipproxy_str_addr);
						b.putString("sipproxyipaddr1", sipproxy_str_addr1);
						b.putString("sipproxyipaddr2", sipproxy_str_addr2);

						b.putString("countrycode", str_edt_contrycode);

						b.putString("password", msg.getData().getString(
								"password"));
						b.putString("username", strusername);
						b.putString("PIN", msg.getData().getString("pin"));
						intent.putExtras(b);
						Log.d(THIS_FILE, "enter_password_login login");

						setResult(18, intent);
						// After result 18 is set, a broadcast of ACTION_XMPP_CHAT_STATUS_HOME asks
						// for a phone-book load, tagged with the action login.
						SendNotifToHome_phonebook_onloud_change("login");
					} else {
						// while retries remain, the activity stays open
						if (retrypassword++ < 5) {
							// This branch has no support_hihi variant: a failure always reopens
							// the password dialog directly.
							showCustomDialog();
							if (RecordDialog != null && RecordDialog.isShowing())
								RecordDialog.dismiss();
							break;
						} else {
							Intent intent = getIntent();
							setResult(19, intent);
							Log.d(THIS_FILE, "can not register callingcard! 21");
						}
					}

					if (RecordDialog != null && RecordDialog.isShowing()) {
						RecordDialog.dismiss();
						RecordDialog = null;
					}
					finish();

				}
				// All requestid branches share this break. An unknown requestid reaches it with no
				// action taken.
				break;
			default:
				super.handleMessage(msg);

			}
		}

	}

	/**
	 * Password entry dialog over enter_password_login. A password can arrive from the Send button
	 * or from Setpassword, and both build the same five-slot request. In support_hihi mode it is
	 * request 621 with ANDROID_ID in slot 4, otherwise request 21. Either way the dialog dismisses
	 * itself, and the reply handler decides what follows.
	 */
	public class CustomDialog extends Dialog {

		private Button btn_enterpassword_cancel = null;
		private Button btn_enterpassword_send = null;
		private EditText edittext_entry_password = null;
		private CheckBox enter_password_login_checkbox = null;

		public CustomDialog(Context context) {
			super(context);
		}

		/**
		 * Called by the SMS receiver; a null password does nothing. The dialog must already be
		 * created, since the password field is looked up by id. edt_entry_email, edt_entry_country
		 * and edt_entry_phone must also be set, which the activity's onCreate does. The receiver,
		 * not this method, shows the progress spinner.
		 */
		public void Setpassword(String Password) {

			if (Password != null) {
				EditText editview_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
				editview_password.setText(Password);
				GET_HTTP_DATA_STATE = 21;
				String[] getarr = new String[5];

				EditText edt_entry_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
				getarr[0] = getResources().getString(R.string.httpurl_str_othe);
				getarr[1] = edt_entry_email.getText().toString();
				String entry_country_number_of_name = edt_entry_country
						.getText().toString();

				// Here the country text is not trimmed and a space at any position splits it. A
				// leading space therefore gives an empty prefix and the 852 default: a field
				// reading space, 86, China sends 852.
				int splitIndex = entry_country_number_of_name.indexOf(" ");
				String entry_country_number = entry_country_number_of_name;

				if (splitIndex != -1) {
					entry_country_number = entry_country_number_of_name
							.substring(0, splitIndex);
				}
				if (entry_country_number.length() <= 0)
					entry_country_number = "852";
				String entry_phone_number_of_name = edt_entry_phone.getText()
						.toString();
				String entry_phone_number = entry_phone_number_of_name;
				splitIndex = entry_phone_number_of_name.indexOf(" ");
				if (splitIndex != -1) {
					entry_phone_number = entry_phone_number_of_name.substring(
							0, splitIndex);
				}

				// The phone number is used as typed, up to the first space. Only the Sendtowebsite
				// handler strips leading zeros and writes the result back to the field.
				getarr[2] = entry_country_number + entry_phone_number;
				getarr[3] = edt_entry_password.getText().toString().trim();

				str_edt_entry_country = "";
				// The joined number is captured before &countrycode= is appended below, so the
				// reply handler saves 85291234567 rather than the query fragment.
				str_edt_entry_phone = getarr[2];
				str_edt_entry_password = getarr[3];
				str_edt_contrycode = entry_country_number;

				if (SipHome.support_hihi == 1) {
					String android_id = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);
					getarr[4] = android_id;
					// Slot 2 gets a second query parameter appended, for example
					// 85291234567&countrycode=852, while slot 3 carries the trimmed password.
					getarr[2] = getarr[2] + "&countrycode="
							+ entry_country_number;
					sendMessageToService(621, getarr);
					dismiss();
				} else {
					getarr[2] = getarr[2] + "&countrycode="
							+ entry_country_number;
					Log.d(THIS_FILE, "enter_password_login login");
					sendMessageToService(21, getarr);
					dismiss();
				}

			}

		}

		@Override
		protected void onStart() {
			// setChecked(false) fires the listener only when the box was checked, which then
			// restores the hidden input type. This runs on every show, before super.onStart.
			enter_password_login_checkbox.setChecked(false);
			super.onStart();

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.enter_password_login);
			edittext_entry_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
			enter_password_login_checkbox = (CheckBox) findViewById(R.id.checkbox_display_password);
			enter_password_login_checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(

						CompoundButton buttonView,

						boolean isChecked) {

							EditText editview_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
							// text input, shown as visible password or hidden password
							if (isChecked == true) {

								// Both branches compute the same value from the box state: checked
								// gives 1 | 0x90 = 0x91, and unchecked gives 1 | 0x80 = 0x81.
								int a = 1 | (((CheckBox) buttonView).isChecked() ? 0x90
										: 0x80);
								editview_password.setInputType(a);

								System.out
										.println("checkbox_serviceagreement is checked");

							} else {

								int a = 1 | (((CheckBox) buttonView).isChecked() ? 0x90
										: 0x80);
								editview_password.setInputType(a);

								System.out
										.println("checkbox_serviceagreement is unchecked");

							}
							// The cursor is placed after the last character once the input type
							// has been changed.
							Editable etable = editview_password.getText();
							Selection.setSelection(etable, etable.length());

						}

					});

			btn_enterpassword_cancel = (Button) findViewById(R.id.button_enterpassword_cancel);
			btn_enterpassword_cancel
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {

							// Shows and dismisses a Chat_Call_Dialog, then hides the keyboard
							// using the password field's token before closing. cd_password keeps
							// its reference after this dismissal.
							Chat_Call_Dialog cd1 = new Chat_Call_Dialog(
									login.this, "test", "test");

							cd1.show();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (edittext_entry_password != null
									&& edittext_entry_password.getWindowToken() != null)
								imm.hideSoftInputFromWindow(
										edittext_entry_password
												.getWindowToken(), 0);
							cd1.dismiss();

							CustomDialog.this.dismiss();

						}
					});
			btn_enterpassword_send = (Button) findViewById(R.id.button_enterpassword_Send);
			btn_enterpassword_send
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {

							Chat_Call_Dialog cd = new Chat_Call_Dialog(
									login.this, "test", "test");

							cd.show();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (edittext_entry_password != null
									&& edittext_entry_password.getWindowToken() != null)
								imm.hideSoftInputFromWindow(
										edittext_entry_password
												.getWindowToken(), 0);
							cd.dismiss();

							// The spinner is shown first so it covers the wait for the reply. The
							// reply handler dismisses it on every path of 21 and 621.
							RecordDialog = ProgressDialog
									.show(
											login.this,
											"",
											getResources()
													.getString(
															R.string.register_progress),
											true, true);
							GET_HTTP_DATA_STATE = 21;
							String[] getarr = new String[5];

							EditText edt_entry_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
							getarr[0] = getResources().getString(
									R.string.httpurl_str_othe);
							getarr[1] = edt_entry_email.getText().toString();
							String entry_country_number_of_name = edt_entry_country
									.getText().toString().trim();

							Log
									.d(
											THIS_FILE,
											"enter_password_login login entry_country_number_of_name:"
													+ entry_country_number_of_name);
							int splitIndex = entry_country_number_of_name
									.indexOf(" ");
							String entry_country_number = entry_country_number_of_name;

							// Country text is trimmed here and the split needs a space after index
							// 0, the same rules as in Sendtowebsite.
							if (splitIndex > 0) {
								entry_country_number = entry_country_number_of_name
										.substring(0, splitIndex);
							}
							if (entry_country_number.length() <= 0)
								entry_country_number = "852";
							String entry_phone_number_of_name = edt_entry_phone
									.getText().toString();
							String entry_phone_number = entry_phone_number_of_name;
							splitIndex = entry_phone_number_of_name
									.indexOf(" ");
							if (splitIndex != -1) {
								entry_phone_number = entry_phone_number_of_name
										.substring(0, splitIndex);
							}

							getarr[2] = entry_country_number
									+ entry_phone_number;
							getarr[3] = edt_entry_password.getText().toString()
									.trim();

							// str_edt_entry_country is cleared and the other values are captured
							// for the reply handler before slot 2 is extended with the country
							// parameter.
							str_edt_entry_country = "";
							str_edt_entry_phone = getarr[2];
							str_edt_entry_password = getarr[3];
							str_edt_contrycode = entry_country_number;

							if (SipHome.support_hihi == 1) {
								String android_id = Settings.Secure.getString(
										getContentResolver(),
										Settings.Secure.ANDROID_ID);
								getarr[4] = android_id;
								getarr[2] = getarr[2] + "&countrycode="
										+ entry_country_number;
								sendMessageToService(621, getarr);
								dismiss();
							} else {
								getarr[2] = getarr[2] + "&countrycode="
										+ entry_country_number;
								Log
										.d(
												THIS_FILE,
												"enter_password_login login entry_country_number:"
														+ entry_country_number);

								sendMessageToService(21, getarr);
								dismiss();
							}

						}
					});
		}

		/**
		 * The first back press returns false without calling super, so Dialog's own key handling
		 * never sees it. Repeats and all other keys go to super as usual.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			Log.d(THIS_FILE, "CustomDialog keyCode:" + keyCode + " event:"
					+ event);

			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {

				Log.d(THIS_FILE, "onKeyDown :" + keyCode + " KEYCODE_BACK:"
						+ KeyEvent.KEYCODE_BACK);
				return false;
			} else {

				return super.onKeyDown(keyCode, event);
			}
		}
	}

	/**
	 * Base for background tasks that need request data. The constructor copies the caller's
	 * entries into a new map, so later changes to the caller's map do not reach the thread, while
	 * the values themselves are shared. A null map gives an empty one.
	 */
	private abstract class C2dmRunnable implements Runnable {
		HashMap<String, Object> httpmap = null;

		public C2dmRunnable(HashMap<String, Object> mhttpmap) {
			httpmap = new HashMap<String, Object>();
			if (mhttpmap != null) {
				httpmap.putAll(mhttpmap);
			}
		}
	}

	/**
	 * Dialog used when support_hihi is 1. It shows the formatted number with buttons to cancel, to
	 * request a password (620) or to submit one (621). An ischeckpwd of 1 hides the
	 * request-password row; onClick passes 0, so the row stays visible there.
	 */
	public class LoginshowDialog extends Dialog implements

	View.OnClickListener {
		Context context = null;
		String usernumber = "";
		int ischeckpwd = 0;

		public LoginshowDialog(Context context, String usernumber, int ischeckpwd) {
			super(context);
			this.context = context;
			this.usernumber = usernumber;
			this.ischeckpwd = ischeckpwd;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.logrequestpwd);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();

			Button login_hihi_cancel = (Button) findViewById(R.id.login_hihi_cancel);
			Button login_hihi_send = (Button) findViewById(R.id.login_hihi_send);
			Button login_hihi_reqpwd = (Button) findViewById(R.id.login_hihi_reqpwd);
			if (ischeckpwd == 1) {

				LinearLayout Linearlogin_hihi_reqpwd = (LinearLayout) findViewById(R.id.Linearlogin_hihi_reqpwd);
				Linearlogin_hihi_reqpwd.setVisibility(View.GONE);
			}

			login_hihi_cancel.setOnClickListener(this);
			login_hihi_send.setOnClickListener(this);
			login_hihi_reqpwd.setOnClickListener(this);

			TextView login_register_number = (TextView) findViewById(R.id.login_register_number);
			login_register_number.setText(usernumber);
			Log.d(THIS_FILE, " getHeight:--"
					+ ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"
					+ ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth());
			// Width is 95 percent of the display width, cast down to an int: a 1080 px display
			// gives 1026. The height wraps the content.
			lp.width = (int) ((((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth()) * 0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
			getWindow().setAttributes(lp);

		}

		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {
			case R.id.login_hihi_cancel:
				dismiss();
				break;
			// Requests a password. Here the email must contain an @ even in support_hihi mode.
			// Slot 3 carries ANDROID_ID and no password. After sending, the password dialog opens
			// so an SMS or a typed password can follow, and this dialog closes.
			case R.id.login_hihi_reqpwd:
				// The request type goes into the shared static first and is then passed to
				// sendMessageToService, so the two must stay set together.
				GET_HTTP_DATA_STATE = 620;

				String[] getarr = new String[5];

				// The entry widgets are looked up through login.this, because this dialog's own
				// findViewById searches only its own layout.
				edt_entry_country = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email = (EditText) login.this.findViewById(R.id.edittext_entry_email);

				String getemailaddr = edt_entry_email.getText().toString();
				if (getemailaddr == null || getemailaddr.length() == 0
						|| getemailaddr.indexOf("@") < 0) {
					Toast
							.makeText(
									login.this,
									"Plesse enter a  correct email Address!",
									Toast.LENGTH_SHORT).show();
				} else {
					if (edt_entry_phone.getText().toString().length() <= 0)
						return;
					if (edt_entry_email.getText().toString().length() <= 0)
						return;
					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();

					int splitIndex = entry_country_number_of_name.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;

					if (splitIndex > 0) {
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					}
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					String entry_phone_number = entry_phone_number_of_name;
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					if (splitIndex != -1) {
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);
					}

					getarr[2] = entry_country_number + entry_phone_number;

					String android_id = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					getarr[3] = android_id;
					Log.d(THIS_FILE, "login_hihi_reqpwd login");
					sendMessageToService(GET_HTTP_DATA_STATE, getarr);

					showCustomDialog();
					dismiss();
				}
				break;
			// Submits the password typed into this dialog. The spinner appears only after all
			// checks pass, so a rejected tap leaves none on screen. The phone and code are
			// captured for the 621 reply, and slot 2 has no &countrycode= suffix, unlike in
			// CustomDialog.
			case R.id.login_hihi_send:
				GET_HTTP_DATA_STATE = 621;

				getarr = new String[5];

				edt_entry_country = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email = (EditText) login.this.findViewById(R.id.edittext_entry_email);

				getemailaddr = edt_entry_email.getText().toString();
				// login_enter_pwd is looked up in this dialog's own layout, unlike the three entry
				// fields.
				TextView login_enter_pwd = (TextView) findViewById(R.id.login_enter_pwd);
				if ((getemailaddr == null || getemailaddr.length() == 0 || getemailaddr
						.indexOf("@") < 0)
						&& SipHome.support_hihi != 1) {
					Toast
							.makeText(
									login.this,
									"Plesse enter a  correct email Address!",
									Toast.LENGTH_SHORT).show();
				} else {
					if (login_enter_pwd.getText().toString().length() <= 0) {
						Toast
								.makeText(
										login.this,
										"Plesse enter a  correct password",
										Toast.LENGTH_SHORT).show();
						return;
					}
					if (edt_entry_phone.getText().toString().length() <= 0)
						return;
					if (edt_entry_email.getText().toString().length() <= 0
							&& SipHome.support_hihi != 1)
						return;

					RecordDialog = ProgressDialog
							.show(
									login.this,
									"",
									getResources().getString(
											R.string.register_progress), true,
									true);

					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();

					int splitIndex = entry_country_number_of_name.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;

					if (splitIndex > 0) {
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					}
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					String entry_phone_number = entry_phone_number_of_name;
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					if (splitIndex != -1) {
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);
					}

					getarr[2] = entry_country_number + entry_phone_number;
					str_edt_entry_phone = getarr[2];
					str_edt_contrycode = entry_country_number;

					getarr[3] = login_enter_pwd.getText().toString();

					String android_id = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					getarr[4] = android_id;
					Log.d(THIS_FILE, "login_hihi_reqpwd login");
					sendMessageToService(GET_HTTP_DATA_STATE, getarr);

					dismiss();

				}
				break;
			default:
				dismiss();
				break;
			}
		}
	}
	/**
	 * Shows an error text for a code. 001 to 003 share error_msg009; 004, 005 and 1011 to 1016
	 * each have their own string. Any other value is shown as it is, and null shows an empty text.
	 * OK reopens the password dialog; any other id just dismisses.
	 */
	public class LoginErrorshowDialog extends Dialog implements

	View.OnClickListener {
		Context context = null;
		String errMsg = "";
		String errcode = "";

		int type;

		public LoginErrorshowDialog(Context context, String errcode, int type) {
			super(context);
			this.context = context;
			this.errcode = errcode;
			this.type = type;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.msgerrshow);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button login_hihi_ok = (Button) findViewById(R.id.login_hihi_ok);
			login_hihi_ok.setOnClickListener(this);
			TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);
			if (errcode != null) {
				errMsg = errcode;
				if (errcode.equals("001") || errcode.equals("002")
						|| errcode.equals("003"))
					errMsg = getResources().getString(R.string.error_msg009);

				if (errcode.equals("004"))
					errMsg = getResources().getString(R.string.error_msg010);
				if (errcode.equals("005"))
					errMsg = getResources().getString(R.string.error_msg901);
				if (errcode.equals("1011")) {
					errMsg = getResources().getString(
							R.string.register_err_msg011);
				}
				if (errcode.equals("1012")) {

					errMsg = getResources().getString(
							R.string.register_err_msg012);

				}

				if (errcode.equals("1013")) {
					errMsg = getResources().getString(
							R.string.register_err_msg013);
				}

				if (errcode.equals("1014")) {
					errMsg = getResources().getString(
							R.string.register_err_msg014);

				}
				if (errcode.equals("1015")) {

					errMsg = getResources().getString(
							R.string.register_err_msg015);

				}
				if (errcode.equals("1016")) {

					errMsg = getResources().getString(
							R.string.register_err_msg016);
				}

			}
			error_msg_show.setText(errMsg);
			Log.d(THIS_FILE, " getHeight:--"
					+ ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"
					+ ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth());
			lp.width = (int) ((((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth()) * 0.95);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
			getWindow().setAttributes(lp);

		}

		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {

			// OK opens a fresh password dialog before closing this one, so the user can try again
			// at once.
			case R.id.login_hihi_ok:
				showCustomDialog();
				dismiss();

				break;
			default:
				dismiss();
				break;
			}
		}
	}

	/**
	 * Only request 108, the agreement screen started from textView_ReadMe, is handled. Result 10
	 * checks the agreement box and 12 unchecks it, and setChecked fires the box's listener, which
	 * toggles Sendtowebsite. Other results leave the box unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("login onActivityResult--->");
		if (requestCode == 108) {
			System.out.println("onActivityResult--->requestCode="
					+ requestCode + ":resultCode=" + resultCode);
			switch (resultCode) {
			case 10:
				checkbox_serviceagreement.setChecked(true);
				break;
			case 12:
				checkbox_serviceagreement.setChecked(false);
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The keyboard is hidden while the views still have window tokens. The spinner is then cleared
	 * and the service unbound before super.onDestroy. Unbinding sends MSG_UNREGISTER_CLIENT first
	 * if the connection is live.
	 */
	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (edittext_entry_countrycode != null
				&& edittext_entry_countrycode.getWindowToken() != null)
			imm.hideSoftInputFromWindow(edittext_entry_countrycode
					.getWindowToken(), 0);
		if (edittext_entry_phone != null
				&& edittext_entry_phone.getWindowToken() != null)
			imm.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(),
					0);
		if (edittext_entry_email != null
				&& edittext_entry_email.getWindowToken() != null)
			imm.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(),
					0);
		login_run = "stop";
		if (RecordDialog != null && RecordDialog.isShowing()) {
			RecordDialog.dismiss();
			RecordDialog = null;
		}
		doUnbindhttpgetService();

		super.onDestroy();
	}

	/**
	 * Runnable that snapshots GetPhoneBook.getList_q() when constructed. When run, it builds a
	 * phonedel[...] list of the stored account's cleaned numbers in getarr[2].
	 */
	class SendDelContactListToServer implements Runnable {

		ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

		public SendDelContactListToServer() {
			delItemlist.clear();
			delItemlist.addAll(GetPhoneBook.getList_q());

		}

		public void run() {

			Context ctx = login.this;
			String getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null)
				getsharename = "comnet_pres_share";
			SharedPreferences sp = ctx.getSharedPreferences(getsharename,
					Context.MODE_PRIVATE);
			Log.d(THIS_FILE, "SendDelContactListToServer username :"
					+ sp.getString("username", "none"));
			String getUserName = sp.getString("username", "none");
			String countrycode = sp.getString("countrycode", "none");
			countrycode = countrycode.trim();

			if (getUserName != "none") {
				String[] getarr = new String[5];

				getarr[0] = getResources().getString(R.string.httpurl_str);
				getarr[1] = getUserName;
				String all_usernumber = "";

				if (delItemlist != null) {

					int getaccont = 0;
					for (HashMap<String, Object> map : delItemlist) {
						getaccont++;

						String name_user = map.get("name").toString();
						String number_user = map.get("number")
								.toString();
						if (getaccont > delItemlist.size())
							break;
						// Removes plus signs, dashes, spaces, apostrophes and parentheses. For
						// example, +852 (9123)-4567 becomes 85291234567.
						number_user = number_user.replaceAll("\\+", "")
								.replaceAll("-", "").replaceAll(" ", "")
								.replaceAll("\\'", "").replaceAll("\\(", "")
								.replaceAll("\\)", "");
						if (number_user.length() <= 8
								&& (!countrycode.equals("none"))) {
							if (countrycode.equals("852"))
								number_user = countrycode + number_user;
							if (countrycode.equals("852"))
								number_user = countrycode + number_user;
						}
						// Only numbers made entirely of digits after cleaning are kept. Each is
						// followed by a comma, so a single number gives phonedel[85291234567,].
						if (number_user.matches("\\d+")) {
							all_usernumber = all_usernumber + number_user + ",";
							Log.d(THIS_FILE, "all_usernumber :"
									+ all_usernumber);
						}

					}
				}
				if (all_usernumber != null) {

					getarr[2] = "phonedel[" + all_usernumber + "]";
					Log.d(THIS_FILE, "handleMessage all_usernumber:"
							+ getarr[2]);

				}

			}
		}
	}

	/**
	 * Rebuilds the shared phone-book state from GetPhoneBook.list_org_phone and passes the contact
	 * list file path to the service as request 42. It is started on its own thread from the 21
	 * success reply.
	 */
	class SendALLContactListToServer implements Runnable {

		ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

		public SendALLContactListToServer() {

		}

		public void run() {

			Context ctx = login.this;

			ArrayList<HashMap<String, Object>> listItem_contact_temp = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> userlist = null;

			listItem_contact_temp.clear();
			// Copying into a local list lets the loop run over a snapshot of the entries rather
			// than the shared list itself.
			listItem_contact_temp.addAll(GetPhoneBook.list_org_phone);

			userlist = new HashMap<String, Object>();

			String getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null)
				getsharename = "comnet_pres_share";
			SharedPreferences sp = ctx.getSharedPreferences(getsharename,
					Context.MODE_PRIVATE);
			Log.d(THIS_FILE, "SendContactListToServer username :"
					+ sp.getString("username", "none"));
			String getUserName = sp.getString("username", "none");
			String countrycode = sp.getString("countrycode", "none");
			countrycode = countrycode.trim();

			if (getUserName != "none") {
				String[] getarr = new String[5];

				userlist.clear();
				getarr[0] = getResources().getString(R.string.httpurl_str);
				getarr[1] = getUserName;
				StringBuffer sbname = new StringBuffer();
				StringBuffer sbnumber = new StringBuffer();
				if (listItem_contact_temp != null) {

					for (HashMap<String, Object> map : listItem_contact_temp) {
						String name_user = (String) map.get("name");
						String number_user = (String) map.get("number");
						// Entries missing a name or a number are skipped entirely, both from the
						// map and from the joined lists.
						if (name_user != null && number_user != null) {

							number_user = number_user.replaceAll("\\+", "");

							// userlist maps each number, with plus signs removed, to its name. A
							// repeated number keeps the last name seen.
							userlist.put(number_user, name_user);

							// numbers are stored reversed in the list
							number_user = new StringBuffer(number_user)
									.reverse().toString();
							sbname.append(name_user + ",");
							sbnumber.append(number_user + ",");
						}
					}
				}

				// all_phone_list is cleared and rewritten as two lines: the names joined by
				// commas, then a space and newline, then the reversed numbers joined by commas.
				// trim removes only outer whitespace, so the last name's trailing comma stays.
				GetPhoneBook.Resetuserlist(userlist);
				StringBuffer sbsave = new StringBuffer();
				sbsave.append(sbname.toString().trim());
				sbsave.append(" \n");

				GetPhoneBook.all_phone_list.delete(0,
						GetPhoneBook.all_phone_list.length());
				GetPhoneBook.all_phone_list.append(sbsave);
				GetPhoneBook.all_phone_list.append(sbnumber);
				String addrpath = Environment.getExternalStorageDirectory()
						.toString();
				// The contact folder on external storage is created if it is missing. Only the
				// path ending in contactlist.db is sent in slot 2; this method does not write that
				// file.
				String path = addrpath + "/contact/";
				File dir = new File(path);
				if (!dir.exists())
					dir.mkdirs();

				getarr[2] = path + "contactlist.db";

				Log.d(THIS_FILE, "handleMessage all number:" + getarr[2]);

				Log.d(THIS_FILE, "handleMessage send contactlist to server ");
				// This is sent from a background thread. sendMessageToService drops it if the
				// service is not bound and connected at that moment.
				sendMessageToService(42, getarr);
			} else {
				Log.d(THIS_FILE, "handleMessage not account contactlist t ");

			}
			listItem_contact_temp.clear();

		}
	}

	/**
	 * Broadcasts ACTION_XMPP_CHAT_STATUS_HOME with type Sendphonebook, loadphonebase 1 and the
	 * given action, and always returns 0.
	 */
	int SendNotifToHome_phonebook_onloud_change(String action) {

		Log.d(THIS_FILE,
				"SendNotifToHome_phonebook_onloud_change send phone book notify");
		Intent intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "Sendphonebook");
		intent.putExtra("loadphonebase", "1");
		intent.putExtra("action", action);
		sendBroadcast(intent);
		return 0;

	}

	/**
	 * Only logs back presses. Every key, back included, still goes to Activity's own handling, so
	 * back closes the screen as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			Log.d(THIS_FILE, "onKeyDown :" + keyCode + " KEYCODE_BACK:"
					+ KeyEvent.KEYCODE_BACK);
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * True only when the whole string is one or more ASCII digits: 1234 passes, while 12a4 and the
	 * empty string fail. matches() requires the full string to match, not just a part of it. A
	 * null argument would throw.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Last request type chosen (20, 21, 620 or 621), static and so shared by every instance. Only
	 * LoginshowDialog reads it back, as the type it sends.
	 */
	static int GET_HTTP_DATA_STATE = 0;
	/**
	 * Columns queried by getPhoneContacts. The two index constants below must match positions 0
	 * and 1 of this array.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Phone suggestions for the number field. After onCreate this is the list object returned by
	 * GetPhoneBook.getusername_list(), and getPhoneContacts appends to that same object.
	 */
	List<String> listItem;
	EditText getPassword_txt;
	/**
	 * Created in onCreate and registered only between onResume and onPause.
	 */
	vscSmsReceiver SMSvscReceiver;

	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Builds the agreement text with two clickable links, fills the country and phone suggestions
	 * and wires the buttons and agreement checkbox. It then binds the service and creates the SMS
	 * receiver. The binding made here is released in onDestroy, so one binding spans the
	 * activity's life.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		TextView textView_ReadMe = (TextView) findViewById(R.id.textView_ReadMe);
		String serviceAgreementcontent = getResources().getString(
				R.string.serviceAgreementcontent);

		String privacyclick = getResources().getString(R.string.privacyclick);
		String termsofserviceclick = getResources().getString(
				R.string.termsofserviceclick);

		// indexOf returns -1 when a link label is missing from the agreement text, and that link
		// is then skipped. Only the first occurrence of each label is styled.
		int privacyclickstart = serviceAgreementcontent
				.indexOf(privacyclick);
		int termsofserviceclickstart = serviceAgreementcontent
				.indexOf(termsofserviceclick);

		// Each link gets four spans over the same range: blue text, bold italic, underline, and a
		// ClickableSpan that opens supprorthttp with a title and URL from resources.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at their edges.
		SpannableString tSS = new SpannableString(serviceAgreementcontent);
		if (privacyclickstart >= 0) {
			ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLUE);
			tSS.setSpan(span1, privacyclickstart, privacyclickstart
					+ privacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			StyleSpan span2 = new StyleSpan(Typeface.BOLD_ITALIC);
			tSS.setSpan(span2, privacyclickstart, privacyclickstart
					+ privacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			UnderlineSpan span3 = new UnderlineSpan();
			tSS.setSpan(span3, privacyclickstart, privacyclickstart
					+ privacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan span4 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent prefsIntent = new Intent(login.this,
							supprorthttp.class);
					prefsIntent.putExtra("title", getResources().getString(
							R.string.privacypolicy));
					prefsIntent.putExtra("url", getResources().getString(
							R.string.privacyurl));

					startActivity(prefsIntent);

					Log.d(THIS_FILE, "privacyclickstart ClickableSpan:--"
							+ widget);

				}
			};
			tSS.setSpan(span4, privacyclickstart, privacyclickstart
					+ privacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		if (termsofserviceclickstart >= 0) {

			ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLUE);
			tSS.setSpan(span1, termsofserviceclickstart,
					termsofserviceclickstart + termsofserviceclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			StyleSpan span2 = new StyleSpan(Typeface.BOLD_ITALIC);
			tSS.setSpan(span2, termsofserviceclickstart,
					termsofserviceclickstart + termsofserviceclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			UnderlineSpan span3 = new UnderlineSpan();
			tSS.setSpan(span3, termsofserviceclickstart,
					termsofserviceclickstart + termsofserviceclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan span4 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Log.d(THIS_FILE, "termsofserviceclickstart ClickableSpan:--"
							+ widget);

					Intent prefsIntent = new Intent(login.this,
							supprorthttp.class);
					prefsIntent.putExtra("title", getResources().getString(
							R.string.termsofservice));
					prefsIntent.putExtra("url", getResources().getString(
							R.string.termsofserviceurl));
					startActivity(prefsIntent);
				}
			};
			tSS.setSpan(span4, termsofserviceclickstart,
					termsofserviceclickstart + termsofserviceclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		textView_ReadMe.setText(tSS);

		// LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
		// respond. The view's own click listener starts loginreceipt for request 108, whose result
		// onActivityResult handles.
		textView_ReadMe.setMovementMethod(LinkMovementMethod.getInstance());
		textView_ReadMe.setOnClickListener(v -> startActivityForResult(new Intent(this, loginreceipt.class), 108));
		listItem = new ArrayList<String>();
		// The empty list created above is replaced at once by the list from GetPhoneBook.
		listItem = GetPhoneBook.getusername_list();
		autoTextView_enter_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
		edittext_entry_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
		edittext_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edittext_entry_email = (EditText) findViewById(R.id.edittext_entry_email);
		
		  String GetLang=getResources().getString(R.string.use_lang);
		  ArrayAdapter<String> arrayAdapter=null;
		  // use_lang picks the suggestion table. english, chinese-t and chinese-s are compared
		  // ignoring case, and any other value gets the English list. Trimming removes the
		  // padding, so the drop-down shows entries without trailing spaces.
		  if(GetLang.equalsIgnoreCase("english")){
		
		   for(int i = 0;i<COUNTRIES_EN.length;i++){
		   COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();
		
		  
		   } 
		   arrayAdapter = new ArrayAdapter<String>(this,
		        R.layout.auto_textview_list_item, COUNTRIES_EN);	        
		  }else if(GetLang.equalsIgnoreCase("chinese-t"))
		  {
		   for(int i = 0;i<COUNTRIES_CH_T.length;i++){
		   COUNTRIES_CH_T[i] = COUNTRIES_CH_T[i].trim();
		
		  
		   } 
		    arrayAdapter = new ArrayAdapter<String>(this,
		        R.layout.auto_textview_list_item, COUNTRIES_CH_T);   
		  }else if(GetLang.equalsIgnoreCase("chinese-s"))
		  {

		   for(int i = 0;i<COUNTRIES_CH_S.length;i++){
		   COUNTRIES_CH_S[i] = COUNTRIES_CH_S[i].trim();
		
		  
		   } 
		    arrayAdapter = new ArrayAdapter<String>(this,
		        R.layout.auto_textview_list_item, COUNTRIES_CH_S); 
		  }else
		  {
		   for(int i = 0;i<COUNTRIES_EN.length;i++){
		   COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();
		
		  
		   } 
		    
		   arrayAdapter = new ArrayAdapter<String>(this,
		        R.layout.auto_textview_list_item, COUNTRIES_EN); 
		  }
		
		autoTextView_enter_countrycode.setAdapter(arrayAdapter);
		autoTextView_enter_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		ArrayAdapter<String> arrayAdapter_phone = new ArrayAdapter<String>(this,
				R.layout.auto_textview_list_item, listItem);
		autoTextView_enter_phone.setAdapter(arrayAdapter_phone);
		// setOnClickListener also makes the button clickable, so Sendtowebsite starts enabled
		// whatever the checkbox shows until the box is first toggled.
		findViewById(R.id.Sendtowebsite).setOnClickListener(this);
		findViewById(R.id.register_for).setOnClickListener(this);
		checkbox_serviceagreement = (CheckBox) findViewById(R.id.checkbox_Service_agreement);
		checkbox_serviceagreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(

					CompoundButton buttonView,

					boolean isChecked) {

						// Checking makes Sendtowebsite clickable, and unchecking makes it ignore
						// taps. onClick still checks the box itself, to cover taps made before any
						// toggle.
						if (isChecked == true) {

							Button button = (Button) findViewById(R.id.Sendtowebsite);

							button.setClickable(true);

							System.out
									.println("checkbox_serviceagreement is checked");

						} else {

							Button button = (Button) findViewById(R.id.Sendtowebsite);

							button.setClickable(false);

							System.out
									.println("checkbox_serviceagreement is unchecked");

						}

					}

				});
		edt_entry_country = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
		edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edt_entry_email = (EditText) findViewById(R.id.edittext_entry_email);

		doBindhttpgetService();
		SMSvscReceiver = new vscSmsReceiver();
	}

	@Override
	protected void onResume() {

		// The SMS receiver is registered on every resume and removed in onPause, so passwords are
		// picked up only while this screen is in front.
		registerReceiver(SMSvscReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		login_run = "start";
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered. The catch keeps onPause
		// from failing in that case and logs the error.
		try {
			unregisterReceiver(SMSvscReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}

	}

	/**
	 * Queries phone numbers from the contacts provider and adds number-then-name entries to
	 * listItem, skipping rows with an empty number. The query needs the contacts read permission,
	 * and the cursor is closed after the loop. The entry format fits onClick, which keeps only the
	 * text before the first space.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				listItem.add(phoneNumber + " " + contactName);
			}
			phoneCursor.close();
		}

	}
}
