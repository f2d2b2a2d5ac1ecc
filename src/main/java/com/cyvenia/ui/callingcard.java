/*
 * Binds to httpgetdataserver in onCreate and keeps its Messenger in service. Send packs the server
 * URL, the saved username, the card number and the PIN into an array and sends it as request 7,
 * with replies as the return address. An errorcode of "000" shows the done text; any other answer
 * shows its errormsg.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;

import com.cyvenia.R;
import com.cyvenia.utils.LoginErrorshowDialog_recharge;
import com.cyvenia.utils.httpgetdataserver;

/**
 * Adds a calling card to the balance: its number and PIN go to the server (request 7), and
 * the answer is shown in a notice.
 */
public class callingcard extends Activity implements View.OnClickListener {
	static final int REQUEST_CARD = 7;
	Messenger service = null;
	/**
	 * The Handler is created with the activity on the main thread and uses that thread's looper,
	 * so it can show the dialog directly.
	 */
	final Messenger replies = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != httpgetdataserver.MSG_SET_STRING_VALUE)
				return;
			Bundle b = msg.getData();
			String text = "000".equals(b.getString("errorcode")) ? getString(R.string.callingcard_done) : b.getString("errormsg");
			LoginErrorshowDialog_recharge notice = new LoginErrorshowDialog_recharge(callingcard.this, text, REQUEST_CARD);
			notice.getWindow().setWindowAnimations(R.style.updowntylelogin);
			notice.show();
		}
	});
	final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = new Messenger(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callingcard);
		findViewById(R.id.callingcard_send).setOnClickListener(this);
		// The binding goes through the application context, so onDestroy must unbind through the
		// same context.
		getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(connection);
		super.onDestroy();
	}

	public void onClick(View v) {
		// Taps before the binding completes, or after the service drops, are ignored.
		if (service == null)
			return;
		String[] arr = new String[5];
		arr[0] = getString(R.string.httpurl_str);
		arr[1] = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE).getString("username", "");
		arr[2] = ((EditText) findViewById(R.id.callingcard_number)).getText().toString().trim();
		arr[3] = ((EditText) findViewById(R.id.callingcard_pin)).getText().toString().trim();
		// The request number travels in arg1 and the fields in obj; replyTo lets the service
		// answer into replies.
		Message msg = Message.obtain(null, httpgetdataserver.MSG_SET_INT_VALUE, REQUEST_CARD, 0, arr);
		msg.replyTo = replies;
		try {
			service.send(msg);
		} catch (RemoteException e) {
			// A failed send clears service, so later taps do nothing until the service connects
			// again.
			service = null;
		}
	}
}
