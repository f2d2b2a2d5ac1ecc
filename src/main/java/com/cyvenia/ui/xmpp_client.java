/*
 * Shows the list of chat sessions, one row per conversation read from a DBAdapter cursor, and
 * sends taps to the chat, group-creation, broadcast and contact-picker screens. onCreate opens the
 * database, binds Xmpp_Client_CursorAdapter to the list and registers a receiver for the chat
 * message action. That receiver and onResume requery the shared cursor so the list follows
 * database changes, and the receiver, onResume and the delete dialog lock on the adapter instance
 * while they use it. Group creation comes back through onActivityResult, which stores the group,
 * sends a subject 10 packet to the group master and saves the outgoing notice as a history row.
 * Long-pressing a row opens CallSessionDel, which deletes one or all sessions and sends subject 11
 * leave packets for groups.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.ContactInfo;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.FaceConversionUtil;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.TimeRender;
import com.cyvenia.utils.Xmpp_MsgBody;
import com.cyvenia.utils.xmppsetting;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Can run on its own or inside a parent activity; contextToBindTo records which, and onBackPressed
 * uses it to decide who handles Back.
 */
public class xmpp_client extends Activity {
	private static final String THIS_FILE = "xmpp_client";
	/**
	 * Time in ms of the last accepted tap or first Back press; starting at 0 lets the first action
	 * through at once.
	 */
	private long last_press=0;

	/**
	 * Both formatters feed GetDate from bindView: formatter_show gives the dd/MM/yy text that
	 * GetDate may reorder, and formatter_hour gives the 12-hour time added to the today label.
	 */
	private DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy");
	private DateFormat formatter_hour = new SimpleDateFormat("hh:mm a");
	/**
	 * Starts as this activity and becomes the parent when the activity is embedded, so
	 * onBackPressed can pass Back to a SipHome host.
	 */
	private Activity contextToBindTo = this;
	/**
	 * The list adapter, and also the lock object for every block that requeries or walks its
	 * cursor. It stays null if the database cannot be opened or returns no cursor, so each user
	 * checks it first.
	 */
	Xmpp_Client_CursorAdapter xmppclient_inst = null;
	private DBAdapter database = null;
	/**
	 * Local account name from shared preferences; used to add the user to groups and to build the
	 * callprefix-prefixed sender id.
	 */
	String getchatlocaluser="";
	ListView xmpp_client_manager_listview = null;
	Cursor cursor = null;
	/**
	 * Set from the device locale in onCreate; GetDate only tests whether it equals ENG.
	 */
	String system_use_lan="ENG";
	/**
	 * Recipient of group packets; when the preference is absent the literal text groupmaster is
	 * used.
	 */
	String groupmaster;
	/**
	 * Prefix placed before the local user number in group packets; empty when the preference is
	 * absent.
	 */
	String callprefix="";
	public void showPopup(View v) {
		 
    }
    /**
     * Matches only whole strings of ASCII digits. Because the pattern uses *, the empty string
     * also counts as a number, unlike isDigit below.
     */
    private boolean isNumber(String str)
    {
             if (str == null)
                 return false;
             Pattern pattern = Pattern.compile("[0-9]*");
             return pattern.matcher(str).matches();
    }
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	/**
	 * Formats the current time to whole seconds and parses it back with a ParsePosition, so the
	 * returned Date is the current second with its milliseconds dropped.
	 */
	public Date getNowDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime_2 = formatter1.parse(dateString, pos);
        return currentTime_2;
    } 
	
	/**
	 * Turns a message date into the label shown in a row by comparing the day of month and the
	 * month of date_t with now; the year is not compared. Today gives the today string plus
	 * hourstr, and a day of month one less than today's gives the yesterday string. Any other date
	 * keeps dateClause as dd/MM/yy under ENG, while other languages reorder it with localized unit
	 * words.
	 */
	String GetDate(Date date_t,String dateClause,String hourstr)
	{
		Date date = getNowDate();
		if(system_use_lan.equalsIgnoreCase("ENG"))
		{
		       String DateStr ="";
		       if((date_t.getDate() == date.getDate())&&(date_t.getMonth() == date.getMonth()))
		       {
		    	    DateStr = getResources().getString(R.string.time_today) +" "+hourstr;
		    	   dateClause = DateStr;
		       }
		       // Example: a message on the 22nd, with today the 23rd of the same month, gets the
		       // yesterday label with no time.
		       if(((date_t.getDate()+ 1) == date.getDate())&&(date_t.getMonth() == date.getMonth()))
		       {
		    	   DateStr = getResources().getString(R.string.time_yesterday);
		    	   dateClause = DateStr;
		       }
		}
		else
		{
		       // Here a today match sets the label, then the yesterday test fails and its else
		       // runs on the new text. That text holds no slash, so split gives one piece and the
		       // today label survives unchanged.
		       if((date_t.getDate() == date.getDate())&&(date_t.getMonth() == date.getMonth()))
		       {
		    	   dateClause = getResources().getString(R.string.time_today) +" "+hourstr;
		       }
				if(((date_t.getDate()+ 1) == date.getDate())&&(date_t.getMonth() == date.getMonth()))
			     {
		    	    dateClause = getResources().getString(R.string.time_yesterday);
			    }
		       else
		       {
		    	   // Reorder dd/MM/yy into year-month-day with localized unit suffixes
		    	   String[] datestring = dateClause.split("\\/"); 
		    	   // Example: dateClause 23/12/09 splits into 23, 12, 09 and becomes 09 + year
		    	   // word + 12 + month word + 23 + day word; text of any other shape is returned
		    	   // unchanged.
		    	   if((datestring != null)&&(datestring.length == 3))
		    	   {
		    		     String daystr = getResources().getString(R.string.time_day);
		    		     String yearstr = getResources().getString(R.string.time_year);
		    		     String monthstr = getResources().getString(R.string.time_month);
		    			 String daystr1 =datestring[0];
		    			 String monthstr1 =datestring[1];
		    			 String yearstr1=datestring[2];
		    			 dateClause= yearstr1+yearstr+monthstr1+monthstr+daystr1+daystr;
		    	   }
		      }
		}
		return dateClause;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmpp_client);
		// getParent is non-null when this activity is hosted inside another, and the host then
		// becomes the context that receives Back presses.
		if (getParent() != null) contextToBindTo = getParent();
		String getCountry = Locale.getDefault().getCountry();
		String getLanguage = Locale.getDefault().getLanguage();
		// Maps the locale to a language code. The checks run in order and each sets its own code;
		// zh with a country other than HK, TW or CN leaves the ENG default.
		if ( getLanguage != null && getLanguage.equalsIgnoreCase("zh"))
		{
			if ( getCountry != null && getCountry.equalsIgnoreCase("HK") )
			{
				system_use_lan="ZHT";
			}
			if ( getCountry != null && getCountry.equalsIgnoreCase("TW") )
			{
				system_use_lan="ZHT";
			}
			if ( getCountry != null && getCountry.equalsIgnoreCase("CN") )
			{
				system_use_lan="ZHS";
			}
		}
		if ( getLanguage != null && getLanguage.equalsIgnoreCase("en") )
		{
			system_use_lan="ENG";
		}
		if ( getLanguage != null && getLanguage.equalsIgnoreCase("ja") )
		{
			system_use_lan="JAP";
		}
		if (getLanguage != null && getLanguage.equalsIgnoreCase("vi") )
		{
			system_use_lan="VIE";
		}
		if (getLanguage != null && getLanguage.equalsIgnoreCase("id") )
		{
			system_use_lan="IND";
		}
		
		// The preference file name comes from a string resource, with a fixed fallback name;
		// onActivityResult repeats the same lookup.
		String getsharename1=getResources().getString(R.string.pres_share_name);
		if(getsharename1 == null)
			getsharename1 = "comnet_pres_share";
		SharedPreferences spa = this.getSharedPreferences(getsharename1, MODE_PRIVATE);
		getchatlocaluser = spa.getString("username", "");
		groupmaster = spa.getString("groupmaster","groupmaster");
		callprefix = spa.getString("callprefix","");
		xmpp_client_manager_listview =(ListView)this.findViewById(R.id.xmpp_chat_listview); 
		// If open throws, database is cleared and onCreate returns before the receiver or any
		// listener is registered, so the list stays empty and the buttons do nothing.
		if(database == null)
			database = new DBAdapter(this);
		try
		{
		    database.open();
	    }
	    catch(SQLException e)
	    {
		    database = null;
		    return;
	    }
		// The delete dialog broadcasts this same action after removing a session, so this activity
		// refreshes its own list through this receiver.
		registerReceiver(xmpp_client_Receiver, new IntentFilter("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
		registerForContextMenu(xmpp_client_manager_listview);
		if((database != null)&&(database.isOpen()))
		{
			cursor = database.Getchatsessonsbynumber();
			if (cursor != null) {
		    	  // startManagingCursor hands the cursor's lifecycle to the activity, which
		    	  // deactivates it on stop and requeries it on restart.
		    	  startManagingCursor(cursor);
			}
			if(cursor != null)
		    {
				xmppclient_inst = new Xmpp_Client_CursorAdapter(this,cursor);
				synchronized (xmppclient_inst) {
					xmpp_client_manager_listview.setAdapter(xmppclient_inst);
				}
		    }
		}
		DB_DATA_OP.have_chat_session = 1;
		Log.d(THIS_FILE,"onCreate xmppclient_inst :");
		// Opens chat_session for the tapped row. The extras are sendname, isgroup, the icon blob
		// from column 16 and, for non-group rows only, usernumber from column 20.
		xmpp_client_manager_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) { 
			    Log.d(THIS_FILE, "onListItemClick position:"+arg2+" id:"+arg3+" View:"+arg1);
				TextView sendname=(TextView)arg1.findViewById(R.id.user_chat_user_name);
				Intent Intent_show_chat_session = new Intent(xmpp_client.this,chat_session.class);
				Bundle b=new Bundle();
				String username_t =sendname.getText().toString().trim();
				if(username_t == null)
				{
					Log.d(THIS_FILE, "onListItemClick username_t:"+username_t);
				}
				else
				{
					// Only non-numeric text goes to the phonebook lookup, and a null result
					// restores the displayed text. When the row is in range, sendname is replaced
					// by column 1 anyway.
					if(!isNumber(username_t))
						username_t=GetPhoneBook.GetuernameBynumber(username_t);
					if(username_t == null)
						username_t=sendname.getText().toString().trim();
					b.putString("sendname",username_t);
					String isgroup="";
					String usernumber="";
					// The cursor is read only when the position is within the adapter's count;
					// otherwise isgroup and usernumber stay empty.
					if(arg2 < xmppclient_inst.getCount())
					{
						Cursor cursor=xmppclient_inst.getCursor();
						cursor.moveToPosition(arg2);
						usernumber =cursor.getString(20);
						isgroup =cursor.getString(18);
						String groupname =cursor.getString(1);
						b.putString("sendname", groupname);
						
						// A null group flag is treated as 0, an individual chat.
						if(isgroup == null)
							isgroup="0";
						byte []cc = cursor.getBlob(16);
						if(cc != null)
						{
							b.putByteArray("user_icon", cc);
						}
				   }
					b.putString("isgroup",isgroup);
				   // An empty isgroup is not 1, so an out-of-range tap still adds an empty
				   // usernumber.
				   if((isgroup != null)&&(!isgroup.equalsIgnoreCase("1")))
				   { 
					   b.putString("usernumber",usernumber);
				   }
				   Intent_show_chat_session.putExtras(b);
				   startActivity(Intent_show_chat_session);
				}
		  }
		});
		// A long press opens the delete dialog with the row's name, group flag and number, read
		// from the cursor the same way as for a tap.
		xmpp_client_manager_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Log.d(THIS_FILE, "setOnItemLongClickListener position:"+arg2+" id:"+arg3+" View:"+arg1);
				TextView sendname=(TextView)arg1.findViewById(R.id.user_chat_user_name);
				// The row's window coordinates. With LEFT|TOP gravity, lp.x and lp.y become
				// offsets from the window's top-left corner, so the dialog opens over the pressed
				// row.
				int location[] = new int[2];
				arg1.getLocationInWindow(location);
				String isgroup="";
				String usernumber="";
				String groupname = sendname.getText().toString();
				if(arg2 < xmppclient_inst.getCount())
				{
					Cursor cursor=xmppclient_inst.getCursor();
					cursor.moveToPosition(arg2);
					isgroup =cursor.getString(18);
					if(isgroup == null)
						isgroup="0";
					usernumber =cursor.getString(20);
					groupname =cursor.getString(1);
				}
				CallSessionDel cd = new CallSessionDel(xmpp_client.this,groupname,isgroup,usernumber);
				Window window = cd.getWindow();
				window.setGravity(Gravity.LEFT | Gravity.TOP);
				WindowManager.LayoutParams lp = window.getAttributes();
				Log.d(THIS_FILE, "setOnItemLongClickListener x:"+location[0]+" Y:"+location[1]);
				lp.x = location[0];
				lp.y = location[1];
				window.setAttributes(lp);
				cd.show();
				Log.d(THIS_FILE, "setOnItemLongClickListener :"+arg1);
				return true;
			}
		});
		
		
		// Group creation comes back through onActivityResult with request code 100.
		Button xmpp_chat_group = (Button)this.findViewById(R.id.xmpp_chat_group);
		xmpp_chat_group.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Ignores taps within 800 ms of the last accepted one. last_press is shared by every
			// button here, the delete dialog and the Back key, so a tap on one blocks the others
			// too.
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			      last_press=System.currentTimeMillis();
				  startActivityForResult(new Intent(xmpp_client.this, groupchat.class), 100);
		    }
		}
		});
		
		Button xmpp_chat_broadcast = (Button)this.findViewById(R.id.xmpp_chat_broadcast);
		xmpp_chat_broadcast.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			   last_press=System.currentTimeMillis();
			   Intent i = new Intent(xmpp_client.this,xmppBroadcast.class);
			   startActivity(i);
		    }
		}
		});
		
		// This image button and new_chat both open the contact picker.
		ImageButton xmpp_chat_gotouser = (ImageButton)this.findViewById(R.id.xmpp_chat_gotouser);
		xmpp_chat_gotouser.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			    last_press=System.currentTimeMillis();
			    Intent i = new Intent(xmpp_client.this,select_chat_user.class);
			    startActivity(i);
		    }
		}
		});
		
		Button new_chat = (Button)this.findViewById(R.id.new_chat);
		new_chat.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			      last_press=System.currentTimeMillis();
				  Intent i = new Intent(xmpp_client.this,select_chat_user.class);
				  startActivity(i);
		    }
		}
		});
		
		// Same target and request code 100 as the group button, so its result takes the same path.
		ImageButton xmpp_chat_gotogroup = (ImageButton)findViewById(R.id.xmpp_chat_gotogroup);
		xmpp_chat_gotogroup.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			    last_press=System.currentTimeMillis();
			    startActivityForResult(new Intent(xmpp_client.this, groupchat.class), 100);
		    }
		}
		});
		
		ImageButton xmpp_chat_gotobroadcast = (ImageButton)findViewById(R.id.xmpp_chat_gotobroadcast);
		xmpp_chat_gotobroadcast.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( (System.currentTimeMillis() - last_press) >= 800)
		    {
			    last_press=System.currentTimeMillis();
			    Intent i = new Intent(xmpp_client.this,xmppBroadcast.class);
			    startActivity(i);
		    }
		}
		});
	}

	/**
	 * Public and static; onPause only logs chat_session.chat_is_on when it is non-null.
	 */
	public static Intent recorderplayerintent = null;
	/**
	 * Handles the chat message action in two modes. When the update_name extra equals update_name,
	 * it rewrites the stored display name of each numeric row. Any other intent, including the
	 * dialog's notify-change, requeries the cursor and refreshes the list.
	 */
	private BroadcastReceiver xmpp_client_Receiver= new BroadcastReceiver(){ 
		@Override 
		public void onReceive(Context context, Intent intent) {
			String update_name = intent.getStringExtra("update_name");
			if((update_name!= null)&&(update_name.equalsIgnoreCase("update_name")))
			{
				if((database != null)&&(database.isOpen())&&(xmppclient_inst != null))
				{
					synchronized (xmppclient_inst) {
						Cursor c = xmppclient_inst.getCursor();
						// Walks every row of the adapter's cursor under the adapter lock, so a
						// requery elsewhere cannot move the cursor mid-walk. On an empty cursor
						// getCount is 0 and the loop does nothing.
						c.moveToFirst();
						for(int i=0;i <c.getCount();i++)
						{
							String number=c.getString(1);
							String numberrept=c.getString(1);
							String sendnumber=c.getString(20);
							// Extracts the user part of a SIP URI. Example: column 1 holding x
							// <sip:12345@host> yields number 12345; text without <sip: is used
							// whole.
							int beginsqbaq=number.indexOf("<sip:", 0);
							int endsqbaq = 0;
							if(beginsqbaq >= 0)
							{
								endsqbaq=number.indexOf("@",beginsqbaq);
								number=number.substring(beginsqbaq+"<sip:".length(),endsqbaq);
							}
							// Only all-digit numbers are renamed. Rows already holding a name fail
							// this test and are skipped on later passes.
							if(isDigit(number))
							{
								String GetfromName = GetPhoneBook.GetuernameBynumber(sendnumber);
								// Name resolution tries the phonebook by column 20 first. It falls
								// back to the local user table when the phonebook gives nothing or
								// just returns the number.
								if((database != null)&&((GetfromName == null)||(GetfromName.length() == 0)||(GetfromName.equalsIgnoreCase(sendnumber))))
								{
									// Fall back to the name stored in the local user table
									Cursor c1 = database.GetusernameBynumber(sendnumber);
									if(c1 != null)
									{
										if(c1.getCount() > 0)
										{
									         c1.moveToFirst();
									         GetfromName =c1.getString(0);
									         String num=c1.getString(1);
									         String matchnum=c1.getString(2);
									         Log.d(THIS_FILE, "from db SetLastapter GetfromName****************:"+GetfromName+" num:"+num+" matchnum:"+matchnum);
										}
										c1.close();
									}
								}
				      		    if((GetfromName != null)&&(GetfromName.length() > 0))
				      		    {
				      		    	// Swaps the number for the name inside the full column 1 text,
				      		    	// keeping any SIP wrapper, and saves it against the row id
				      		    	// from column 0. Example: x <sip:12345@host> becomes x
				      		    	// <sip:Name@host> when the lookup returns Name.
				      		    	numberrept = numberrept.replace(number, GetfromName);
				      		    	database.updateOnechathistoryname(numberrept,""+c.getInt(0));
				      		    }
							}
							c.moveToNext();
						}
					}
					
				}
			}
			else
			{
				// This synchronized(this) locks the receiver instance. The inner block takes the
				// adapter lock that onResume and the dialog also use.
				synchronized (this) {
					if((database != null)&&(database.isOpen())&&(xmppclient_inst != null))
					{
						synchronized (xmppclient_inst) {
							Log.d(THIS_FILE," xmpp_client_Receiver notifyDataSetChanged");
							// requery reruns the session query so new messages and unread counts
							// appear; notifyDataSetChanged then rebinds the visible rows.
							xmppclient_inst.getCursor().requery();
							xmppclient_inst.notifyDataSetChanged();
						}
					}
				}
				Log.d(THIS_FILE," xmpp_client_Receiver ");
			}
		}
	};
	
	@Override
	protected void onPause() {

		try
		{
			if(recorderplayerintent != null)
			{
				Log.d(THIS_FILE,"onPause chat_is_on :"+chat_session.chat_is_on);
			}
		}
		catch(Exception e)
		{
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Requeries each time the screen comes back, so rows reflect messages read or sent in
		// chat_session; skipped when the adapter was never created.
		if(xmppclient_inst != null)
		{
			synchronized (xmppclient_inst) {
				xmppclient_inst.getCursor().requery();
				xmppclient_inst.notifyDataSetChanged();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(THIS_FILE, "onDestroy ");
		// Clears the global session flag and closes the database. unregister is wrapped in try
		// because the receiver is never registered when onCreate returned early after a failed
		// open.
		DB_DATA_OP.have_chat_session  = 0;
		if(database != null)
		{
			database.close();
			database=null;
		}
		try
		{
	         unregisterReceiver(xmpp_client_Receiver);
		}
		catch(Exception e)
		{
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}
	/**
	 * Parses a stored yyyy-MM-dd HH:mm:ss timestamp. Text of any other shape yields null, and
	 * bindView then shows the raw string.
	 */
	private static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }
	
	/**
	 * Requires at least one digit, so unlike isNumber the empty string fails.
	 */
	private boolean isDigit(String strNum) {
    	Pattern pattern = Pattern.compile("[0-9]{1,}");
    	Matcher matcher = pattern.matcher(strNum);
    	return matcher.matches();
   }
	/**
	 * Builds an incoming (I) chat history record with one unread message, the contact_ico raw
	 * resource as thumbnail, and constant sender, text and datetime values. The thumbnail buffer
	 * is sized by available() and filled by one read; on IOException the thumbnail is left out.
	 */
	public ContentValues ChatValuesForChatHistory(Context context)
	{
		
		ContentValues cv = new ContentValues();
		cv.clear();
		InputStream in = getResources().openRawResource(R.drawable.contact_ico);
	    try
		{
	        int length = in.available();
	        byte[] buffer = new byte[length];
	        in.read(buffer);
	        cv.put(chathistory.THUMBNAILJPG,buffer);
	       
	        in.close();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }

	    
	    cv.put(chathistory.INOUT,"I");
	    cv.put(chathistory.SENDERNAME,"85255501234");
	    cv.put(chathistory.UNREADMSGACC,"1");
	    cv.put(chathistory.MESSAGETEXT,"jdoe test chat");
	    cv.put(chathistory.DATETIME,"2009-12-23T14:25");
		return cv;
	}
	/**
	 * Only Back is intercepted here; every other key goes to the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
			// The first Back press shows a hint and returns. A second press within 2 s broadcasts
			// the SIP stack close action. Back is consumed either way. last_press is shared with
			// the button debounce, so a button tap less than 2 s earlier counts as the first
			// press.
			if( (System.currentTimeMillis() - last_press) > 2000)
		    {
			      last_press=System.currentTimeMillis();
			      Toast.makeText(this,R.string.press_back_key, Toast.LENGTH_SHORT).show();
				  return true;
		    }
			else
			{
				Intent it2 = new Intent("com.cyvenia.phone.ACTION_CLOSE_SIP_STACK");
				sendBroadcast(it2);
			}
	        	return true;
    	}	
    	else
    		return super.onKeyDown(keyCode, event);
    }
	/**
	 * When hosted by SipHome, Back is passed to the host, and the host's static service intent is
	 * stopped and cleared. In every other case the activity just finishes.
	 */
	public void onBackPressed() {
		if(contextToBindTo != null)
		{
			if(contextToBindTo instanceof SipHome) 
			{
					((SipHome)contextToBindTo).onBackPressed();
					if(SipHome.serviceIntent != null)
					{
					    stopService(SipHome.serviceIntent);
					}
					SipHome.serviceIntent=null;
			}
			else
				finish();
		}
		else
			finish();
    }
	/**
	 * Shows an OK/Cancel exit dialog with localized title, text and labels. Cancel dismisses it,
	 * and OK broadcasts the SIP stack close action.
	 */
	private void showCustomMessage(String pTitle,Context content) {
		   final Dialog lDialog = new Dialog(content,android.R.style.Theme_Translucent_NoTitleBar);
		   lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   lDialog.setContentView(R.layout.r_okcanceldialogview);
		  
		   String Alert_string=content.getResources().getString(R.string.Alert_string);
		   String getok=content.getResources().getString(R.string.ok_btn);
		   String getcancel=content.getResources().getString(R.string.cancel_btn);
		   String message1=content.getResources().getString(R.string.exit_string);
		  
		   ((TextView) lDialog.findViewById(R.id.dialog_title)).setText(Alert_string);  
		   ((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message1); 
		   ((Button) lDialog.findViewById(R.id.ok)).setText(getok);
		   ((Button) lDialog.findViewById(R.id.cancel)).setText(getcancel);
		   ((Button)lDialog.findViewById(R.id.cancel)).setOnClickListener(
				   new android.view.View.OnClickListener(){
						public void onClick(View arg0) {
							lDialog.dismiss();  
						}
				});
		   
		   ((Button)lDialog.findViewById(R.id.ok)).setOnClickListener(
				   new android.view.View.OnClickListener(){
					   public void onClick(View arg0) {
						   Intent it2 = new Intent("com.cyvenia.phone.ACTION_CLOSE_SIP_STACK");
						   sendBroadcast(it2);
						   Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close ");
					   }
				});
		   lDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the group screen (request 100) returning result code 20; every other result
		// is ignored.
		if (requestCode == 100 && resultCode == 20) {
			String getsharename1=getResources().getString(R.string.pres_share_name);
			if(getsharename1 == null)
				getsharename1 = "comnet_pres_share";
			SharedPreferences spa = this.getSharedPreferences(getsharename1, MODE_PRIVATE);
			// Reads the account name again with default none, so a device with no stored account
			// stops here before any data is touched.
			String getchatlocaluser = spa.getString("username","none");
			if(!getchatlocaluser.equalsIgnoreCase("none")&&(getchatlocaluser != null))
			{
			    Bundle b = data.getExtras();
			    if(b == null)
				    return;
			    String groupname=b.getString("groupname");
			    String usernumber=b.getString("usernumber");
			    String username=b.getString("username");
			    String thumbnailurl = b.getString("thumbnailurl");
			    int account=b.getInt("account",0);
			    Log.d(THIS_FILE, "usernumber:"+usernumber);
			    Log.d(THIS_FILE, "username:"+username);
			    Log.d(THIS_FILE, "account:"+account);
			    Log.d(groupname, "account:"+groupname);
			    // A usable result needs a nonzero account and non-empty groupname, usernumber and
			    // username; any failed check returns without storing or sending.
			    if((account == 0)||(groupname == null)||(groupname.length() == 0)||(usernumber == null)||(usernumber.length() == 0)||(username == null)||(username.length() == 0))
			    	return;
			    // Ensures the local user is in the comma-separated member list. Example: local
			    // 1001 with members 1002,1003 gives 1001,1002,1003. After this step the list
			    // always contains the local user, so the else branch below always runs.
			    if(usernumber.indexOf(getchatlocaluser) < 0)
				{
				    usernumber = getchatlocaluser + ","+usernumber;
				}
			    String usernumber_db=usernumber;
			    // For the database copy only, gives the local user the call prefix when the prefix
			    // already appears past the start of the list. Example: prefix 9, local 1001, list
			    // 1001,91002: indexOf 9 is 5 and 91001 is absent, so replaceAll gives 91001,91002.
			    // An empty prefix has indexOf 0 and skips this step.
			    if((usernumber_db != null)&&(callprefix!=null)&&usernumber_db.indexOf(callprefix) > 0)
		    	{
		    		String callnumberprefix = callprefix+getchatlocaluser;
		    		if(usernumber_db.indexOf(callnumberprefix) < 0)
		    			usernumber_db=usernumber_db.replaceAll(getchatlocaluser, callnumberprefix);
		    	}
			    ContentValues cv = DB_DATA_OP.ValuesForGroupInfo(groupname,username,usernumber_db);
			    if((cv != null)&&(database != null)&&((database.isOpen())))
			    {
				    database.InsertGroupInfo(cv);
			    }
			    String SendMsg = getResources().getString(R.string.send_group_msg);
			    // Group names may carry a $#@ suffix, and the display name is the part before it.
			    // Example: Team$#@42 shows as Team; a marker at index 0 keeps the full name.
			    int end=groupname.indexOf("$#@");
				String group_show_name=groupname;
				if(end > 0)
				{
					group_show_name=groupname.substring(0, end);
				}
				SendMsg = SendMsg+ group_show_name;
				String SendMsgexist = getResources().getString(R.string.xmpp_add_group_join);
				// The message that is sent and saved is username followed by the join string.
				SendMsg = username+SendMsgexist;
				
				String[] array=usernumber.split(",");
				int i=0;
	            String msgid=null;
	            // Member count from the comma-split list; the else branch below subtracts the
	            // local user. Example: 1001,1002,1003 gives 3, stored as 2.
	            int groupaccount = array.length;
				{
					  HashMap<String, Object>map = new HashMap<String, Object>();
				      String groupinfo ="";
					  // groupinfo takes the form name[group]member[list], with the local user
					  // rewritten to callprefix plus user unless it is already prefixed.
					  if(usernumber.indexOf(getchatlocaluser) < 0)
					  {
						     groupinfo ="name["+groupname+"]"+"member["+callprefix+getchatlocaluser+","+usernumber+"]";
					  }
					  else
					  {
						  groupaccount =groupaccount-1;
						  groupinfo ="name["+groupname+"]"+"member["+usernumber+"]";
						  if(groupinfo.indexOf(callprefix+getchatlocaluser) < 0)
								    groupinfo = groupinfo.replace(getchatlocaluser, callprefix+getchatlocaluser);
					  }
					  map.put("subject", "10");
					  map.put("groupname", groupname);
					  map.put("groupinfo", groupinfo);
					  // i stays 0, so no msgid key is added to this packet.
					  if(i != 0)
					  {
						  map.put("msgid", msgid);
					  }
					  map.put("groupmsgfrom",callprefix+getchatlocaluser);
					  if((thumbnailurl != null)&&(thumbnailurl.length() > 0))
						  map.put("thumbnailurl", thumbnailurl);
					  // Sends the subject 10 packet to the group master. The returned id keys both
					  // the saved history row and the member count update.
					  msgid = xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "10",map);
					  Bitmap phoneicon=BitmapFactory.decodeResource(getResources(),	R.drawable.group1);
					  // Saved under the group name, with the group1 drawable as icon and no
					  // thumbnail.
					  SaveMsgGroupToDb(SendMsg,msgid,null,groupname,phoneicon,getchatlocaluser);
					  database.updategroupmembernumber(msgid,groupaccount);
					  // An optional icon Parcelable under usericon replaces the stored group icon.
					  Bitmap bitmap_Thumb = (Bitmap)b.getParcelable("usericon");
				      if(bitmap_Thumb != null)
				      {
				          database.updateGroupIcon(groupname,bitmap_Thumb);
					  }
					  // Only notifies the adapter. onResume, which Android runs after
					  // onActivityResult, then requeries the cursor.
					  if(xmppclient_inst != null)  
					  {
						  xmppclient_inst.notifyDataSetChanged();
					  }
				}
			}
		}
		
	}
	
	 /**
	  * Stores one outgoing (O) group message in chat history. It fills an Xmpp_MsgBody with update
	  * indicator B, unread 0, group flag 1, sender msgfrom and number sendername, converts it
	  * through DB_DATA_OP and inserts it. It returns 0 in every case, and the insert is skipped
	  * only when the ContentValues are null.
	  */
	 int SaveMsgGroupToDb(String SendMsg,String msgid,Bitmap thumbnailjpg,String sendername,Bitmap phoneicon,String msgfrom) 
		{
			Log.d(THIS_FILE, "SaveMsgToDb SendMsg:"+SendMsg);
			Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
			String sendernamefromphonebook = null;
			String updateindicator = "B";
			String msgrec = null;
			String groupowner = null;
			String celldisplaytype=null;
			String actualfilesize = null;
			String geolocation = null;
			String thumbnailurl = null;
			String datettimeformat=getResources().getString(R.string.xmpp_chat_datetime_format);
	     	sendXmpp_body.FillBody(sendername, "O", TimeRender.getDate(datettimeformat), SendMsg, "0", 
	     			sendernamefromphonebook, updateindicator, msgid, msgrec, groupowner, thumbnailurl,
	     			thumbnailjpg,celldisplaytype,actualfilesize,geolocation,phoneicon);
	     	sendXmpp_body.setUnreadmsgacc("0");
	     	sendXmpp_body.setIsgroup("1");
	     	sendXmpp_body.setMsgfrom(msgfrom);
	     	sendXmpp_body.setSendnumber(sendername);
			ContentValues cv = DB_DATA_OP.ChatValuesForChatSessionHistory(this,SendMsg,sendername,"O",phoneicon
					,TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");
			if(cv != null)
			{
				database.insertchathistory(cv);    
		    }
			return 0;
		}

	/**
	 * Delete dialog opened by a long press; holds the pressed row's name, group flag and number.
	 * Delete one and delete all obey the shared 800 ms debounce, but cancel does not.
	 */
	private class CallSessionDel extends Dialog {
		private Button btn_vsc_del_one = null;
		private Button btn_vsc_del_all = null;
		private Button btn_vsc_cancel = null;
		private String Sendname="";
		private String sendnumber="";
		String isgroup="";
		public CallSessionDel(Context context,String Sendname,String isgroup,String sendnumber) {
			super(context);
			this.Sendname = Sendname;
			this.isgroup=isgroup;
			this.sendnumber=sendnumber;
		}


		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.callsessiondel);
			
			btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);
			btn_vsc_del_all=(Button) findViewById(R.id.callsessiondelall);
			btn_vsc_cancel=(Button) findViewById(R.id.callsessiondelcancel);
			btn_vsc_del_one.setOnClickListener(
					new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				if( (System.currentTimeMillis() - last_press) >= 800)
				{
				  last_press=System.currentTimeMillis();
				  if((database != null)&&(database.isOpen())&&(xmppclient_inst != null))
				  {
					  // Leaving a group sends subject 11 with memberdel[callprefix plus user] to
					  // the group master. It then removes the local group record before the
					  // history is deleted.
					  if(isgroup.equalsIgnoreCase("1"))
					  {
						    String SendMsg = getResources().getString(R.string.delete_group_msg);
						    // The leave text starts with the user's phonebook name, or the raw
						    // account name when none is found.
						    String Username=GetPhoneBook.GetuernameBynumber(getchatlocaluser);
						    if(Username == null)
						    	Username = getchatlocaluser;
						    SendMsg=Username+" "+SendMsg;
					    	HashMap<String, Object>map = new HashMap<String, Object>();
					    	String groupinfo ="name["+Sendname+"]"+"memberdel["+callprefix+getchatlocaluser+"]";
					        map.put("subject", "11");
					        map.put("groupname", Sendname);
					        map.put("groupinfo", groupinfo);
						    map.put("groupmsgfrom",callprefix+getchatlocaluser);
						    xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "11",map);
						    database.DelGroupInfoBygroupname(Sendname);
					  }
					  synchronized (xmppclient_inst) {
						  // Deletes history by name and by number, then broadcasts notify-change.
						  // The activity's receiver takes its non-update branch and requeries the
						  // list.
						  database.deleteOneUserhistory(Sendname);
                          database.deleteOneUserhistorybynumber(sendnumber);
                          Intent intent_notify = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
                          intent_notify.putExtra("notify", "notify-change");
					      sendBroadcast(intent_notify);
				      }
				  }
				  // Sits inside the debounce check, so a tap within 800 ms of the last action
				  // leaves the dialog open.
				  dismiss();
				}
				}
			});
			btn_vsc_del_all.setOnClickListener(
					new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if( (System.currentTimeMillis() - last_press) >= 800)
						{
						  last_press=System.currentTimeMillis();
				          if((database != null)&&(database.isOpen())&&(xmppclient_inst != null))
				          {
				        	  synchronized (xmppclient_inst) {
				        		  // First pass: for each group row it sends a leave packet, using
				        		  // column 19 as the sender's display name, and deletes that
				        		  // group's record. It also overwrites the dialog's isgroup and
				        		  // sendnumber fields as it goes.
				        		  for(int i=0;i<xmppclient_inst.getCount();i++)
				        		  {
				        			  Cursor cursor=xmppclient_inst.getCursor();
									  cursor.moveToPosition(i);
									  isgroup =cursor.getString(18);
									  if(isgroup == null)
										  isgroup = "0";
									  sendnumber =cursor.getString(20);
									  if(sendnumber == null)
										  sendnumber = "";
									  String name = cursor.getString(19);
									  String groupname = cursor.getString(1);
									  if(isgroup.equalsIgnoreCase("1"))
									  {
										    String SendMsg = name+" "+getResources().getString(R.string.delete_group_msg);
									    	HashMap<String, Object>map = new HashMap<String, Object>();
									    	String groupinfo ="name["+groupname+"]"+"memberdel["+callprefix+getchatlocaluser+"]";
									        map.put("subject", "11");
									        map.put("groupname", groupname);
									        map.put("groupinfo", groupinfo);
										    map.put("groupmsgfrom",callprefix+getchatlocaluser);
										    xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "11",map);
										    database.DelGroupInfoBygroupname(groupname);
									  }
				        		  }
				        	  }
				        	  // Second pass deletes all history and requeries so the list empties;
				        	  // unlike delete one, it sends no broadcast.
				        	  synchronized (xmppclient_inst) {
				        		  database.deleteAllchathistorys();
				        		  xmppclient_inst.getCursor().requery();
					          }
				          }
						  dismiss();
				    }
					
				}
				
			});
			
			btn_vsc_cancel.setOnClickListener(
					new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
		
				}
				
			});
		}
	}

	
	/**
	 * Binds one chat session per cursor row to xmpp_chat_item views. Columns used: 1 name or group
	 * name, 3 time, 4 text, 5 type, 16 icon blob, 17 unread count, 18 group flag, 20 number.
	 */
	class Xmpp_Client_CursorAdapter extends CursorAdapter {
		public Xmpp_Client_CursorAdapter(Context context, Cursor c) {
			super(context, c);
			Log.d(THIS_FILE,"Xmpp_Client_CursorAdapter :"+xmppclient_inst);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView user_chat_user_name =(TextView)view.findViewById(R.id.user_chat_user_name);
			String number=cursor.getString(1);
			String sendnumber=cursor.getString(20);
			// Same SIP user-part extraction as in the receiver. The resulting number is the
			// fallback label and the key for group lookups.
			int beginsqbaq=number.indexOf("<sip:", 0);
			int endsqbaq = 0;
			if(beginsqbaq >= 0)
			{
				endsqbaq=number.indexOf("@",beginsqbaq);
				number=number.substring(beginsqbaq+"<sip:".length(),endsqbaq);
			}
			// Display name order: phonebook by column 20, then the local user table, then number
			// when both give nothing.
			String GetfromName = GetPhoneBook.GetuernameBynumber(sendnumber);
			
			if((database != null)&&((GetfromName == null)||(GetfromName.length() == 0)||(GetfromName.equalsIgnoreCase(sendnumber))))
			{
				Cursor c = database.GetusernameBynumber(sendnumber);
				if(c != null)
				{
					if(c.getCount() > 0)
					{
				         c.moveToFirst();
				         GetfromName =c.getString(0);
				         String num=c.getString(1);
				         String matchnum=c.getString(2);
				         Log.d(THIS_FILE, "from db SetLastapter GetfromName****************:"+GetfromName+" num:"+num+" matchnum:"+matchnum);
					}
					c.close();
				}
			}
			user_chat_user_name.setText(GetfromName);
			if((GetfromName == null)||(GetfromName.length() == 0))
			    user_chat_user_name.setText(number);
			TextView user_chat_last_message =(TextView)view.findViewById(R.id.user_chat_last_message);
			String message_text = cursor.getString(4);
			String message_type=cursor.getString(5);
			// Type 8 holds a vCard. The label becomes Contacts: plus the first contact's name, and
			// a parse error leaves the raw text.
			if((message_type != null)&&(message_type.equals("8"))){
				ContactInfo.ContactHandler handler = ContactInfo.ContactHandler.getInstance();
	            try {
					List<ContactInfo> infoList = handler.GetContactsByvcard(message_text);
					for(Iterator<ContactInfo> iterator = infoList.iterator(); iterator.hasNext();)
					{
						ContactInfo contactInfo = iterator.next();
						message_text="Contacts:"+contactInfo.getName();
						break;
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Voicemail and fax notifications show localized missed-item text instead of the
			// stored body.
			if(((message_type != null)&&(message_type.equalsIgnoreCase("XmppNotifierVoiceMail"))))
			{
				message_text = getResources().getString(R.string.voicemail_miss);
			}
			if(((message_type != null)&&(message_type.equalsIgnoreCase("XmppNotifierFax"))))
			{
				message_text = getResources().getString(R.string.faxmail_miss);
			}
        	// FaceConversionUtil turns emoticon codes in the text into images before it is shown.
        	SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, message_text);
			user_chat_last_message.setText(spannableString);
			TextView user_chat_unread_account =(TextView)view.findViewById(R.id.user_chat_unread_account);
			String unread_account=cursor.getString(17);
			// The badge shows only for a positive count. A null count hides it, and a non-numeric
			// one throws NumberFormatException.
			if((unread_account != null)&&(Integer.parseInt(unread_account)>0))
			{
				user_chat_unread_account.setVisibility(View.VISIBLE);
				user_chat_unread_account.setText(unread_account);
			}
			else
				user_chat_unread_account.setVisibility(View.GONE);
			TextView user_chat_message_date =(TextView)view.findViewById(R.id.user_chat_message_date);
			
			
			String message_date=cursor.getString(3);
			// A date that fails to parse is shown exactly as stored.
			Date date_t = strToDateLong (message_date);
			if(date_t != null)
			{
				
				DateUtils.formatDateRange(xmpp_client.this, date_t.getTime(),date_t.getTime(), DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
			    // Today shows the localized today word with hh:mm a, yesterday the yesterday word,
			    // and older dates dd/MM/yy or its reordered form.
			    String hourstr = formatter_hour.format(date_t);
			    String dateClause = formatter_show.format(date_t);
			    message_date=GetDate( date_t,dateClause,hourstr);
			    
			}
			user_chat_message_date.setText(message_date);
			
			ImageView user_chat_icon =(ImageView)view.findViewById(R.id.user_chat_icon); 
			// With an icon blob the row shows that icon. A group row then takes its name before
			// $#@, and an icon in column 4 of the group table replaces the blob icon. Rows without
			// a blob get the default contact icon.
			byte []bb = cursor.getBlob(16);
			if(bb != null)
			{	
	    		     	Bitmap bmpout= BitmapFactory.decodeByteArray(bb, 0, bb.length);
	    		     	user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout));
	    		     	String isgroup=cursor.getString(18);
	    		     	if(isgroup == null)
	    					isgroup="0";
	    		     	if((isgroup != null)&&(isgroup.equalsIgnoreCase("1")))
	    		     	{
	    		     		int end=number.indexOf("$#@");
	    		     		String group_show_name=number;
	    		     		if(end > 0)
	    		     			group_show_name=number.substring(0, end);
	    		     		user_chat_user_name.setText(group_show_name);
	    		     		Cursor cvget = database.GetGroupInfoBygroupname(number);
							if(cvget != null)
							{
								if(cvget.getCount() > 0)
								{
									cvget.moveToFirst();
									byte []cc = cvget.getBlob(4);
									if(cc != null)
									{
										Bitmap bmpout1= BitmapFactory.decodeByteArray(cc, 0, cc.length);
										user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout1));
									}
								}
								cvget.close();
							}
	    		     	}
	    	}
			else
			{
				Bitmap bmpout= BitmapFactory.decodeResource(getResources(), R.drawable.all_contact_icon);
				user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout));
		    }
			if((message_text!= null)&&(message_text.equalsIgnoreCase("sa")))
			{
				message_text =getResources().getString(R.string.systemadmin);
			}
			// A conversation with sa gets the system admin label and icon, replacing the name and
			// icon set above.
			if((number!= null)&&(number.equalsIgnoreCase("sa")))
			{
				user_chat_user_name.setText(R.string.systemadmin);
				user_chat_icon.setBackgroundResource(R.drawable.icon50);
			}
			Log.d(THIS_FILE, "bindView  :"+number);
		}

		/**
		 * Inflates a fresh row with no parent; bindView fills it in.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.xmpp_chat_item, null);
			Log.d(THIS_FILE, "newView  :"+cursor);
			return view;
		}
	}
}
