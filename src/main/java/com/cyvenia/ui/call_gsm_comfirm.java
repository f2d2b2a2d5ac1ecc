/*
 * Shows a confirmation dialog with a contact's name and number on two display-only buttons and,
 * when the user confirms, broadcasts a make-call intent for that number, while any other click
 * only closes it. onCreate sizes the dialog to 95 percent of the owning activity's display width
 * with wrapped height. It also reads the stored country code from the shared preferences file
 * named by a string resource.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvenia.R;
import com.cyvenia.utils.Log;

public class call_gsm_comfirm extends Dialog implements android.view.View.OnClickListener {

    private static final String THIS_FILE = "call_gsm_comfirm";
    Activity context = null;
    String number = "";
    String name   = "";
    String countrycode = "";
    
    int g_call_transfer_or_conference = 0;
    int g_call_id_for_xfer = 0;
	/**
	 * The owning activity is kept because onCreate reads its resources, preferences and window
	 * manager, and onClick sends the broadcast through it; the two integer arguments are only
	 * stored.
	 */
	public call_gsm_comfirm(Activity context, String number, String name, int g_call_transfer_or_conference,int g_call_id_for_xfer) {
		super(context);
        this.context = context;
        this.number = number;
        this.name = name;
        this.g_call_transfer_or_conference = g_call_transfer_or_conference;
        this.g_call_id_for_xfer = g_call_id_for_xfer;
        
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_gsm_confirm);
        Window window = getWindow(); 
        
        WindowManager.LayoutParams lp = window.getAttributes(); 

        Button call_gsm_number_2 = (Button) findViewById(R.id.call_gsm_number_2);
        Button call_gsm_number_1 = (Button) findViewById(R.id.call_gsm_number_1);
        Button call_gsm_cancel = (Button) findViewById(R.id.call_gsm_cancel);
        Button call_gsm_ok = (Button) findViewById(R.id.call_gsm_ok);
        
        // Both number buttons only display text, so only ok and cancel get this dialog as their
        // click listener.
        call_gsm_number_2.setClickable(false);
        call_gsm_number_1.setClickable(false);
        call_gsm_number_1.setText(name);
        call_gsm_number_2.setText(number);
        
        call_gsm_ok.setOnClickListener(this);
        call_gsm_cancel.setOnClickListener(this);
        
        // The preferences file name comes from a string resource, and a fixed name is used if the
        // lookup returns null.
        String getsharename = context.getResources().getString(R.string.pres_share_name);
        if ( getsharename == null ){
          	  getsharename = "comnet_pres_share";
        }
        SharedPreferences sp = context.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
        countrycode = sp.getString("countrycode", "");
        
        Log.d(THIS_FILE, " getHeight:--"+context.getWindowManager().getDefaultDisplay().getHeight());
        Log.d(THIS_FILE, " getWidth:--"+context.getWindowManager().getDefaultDisplay().getWidth());
                
        // For example, a 720-pixel-wide display gives 684 pixels, since the cast truncates 720
        // times 0.95.
        lp.width = (int) (context.getWindowManager().getDefaultDisplay().getWidth()*0.95);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);
        // The edited attributes are written back so the new width and height take effect on the
        // window.
        getWindow().setAttributes(lp);
    }
	
	@Override
	public void onClick(View v) {
        int view_id = v.getId();
        switch(view_id)
        {        	
        case R.id.call_gsm_ok:
        	Intent intent_makecall = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
			intent_makecall.putExtra("number", number);
			// Both extras are strings, so a receiver has to read calltype with getStringExtra
			// rather than as an int.
			intent_makecall.putExtra("calltype", "3");
			context.sendBroadcast(intent_makecall);
            dismiss();
            break;
            
        case R.id.call_gsm_cancel:
            dismiss();
            break;     
        // Any other view id also closes the dialog, so no click leaves it open.
        default:
        	dismiss();
        } 		
	}
}
