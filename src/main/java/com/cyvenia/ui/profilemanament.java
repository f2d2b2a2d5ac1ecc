/*
 * Shows three account buttons: two open web pages and one opens another screen. Both web buttons
 * build the same language code and the same hashed id. The id is the username saved in shared
 * preferences, prefixed with "ch34p", then MD5-hashed to lowercase hex and put into a URL query
 * with the language code. The rate page opens inside supprorthttp with the button text as its
 * title. The online-account URL is handed to an outside viewer, and the delete button opens
 * deleteacc with only a title.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvenia.R;
import com.cyvenia.utils.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class profilemanament extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "profilemanament";
	Button checkrate;
	Button online_account;
	Button deleteaccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.profilemanagent );
		checkrate = (Button) findViewById(R.id.checkrate);
		online_account = (Button) findViewById(R.id.online_account);
		deleteaccount = (Button) findViewById(R.id.deleteaccount);		
		checkrate.setOnClickListener(this);
		online_account.setOnClickListener(this);
		deleteaccount.setOnClickListener(this);
	}

	//点击按钮的触发事件	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.checkrate)
		{
			// The language code defaults to "en" and only Chinese locales change it: country HK or
			// TW gives "hk", CN gives "cn", and any other zh country stays "en". For example,
			// zh_TW sends language=hk.
			String system_use_lan = "en";
			String getCountry = Locale.getDefault().getCountry();
			String getLanguage = Locale.getDefault().getLanguage();
			if (getLanguage != null && getLanguage.equalsIgnoreCase("zh"))
			{
				//Handle Traditional variants
				if (getCountry!= null && getCountry.equalsIgnoreCase("HK"))
					system_use_lan = "hk";			
				if (getCountry!= null && getCountry.equalsIgnoreCase("TW"))
					system_use_lan = "hk";
				if (getCountry!= null && getCountry.equalsIgnoreCase("CN"))
					system_use_lan = "cn";
			}
			Intent prefsIntent = new Intent(this, supprorthttp.class);

			// The title is the visible button text, so the opened page is headed with whatever
			// label the layout shows.
			prefsIntent.putExtra("title", ((Button)findViewById(R.id.checkrate)).getText().toString());

			// The preferences file name comes from a string resource, with a fixed name used if
			// the lookup yields null.
			String getsharename = getResources().getString(R.string.pres_share_name);
			if (null == getsharename) {
				getsharename = "comnet_pres_share";
			}
			// With no saved username this is "", so the id becomes the hash of "ch34p" alone
			// rather than an empty value.
			String username = getSharedPreferences(getsharename, Context.MODE_PRIVATE).getString("username", "");
			
			username = "ch34p" +  username;
			// MD5 gives 16 bytes, so the id is always 32 hex characters and goes into the query
			// string without encoding.
			username = gethashstring(username);
			
			Log.i(THIS_FILE,  "0123456789abcdef0123456789abcdef:ch34p85200000000: " + gethashstring("ch34p85200000000"));

			String Url = "https://www.app-service.example/v1/ecweb/apps/checkrate?id=" + username +"&language=" + system_use_lan;
			// supprorthttp is given the page address and the title as extras named "url" and
			// "title".
			prefsIntent.putExtra("url", Url);//checkrate

			startActivity(prefsIntent);
		}
		// The three checks are separate ifs, but each compares against a different view id, so one
		// tap runs at most one branch.
		if (v.getId() == R.id.online_account)
		{						
			String system_use_lan = "en";
			String getCountry = Locale.getDefault().getCountry();
			String getLanguage = Locale.getDefault().getLanguage();
			if (getLanguage != null && getLanguage.equalsIgnoreCase("zh"))
			{
				//Handle Traditional variants
				if (getCountry!= null && getCountry.equalsIgnoreCase("HK"))
					system_use_lan = "hk";			
				if (getCountry!= null && getCountry.equalsIgnoreCase("TW"))
					system_use_lan = "hk";
				if (getCountry!= null && getCountry.equalsIgnoreCase("CN"))
					system_use_lan = "cn";
			}					
			Intent prefsIntent = new Intent(this, supprorthttp.class);

			prefsIntent.putExtra("title", ((Button)findViewById(R.id.online_account)).getText().toString());
			String getsharename = getResources().getString(R.string.pres_share_name);
			if (null == getsharename) {
				getsharename = "comnet_pres_share";
			}
			String username = getSharedPreferences(getsharename, Context.MODE_PRIVATE).getString("username", "");
			
			username = "ch34p" +  username;
			username = gethashstring(username);

			String Url = "https://www.app-service.example/v1/ecweb/apps/login?id=" + username + "&language=" + system_use_lan;
			prefsIntent.putExtra("url", Url);
            // This URL is opened by whichever app handles ACTION_VIEW for it, not inside this app.
            Intent prefsIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
            startActivity(prefsIntent1);
		}
		if (v.getId() == R.id.deleteaccount)
		{						
			Intent prefsIntent = new Intent(this, deleteacc.class);
			prefsIntent.putExtra("title", ((Button)findViewById(R.id.deleteaccount)).getText().toString());
			startActivity(prefsIntent);
		}
	}
	/**
	 * Returns null when the input is null, or when MD5 is unavailable, in which case the exception
	 * is printed. Otherwise it returns the digest of the text's UTF-8 bytes as lowercase hex, so
	 * the same username gives the same id on every device.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String hashstring) {
		String return_str = null;
		if ( hashstring== null)
		{
			return return_str;
		}		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(hashstring.getBytes(Charset.forName("UTF8")));			
			final byte[] resultByte = md.digest();		  
			return_str = new String(Hex.encodeHex(resultByte));
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return return_str;
	}	
}
