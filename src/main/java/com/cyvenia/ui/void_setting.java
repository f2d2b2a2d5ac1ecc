/*
 * Settings screen for the ringer, keypad click, keypad vibration, vibrate and soft echo
 * cancellation switches, plus country code, callback name and call forwarding fields. Switch
 * states are read from a PreferencesProviderWrapper and written back on each toggle, while country
 * code and callback name live in the shared preferences file named by pres_share_name and are
 * saved in onDestroy. onCreate binds to httpgetdataserver; once connected, the activity registers
 * its reply Messenger and then sends request 62 to fetch the current call-forward number and
 * on/off state. Replies reach httpClientHandler_void, which fills the forward field and switch,
 * and toggling that switch sends request 63 with the typed number.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvenia.R;
import com.cyvenia.animation.SwitchButton;
import com.cyvenia.utils.LoginErrorshowDialog;
import com.cyvenia.utils.PreferencesProviderWrapper;
import com.cyvenia.utils.PreferencesWrapper;
import com.cyvenia.utils.httpgetdataserver;

public class void_setting extends Activity {
	
	
	
	  // for call httpget data
    
    static int http_start = 0;
    /**
     * Raised by the reply handler only while it sets voip_landline_only from server data, so that
     * switch's listener returns before sending request 63 for that change.
     */
    boolean loadingforward = false;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; sendMessageToService sends
     * nothing while it is null.
     */
    Messenger mService_voipsetting_http= null;
    /**
     * Holds the result of bindService; doUnbindhttpgetService unbinds only when it is true, and
     * sendMessageToService also requires it.
     */
    boolean mhttpgetIsBound=false;
    
    /**
     * Message codes used with httpgetdataserver: 1 registers the reply Messenger under a module
     * name, 2 unregisters it.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
	
	/**
	 * Requests go out as code 3, with the request type in arg1 and a String array in obj; replies
	 * are read back as code 4 carrying a Bundle.
	 */
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;

	
	 /**
	  * Attached as replyTo on every message sent; the handler is created while the activity is
	  * built on the main thread, so replies run there and may update views.
	  */
	 final Messenger httpvoipMessenger = new Messenger(new httpClientHandler_void());
	
	/**
	 * Name of the shared preferences file read in onCreate, with a fixed fallback name when the
	 * resource lookup gives null.
	 */
	String getsharename;
	
    private PreferencesWrapper prefsWrapper;
    private ContentResolver resolver;
    
    /**
     * Backing store for every switch value; created in onCreate, and onResume reads from it,
     * relying on onCreate having run first.
     */
    PreferencesProviderWrapper ProviderWrapper; 
    
    
    protected static final String THIS_FILE = "void_setting";
    EditText advancesetting_country_code=null;
    /**
     * Replaced in onCreate by the stored "countrycode", where "none" marks that nothing was saved
     * and leaves the field empty.
     */
    String countrycode_g="852";
    String callback_g = "852";
    EditText advancesetting_callback = null;
    
    AudioManager audioManager;
    
    /**
     * Flags stored as strings: "1" means on and any other value off; the "1" defaults make a
     * switch start on when nothing is stored.
     */
    String vibrate = "1";
    String keyclick = "1";
    String keyvibrate = "1";
    String ring = "1";
    
  
    SwitchButton setting_ringer;
    SwitchButton setting_keyboard;
    SwitchButton setting_keyboard_virvate;
    SwitchButton setting_vibrate;
    /**
     * Two controls for the one soft cancellation setting; each is set from "softcancellation" in
     * onCreate and each writes it when toggled.
     */
    CheckBox setting_softecho;
    SwitchButton setting_softecho1;
    SwitchButton voip_landline_only;
    EditText voipsetting_callforwardto;
    
    /**
     * Runs after bindService succeeds: it wraps the binder in a Messenger, registers
     * httpvoipMessenger with module name "void_setting", then asks for the current call-forward
     * state.
     */
    private ServiceConnection mConnection_voipsetting_http = new ServiceConnection() {
   	 public void onServiceConnected(ComponentName className, IBinder service) {
   		 Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_voipsetting_http try");

            mService_voipsetting_http = new Messenger(service);
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_voipsetting_http done");
           
            try {
               // Sent before request 62, so the reply Messenger is registered before the first
               // request goes out.
               Message msg = Message.obtain(null,
                       MSG_REGISTER_CLIENT);
               msg.replyTo = httpvoipMessenger;
               Bundle b =new Bundle();
               b.putString("ModuleName", "void_setting");
               msg.setData(b);
               mService_voipsetting_http.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
            
            
            
            // send update sticker to server
            
            
            String getsharename1 = getResources().getString(R.string.pres_share_name);
            if (getsharename1 == null)
            {
            	getsharename1 = "comnet_pres_share";
            }
            	
            // The username is read from the same preferences file the screen uses; an empty string
            // is sent when none is stored.
            SharedPreferences sp_dialer =  getSharedPreferences(getsharename1, MODE_PRIVATE);
            
           	String getUserName1 = sp_dialer.getString("username", "");
            
           	
    	             	
            
    		 
    		
    		
        	// Only indexes 0 (request URL) and 1 (username) are filled for request 62; the other
        	// three stay null.
        	String arr[] = new String[5];
       		 arr[0] = getResources().getString(R.string.httpurl_str);
       		 arr[1] = getUserName1;
       		               	
       		    	
    			Log.d(THIS_FILE,"handleMessage   send updatesticker to 62 server ");
    			// The reply comes back tagged requestid "62" and fills the call-forward field and
    			// switch in httpClientHandler_void.
    			sendMessageToService(62,arr);
       		      	      		      		
    			          			
            
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_voipsetting_http SEND  msg");
            
           
        }

        // Only the Messenger is dropped; mhttpgetIsBound stays true, so sendMessageToService
        // passes its first check but sends nothing until the next connection.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_voipsetting_http = null;
        }

    };

    
    
    
    /**
     * Handles the result of a ringtone picker started with request code 1000; any result other
     * than RESULT_OK returns before the request code is checked.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
        case 1000: {
            Uri pickedUri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI leaves the system default ringtone as it was.
            if (pickedUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, pickedUri);
            }
            break;
            }
        }
    }
    
    
   
    
    /**
     * Binds the service first, then reads stored values into the fields and switches, and attaches
     * the change listeners last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_setting);
        prefsWrapper = new PreferencesWrapper(this);
       
       
        
        getsharename = getResources().getString(R.string.pres_share_name);
        if (getsharename == null)
        	{
        	         
        		getsharename = "comnet_pres_share";
        	}
        
        resolver = getContentResolver();
        
                
        
  		           		           		 
 		     		            		    
	     // http_start is static, so every instance of this activity shares it; set here and
	     // cleared in onDestroy, it decides whether a request-63 error opens a dialog.
	     http_start=1;
	     // Binding goes through the application context, so the connection outlives the activity
	     // unless onDestroy unbinds it.
	     doBindhttpgetService(); 
        
        
        
                
        advancesetting_callback =(EditText)findViewById(R.id.advancesetting_callback);
        advancesetting_country_code = (EditText)findViewById(R.id.advancesetting_country_code);
        
        SharedPreferences sp = getSharedPreferences(getsharename,Activity.MODE_PRIVATE); 
        
       
        
        // Each time the callback field gains focus, the callback_charge notice opens in a
        // LoginErrorshowDialog with code 22; the field text is not checked.
        advancesetting_callback.setOnFocusChangeListener(new  android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus)
				  {
					String errormsg = getResources().getString(R.string.callback_charge);			
	  				LoginErrorshowDialog cd = new LoginErrorshowDialog(void_setting.this,errormsg,22);
	  				Window window = cd.getWindow();     
	  		        window.setWindowAnimations(R.style.updowntylelogin);
	  		        cd.show();
				  }
			}
		});
        
          
        
        
        // The provider reads further down overwrite these four values before any switch uses them.
        vibrate = sp.getString("vibrate", "1");
        keyclick = sp.getString("keyclick", "1");
        keyvibrate = sp.getString("keyvibrate", "1");
        ring = sp.getString("ring", "1");
        
        // Trimmed before the "none" check, so a stored " none " also leaves the field empty.
        countrycode_g = sp.getString("countrycode", "none");
        countrycode_g = countrycode_g.trim();
        if (!countrycode_g.equalsIgnoreCase("none"))
        {
        	advancesetting_country_code.setText(countrycode_g);
        }
        
        // see if the callback phone is set
        callback_g = sp.getString("username", "none");
        callback_g = callback_g.trim();
        // "callbackname" uses "none" as its no-value marker; the empty string onDestroy saves for
        // a blank field just sets empty text again.
        String callbackname = sp.getString("callbackname", "none");
       
       if (!callbackname.equalsIgnoreCase("none"))
        {
       	         advancesetting_callback.setText(callbackname);
        }
        
               
       LinearLayout ringtone_button = (LinearLayout)findViewById(R.id.ringtone_button);
   
           ringtone_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
	                     "android.intent.action.RINGTONE_PICKER");
	             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
	                     getString(R.string.ringtone_title));
	             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
	             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
	                     true);
	             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
	                     RingtoneManager.TYPE_RINGTONE);

	         
	             // The current default ringtone is passed as the picker's preselected entry.
	             Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(void_setting.this,
	                     RingtoneManager.TYPE_RINGTONE);
	             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
	             
	             // the picker intent is built but the app's own ringtone screen is opened instead
	             Intent intent11 = new Intent(void_setting.this,ringsetting.class);
	     		 startActivity(intent11);


			}
		});
       
       setting_ringer =(SwitchButton)findViewById(R.id.setting_ringer);
       setting_keyboard = (SwitchButton)findViewById(R.id.setting_keyboard);
       setting_vibrate = (SwitchButton)findViewById(R.id.setting_vibrate);
       setting_softecho = (CheckBox)findViewById(R.id.setting_softecho);
       setting_softecho1 = (SwitchButton)findViewById(R.id.setting_softecho1);
       
            
       ProviderWrapper = new PreferencesProviderWrapper(this);
      
       // These provider values set the initial switch states: "1" checks a switch and anything
       // else unchecks it.
       vibrate = ProviderWrapper.getPreferenceStringValue("vibrate", "1");
       keyclick = ProviderWrapper.getPreferenceStringValue("keyclick", "1");
       keyvibrate = ProviderWrapper.getPreferenceStringValue("keyvibrate", "1");
       ring = ProviderWrapper.getPreferenceStringValue("ring", "1");
       
       // Soft cancellation defaults to "0", so both its controls start unchecked when nothing is
       // stored.
       String softechostart = ProviderWrapper.getPreferenceStringValue("softcancellation", "0");
       if (!softechostart.equals("1"))
       {
    	           setting_softecho.setChecked(false);
    	           setting_softecho1.setChecked(false);
    	 }
       else
       {
    	         setting_softecho.setChecked(true);
    	         setting_softecho1.setChecked(true);
    	   }
       
      
       
       setting_keyboard_virvate = (SwitchButton)findViewById(R.id.setting_keyboard_virvate);
       
            
        if (!keyvibrate.equals("1"))
        {
       	             setting_keyboard_virvate.setChecked(false);
        }
        else
        {
       	        setting_keyboard_virvate.setChecked(true);
        }
       
        if (!keyclick.equals("1"))
        {
       	            setting_keyboard.setChecked(false);
        }
        else
        {
       	         setting_keyboard.setChecked(true);
        }
       
        // Fetched again in onResume; the switch logic below reads only the provider strings.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
       if (!ring.equals("1"))
          {
       	    setting_ringer.setChecked(false);
          }
       else
          {
           	setting_ringer.setChecked(true);
          }
             
         if (vibrate.equals("1"))
           {
         	setting_vibrate.setChecked(true);
           }
         else
           {
         	setting_vibrate.setChecked(false);
           } 
       
      
         
         // Listeners are attached only after every initial state is set, so the setChecked calls
         // above do not write the loaded values back to the provider.
         setting_softecho1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
     		
     		@Override
     		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     			if (isChecked)
     			  {
     				ProviderWrapper.setPreferenceStringValue("softcancellation", "1");
          				
     			  }
     			else
     			  {
     				  ProviderWrapper.setPreferenceStringValue("softcancellation", "0");
         				
     			  }
     		
             }
  		});
         
         setting_softecho.setOnCheckedChangeListener(new OnCheckedChangeListener() {
     		
     		@Override
     		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     			if (isChecked)
     			  {
     				ProviderWrapper.setPreferenceStringValue("softcancellation", "1");
          				
     			  }
     			else
     			  {
     				  ProviderWrapper.setPreferenceStringValue("softcancellation", "0");
         				
     			  }
     		
             }
  		});
         
       
         // The ringer switch writes only "ring"; it does not change "vibrate".
         setting_ringer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
     			
     			@Override
     			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     				if (isChecked)
     				{
     					
     					ProviderWrapper.setPreferenceStringValue("ring", "1");
          				
     					 
     				} 
     				else{
     					
     					ProviderWrapper.setPreferenceStringValue("ring", "0");
         				
     				}
     			}
     		});
       
         setting_keyboard_virvate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
 			
 			@Override
 			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				if (isChecked)
 				{
 					
 					ProviderWrapper.setPreferenceStringValue("keyvibrate", "1");
      				
 				         
 				} 
 				else{
 					ProviderWrapper.setPreferenceStringValue("keyvibrate", "0");
				       
 				     
 				}
 			}
 		});
         
         setting_keyboard.setOnCheckedChangeListener(new OnCheckedChangeListener() {
  			
  			@Override
  			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  				if (isChecked)
  				{
  					
  					ProviderWrapper.setPreferenceStringValue("keyclick", "1");
       				
  				      
  				} 
  				else{
  					ProviderWrapper.setPreferenceStringValue("keyclick", "0");
				        
  				       
  				}
  			}
  		});
     
    	
          // Turning vibrate on while the ringer switch is off writes "ring" as "0" again before
          // storing "vibrate" as "1"; for example, ringer off then vibrate on leaves ring "0" and
          // vibrate "1". Turning vibrate off writes only "vibrate".
          setting_vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
  			
  			@Override
  			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  				if (isChecked)
  				{
  					if (!setting_ringer.isChecked())
  	    	        {
  	    		                 
  	    		            
  				                ProviderWrapper.setPreferenceStringValue("ring", "0");
				      
  	    		     
  	    	          }	
  					
  				    ProviderWrapper.setPreferenceStringValue("vibrate", "1");
				      
  				      
  				} 
  				else{
  					ProviderWrapper.setPreferenceStringValue("vibrate", "0");
				        
  				       
  				}
  			}
  		});  
          
          
          /* call foward to setting */
          voipsetting_callforwardto =(EditText)findViewById(R.id.voipsetting_callforwardto);
          // Same charge notice as the callback field, shown each time the forward number field
          // gains focus.
          voipsetting_callforwardto.setOnFocusChangeListener(new  android.view.View.OnFocusChangeListener() {
  			
  			@Override
  			public void onFocusChange(View arg0, boolean hasFocus) {
  				if (hasFocus)
  				  {
  					String errormsg = getResources().getString(R.string.callback_charge);			
  	  				LoginErrorshowDialog cd = new LoginErrorshowDialog(void_setting.this,errormsg,22);
  	  				Window window = cd.getWindow();     
  	  		        window.setWindowAnimations(R.style.updowntylelogin);
  	  		        cd.show();
  				  }
  			}
  		});
          
     /* call forward button       */
         voip_landline_only = (SwitchButton)findViewById(R.id.voip_landline_only);
         // A user toggle shows the charge notice only when switching on, then sends request 63 in
         // both directions with the URL, username, forward number and "1" or "0".
         voip_landline_only.setOnCheckedChangeListener(new OnCheckedChangeListener() {
     		
     		@Override
     		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     			// the server's own state being shown is not a change to send back
     			if (loadingforward)
     				return;
     			if (isChecked)
     			  {
     				
     			     String errormsg = getResources().getString(R.string.callback_charge);			
	  				LoginErrorshowDialog cd = new LoginErrorshowDialog(void_setting.this,errormsg,22);
	  				Window window = cd.getWindow();     
	  		        window.setWindowAnimations(R.style.updowntylelogin);
	  		        cd.show();
     				              				            			
          			// The username is read again at each toggle rather than kept from onCreate, so
          			// a later stored value is used.
          			String getsharename1 = getResources().getString(R.string.pres_share_name);
          	        if (getsharename1 == null)
          	        	{
          	         
          	        		getsharename1 = "comnet_pres_share";
          	        	}
                       	            
          	        SharedPreferences sp_dialer1 =  getSharedPreferences(getsharename1, MODE_PRIVATE);
                       	
                   	String getUserName1 = sp_dialer1.getString("username", "");
                        	
                   	String arr[] = new String[5];
           		 
           		    arr[0] = getResources().getString(R.string.httpurl_str);
           		    arr[1] = getUserName1;
           		    // The number is sent as typed, untrimmed; an empty field sends an empty
           		    // string; arr[4] stays null.
           		    arr[2] = voipsetting_callforwardto.getText().toString();
           		    arr[3] = "1";
           		    
           		    	Log.d(THIS_FILE,"handleMessage   send updatesticker to 63 server :"+voipsetting_callforwardto.getText().toString());
        			// The reply is tagged requestid "63"; only an error reply changes anything on
        			// screen, by opening a dialog.
        			sendMessageToService(63,arr);
        			
     			  }
     			else
     			  {
     				 
     				String getsharename1 = getResources().getString(R.string.pres_share_name);
           	        if (getsharename1 == null)
           	        	{
           	         
           	        		getsharename1 = "comnet_pres_share";
           	        	}
                        	            
           	        SharedPreferences sp_dialer1 =  getSharedPreferences(getsharename1, MODE_PRIVATE);
                        	
                    	String getUserName1 = sp_dialer1.getString("username", "");
                         	
                    	String arr[] = new String[5];
            		 
            		    arr[0] = getResources().getString(R.string.httpurl_str);
            		    arr[1] = getUserName1;
            		    arr[2] = voipsetting_callforwardto.getText().toString();
            		    arr[3] = "0";
            		 
        		    
            		    	Log.d(THIS_FILE,"handleMessage   send updatesticker to 63 server ");
         			sendMessageToService(63,arr);
     				  
     				  
     			  }
             }
  		});
         
        
        
        
    }
    
    /**
     * Shows the ring and vibrate values as the provider holds them now, so what the user toggled
     * before leaving the screen stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
       // Only ring and vibrate are read again; keypad and soft cancellation switches keep the
       // state set in onCreate.
       ring = ProviderWrapper.getPreferenceStringValue("ring", "1");
       vibrate = ProviderWrapper.getPreferenceStringValue("vibrate", "1");
        
       
      
       audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
       if (!ring.equals("1"))
    	 {
    	    setting_ringer.setChecked(false);
    	 }
       else
    	 {
    		setting_ringer.setChecked(true);
    	 }
              
       if (vibrate.equals("1"))
    	{
    		    setting_vibrate.setChecked(true);
    	}
       else
    	{
    		   setting_vibrate.setChecked(false);
    	 } 
       }
    
    /**
     * Clears http_start first so a late request-63 error no longer opens a dialog, saves the two
     * text fields, and unbinds before the base call.
     */
    @Override
    protected void onDestroy() {
      
    	  http_start = 0;
    	  
    	String getsharename = getResources().getString(R.string.pres_share_name);
        if (getsharename == null)
        	{
        	         
        		getsharename = "comnet_pres_share";
        	}
        
    	
    	SharedPreferences sp = getSharedPreferences(getsharename,Activity.MODE_PRIVATE); 
	    SharedPreferences.Editor editor = sp.edit();
	    
	    // Both values are trimmed, and commit writes them synchronously before the service is
	    // unbound.
	    editor.putString("countrycode", advancesetting_country_code.getText().toString().trim());
	    editor.putString("callbackname", advancesetting_callback.getText().toString().trim());
	    editor.commit();
	    
	    
	    doUnbindhttpgetService();
	    
    	super.onDestroy();
    }
    
    
    
    /**
     * When no service matches the intent, bindService returns false, the flag stays false and
     * every later request is skipped.
     */
    void doBindhttpgetService() {
	      // Establish a connection with the service.
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
	    mhttpgetIsBound = getApplicationContext().bindService(new Intent(void_setting.this,
	    		httpgetdataserver.class), mConnection_voipsetting_http, Context.BIND_AUTO_CREATE);
	}
    
    /**
     * Unbinding does not trigger onServiceDisconnected, so the held Messenger still carries the
     * last binder and is used for the unregister message.
     */
    void doUnbindhttpgetService() {
        Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
	    if (mhttpgetIsBound) {
	        getApplicationContext().unbindService(mConnection_voipsetting_http);
	        if (mService_voipsetting_http != null) {
	            try {
	                Message msg = Message.obtain(null,
	                        MSG_UNREGISTER_CLIENT);
	                msg.replyTo = httpvoipMessenger;
	                mService_voipsetting_http.send(msg);
	                // The connection field is cleared only when the unregister message was sent; a
	                // RemoteException skips this.
	                if (mConnection_voipsetting_http != null)
	                	mConnection_voipsetting_http=null;
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service has crashed.
	    
	            }
	        
	        }
	        
	        // Cleared so a second call does nothing.
	        mhttpgetIsBound = false;
	    }
	}
    
    /**
     * Both checks matter: after binding but before onServiceConnected the Messenger is null, so a
     * request made then, such as an early switch toggle, is dropped rather than queued.
     */
    private void sendMessageToService(int type,String para[]) {
	     
    	if (mhttpgetIsBound) {
         if (mService_voipsetting_http != null) {
             try {
                 Log.d(THIS_FILE,"sendMessageToService httpgetdataserver vmshome type:" + type);
                 // Packs the request type into arg1, leaves arg2 at 0 and puts the String array in
                 // obj.
                 Message msg = Message.obtain(null, MSG_SET_INT_VALUE,type,0,para);
                 msg.replyTo = httpvoipMessenger;
                 mService_voipsetting_http.send(msg);
             } catch (RemoteException e) {
                 // There is nothing special we need to do if the service has crashed.
             }
         }
     }
    }
    
    /**
     * Acts only on code 4 replies; other codes fall to the default branch and reach the base
     * handler.
     */
    class httpClientHandler_void extends Handler {
        @Override
        public void handleMessage(Message msg) {

           Log.d(THIS_FILE,"IncomingHandler testhttp **************");  
            switch (msg.what) {
               
                case MSG_SET_STRING_VALUE:
                	    {
                         Log.d(THIS_FILE,"testhttp getresult result"+
                                "    Balance $"+msg.getData().getString("balance")+
                                "  Charge $"+msg.getData().getString("charge")+
                                "  Min.Rate-"+msg.getData().getString("rate")+
                                " pbupdate :"+msg.getData().getString("pbupdate")+
                                "  AreaName-"+msg.getData().getString("areacode")+
                                "  MaxTalkTime-"+msg.getData().getString("min")+
                                "  ErrorCode-"+msg.getData().getString("errorcode")+
                                "  NewAccount-"+msg.getData().getString("newAccount")+
                                "  Phone-"+msg.getData().getString("phone")+
                                "  phonematch-"+msg.getData().getString("phonematch")+
                                "  STICKERPURC-"+msg.getData().getString("STICKERPURC")+
                                "  callforwardto-"+msg.getData().getString("callforwardto")+
                                "  onoff-"+msg.getData().getString("onoff")+
                                "  Requested Pin-"+msg.getData().getString("pin"));
                                             

                          // A null or empty errorcode is treated as 0, meaning success; a
                          // non-numeric one makes Integer.valueOf throw NumberFormatException.
                          String ErrorCode = msg.getData().getString("errorcode");

                          // Replies are told apart by requestid: "62" is the initial state load,
                          // "63" the answer to a toggle.
                          if (msg.getData().getString("requestid").equals("62"))
                	        {
                    	    if (ErrorCode == null || ErrorCode.length() == 0 )
                    		   ErrorCode="0";
                    	
                          	int error_int = Integer.valueOf(ErrorCode);
                        	
                        
                        	if (error_int ==0)
                        	  {
                        		  String onoff = msg.getData().getString("onoff");
                        		  // On success the field takes callforwardto as sent, and the
                        		  // switch is on only when onoff is exactly "1"; null or "0" turns
                        		  // it off.
                        		  voipsetting_callforwardto.setText(msg.getData().getString("callforwardto"));
                        		 
                        		  // Raised around both setChecked calls so the switch listener
                        		  // returns early instead of sending the server its own state as
                        		  // request 63.
                        		  loadingforward = true;
                        		  if (onoff!=null && onoff.equals("1"))
                        		     {
                        			  voip_landline_only.setChecked(true);
                        		     }
                        		  else
                        		     {
                        			 voip_landline_only.setChecked(false);
                        		     }
                        		  loadingforward = false;
                        	 }	
                        	 
                           else
                        	 {	

                        		 // Any nonzero code from the load turns the switch off and empties
                        		 // the forward number field.
                        		 voip_landline_only.setChecked(false);
                        		 voipsetting_callforwardto.getText().clear();
                        	  }            	   
                        	     
                           }
                              
                          if (msg.getData().getString("requestid").equals("63"))
                	        {
                        	  if (ErrorCode == null || ErrorCode.length() == 0 )
                           	    ErrorCode="0";

                        	  int error_int = Integer.valueOf(ErrorCode);
                        	
                        	  if (error_int!=0)
                        	   {
                        		 // Shows the error only while http_start is nonzero, which is
                        		 // between onCreate and onDestroy of this screen.
                        		 if (http_start!=0)
                        		 {
                                 	String errormsg = msg.getData().getString("errormsg");			
                    				// The dialog shows the server's errormsg with code 63 and
                    				// cannot be dismissed by touching outside it.
                    				LoginErrorshowDialog cd = new LoginErrorshowDialog(void_setting.this,errormsg,63);
                    				Window window = cd.getWindow(); 
                    				cd.setCanceledOnTouchOutside(false);
                    				window.setWindowAnimations(R.style.updowntylelogin);
                                                        				
                    				cd.show(); 
                        		 } 
                        	 
                    	   }            	   
                      }    
                          
                    
                          break;
                 }    
                
                default:
                	break;
            }
            // Reached for every message, handled or not; the base Handler method does nothing with
            // it.
            super.handleMessage(msg);
           
        }
    }

}
