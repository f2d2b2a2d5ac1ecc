/*
 * Shows the saved country name and username and, when the button is pressed, wipes the local
 * account. The wipe deactivates every stored account, unregisters chat when it is supported,
 * deletes the app folder on external storage and clears preferences. It then sends a delete
 * request to the HTTP service, empties the database tables and broadcasts to the home screen. The
 * HTTP service is bound in onCreate, and this activity's Messenger registers with it once
 * connected. Replies arrive in the inner handler, and onDestroy unregisters and unbinds.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.api.SipProfile;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.OperationFileHelper;
import com.cyvenia.utils.Proc_Connect_xmpp_Thread;
import com.cyvenia.utils.httpgetdataserver;
import com.cyvenia.utils.xmppsetting;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class deleteacc extends Activity implements View.OnClickListener{
	private static final String THIS_FILE ="deleteacc";
    final static int GET_HTTP_DATA_STATE = 0;
	/**
	 * Codes shared with the HTTP service: 1 and 2 register and unregister the reply Messenger, 3
	 * carries a request, and 4 is the reply type the handler logs.
	 */
	final static int MSG_REGISTER_CLIENT = 1;
	final static int MSG_UNREGISTER_CLIENT = 2;
	final static int MSG_SET_INT_VALUE = 3; 
	final static int MSG_SET_STRING_VALUE = 4;
	
	
	TextView textView_countryname;
	TextView textView_account;
	/**
	 * Given to the service as replyTo, so replies run in httpClientHandler_Mutli_Band on the
	 * thread that created this activity.
	 */
	final Messenger httpstrickerMessenger = new Messenger(new httpClientHandler_Mutli_Band());
	/**
	 * Null until onServiceConnected and again after a disconnect; sendMessageToService and
	 * doUnbindhttpgetService test it before sending.
	 */
	Messenger mService_stricker_animation = null;
	/**
	 * Holds bindService's result so that unbindService is only called for a connection that was
	 * actually bound.
	 */
	boolean mhttpgetIsBound = false;
	String strusername="";
	
	 private ServiceConnection mConnection_Mutli_band_http = new ServiceConnection() {
		 public void onServiceConnected(ComponentName className, IBinder service) {
	    	 Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_Mutli_band_http try");
	    	 mService_stricker_animation = new Messenger(service);
	    	 Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
	         try {
            	    // The register message carries replyTo plus a "ModuleName" entry of
            	    // "deleteacc" in its data.
            	    Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
            	    msg.replyTo = httpstrickerMessenger;
            	    Bundle b = new Bundle();
            	    b.putString("ModuleName", "deleteacc");
                    msg.setData(b); 
            	    mService_stricker_animation.send(msg);
            	} catch (RemoteException e) {
            	    // In this case the service has crashed before we could even do anything with it
            	}
	         
	    }

			public void onServiceDisconnected(ComponentName className) {
				// This is called when the connection with the service has been
		        // unexpectedly disconnected -- that is, its process crashed.
				mService_stricker_animation = null;
			}				
	 };			 
	 
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleteaccount);
		// Name of the preferences file comes from resources, with a literal fallback.
		String getsharename = getResources().getString( R.string.pres_share_name);
		if(getsharename==null)
			getsharename = "comnet_pres_share";
		SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		// Missing keys give empty strings, so the labels show blank rather than failing.
		strusername = sp.getString("username", "");					
		String countryname = sp.getString("countryname", "");
		textView_countryname = (TextView)findViewById(R.id.textView_countryname);
		textView_account = (TextView)findViewById(R.id.textView_account);
		
		textView_countryname.setText(countryname);
		textView_account.setText(strusername);		
		Button deleteacc_btn = (Button)findViewById(R.id.deleteacc_btn);
		

		deleteacc_btn.setOnClickListener(this);

        // Binding starts here; if the connection is not up when the button is pressed, the delete
        // request in onClick is not sent.
        doBindhttpgetService();
	}
	
	protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that a failure while unbinding is logged instead of breaking teardown.
            doUnbindhttpgetService();

        } catch (Exception e) {
        	Log.e(THIS_FILE, "Not possible to unregister ", e);
        }
    }	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		        case R.id.deleteacc_btn :
		        	// If opening the database throws, the click returns before any account or file
		        	// is touched.
		        	DBAdapter database = new DBAdapter(this);
					try {
						database.open();
					} catch (SQLException e) {
						Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());		
						return;

					}
					String getsharename = getResources().getString( R.string.pres_share_name);
					if(getsharename==null)
						getsharename = "comnet_pres_share";				
					SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
                    // Every account is marked inactive before the chat logout and the table wipe
                    // below.
                    List<SipProfile> accountsList = database.getListAccounts();
                    for (SipProfile dbaccount1 : accountsList) {
                        database.setAccountActive(dbaccount1.id, false);
                    }					
					// Log out of chat with dummy credentials before wiping local data
					if(Proc_Connect_xmpp_Thread.Xmppsetting_handle!=null && SipHome.support_chat==1)
					{
						xmppsetting.username = "123";
						xmppsetting.password = "123";
						Proc_Connect_xmpp_Thread.Xmppsetting_handle.setUnregister();
					}	
					// The whole app folder under the external storage root is removed recursively.
					String filepath = Environment.getExternalStorageDirectory().toString()+"/.cyvenia/";
					File file = new File (filepath);
					OperationFileHelper.RecursionDeleteFile(file);	
					// commit() writes synchronously, so the username and country are gone before
					// the request below is built.
					sp.edit().clear().commit();	
					// Index 0 is the server URL and index 1 the username; the other three entries
					// stay null.
					String[] getarr1 = new String[5];
		        	getarr1[0] = getResources().getString( R.string.httpurl_str);
					// Read from the label, not preferences, because preferences were just cleared;
					// the label still holds the name loaded in onCreate.
					getarr1[1] = textView_account.getText().toString();
					
		        	Log.d(THIS_FILE,"handleMessage Getuserphonebook  send contactlist to 24 server textView_account:"+textView_account.getText().toString());
		        	// Request 24 is sent before the local tables are emptied; it travels as arg1
		        	// of a MSG_SET_INT_VALUE message.
		        	sendMessageToService(24,getarr1,null);
			        database.deleteAllCallLogs();
			        database.deleteAllchathistorys();
			        database.deleteAllvscContact();
			        database.DelStricker();
			        database.Delphonebook();
			        database.DelRecentlyOnline();
			        database.DelGroupInfoAll();
			        // Accounts are removed last, after every other table is cleared.
			        database.removeAllAccounts();
					
					database.close();		
					// Broadcast after the database is closed; finish() then leads to onDestroy,
					// which unbinds the service.
					SendNotifToHome_phonebook_onloud_change("deleteacc");
					finish();
		        break;
		}
		
	}	
	/**
	 * Always returns 0; the broadcast asks the home screen to reload its phonebook, with the given
	 * action name.
	 */
	int SendNotifToHome_phonebook_onloud_change(String action)
	{
		Log.d(THIS_FILE,"SendNotifToHome_phonebook_onloud_change send phone book notify");
		Intent intent = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "Sendphonebook");	
		intent.putExtra("loadphonebase", "0");	
		intent.putExtra("action", action); 	
		
		this.sendBroadcast(intent);		
		return 0;
	}		
		/**
		 * Only MSG_SET_STRING_VALUE replies are handled, and only by logging their fields; other
		 * codes go to the base Handler.
		 */
		class httpClientHandler_Mutli_Band extends Handler {

	
			
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
	              
			      case MSG_SET_STRING_VALUE:
			    	    Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")+"  Min.Rate-"
			    	    		+ msg.getData().getString("rate")+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"
			    	    			+ msg.getData().getString("errorcode")+"  errormsg-"+msg.getData().getString("errormsg")+"  NewAccount-"
			    	    					+ msg.getData().getString("newAccount")+"  Requested Pin-"+msg.getData().getString("pin"));
	    	    	   break;
				 default :	
			        super.handleMessage(msg);
				 }		
			}
		}			
	    void doBindhttpgetService() { 
	    	// Bound on the application context, so unbindService must use the same context.
	    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,httpgetdataserver.class), mConnection_Mutli_band_http,
	                Context.BIND_AUTO_CREATE);    	
	    	Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	    }	    
	    void doUnbindhttpgetService() {
    		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
			if (mhttpgetIsBound) {            
	            // If we have received the service, and hence registered with it, then now is the time to unregister.
	            if (mService_stricker_animation != null) {
	                try {
	                    // Unregistering first lets the service drop this reply Messenger before
	                    // the connection is unbound.
	                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httpstrickerMessenger;
	                    mService_stricker_animation.send(msg);
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the service has crashed.
	                }
	            }
	            getApplicationContext().unbindService(mConnection_Mutli_band_http);
	            mhttpgetIsBound = false;
	        }
	    }	        
        /**
         * Does nothing when the service is unbound or not yet connected, and ignores
         * RemoteException. For example, what=24 is placed in arg1, arg2 is 0, and srarray becomes
         * obj.
         */
        private void sendMessageToService(int what,String[] srarray,Bundle bundle) {
    		if (mhttpgetIsBound) {
    			if (mService_stricker_animation != null) {
    				try {
    					Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");			
    					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
    							what, 0,srarray);			
    					msg.replyTo = httpstrickerMessenger;	
    					if(bundle!=null)
    						msg.setData(bundle);
    					mService_stricker_animation.send(msg);   						
    				} catch (RemoteException e) {
    				}
    			}
    		}
	    }	
        /**
         * True only for one or more ASCII digits: "123" matches, while "" and "12a" do not.
         */
        private boolean isDigit(String strNum) {
    		Pattern pattern = Pattern.compile("[0-9]{1,}");
    		Matcher matcher = pattern.matcher(strNum);
    		return matcher.matches();
     }
}
