/*
 * Offers terms and privacy links, which open in supprorthttp with a title and URL from string
 * resources. A continue button then starts login for a result. This screen passes login's outcome
 * back to its own caller: results 12 and 19 both come back as 19, and 18 comes back as 18, each
 * with login's data intent and closing this screen. Any other result leaves it open.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvenia.R;
import com.cyvenia.utils.PreferencesWrapper;

public class readprivacy extends Activity  implements View.OnClickListener  {
	private PreferencesWrapper prefsWrapper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.readprivacy);
		findViewById(R.id.service_txt).setOnClickListener(this);
		findViewById(R.id.privacy_btn).setOnClickListener(this);
		findViewById(R.id.continue_btn).setOnClickListener(this);
		
		prefsWrapper = new PreferencesWrapper(this);
		
	}
	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		if(id == R.id.service_txt){	
			Intent prefsIntent = new Intent(this, supprorthttp.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.termsofservice));
			prefsIntent.putExtra("url", getResources().getString(R.string.termsofserviceurl));
			startActivity(prefsIntent);
		}
		if(id == R.id.privacy_btn){	
			Intent prefsIntent = new Intent(this, supprorthttp.class);
			prefsIntent.putExtra("title", getResources().getString(R.string.privacypolicy));
			prefsIntent.putExtra("url", getResources().getString(R.string.privacyurl));
			startActivity(prefsIntent);
		}
		
		if(id == R.id.continue_btn){

			Intent prefsIntent = new Intent(this, login.class);
			// Request code 119 must match the check in onActivityResult, or login's result is
			// ignored.
			startActivityForResult(prefsIntent, 119);
		}
		

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 119)
		{
			switch (resultCode)
			{
			// 12 and 19 are reported upward as the single code 19.
			case 12:
				case 19:
				{
				setResult(19,data);
				finish();
				break;
				}
			case 18:
				{
				Bundle loginphoneextra = data.getExtras();
				// Login's data intent is forwarded unchanged to this screen's caller.
				setResult(18,data);
				finish();
				break;
				}
			// Any other result, including a cancelled login, keeps this screen showing so the user
			// can continue again.
			default:
				{
					break;
				}
				
			}
		}				

	}
}
