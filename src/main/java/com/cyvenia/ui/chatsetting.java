/*
 * Shows and edits chat preferences kept in one private SharedPreferences file whose name comes
 * from the pres_chat_setting string resource. onCreate fills the views from stored values and
 * wires rows that open picker activities under request codes. onActivityResult then either stores
 * what a picker returned or re-reads the value from preferences and refreshes that row's label.
 * The voice switch and the background_def link write straight to the same file, and onDestroy
 * saves the status message, broadcasting a roster update when it changed. getNoteData and
 * getShareApps collect the activities that accept a shared PNG image.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.animation.SwitchButton;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.LoginErrorshowDialog_recharge;
import com.cyvenia.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class chatsetting extends Activity {
	private static final String THIS_FILE = "chatsetting";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
	 * which picker answered.
	 */
	public static final int SELECT_PICTURE = 10000;
	public static final int SELECT_RINGTONE = 10001;
	public static final int SELECT_FONTSIZE = 10002;
	public static final int SELECT_BLACKLIST = 10003;
	public static final int SELECT_FORWARD = 10004;
	public static final int SELECT_PHOTOQUALITY = 10005;
	public static final int SELECT_VIDEOQUALITY = 10006;
	
	/**
	 * Last file path resolved from a picked image, set only in the SELECT_PICTURE branch of
	 * onActivityResult and then stored as background_image.
	 */
	String selectedImagePath;
	Button advancesetting_void = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatsetting);
		
		// Fills the pManager and resolveList fields as a side effect; the returned list is not
		// kept here.
		getNoteData();
		
		String prefName = getResources().getString(R.string.pres_chat_setting);  
       if( prefName==null )prefName = "pres_chat_setting";
        SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        // Falls back to the chatsetting_mymessage_value string when no message was saved;
        // onDestroy writes the edited text back under the same key.
        String myMessage = sp.getString("my_message", getString(R.string.chatsetting_mymessage_value));
        EditText chatsetting_mymessage = (EditText)findViewById(R.id.chatsetting_mymessage_value);
        chatsetting_mymessage.setText(myMessage);
        
        ViewGroup chatsetting_font_size_layout = (ViewGroup)findViewById(R.id.chatsetting_font_size_layout);
        // Each row below opens its own picker activity, and its request code tells
        // onActivityResult which label to refresh when the picker returns RESULT_OK.
        chatsetting_font_size_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				 Intent intent = new Intent(chatsetting.this,fontsizesetting.class );
	             startActivityForResult(intent, SELECT_FONTSIZE);
			}
        	
        });
        ViewGroup chatsetting_image_quality_layout = (ViewGroup)findViewById(R.id.chatsetting_image_quality_layout);
        chatsetting_image_quality_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				 Intent intent = new Intent(chatsetting.this,photoquality.class );
	             startActivityForResult(intent, SELECT_PHOTOQUALITY);
			}
        	
        });
        ViewGroup chatsetting_video_quality_layout = (ViewGroup)findViewById(R.id.chatsetting_video_quality_layout);
        chatsetting_video_quality_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				 Intent intent = new Intent(chatsetting.this,videoquality.class );
	             startActivityForResult(intent, SELECT_VIDEOQUALITY);
			}
        	
        });
        SwitchButton chatsetting_voice_switch = (SwitchButton)findViewById(R.id.chatsetting_voice_switch);
		// Stores the switch state as the string "1" or "0" under ringtone_switch and commits at
		// once instead of waiting for onDestroy.
		chatsetting_voice_switch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Context ctx = chatsetting.this;
		        String prefName = getResources().getString(R.string.pres_chat_setting);    
		        if( prefName==null )prefName = "pres_chat_setting";
		        SharedPreferences sp = ctx.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
	            if (isChecked ) {
		        	editor.putString( "ringtone_switch", "1");
	            }
	            else {
	            	editor.putString( "ringtone_switch", "0");
	            }
	            editor.commit();
			}
		});
		
		// A missing key counts as on, as for the chat engine; "0" shows the switch off.
		String rs = sp.getString("ringtone_switch", "1");
		if( rs==null || ("0".equals(rs)) ){
			chatsetting_voice_switch.setChecked(false);
		}
		else {
			chatsetting_voice_switch.setChecked(true);
		}
		
		
		ViewGroup chatsetting_background_layout = (ViewGroup)findViewById(R.id.chatsetting_background_layout);
		chatsetting_background_layout.setOnClickListener( new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
	            intent.setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			}
			
		});
		
		TextView chatsetting_background_def = (TextView)findViewById(R.id.chatsetting_background_def);
		chatsetting_background_def.setOnClickListener( new View.OnClickListener() {

			public void onClick(View arg0) {
				Context ctx = chatsetting.this;
		        String prefName = getResources().getString(R.string.pres_chat_setting);    
		        if( prefName==null )prefName = "pres_chat_setting";
		        SharedPreferences sp = ctx.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
	           // Overwrites background_image with an empty string and commits, then shows a dialog
	           // with the chatsetting_background_def_comment message.
	           editor.putString( "background_image", "");
	            editor.commit();
	            String errormsg = getResources().getString(R.string.chatsetting_background_def_comment);
	        	LoginErrorshowDialog_recharge cd = new LoginErrorshowDialog_recharge(chatsetting.this, errormsg, 0);
	          cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
	        	cd.show();
			}
			
		});
		
		ViewGroup chatsetting_blacklist_layout = (ViewGroup)findViewById(R.id.chatsetting_blacklist_layout);
		chatsetting_blacklist_layout.setOnClickListener( new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(chatsetting.this,blacklist.class );
	             startActivityForResult(intent, SELECT_BLACKLIST);
			}
			
		});
		

		ViewGroup chatsetting_forward_layout = (ViewGroup)findViewById(R.id.chatsetting_forward_layout);
		chatsetting_forward_layout.setOnClickListener( new View.OnClickListener() {

			public void onClick(View arg0) {
			}
			
		});
		
		 // Stored codes map to labels as 0 large, 1 normal, 2 small, so the default "1" shows
		 // normal; any other number leaves the label as the layout set it, and a non-numeric value
		 // makes parseInt throw NumberFormatException.
		 String n = sp.getString("font_size", "1");
		 if(n!=null){
			 int f = Integer.parseInt(n);
			 TextView chatsetting_font_size_value = (TextView)findViewById(R.id.chatsetting_font_size_value);
	            if( f == 0) {
	            	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_large));
	            }
	            else if( f == 1) {
	            	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_normal));
	            }
	            else if( f == 2) {
	            	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_small));
	            }  
		 }
		 // Quality codes map as 0 low and 1 high, with "0" as the default; the length check keeps
		 // parseInt from being called on an empty string, which would throw.
		 String photoquality = sp.getString("photo_quality", "0");
		 if( photoquality!=null && photoquality.length()>0 ){
				 int f = Integer.parseInt(photoquality);
				 TextView chatsetting_image_quality_value = (TextView)findViewById(R.id.chatsetting_image_quality_value);
		            if( f == 0) {
		            	chatsetting_image_quality_value.setText(getString(R.string.chatsetting_low));
		            }
		            else if( f == 1) {
		            	chatsetting_image_quality_value.setText(getString(R.string.chatsetting_high));
		            }
			 }
		 // The same variable and the same 0/1 mapping are reused for the video quality row.
		 photoquality = sp.getString("video_quality", "0");
		 if( photoquality!=null && photoquality.length()>0 ){
				 int f = Integer.parseInt(photoquality);
				 TextView chatsetting_video_quality_value = (TextView)findViewById(R.id.chatsetting_video_quality_value);
		            if( f == 0) {
		            	chatsetting_video_quality_value.setText(getString(R.string.chatsetting_low));
		            }
		            else if( f == 1) {
		            	chatsetting_video_quality_value.setText(getString(R.string.chatsetting_high));
		            }
			 }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // RESULT_OK results are dispatched by request code; the blacklist picker instead reports
		 // through result code 10 in the branch below.
		 if (resultCode == RESULT_OK) {  
			 if (requestCode == SELECT_PICTURE) {  
	            Uri selectedImageUri = data.getData();  
	            if (null != selectedImageUri) {  
	            	// When getPath finds no DATA column or row it returns null, and the stored
	            	// background stays as it was.
	            	selectedImagePath = getPath(selectedImageUri);
	            	if (null != selectedImagePath) {
					     String prefName = getResources().getString(R.string.pres_chat_setting);  
				        if( prefName==null )prefName = "pres_chat_setting";
				         SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		                 SharedPreferences.Editor editor = sp.edit();
		                 editor.putString( "background_image", selectedImagePath);
		                 editor.commit();
	            	}
	            }	                                     
	         }
			 else if (requestCode == SELECT_RINGTONE) {
				 // A non-null URI from the ringtone picker is saved in its string form under
				 // ringtone.
				 Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		         if (uri != null) {
		        	 String ringTonePath = uri.toString( ); 
					 String prefName = getResources().getString(R.string.pres_chat_setting);  
			        if( prefName==null )prefName = "pres_chat_setting";
			         SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
	                 SharedPreferences.Editor editor = sp.edit();
	                 editor.putString( "ringtone", ringTonePath);
	                 editor.commit();
		         }
		         // This runs whether or not a URI was picked and sets the system default
		         // notification sound to it.
		         RingtoneManager.setActualDefaultRingtoneUri(chatsetting.this, RingtoneManager.TYPE_NOTIFICATION, uri);
			 }
			 else if (requestCode == SELECT_FONTSIZE) {
				 String prefName = getResources().getString(R.string.pres_chat_setting);  
			        if( prefName==null )prefName = "pres_chat_setting";
			       String n = data.getExtras().getString("font_size");
			 
			 
		   SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
               // The label is refreshed from the stored font_size, not from the extra read above,
               // using the same 0/1/2 mapping as onCreate.
               n = sp.getString("font_size", "1");
                int f = Integer.parseInt(n);
                TextView chatsetting_font_size_value = (TextView)findViewById(R.id.chatsetting_font_size_value);
                if( f == 0) {
                	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_large));
                }
                else if( f == 1) {
                	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_normal));
                }
                else if( f == 2) {
                	chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_small));
                }
			 }			 
			 else if (requestCode == SELECT_PHOTOQUALITY) {
				 String prefName = getResources().getString(R.string.pres_chat_setting);  
			        if( prefName==null )prefName = "pres_chat_setting";
			        String photoquality = data.getExtras().getString("photo_quality");
			 
			 
		   SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		   // As with font size, the label follows the stored photo_quality, where the default "0"
		   // shows low.
		   photoquality = sp.getString("photo_quality", "0");
		   int f = Integer.parseInt(photoquality);
                TextView chatsetting_image_quality_value = (TextView)findViewById(R.id.chatsetting_image_quality_value);
                if( f == 0) {
                	chatsetting_image_quality_value.setText(getString(R.string.chatsetting_low));
                }
                else if( f == 1) {
                	chatsetting_image_quality_value.setText(getString(R.string.chatsetting_high));
                }
			 }
			 else if (requestCode == SELECT_VIDEOQUALITY) {
				 String prefName = getResources().getString(R.string.pres_chat_setting);  
			        if( prefName==null )prefName = "pres_chat_setting";
			        String photoquality = data.getExtras().getString("video_quality");
			 
			 
		   SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		   // The label follows the stored video_quality with the same default and mapping as photo
		   // quality.
		   photoquality = sp.getString("video_quality", "0");
		   int f = Integer.parseInt(photoquality);
                TextView chatsetting_video_quality_value = (TextView)findViewById(R.id.chatsetting_video_quality_value);
                if( f == 0) {
                	chatsetting_video_quality_value.setText(getString(R.string.chatsetting_low));
                }
                else if( f == 1) {
                	chatsetting_video_quality_value.setText(getString(R.string.chatsetting_high));
                }
			 }
		 }
		 else if ((resultCode == 10) && (requestCode == SELECT_BLACKLIST)) {
			 String account = data.getExtras().getString("account");
			 String username = data.getExtras().getString("username");
			 String usernumber = data.getExtras().getString("usernumber");

			 String prefName = getResources().getString(R.string.pres_chat_setting);  
		        if( prefName==null )prefName = "pres_chat_setting";
		         SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
                 SharedPreferences.Editor editor = sp.edit();
                 editor.putString("blacklist_account", account);
                 editor.putString("blacklist_username", username);
                 editor.putString("blacklist_usernumber", usernumber);
                 editor.commit();
		 }		
     }
	
	/**
	 * Broadcasts the ACTION_XMPP_CHAT_STATUS_HOME action with type update_roster to any receiver
	 * listening for it, and always returns 0.
	 */
	int updateRoster( ) {
		Intent intent = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "update_roster");
		sendBroadcast(intent);				
		return 0;
	}
	protected void onDestroy() {
		super.onDestroy();
		
		EditText chatsetting_mymessage = (EditText)findViewById(R.id.chatsetting_mymessage_value);
		String myMessage = chatsetting_mymessage.getText().toString();
		
		String prefName = getResources().getString(R.string.pres_chat_setting);  
        if( prefName==null )prefName = "pres_chat_setting";
        SharedPreferences sp = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("my_message", myMessage);
        // The edit is not committed yet, so this still reads the previously saved message
        String orig_message = sp.getString("my_message", "");
        // Example: with "Hi" saved and "Hello" typed, one broadcast goes out; typing "Hi" again
        // sends none.
        if(orig_message!=null && myMessage!=null && !myMessage.equals(orig_message))  {
        	updateRoster();
        }
        editor.commit();
     
	}
	
	/**
	 * Returns the MediaStore DATA column of the first row for the URI, or null when the URI is
	 * null, nothing answers it, or it has no such column or row.
	 */
	public String getPath(Uri uri) {  
        String[] projection = { MediaStore.Images.Media.DATA }; 
        String s = null;
        if( uri != null ) {
        	// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        	Cursor cursor = managedQuery(uri, projection, null, null, null);  
        	// A null cursor leaves column_index at -1, and the && short-circuit then skips
        	// moveToFirst, so a null cursor is never dereferenced.
        	int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        	if (column_index >= 0 && cursor.moveToFirst())
        		s = cursor.getString(column_index);
        }
        return s;
	}  
	
	 /**
	  * Asks the package manager for activities that accept ACTION_SEND of image/png in the default
	  * category; the empty list created first is replaced by the query's list.
	  */
	 public static List<ResolveInfo> getShareApps(Context context) {
	        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
	        Intent intent = new Intent(Intent.ACTION_SEND, null);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        intent.setType("image/png");
	        PackageManager pManager = context.getPackageManager();
	        mApps = pManager.queryIntentActivities(intent, PackageManager.PERMISSION_GRANTED);
	        return mApps;
	    }

	    /**
	     * Set by getNoteData: the package manager used to load labels and icons, and the share
	     * targets it found.
	     */
	    private PackageManager pManager;
	    private PreferencesProviderWrapper prefProviderWrapper;
	    private List<ResolveInfo> resolveList;
	 /**
	  * Builds one map per share target, holding its label string under title and its icon Drawable
	  * under img, in the order the query returned them; returns null only when that list is null.
	  */
	 protected List<Map<String, Object>> getNoteData() {
	    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	    	pManager = this.getPackageManager();
	    	resolveList = getShareApps(this);
	    	if (resolveList != null){
	    		int N = resolveList.size();
	    		for (int i = 0; i < N; i ++){
	    			ResolveInfo resolve = resolveList.get(i);

	    			Map<String, Object> map = new HashMap<String, Object>();

	    			map.put("title", resolve.loadLabel(pManager).toString());
	    			map.put("img", resolve.loadIcon(pManager));

	    			list.add(map);
	    		}
	    		  Log.i( THIS_FILE, "getNoteData  list: " + list  );
	    		return list;
	    	}
	    	return null;

	    }
   
}
