/*
 * Opens an in-app web page for buying call credit. It chooses a language code from the device
 * locale and reads the stored username from shared preferences. A fixed prefix is added to the
 * username, which is then MD5-hashed to hex. The page is requested with that hash and the language
 * code as query values. The back key steps through the WebView's history before it falls through
 * to normal handling.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.utils.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class Purchase extends Activity {
	private static final String THIS_FILE = "Purchase";
	WebView webview;
    
	// Returns the lowercase hex MD5 digest of the given string, or null.
	@SuppressLint("NewApi")
	private String gethashstring(String inString){
    	
    	// A null input skips hashing entirely and returns null.
    	if(inString == null)
    		return null;

    	String encryptString = null;
    	try {
    		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
    		messageDigest.reset();
    		// Explicit UTF-8 keeps the digest the same whatever the device's default charset is.
    		messageDigest.update(inString.getBytes(Charset.forName("UTF8")));
        	byte[] resultByte = messageDigest.digest();
        	encryptString = new String(Hex.encodeHex(resultByte));
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable the stack trace is printed and null is returned.
			e.printStackTrace();
		}
    	return encryptString;
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support);

		webview = (WebView) this.findViewById(R.id.webview);
		TextView support_text = (TextView) this.findViewById(R.id.support_text);

		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// Only Chinese with region HK or TW maps to "hk", and only CN maps to "cn". Every other
		// case gets "en", so zh_SG and fr_FR both give "en".
		String system_use_lan = "en";
		if(language!=null && language.equalsIgnoreCase("zh")){
			
			if(country!=null && country.equalsIgnoreCase("HK"))
				system_use_lan = "hk";

			if(country!=null && country.equalsIgnoreCase("TW"))			
				system_use_lan = "hk";

			if(country!=null && country.equalsIgnoreCase("CN"))
				system_use_lan = "cn";
		}
				   
		String purchasecallcrediturl = getResources().getString(R.string.purchasecallcredit_url);
		    
		if(purchasecallcrediturl!=null){
			String getsharename = getResources().getString(R.string.pres_share_name);
			
			if(getsharename == null)
				getsharename = "comnet_pres_share";
			// The preferences file name comes from a string resource, with a fixed fallback name.
			SharedPreferences getShared =  this.getSharedPreferences(getsharename, Activity.MODE_PRIVATE);
			
			// A device with no stored username still loads the page, with "none" hashed in its
			// place.
			String username = getShared.getString("username", "none");
			Log.d(THIS_FILE, "username:" + username);
			
			Log.d(THIS_FILE, "purchasecallcrediturl:" + purchasecallcrediturl);
		
			// The id sent is the 32-character hex MD5 of the prefix plus the username, not the
			// username itself.
			username = "SALT_PLACEHOLDER" + username;
			username = gethashstring(username);
			  
			support_text.setText(R.string.purchasecallcredit);		
			
			webview.getSettings().setUserAgentString("ExampleVoipClient");    
			webview.setWebViewClient(new WebViewClient() {
	            public void onReceivedSslError(WebView view, SslErrorHandler handler,
	                    SslError error) {
	                // Default handling cancels the load on certificate errors.
	                super.onReceivedSslError(view, handler, error);
	            }
	        });		
			
			
			// Both query values are hex digits or a two-letter code, so the URL is built without
			// encoding.
			String Url = "https://www.voipshop.example/v1/ecweb/apps/logincr?id=" + username + "&language=" + system_use_lan;
			
			webview.loadUrl(Url);              
			Log.d(THIS_FILE, "UserAgent:" + webview.getSettings().getUserAgentString());

		}
   
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean hr = false;
        // When the page has history, back navigates within the WebView instead of leaving the
        // activity, and the event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) { 
        	webview.goBack();
        	hr = true;
        }else{
        	
        	// Otherwise the default key handling applies, which for back closes the activity.
        	hr = super.onKeyDown(keyCode, event);
        }
        
        return hr;
    }
	
}
