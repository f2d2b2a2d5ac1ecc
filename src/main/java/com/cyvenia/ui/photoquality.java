/*
 * Lets the user pick a photo size for chat by tapping one of three rows. Each tap stores the
 * choice as a string under "photo_quality" in the pres_chat_setting preferences file, returns the
 * same string as an extra with RESULT_OK, and finishes. A static instance field points at the most
 * recently created screen, so other code can read photo_quality through getInstance.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.R;

public class photoquality extends Activity {

	/**
	 * Starts at 0 and changes only through the row taps or setphoto_quality. It is not loaded from
	 * preferences, so a new screen reads 0 until a row is tapped.
	 */
	int photo_quality=0;
	

	/**
	 * Set in onCreate and never cleared, so it keeps pointing at the last created screen after
	 * that screen finishes. It is null before any screen has been created.
	 */
	static photoquality instance;

	
	public static photoquality getInstance() {
		return instance;
	}

	public static void setInstance(photoquality instance) {
		photoquality.instance = instance;
	}
	
	public int getphoto_quality() {
		return photo_quality;
	}
	
	public void setphoto_quality(int photo_quality) {
		 this.photo_quality= photo_quality;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance returns this screen even while its layout
		// is still being set up.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoquality);
		ViewGroup photoquality_large_layout = (ViewGroup) findViewById(R.id.photoquality_large_layout);
		photoquality_large_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Context ctx = photoquality.this;
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null) {
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, MODE_PRIVATE);
				SharedPreferences.Editor editor_share = sp.edit();
				 
				photo_quality=1;
				// Stored as a string rather than an int, so readers must parse it. The same text
				// goes into the result extra; for example, the large row gives "1" in both places.
				editor_share.putString("photo_quality", String.valueOf(photo_quality));
				// commit writes synchronously, so the value is saved before finish closes the
				// screen.
				editor_share.commit();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("photo_quality", String.valueOf(photo_quality));
				i.putExtras(b);					
				photoquality.this.setResult(RESULT_OK, i);
					finish();
			}
		});
		
		ViewGroup photoquality_normal_layout = (ViewGroup) findViewById(R.id.photoquality_normal_layout);
		photoquality_normal_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Context ctx = photoquality.this;
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null) {
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, MODE_PRIVATE);
				SharedPreferences.Editor editor_share = sp.edit();
				 
				photo_quality=2;
				editor_share.putString("photo_quality", String.valueOf(photo_quality));
				editor_share.commit();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("photo_quality", String.valueOf(photo_quality));
				i.putExtras(b);					
				photoquality.this.setResult(RESULT_OK, i);
					finish();
			}
		});

		ViewGroup photoquality_small_layout = (ViewGroup) findViewById(R.id.photoquality_small_layout);
		photoquality_small_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Context ctx = photoquality.this;
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if (getsharename == null) {
					getsharename = "pres_chat_setting";
				}
				SharedPreferences sp = ctx.getSharedPreferences(getsharename, MODE_PRIVATE);
				SharedPreferences.Editor editor_share = sp.edit();
				// 0:small 1:large 2:normal
				photo_quality=0;
				editor_share.putString("photo_quality", String.valueOf(photo_quality));
				editor_share.commit();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("photo_quality", String.valueOf(photo_quality));
				i.putExtras(b);					
				photoquality.this.setResult(RESULT_OK, i);
					finish();
			}
		});
		
	}


}
