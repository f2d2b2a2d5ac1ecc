/*
 * A settings hub whose icons and rows each open another screen, and the place where a login result
 * becomes the single stored SIP account. The login row starts the login screen with request 119.
 * When that screen returns result 18, onActivityResult wipes every stored account, builds a new
 * one from the returned extras and static SipHome values, and saves the credentials to preferences
 * and the database. It then shows CustomDialoglogin and notifies the SIP and chat services.
 * onCreate runs the same path directly when launched with loginresult 18, and two back presses
 * within two seconds broadcast a request to close the SIP stack.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.QRcode.android.encode.qrcodesetting;
import com.cyvenia.R;
import com.cyvenia.api.SipProfile;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.PreferencesWrapper;
import com.cyvenia.utils.Proc_Connect_xmpp_Thread;
import com.cyvenia.utils.xmppsetting;

import java.util.List;

public class mainsetting extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "mainsetting";
	private PreferencesWrapper prefsWrapper;
	/**
	 * Time in ms of the last back press that showed the toast. It starts at 0, so the first back
	 * press always shows the toast.
	 */
	long last_press=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsetting);

		prefsWrapper = new PreferencesWrapper(this);
		LinearLayout setting_buy_layout = (LinearLayout) findViewById(R.id.setting_buy_layout);
		LinearLayout setting_group_layout = (LinearLayout) findViewById(R.id.setting_group_layout);
		
		LinearLayout setting_setting_layout = (LinearLayout) findViewById(R.id.setting_setting_layout);
		LinearLayout setting_phonecard_register_layout = (LinearLayout) findViewById(R.id.setting_phonecard_register_layout);
		LinearLayout setting_qrcode_layout = (LinearLayout) findViewById(R.id.setting_qrcode_layout);
		LinearLayout setting_pbx_layout = (LinearLayout) findViewById(R.id.setting_pbx_layout);
		
		ImageView setting_buy = (ImageView) findViewById(R.id.setting_buy);
		ImageView setting_group = (ImageView) findViewById(R.id.setting_group);
		
		ImageView setting_setting = (ImageView) findViewById(R.id.setting_setting);
		ImageView setting_phonecard_register = (ImageView) findViewById(R.id.setting_phonecard_register);	
		ImageView setting_qrcode = (ImageView) findViewById(R.id.setting_qrcode);
		

		LinearLayout register_acc = (LinearLayout) findViewById(R.id.register_acc);
		
		// Each icon and its surrounding row share a case in onClick, so tapping either one opens
		// the same screen.
		register_acc.setOnClickListener(this);
		setting_qrcode.setOnClickListener(this);
		setting_group.setOnClickListener(this);
		setting_buy.setOnClickListener(this);
		setting_pbx_layout.setOnClickListener(this);
		
		
		setting_setting.setOnClickListener(this);
		setting_phonecard_register.setOnClickListener(this);//phone card 
		
		setting_qrcode_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);		
		setting_group_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);
		
		setting_setting_layout.setOnClickListener(this);
		setting_phonecard_register_layout.setOnClickListener(this);
		// a login made from the home screen: its account is made here, as for the login row
		if (getIntent().getIntExtra("loginresult", 0) == 18)
			onActivityResult(119, 18, getIntent());
		
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_setting:
		case R.id.setting_setting_layout:
			startActivity(new Intent(this, advancesettingui.class));
			break;
		case R.id.setting_phonecard_register:
		case R.id.setting_phonecard_register_layout:				
			startActivity(new Intent(this, callingcard.class));				
			break;
		case R.id.setting_qrcode:
		case R.id.setting_qrcode_layout:				
			startActivity(new Intent(this, qrcodesetting.class));				
			break;
		case R.id.setting_buy:
		case R.id.setting_buy_layout:
			startActivity (new Intent(this, callback.class));
			break;
		case R.id.setting_group:
		case R.id.setting_group_layout:
			Intent prefsIntent = new  Intent(this, supprorthttp.class);
			// Name of the preferences file that holds the login data. onActivityResult writes it
			// and CustomDialoglogin reads it, so all of them must use the same name and the same
			// fallback.
			String getsharename = getResources().getString(R.string.pres_share_name);
			if (getsharename == null) {
				getsharename = "comnet_pres_share";
			}
			SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
			String MobileExtensionLink = sp.getString("MobileExtensionLink", "");
			prefsIntent.putExtra("url",MobileExtensionLink);
				startActivity(new Intent(this, Purchase.class));
				
			break;			
		case R.id.setting_pbx_layout:
			startActivity(new Intent(this, support.class));
			break;	
		
		case R.id.register_acc:
			
			Intent intentlogin = new Intent();
			intentlogin.setClass(this, login.class);
			// 119 is the only request code onActivityResult acts on, and the login screen must
			// answer with result 18 for an account to be made.
			startActivityForResult(intentlogin, 119);
			
				break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(THIS_FILE, "onActivityResult requestCode :" +requestCode+" resultCode:"+resultCode);
		switch (requestCode) {
		case 119:
			switch (resultCode) {
			case 18:
				long new_account_pos = -1;
				
				DBAdapter database = new DBAdapter(this);
				
				// If the database cannot be opened, the break leaves the inner switch, and nothing
				// is stored, shown or broadcast.
				try {database.open(); 	
				} catch (SQLException e) {Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
					break;
				}
				List<SipProfile> accountsList = database.getListAccounts();		
				Bundle b = data.getExtras();
				String SuserName = b.getString("username");
				String Spassword = b.getString("password");
				String sipproxy = b.getString("sipproxyipaddr");
				String PIN= b.getString("PIN");
				String countrycode = b.getString("countrycode");
				String sipproxy1 = b.getString("sipproxyipaddr1");
				String sipproxy2 = b.getString("sipproxyipaddr2");
			
				
				// Fetched with position -1. Every field used below is filled in, and the account
				// is saved through insertAccount.
				SipProfile account = database.getAccount(new_account_pos);
			// Missing extras become empty strings, so the joins and length checks below never see
			// null. An empty username still produces an account, with an acc_id of "<sip:@" plus
			// the server plus ">".
			if(SuserName == null)SuserName = "";
			if(Spassword == null)Spassword = "";
			if(sipproxy == null)sipproxy = "";
			if(sipproxy1 == null)sipproxy1 = "";
			if(sipproxy2 == null)sipproxy2 = "";
			if(PIN == null)PIN = "";
			if(countrycode == null)countrycode = "";
			
			// A non-empty SipHome.sipproxy_address1 replaces the returned server, and
			// SipHome.sipproxy_address2 replaces sipproxy1. For example, with address1 "h1" the
			// account registers at "sip:h1" whatever server the login sent.
			if(SipHome.sipproxy_address1!=null && SipHome.sipproxy_address1.length()>0)
				sipproxy = 	SipHome.sipproxy_address1;
			
			if(SipHome.sipproxy_address2!=null && SipHome.sipproxy_address2.length()>0)
				sipproxy1 = SipHome.sipproxy_address2;
			   	   
					// Every existing account is deleted first, so afterwards the database holds
					// only the account inserted below.
					for(SipProfile accounttmp : accountsList){
					database.deleteAccount(accounttmp); 
					Log.d(THIS_FILE, "onActivityResult SuserName :"+SuserName+" username:"+accounttmp.username);
					}
					
				
					Log.d(THIS_FILE, "onActivityResult PIN :"+PIN);
					Log.d(THIS_FILE, "onActivityResult SuserName :"+SuserName);
					Log.d(THIS_FILE, "onActivityResult Spassword :"+(Spassword.length()>0 ? "****" : ""));
					Log.d(THIS_FILE, "onActivityResult sipproxy :"+sipproxy);
					Log.d(THIS_FILE, "onActivityResult sipproxy1 :"+sipproxy1);
					Log.d(THIS_FILE, "onActivityResult sipproxy2 :"+sipproxy2);
					Log.d(THIS_FILE, "onActivityResult countrycode :"+countrycode);
					
					
					
					account.display_name = SuserName ;
					// For example, user "u1" at server "h" gives "<sip:u1@h>". The call prefix is
					// added only after the preferences have been written.
					account.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@" + sipproxy + ">";
					String regUri = "sip:" + sipproxy;
					
				
					account.reg_uri = regUri;			
					account.proxies = new String[] { regUri	};
										
					// With support_hihi set, the only proxy becomes "sip:h;transport=tls" for
					// server "h". Activation further down then goes through a re-register
					// broadcast instead of setAccountActive.
					if(SipHome.support_hihi==1)
					  account.proxies = new String[] { regUri+";transport=tls"	};
					
					account.realm = "*";
					account.username = SuserName;
					account.data = Spassword;
					account.scheme = "Digest";
					account.datatype = 0;
					account.transport = 3;
					account.wizard = "BASIC";
					
					// Preferences keep the name without the call prefix, while the database
					// account and the chat login get the prefixed name.
					prefsWrapper.setPreferenceStringValue("username", account.username);
					prefsWrapper.setPreferenceStringValue("password", account.data);
					prefsWrapper.setPreferenceStringValue("display_name", account.username);
					prefsWrapper.setPreferenceStringValue("server", sipproxy);
					
					
					String getsharename = getResources().getString(R.string.pres_share_name);
					if (getsharename == null) {
						getsharename = "comnet_pres_share";
					}
					SharedPreferences sp = getSharedPreferences(getsharename, MODE_PRIVATE);
	
		            SharedPreferences.Editor editor_share = sp.edit();
		            editor_share.putString("username", account.username);
		            editor_share.putString("password", account.data);
		            editor_share.putString("display_name", account.username);
		            editor_share.putString("server", sipproxy);
		            // The PIN is stored joined to the name: user "u1" with PIN "1234" gives
		            // "u1:1234".
		            editor_share.putString("PIN", account.username+":"+PIN);
		            editor_share.putString("countrycode", countrycode);
		            
		            editor_share.putString("callbackname", account.username);	    
		            
		            // PINnumber is written only for a non-empty PIN, so an earlier value stays
		            // when the login sends none.
		            if(PIN.length()>0)
		            	editor_share.putString("PINnumber", PIN);
		            
		             editor_share.commit();
		        	
		            String callprefix = sp.getString("callprefix", "");
		            
		        
		     
		            // For example, callprefix "9" and user "u1" give a username and display name
		            // of "9u1" and an acc_id of "<sip:9u1@h>". With no stored prefix, nothing
		            // changes.
		            account.username = callprefix + account.username;
		           
					account.display_name = callprefix + account.display_name;
					
					account.acc_id = "<sip:" + Uri.encode(callprefix + SuserName).trim() + "@" + sipproxy + ">";
		             
				// insertAccount returns a long row id, which is narrowed to int here;
				// setAccountActive needs it just below.
				account.id = (int) database.insertAccount(account);
				GetPhoneBook.updateAccount(account);
				if(SipHome.support_hihi==1)
				{
					Intent publishIntent = new Intent(
						 "com.cyvenia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
					    this.sendBroadcast(publishIntent);
				}
					else
				database.setAccountActive(account.id, true);	
				database.close();
				
				// The dialog reads the username back from the preferences committed above, so it
				// shows the name without the call prefix.
				CustomDialoglogin cd = new CustomDialoglogin(mainsetting.this);
				cd.show();	
				
				// Chat credentials are replaced with the prefixed name, and the current XMPP
				// session is unregistered, only when a connection thread handle exists and chat
				// support is on.
				if (Proc_Connect_xmpp_Thread.Xmppsetting_handle != null) {
					if(SipHome.support_chat==1){
					xmppsetting.username = account.username;
					xmppsetting.password = account.data;
					Proc_Connect_xmpp_Thread.Xmppsetting_handle.setUnregister();
					new Runnable() {
						public void run() {
							try {
								Thread.sleep(0);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					};
					}	
					}
				
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				   Intent intent_inint = new Intent("com.cyvenia.phone.ACTION_INIT_DATA");
				   intent_inint.putExtra("conf", "1");
					sendBroadcast(intent_inint);
			
				
				 break;
			default:
				break;
			}
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
        // The first back press shows a toast and records the time; a second press within 2000 ms
        // broadcasts ACTION_CLOSE_SIP_STACK. For example, presses at 10000 and 11500 ms are 1500
        // ms apart, so the second one closes the stack. The closing press does not reset
        // last_press, and true is returned either way, so back never finishes this activity by
        // itself.
        if(keyCode == KeyEvent.KEYCODE_BACK)  {  
       	if( System.currentTimeMillis()-last_press>2000){
 		    last_press=System.currentTimeMillis();
 		    Toast.makeText(mainsetting.this, R.string.press_back_key, Toast.LENGTH_SHORT).show(); 		
 		   	       	
       	}
       	else{	
       	Intent it2 = new Intent("com.cyvenia.phone.ACTION_CLOSE_SIP_STACK");
		sendBroadcast(it2);}
       return true ; 
        } else { 
            return super.onKeyDown(keyCode, event); 
        } 
}                


/**
 * Confirmation shown after a login is stored. As an inner class it reaches the enclosing activity
 * as mainsetting.this.
 */
public class CustomDialoglogin extends Dialog {
	Context ctx; 
	public CustomDialoglogin(Context context) {
		super(context);
		ctx = context; 
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.logindialog);
				
	   TextView text_login_show = (TextView)findViewById(R.id.text_login_show);
	   text_login_show.setText(R.string.loginstringsucc);	  	   
	   String getsharename = getResources().getString(R.string.pres_share_name);
	   if (getsharename == null) {
		   getsharename = "comnet_pres_share";
		}
	   SharedPreferences sp = ctx.getSharedPreferences(getsharename, MODE_PRIVATE);
	   // Falls back to "none" when no username has been saved.
	   String Username = sp.getString("username", "none");
	   text_login_show.append(Username);
	   
	   Button button_login_ok = (Button) findViewById(R.id.button_login_ok);
	   button_login_ok.setOnClickListener(new android.view.View.OnClickListener() {
	      
	       public void onClick(View v) {
	    	   Intent intent = new Intent();  
	    	   intent.setClass(mainsetting.this, Dialer.class);  
				
				dismiss();}
	   });	   
	 		
	}
}
	
}
