/*
 * Lets the user pick one of three font sizes and stores the choice. Tapping a row writes its code
 * to the "font_size" string preference, in the preferences file named by
 * R.string.pres_chat_setting. It also copies the code into SipHome.fontStyle and this Activity's
 * fontStyle field. It then returns the code to the caller as the RESULT_OK extra "font_size" and
 * finishes. The large row stores 0, normal stores 1 and small stores 2.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvenia.R;

public class fontsizesetting extends Activity {

	/**
	 * The most recently created instance, set at the start of onCreate; it still refers to that
	 * instance after it finishes.
	 */
	static fontsizesetting instance;
	int fontStyle=0;

	public static fontsizesetting getInstance() {
		return instance;
	}
	public static void setInstance(fontsizesetting instance) {
		fontsizesetting.instance = instance;
	}
	public int getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		instance=this;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fontsizesetting);

		ViewGroup fontsizesetting_large_layout = (ViewGroup) findViewById(R.id.fontsizesetting_large_layout);
		fontsizesetting_large_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Context ctx = fontsizesetting.this;
				// Preferences file name from resources, with a literal fallback if the lookup
				// yields null.
				String getsharename = getResources().getString(R.string.pres_chat_setting);
		        if (getsharename == null) {
		          getsharename = "pres_chat_setting";
		        }
		        SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        // The field, the SipHome copy and the stored preference are set together, so all
		        // three hold the same code.
		        fontStyle = 0;
		        SipHome.fontStyle=0;
	        	editor.putString("font_size", String.valueOf( fontStyle ));
		        // commit writes synchronously, so the getString in the toast below reads back the
		        // value just stored, here "0".
		        editor.commit();
		        
		        
		        Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""),Toast.LENGTH_SHORT).show();
		        
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("font_size", String.valueOf( fontStyle ));
		        intent.putExtras(bundle);
		        
		        // The caller gets the code as a string extra, matching the preference's string
		        // form.
		        fontsizesetting.this.setResult(RESULT_OK, intent);
		        
				finish();		
				
			}
		});
		
		ViewGroup fontsizesetting_normal_layout = (ViewGroup) findViewById(R.id.fontsizesetting_normal_layout);
		fontsizesetting_normal_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Context ctx = fontsizesetting.this;
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				
		        if (getsharename == null) {
		          getsharename = "pres_chat_setting";
		        }
		        SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        
		        // Normal size is code 1. This handler sets the result before showing the toast,
		        // the reverse of the large row; both happen before finish.
		        fontStyle = 1;
		        SipHome.fontStyle=1;
	        	editor.putString("font_size", String.valueOf( fontStyle ));
		        editor.commit();
		        
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("font_size", String.valueOf( fontStyle ));
		        intent.putExtras(bundle);
		        
		        fontsizesetting.this.setResult(RESULT_OK, intent);
		        
		        Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""),Toast.LENGTH_SHORT).show();
		        
				finish();
			}
		});
		
		ViewGroup fontsizesetting_small_layout = (ViewGroup) findViewById(R.id.fontsizesetting_small_layout);
		fontsizesetting_small_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Context ctx = fontsizesetting.this;
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				
		        if (getsharename == null) {
		          getsharename = "pres_chat_setting";
		        }
		        SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        // Small size is code 2, stored and returned the same way as the other two rows.
		        fontStyle = 2;
		        SipHome.fontStyle=2;
	        	editor.putString("font_size", String.valueOf( fontStyle ));
		        editor.commit();
		        
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("font_size", String.valueOf( fontStyle ));
		        intent.putExtras(bundle);
		        
		        fontsizesetting.this.setResult(RESULT_OK, intent);
		        
		       
		        Toast.makeText(fontsizesetting.this, "fontSize:"+ sp.getString("font_size", ""),Toast.LENGTH_SHORT).show();
				
				finish();
			}
		});
	}

}
