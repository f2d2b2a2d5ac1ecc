/*
 * Lets the user ask a bound HTTP service either for the rate and balance of a call between two
 * numbers or to place a call-back between them, then shows the reply. onCreate binds the service,
 * and once it connects a register message carrying this screen's reply Messenger is sent;
 * onDestroy unregisters and unbinds. Button clicks read the stored username and password, strip
 * plus signs from both numbers and send them as a five-element string array. Replies reach the
 * handler, which updates the status, rate and balance text and, after a successful call-back,
 * writes a call log row. A contact picker started for result fills the called number.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.httpgetdataserver;

public class callback extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "callback";
	/**
	 * Static, so the value is shared by every instance of this screen; both send buttons set it to
	 * 4 before sending.
	 */
	static int GET_HTTP_DATA_STATE = 0;  
	boolean mhttpgetIsBound = false;

    /**
     * Replies from the service arrive here; the handler is created on the activity's main thread,
     * so it can update views directly.
     */
    final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
    Messenger mService_callingcard_dailer = null;
    /**
     * Message codes: 1 registers and 2 unregisters this client, 3 is the what of every request
     * sent, and 4 marks a reply carrying results.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
	
	
	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            // The raw binder is wrapped in a Messenger; until this is set, sendMessageToService
            // sends nothing.
            mService_callingcard_dailer = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httpdailerMessenger;
        		final Bundle b = new Bundle();
        		// The bundle names this client "callback", and replyTo gives the service a
        		// Messenger to answer to.
        		b.putString("ModuleName", "callback");
        		msg.setData(b);
                mService_callingcard_dailer.send(msg);
                
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
        	mService_callingcard_dailer = null;
        }
    };
    
    
    class httpClientHandler_dailer extends Handler {
    	@SuppressLint("DefaultLocale") @Override
		public void handleMessage(Message msg) {

		    // Only code 4 replies are handled; every other code goes to the default Handler
		    // behaviour.
		    switch (msg.what) {
		    case MSG_SET_STRING_VALUE:
		    	Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+
		    			"  Charge $"+msg.getData().getString("charge")+"  Min.Rate-"+msg.getData().getString("rate")+
		    			"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+
		    			"  ErrorCode-"+msg.getData().getString("errorcode")+ "  NewAccount-"+msg.getData().getString("newAccount")+
		    			"  Requested Pin-"+msg.getData().getString("pin"));
		    	
		    	TextView txt_callback_rate;
		    	String resultrate;  
		    	String ErrorCode = msg.getData().getString("errorcode");
		    	
		    	// The reply's "requestid" selects the path: "4" is a call-back result and anything
		    	// else a rate lookup, while "000" in "errorcode" means success.
		    	TextView textView_allback_sending = (TextView)findViewById(R.id.textView_allback_sending);
		    	//for call back
		    	if (msg.getData().getString("requestid").equals("4")){
		    		if (ErrorCode.equals("000")){
		    			textView_allback_sending.setText(R.string.callback_success);
		    			
		    			ContentValues cv = new ContentValues();
		    			
		    			EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
		    			EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
		    			
		    			//the call back state would write into the db
										    			
				        String remoteContact = " <sip:0002" + edt_entry_calling.getText().toString() + "("+edt_entry_called.getText().toString()+")@reg01.voip.example:443>";
				        									        
						// The stored number wraps the calling number and, in parentheses, the
						// called number into a SIP-style URI with a fixed prefix and host, so
						// calling 5551234 and called 5559876 give the user part
						// 00025551234(5559876).
						cv.put("number", remoteContact);
						// "new" is put again below from nonAcknowledge; the later put replaces
						// this one with the same value 0.
						cv.put("new", 0);
						cv.put("date" , System.currentTimeMillis());
						
						int type;
						int nonAcknowledge;
						
						// These fixed values go into the type and new columns of the call log row.
						type = 2;
						nonAcknowledge = 0;
						
						String username; 
				    	// The log name is the phonebook name for the calling number, falling back
				    	// to the number itself when the lookup returns null.
				    	username = GetPhoneBook.GetuernameBynumber(edt_entry_calling.getText().toString());
				    	if (username == null){
				    		username = edt_entry_calling.getText().toString();
				    	}
						
				    	
				    	cv.put("type" , type);
				    	cv.put("new", nonAcknowledge);
				    	cv.put("duration" , 0);
				    	cv.put("name", username);
				    	
				    	// A fresh adapter is opened and closed around the single insert; an
				    	// SQLException is swallowed, so the success text stays shown even if the
				    	// row is not written.
				    	DBAdapter database = new DBAdapter(callback.this);
						try {
							database.open();
							database.insertCallLog(cv);
							database.close();
						} catch (SQLException e) {
							// a failed call log write is ignored
						}
		    		}else{
		    			textView_allback_sending.setText(R.string.callback_fail);
		    		}
		    			
		    	}else{
		    	//for rate
		    		textView_allback_sending.setText("");
		    		
		    		// Both branches reset the rate label and append the rate: on success the raw
		    		// string, on error the value parsed and formatted to three decimals under the
		    		// default locale, e.g. "0.0456" shows as "0.046".
		    		if (ErrorCode.equals("000")){
			    		txt_callback_rate = (TextView)findViewById(R.id.textView_allback_rate_show);
			    		txt_callback_rate.setText(R.string.callback_rate_str);
			    		
			    		resultrate = msg.getData().getString("rate"); 
			    		// An empty or missing rate breaks out of the switch, so the balance below
			    		// is not updated either.
			    		if (resultrate == null || resultrate.length() == 0){
		      					break;
			    		}
			    		
			    		Double.valueOf(resultrate);
			    		
			    		txt_callback_rate.append(resultrate);
		    		}else{
			    		txt_callback_rate = (TextView)findViewById(R.id.textView_allback_rate_show);
			    		txt_callback_rate.setText(R.string.callback_rate_str);
			    		
			    		resultrate = msg.getData().getString("rate");
			    		if (resultrate == null || resultrate.length() == 0){
		    					break;
			    		}
			    		
			    		// Double.valueOf throws NumberFormatException on a non-numeric rate, and
			    		// nothing here catches it.
			    		double rate_d=Double.valueOf(resultrate);
			    		
			    		resultrate = String.format("%.3f", rate_d);
			    		
			    		txt_callback_rate.append(resultrate);
		    			Log.d(THIS_FILE, "can not register callingcard!");
		    		}
		    			
		    		TextView textView_allback_balance_show = (TextView)findViewById(R.id.textView_allback_balance_show);
		    		textView_allback_balance_show.setText(R.string.callback_balance_str);
		    		textView_allback_balance_show.append(msg.getData().getString("balance"));
		    	}
		    	
		         break;

		    default:
		    	 super.handleMessage(msg);
        }
      }
    }
    
    /**
     * Shows the call-back notice layout with no title; its single button only dismisses it.
     */
    public class CustomDialogcb extends Dialog {
        public CustomDialogcb(Context context) {
        	super(context);
        }

        @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.callbackdialog);
	        
	        Button button_enterpassword_ok = (Button)findViewById(R.id.button_enterpassword_ok);
	        button_enterpassword_ok.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	dismiss();
                }
	        });
        }
    }
        
    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Request code 1002 matches the contact picker started in onClick; only the "usernumber"
          // extra is used, and it is written into the called-number field.
          if (requestCode == 1002 && data !=null){
        	  Bundle b = data.getExtras();
        	  if (b!=null){
        		  String vcardstring = b.getString("vcardstring");
        		  String usernumber = b.getString("usernumber");
        		  
        		  Log.d(THIS_FILE, "vcardstring:"+vcardstring);
        		  Log.d(THIS_FILE, "usernumber:"+usernumber);
        		  
        		  if (usernumber!=null){
	            		EditText edittext_entry_callingnumber = (EditText) findViewById(R.id.edittext_entry_callingnumber);
	            		edittext_entry_callingnumber.setText(usernumber);
	            		Log.d(THIS_FILE, "edittext_entry_callingnumber usernumber:"+edittext_entry_callingnumber.getText().toString());
	            	}
        		  
        	  }
          }
    	}
    	
    	@Override
    	public void onClick(View v) {
    		int getid = v.getId();
    		System.out.println("getid="+getid);
    		String getUserName;
    		String password;
    		// Preferences are read on every click, so the credentials sent are whatever is stored
    		// at that moment; username defaults to "none" and password to empty.
    		String getsharename = getResources().getString(R.string.pres_share_name);
    		if ( getsharename == null ){
          	  getsharename = "comnet_pres_share";
    		}
            SharedPreferences sp =  getSharedPreferences(getsharename, Context.MODE_PRIVATE);
            getUserName = sp.getString("username", "none");
            password = sp.getString("password", "");
            
    		// Opening the contact picker returns early, so no request is sent for that click.
    		if (getid == R.id.gotocontact){
    			Intent intent_share_email = new Intent(this, share_contact.class);
    			intent_share_email.putExtra("qrcode", "1");
    			intent_share_email.putExtra("callback", "1");
    			startActivityForResult(intent_share_email, 1002);
    			
    			return;
    		}
    		
    		if(getid == R.id.callback_CallBack_Send){
    			// Request array layout: 0 service URL from resources, 1 username, 2 called number,
    			// 3 calling number, 4 password; plus signs are stripped, so "+15551234" becomes
    			// "15551234".
    			GET_HTTP_DATA_STATE = 4;
 	    		String[] getarr = new String[5];
 	    		EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
 	    		EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
				getarr[0] = getResources().getString(R.string.httpurl_str);
		        getarr[1] = getUserName;
		        getarr[2] = edt_entry_called.getText().toString();
		        getarr[3] = edt_entry_calling.getText().toString();
		        getarr[2] = getarr[2].replaceAll("\\+", "");
		        getarr[3] = getarr[3].replaceAll("\\+", "");
		        getarr[4] = password;
		        Log.d(THIS_FILE, "callback_Check_rate callback");
		        // A call-back passes code 4 and a rate check passes code 3, which
		        // sendMessageToService puts in arg1; the notice dialog is shown straight away,
		        // before any reply arrives.
		        sendMessageToService(MSG_SET_STRING_VALUE, getarr);
		        System.out.println("callback_CallBack_Send ");
		        CustomDialogcb CuDialog = new CustomDialogcb(callback.this);
		        CuDialog.show();
    		}
    		
    		if(getid == R.id.callback_Check_rate){
    			@SuppressWarnings("unused")
				View callback_done, callback_Check_rate, callback_CallBack_Send;
    			callback_done = findViewById(R.id.callback_done);
    			callback_Check_rate = findViewById(R.id.callback_Check_rate);
    			callback_CallBack_Send = findViewById(R.id.callback_CallBack_Send);
    			
    			System.out.println("callback_Check_rate ");
    			GET_HTTP_DATA_STATE = 4;
 	    		String[] getarr = new String[5];
 	    		EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
 	    		EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
				getarr[0] = getResources().getString(R.string.httpurl_str);
		        getarr[1] = getUserName;
		        getarr[2] = edt_entry_called.getText().toString();
		        getarr[3] = edt_entry_calling.getText().toString();
		        getarr[4] = password;
		        
		        getarr[2] = getarr[2].replaceAll("\\+", "");
		        getarr[3] = getarr[3].replaceAll("\\+", "");
		       
		        Log.d(THIS_FILE, "callback_Check_rate callback");
		        // The rate check clears the status line here, and the handler fills in rate and
		        // balance when the reply comes.
		        sendMessageToService(MSG_SET_INT_VALUE, getarr);
		        TextView textView_allback_sending = (TextView)findViewById(R.id.textView_allback_sending);
	    		textView_allback_sending.setText("");
		        System.out.println("callback_Check_rate ");
    			
    		}
    		
    		// Finishing the screen leads to onDestroy, which unregisters from the service and
    		// unbinds.
    		if(getid == R.id.callback_done){
    			System.out.println("callback_done ");
    			finish();
    		}
    		
    	}
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);

		findViewById(R.id.callback_done).setOnClickListener(this);
		findViewById(R.id.callback_Check_rate).setOnClickListener(this);
		findViewById(R.id.callback_CallBack_Send).setOnClickListener(this);
		findViewById(R.id.gotocontact).setOnClickListener(this);
		
		EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
		EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
        // The phone input type gives both number fields a dial-pad keyboard.
        edt_entry_called.setInputType(InputType.TYPE_CLASS_PHONE); 
        edt_entry_calling.setInputType(InputType.TYPE_CLASS_PHONE);
        
		// Binding starts here; clicks made before onServiceConnected runs are dropped by
		// sendMessageToService.
		doBindhttpgetService();
	}

	@Override
	protected void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		//getIntent
		Intent Intent1 = getIntent();
		// Extras whose "callback" is "true" prefill the fields; dashes are removed from the called
		// number, e.g. "555-1234" becomes "5551234", and an empty called number leaves that field
		// unchanged.
		Bundle b = Intent1.getExtras();
		if (b != null && "true".equals(b.getString("callback"))){
			String called_str = b.getString("called");
			if (called_str != null){
				called_str = called_str.replaceAll("-", "");
			}
			String calling_str = b.getString("calling");
			EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
			if (called_str != null && called_str.length()>0){
				edt_entry_called.setText(called_str);
			}
			
			EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
			// The calling field is set even when the extra is missing, which clears it.
			edt_entry_calling.setText(calling_str);
			// applied once, so a contact picked later is not overwritten on the next resume
			Intent1.removeExtra("callback");
		}
		
		
		super.onResume();
		
		String getsharename = getResources().getString(R.string.pres_share_name);
		if ( getsharename == null ){
      	  getsharename = "comnet_pres_share";
		}
        SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
        // A stored "callbackname" other than "none", compared ignoring case, overrides the calling
        // number, including one just taken from the intent extras.
        String callbackname = sp.getString("callbackname", "none");
        if (!callbackname.equalsIgnoreCase("none")){
        	EditText edt_entry_calling = (EditText)findViewById(R.id.edittext_callback_calling);
			edt_entry_calling.setText(callbackname);
        }
        
	}
	 /**
	  * The service is bound through the application context, and the result of bindService records
	  * whether doUnbindhttpgetService must unbind later.
	  */
	 void doBindhttpgetService() {
	        Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
	        // Establish a connection with the service.
	        mhttpgetIsBound = getApplicationContext().bindService(new Intent(callback.this, httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
	        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	    }

	    void doUnbindhttpgetService() {
	        Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
	        // The unregister message is sent only if the service connected; unbinding uses the
	        // same application context and connection as the bind.
	        if (mhttpgetIsBound) {
	            // If we have received the service, and hence registered with it, then now is the time to unregister.
	            if (mService_callingcard_dailer != null) {
	                try {
	                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httpdailerMessenger;
	                    mService_callingcard_dailer.send(msg);
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the service has crashed.
	                }
	            }
	            getApplicationContext().unbindService(mConnection_callingcard_http);
	            mhttpgetIsBound = false;
	        }
	    }
	    /**
	     * Each request is sent with what set to 3, the caller's code in arg1 and the string array
	     * as obj; nothing is sent unless the service is bound and connected, and a RemoteException
	     * is ignored.
	     */
	    private void sendMessageToService(int type, String[] para) {
            if (mhttpgetIsBound && mService_callingcard_dailer != null) {
                try {
                	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE, type, 0, para);
                    msg.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
}
