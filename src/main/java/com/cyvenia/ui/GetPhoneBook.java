/*
 * Loads the device phone book through the contacts provider, cleans each number, and fills static
 * lookup tables (number to name, number to lookup key, number to userInfo, name to number) plus a
 * name-sorted display list with a header row for each starting letter A–Z. It also caches SIP
 * accounts read through DBAdapter, keyed by id string, and broadcasts changes to their active
 * state. Number lookups retry after stripping the country code held in SipHome.countrycode_g, and
 * the name lookup also retries with that code prepended. All tables are static and shared by every
 * caller, and the monitor of userlist guards both userlist and user_keyup_list. The shared context
 * must be set through init or the constructor before any contact query, and GetAccountList must
 * run before account lookups can return anything.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.cyvenia.R;
import com.cyvenia.api.SipProfile;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.userInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

public class GetPhoneBook {
	
	private static final String THIS_FILE = "GetPhoneBook";
	public static StringBuffer all_phone_list= new StringBuffer();
	/**
	 * Holds "number name" strings built by getPhoneContacts; its size is what GetItemNumber
	 * reports.
	 */
	public static List<String> listItem_username= new ArrayList<String>();
    /**
     * Static, so the context set by init or by any constructor call is the one every instance uses
     * for resolver and resource access.
     */
    private static Context mContext =  null;
    
    /**
     * The first four columns match PHONES_PROJECTION_all, so the index constants below work for
     * both projections.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
    	Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID	};
    /**
     * Adds the lookup key and phone type columns, which are read through LOOKUP_KEY_INDEX and
     * TYPE_INDEX.
     */
    private static final String[] PHONES_PROJECTION_all = new String[] {
    	Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID,Phone.LOOKUP_KEY,Phone.TYPE	};  
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;   
    private static final int PHONES_NUMBER_INDEX = 1;   
    private static final int PHONES_PHOTO_ID_INDEX = 2; 
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private static final int LOOKUP_KEY_INDEX = 4;  
    private static final int TYPE_INDEX = 5;  
    
    /**
     * Maps a cleaned number (every '+' removed and one leading zero dropped) to its userInfo; it
     * is filled by getPhoneContacts and addphonephotoid and read by GetUserInfoBynumber.
     */
    private static HashMap<String,Object> mContactsIcon_id_a = new HashMap<String,Object>();  
    /**
     * Sorted display rows with keys contactIcon, name, number, operate_option and phonetype;
     * letter header rows carry the number "del".
     */
    public static ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
    
    /**
     * Maps a cleaned number to a display name; any read or write should hold this map's monitor,
     * which also guards user_keyup_list.
     */
    public static HashMap<String,Object> userlist = new HashMap<String,Object>();
    /**
     * Maps a cleaned number to its contacts lookup key and is swapped under the userlist lock.
     */
    public static HashMap<String,Object> user_keyup_list = new HashMap<String,Object>();
    /**
     * Maps a display name to a number; when two contacts share a name, the number of the later row
     * in sorted order replaces the earlier one.
     */
    public static HashMap<String,Object> user_namelist = new HashMap<String,Object>();
    public static HashMap<String,Object> userlistrepeat = new HashMap<String,Object>();
    
    
    /**
     * Rows with "number" and "mapnumber" keys, replaced through Resetvsc_contact and read by the
     * two GetuerAllnumber methods.
     */
    public static ArrayList<HashMap<String,Object>> listItem_vsc_contact = new ArrayList<HashMap<String,Object>>();
    /**
     * Result string of GetuerAllnumber, reset to empty at the start of each call.
     */
    private static String allnumber = ""; 
    public static int send_image_video = 0 ;
    
    /**
     * One map per contact row holding the name and the number after cleaning, with a '+' prefix
     * when the raw number had one, before any leading zero is removed.
     */
    public static ArrayList<HashMap<String,Object>> list_org_phone = new ArrayList<HashMap<String,Object>>();
    public static boolean sip_connect = false;
    public static boolean chat_connect = false;
    
    
    
    /**
     * Maps an account id, written as a decimal string, to its SipProfile.
     */
    public static HashMap<String,Object> AccountList = new HashMap<String,Object>();
	/**
	 * Built during class initialisation while mContext is still null, so init(context) has to run
	 * before contacts are loaded through this instance.
	 */
	private static GetPhoneBook INSTANCE = new GetPhoneBook(mContext);
    public static GetPhoneBook getInstance()
	{
		return INSTANCE;
	}
    
    public  void init(Context context) {
        mContext = context;
    }


	/**
	 * True only for a non-empty string made up entirely of the digits 0–9; an empty string gives
	 * false, and a null argument throws NullPointerException.
	 */
	public boolean isDigita(String strNum) {

	    return strNum.matches("[0-9]{1,}");

	}
	/**
	 * Performs the same full-match digit test as isDigita, but compiles the pattern explicitly.
	 */
	private boolean isDigit(String strNum) { 
		Pattern pattern = Pattern.compile("[0-9]{1,}"); 
		Matcher matcher = pattern.matcher(strNum); 
		return matcher.matches(); 
		} 

	/**
	 * Returns the first run of digits, or "" when there is none; for example "ext12a34" gives
	 * "12".
	 */
	private String getNumbers(String content) { 
		Pattern pattern = Pattern.compile("\\d+"); 
		Matcher matcher = pattern.matcher(content); 
		if (matcher.find()) {     return matcher.group(0); } 
		return "";
		} 

	/**
	 * Returns the first run of non-digit characters, or "" when there is none; for example "12ab3"
	 * gives "ab".
	 */
	public String splitNotNumber(String content) {
		Pattern pattern = Pattern.compile("\\D+"); 
		Matcher matcher = pattern.matcher(content); 
		if (matcher.find()) { return matcher.group(0); } 
		return "";
	}
	
	public static boolean isRunningForeground(Context context)
	{
		// Compares the package of the top activity in the most recent task; an empty task list
		// would make get(0) throw IndexOutOfBoundsException.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
		{ return true; }
		return false;
		}
	/**
	 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex characters; a null
	 * input gives null, and so does a missing MD5 provider.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String str)
	{
		String resultstr = null;
		if (str == null) {
			return null;
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes(Charset.forName("UTF8")));
			byte[] resultByte = messageDigest.digest();
			resultstr = new String(Hex.encodeHex(resultByte));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultstr;

	}

    

	public static int GetAccountNumber()
	{
		return AccountList.size();
	}
	/**
	 * When opening the database throws SQLException, the method returns and leaves the cached
	 * accounts as they were; otherwise the cache is cleared and refilled from every stored
	 * profile.
	 */
	public static void GetAccountList(Context context)//init account
	{
		DBAdapter db = new DBAdapter(context);
		try {
			db.open();
		} catch (SQLException e) {
			// Database retrieval error !
			return;	}
			// On récupère les comptes configurés
        List<SipProfile> accounts = db.getListAccounts();
        AccountList.clear();
        for (SipProfile acc : accounts) {
        	AccountList.put(String.valueOf(acc.id), acc);
        }
        db.close();
	}
	/**
	 * Converts the id to the same decimal-string key that GetAccountList uses, and returns null
	 * for an id that is not cached.
	 */
	public static SipProfile GetAccount(long accountid)
	{
		String accid = String.valueOf(accountid);
		return (SipProfile)AccountList.get(accid);
		
	}
	/**
	 * Inserts or replaces the profile under its id without sending a broadcast.
	 */
	public static void updateAccount(SipProfile account) {
		AccountList.put(String.valueOf(account.id),account);
		
	}
	/**
	 * Returns a new list of the cached profiles in HashMap iteration order, which is unspecified.
	 */
	public static List<SipProfile> GetAccountAllList()
	{
		
		Log.i("GetPhoneBook", "GetAccountAllList AccountList.size:"+AccountList.size());
		
		List<SipProfile> ret = new ArrayList<SipProfile>();
		for (Map.Entry<String,Object> m :AccountList.entrySet()){  
		    Log.i("GetPhoneBook", "GetAccountAllList id:"+m.getKey());
		    ret.add((SipProfile)m.getValue());
	    }
		return ret;
	
	}
    /**
     * Builds ",prefix+mapnumber" for each usable row, skipping rows where either value is null,
     * number is "del" or mapnumber is "no" (case-insensitive); with prefix "9" and mapnumbers
     * "123" and "456" the result is ",9123,9456", and an empty list gives "".
     */
    public static String GetuerAllnumber(String callprefix)
    {
		allnumber = "";
		
 		for(int i=0;i<listItem_vsc_contact.size();i++)
 		{
 			HashMap<String,Object> contact1 = listItem_vsc_contact.get(i);
 			String vscnumber = (String)contact1.get("number");
 			String matchphonenumber = (String) contact1.get("mapnumber");
 			if (vscnumber == null || matchphonenumber == null)
 			{
 				continue;
 			}
 			if (vscnumber.equalsIgnoreCase("del"))
 			{
 				continue;
 			}
 			if (matchphonenumber.equalsIgnoreCase("no"))
 			{
 				continue;
 			}
 			allnumber = allnumber +","+callprefix+matchphonenumber;
 			
        }
		return allnumber;
    }  
    /**
     * Uses the same row filter as GetuerAllnumber but adds no prefix and puts the comma after each
     * entry, so "123" and "456" give "123,456,".
     */
    public static StringBuffer GetuerAllnumber_buffer()
    {
		
		
		StringBuffer allnumber_buffer = new StringBuffer();
		allnumber_buffer.delete(0, allnumber_buffer.length());
		
 		for(int i=0;i<listItem_vsc_contact.size();i++)
 		{
 			HashMap<String,Object> contact1 = listItem_vsc_contact.get(i);
 			String vscnumber = (String)contact1.get("number");
 			String matchphonenumber = (String) contact1.get("mapnumber");
 			if (vscnumber == null || matchphonenumber == null)
 			{
 				continue;
 			}
 			if (vscnumber.equalsIgnoreCase("del"))
 			{
 				continue;
 			}
 			if (matchphonenumber.equalsIgnoreCase("no"))
 			{
 				continue;
 			}
 			allnumber_buffer.append(matchphonenumber);
 			allnumber_buffer.append(",");
 			
        }
		return allnumber_buffer;
        }

	/**
	 * Sets the flag on the given profile, caches it and broadcasts the change to this app's
	 * package only, carrying the whole profile as the "accbody" extra; it returns true in every
	 * case.
	 */
	public static boolean setAccountActiveBybody(long accountId, boolean active, SipProfile account,Context context) {
		account.active = active;
		AccountList.put(String.valueOf(account.id),account);
		Intent publishIntent = new Intent("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED");
		publishIntent.putExtra("acc_id", accountId);
		publishIntent.putExtra("activate", active);
		publishIntent.putExtra("accbody", account);
		publishIntent.setPackage(context.getPackageName());
		context.sendBroadcast(publishIntent);		
		return true;
    }
	/**
	 * Works only on an account that is already cached and returns false otherwise; unlike
	 * setAccountActiveBybody, the broadcast has no package restriction and no profile extra.
	 */
	public static boolean setAccountActive(long accountId, boolean active, Context context) {
		

		SipProfile account = GetAccount(accountId);
		if (account == null) {
			return false;
		}
		account.active = active;
		AccountList.put(String.valueOf(account.id),account);
		Intent publishIntent = new Intent("com.cyvenia.service.ACCOUNT_ACTIVE_CHANGED");
		publishIntent.putExtra("acc_id", accountId);
		publishIntent.putExtra("activate", active);
		context.sendBroadcast(publishIntent);
		return true;
    }
    
    /**
     * Replaces the contents only when the input is non-null and non-empty, so an empty list leaves
     * the previous rows in place; the rows are copied by reference.
     */
    public static void Resetvsc_contact(ArrayList<HashMap<String,Object>> vscuserlist_b)
    {
    	if(vscuserlist_b!=null)
    	{
    		if(vscuserlist_b.size()>0)
    		{
    			listItem_vsc_contact.clear();
    			listItem_vsc_contact.addAll(vscuserlist_b);
    		}
    	}
    }  
    public static String GetuernumberByname(String username)
    {
    	return null;
    }
    /**
     * Tries the exact number first and then, if the number starts with the country code, the
     * number with that code removed; for example, code "86" and "8613800000000" try "13800000000".
     * Unlike GetuernameBynumber, it never tries prepending the code.
     */
    public static String GetuersharekeyBynumber(String number)
    {
    	String username = null;
    	
    	if (number == null)
    	{
    		return null;
    	}
    	synchronized (userlist)
    	{
    		username = (String) user_keyup_list.get(number);
    	}
    	if(username==null)
		{
    		if(SipHome.countrycode_g==null || SipHome.countrycode_g.length()==0)
    		{
    			return null;
    		}
    		
			if (number.indexOf(SipHome.countrycode_g) == 0)
			{
				// replaceFirst reads the country code as a regular expression.
				String stemp2 = number.replaceFirst(SipHome.countrycode_g, "");
				synchronized (userlist)
				{
					username = (String) user_keyup_list.get(stemp2);
				}
			}
		}
    	return username;
    	
    }   
    
    /**
     * Swaps the whole lookup-key map under the userlist lock; a null or empty input leaves the
     * current map unchanged.
     */
    public static void  Resetusersharekeylist(HashMap<String,Object> userlist_b)
    {
    	if(userlist_b!=null)
    	{
    		if(userlist_b.size()>0)
    		{
    			synchronized (userlist)
    			{
    				user_keyup_list.clear();
    				user_keyup_list.putAll(userlist_b);
    			}
    		}
    	}
    	
    }
    
    /**
     * Tries the exact number, then strips the country code if the number starts with it, or else
     * prepends it; for example, code "1" and "5551234" try "15551234".
     */
    public static String GetuernameBynumber(String number)
    {
    	String username = null;
    	
    	if (number == null)
    	{
    		return null;
    	}
    	synchronized (userlist)
    	{
    		username = (String) userlist.get(number);
    	}
    	if(username==null)
		{
    		if(SipHome.countrycode_g==null || SipHome.countrycode_g.length()==0)
    		{
    			return null;
    		}
    		
			if (number.indexOf(SipHome.countrycode_g) == 0)
			{
				String stemp2 = number.replaceFirst(SipHome.countrycode_g, "");
				synchronized (userlist)
				{
					username = (String) userlist.get(stemp2);
				}
			}
			else
			{
				String stemp2 = SipHome.countrycode_g+number;
				synchronized (userlist)
				{
					username = (String) userlist.get(stemp2);
				}
			}
		}
    	return username;
    	
    }    
    
    
    
    /**
     * Swaps the whole number-to-name map under its own lock; a null or empty input leaves the
     * current map unchanged.
     */
    public static void  Resetuserlist(HashMap<String,Object> userlist_b)
    {
    	if(userlist_b!=null)
    	{
    		if(userlist_b.size()>0)
    		{
    			synchronized (userlist)
    			{
    				userlist.clear();
    				userlist.putAll(userlist_b);
    			}
    		}
    	}
    	
    }

    /**
     * Returns null when the map is empty or the country code is unset; otherwise it tries the
     * exact number and then the number with a leading country code removed.
     */
    public static userInfo GetUserInfoBynumber(String UserPhoneNumber)
    {
    	userInfo xmpp_abc_info = null;
    	if(UserPhoneNumber==null)
    	{
    		return null;
    	}
    	else if(mContactsIcon_id_a.size()>0)
		{
			xmpp_abc_info = (userInfo)mContactsIcon_id_a.get(UserPhoneNumber);
			if(xmpp_abc_info!=null)
			{
				return xmpp_abc_info;
			}
			else 
			{
				if(SipHome.countrycode_g==null || SipHome.countrycode_g.length()==0)
				{
					return null;
				}
				
				if (UserPhoneNumber.indexOf(SipHome.countrycode_g) == 0)
				{
						String stemp2 = UserPhoneNumber.replaceFirst(SipHome.countrycode_g, "");
						xmpp_abc_info = (userInfo)mContactsIcon_id_a.get(stemp2);
				}
				return xmpp_abc_info;
			}
		}
		else
		{
			return null;
		}
    }  
    public static int GetItemNumber()
    {
    	return listItem_username.size();
    }
    
    /**
     * Linear scan of listItem using case-insensitive equality that returns the first matching
     * name; the scan stops early at the first row that has no number.
     */
    public static String GetUsername121(String phonenumber)
    {
    	String username = null;
    	for(int i=0;i<listItem.size();i++)
		{
			HashMap<String,Object> contact1 = listItem.get(i);
			String getphonenumber = (String) contact1.get("number");
			if(getphonenumber==null)
			{
				break;
			}
			if (getphonenumber.equalsIgnoreCase(phonenumber))
			{
				username = (String) contact1.get("name");
				break;
			}
			
    	}
    	return username;
    }
    
	/**
	 * Returns the live shared list, not a copy, so changes made by callers affect every user.
	 */
	public static List<String> getusername_list()
	{
		if (listItem_username != null)
		{
			return listItem_username;
		}
		else{
			return null;
		}
	}
	/**
	 * Hands out the live display list, or a new empty list if the field is null.
	 */
	public static ArrayList<HashMap<String, Object>> getList_q()
	{
    	
		if (listItem != null)
		{
			return listItem;
		}
		else
		{
			ArrayList<HashMap<String,Object>> listItemnull = new ArrayList<HashMap<String,Object>>();
			return listItemnull;
		}			
	}
	
	public static ArrayList<HashMap<String, Object>> getmonkeytalkbookList_q()
	{
    	
		if (listItem_vsc_contact != null)
		{
			return listItem_vsc_contact;
		}
		else{
			return null;
		}
			
	    }
    
    /**
     * Clears the shared name lists and overwrites the static context, which affects every other
     * user of this class.
     */
    public GetPhoneBook(Context context)
    {
        listItem_username.clear();
        listItem.clear();
        mContext = context; 

    }
    
    /**
     * Per-instance scratch list that getPhoneContacts fills, sorts and clears.
     */
    List<Content_body> list_tmp = new ArrayList<Content_body>();
    
    /**
     * Set to 1 while getPhoneContacts runs, so a second call made before it finishes returns at
     * once.
     */
    int haveloadphonebook = 0;
    /**
     * One sortable row; a letter header row has the letter as username and "del" as phonenumber.
     */
    public class Content_body {
	public	String username;
	public	String phonenumber;
	public	long titlepicid;
	public	long indexpicid;
	public	String lookup_key;
	public  int phonetype;
    public Content_body(String musername,String mphonenumber,long mtitlepicid,long mindexpicid,
    		String lookup_key,int phonetype)
    {
    	username = musername;
    	phonenumber = mphonenumber;
    	titlepicid = mtitlepicid;
    	indexpicid = mindexpicid;
    	this.lookup_key = lookup_key;
    	this.phonetype = phonetype;
    }
    public String getKey() {
        return username;
    }
}
// sort
public class ContentComparator implements Comparator<Object> {
    /**
     * Orders rows by name ignoring case, so header "B" sorts before "Bob" because a shorter prefix
     * compares lower; a null name makes the result -1.
     */
    public int compare(Object o1, Object o2) {
    	Content_body c1 = (Content_body) o1;
    	Content_body c2 = (Content_body) o2;
        if(c1.getKey()!=null && c2.getKey()!=null)
        {
        if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
        {
            return 1;
        } else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
        {
            return 0;
        }
        else
        {
        	 return -1;
        }
        }
        else
        	{
        	return -1;
        	}
    }
}
/**
 * Returns 1 if any scratch row's name starts with stchar, ignoring case through default-locale
 * toUpperCase, and 0 otherwise.
 */
int  haveexistchar(String stchar)
{
	for(int index=0;index<list_tmp.size();++index)
	{
	    Content_body content = list_tmp.get(index);
	    String name_user = content.getKey();
	    if(name_user!=null && stchar!=null)
	    {
	    if(name_user.toUpperCase().indexOf(stchar.toUpperCase())==0)
	    		{
	    		return 1;
	    		}
	    }
	}

	return 0;
}
	/**
	 * Runs an exact match on the number column and returns after the first row with a non-empty
	 * number, decoding that contact's photo, or the default contacts icon, into a local bitmap.
	 */
	public void getPhoneContactsBynumber(String number) {
		
		ContentResolver resolver = mContext.getContentResolver();

		
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, "data1=?", new String[] { String.valueOf(number) }, null);
		
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码   
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber))
				{
					continue;
				}     
				//得到联系人ID   
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				   
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				Bitmap contactPhoto = null;
				// The photo stream is opened through the contact id only when the row has a
				// positive photo id.
				if(photoid > 0 ) {
				Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
				contactPhoto = BitmapFactory.decodeStream(input); 
				}
				else {
    				contactPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts);
    	
    			}
				return;
			}
		}
	}
			
    /**
     * Ignores a null number or info; an existing entry for the same number is replaced.
     */
    public static void addphonephotoid(String phoneNumber,userInfo xmpp_contact_info)
    {
    	if(phoneNumber!=null && xmpp_contact_info!=null)
    	{
    		mContactsIcon_id_a.put(phoneNumber, xmpp_contact_info);
    	}
    }
    
    /**
     * Reloads every table from the contacts provider: it cleans and stores each row, adds letter
     * headers, sorts by name and then rebuilds the display list with duplicate numbers removed.
     */
    public void getPhoneContacts() {
    	Log.e(THIS_FILE, " getPhoneContacts begin ");
    	if(haveloadphonebook==1)
    	{
    		return;
    	}
    	list_tmp.clear();
    
    	haveloadphonebook=1;

		listItem_username.clear();
        listItem.clear();
        mContactsIcon_id_a.clear();
    	// Both guarded maps are cleared under one lock so that readers see them emptied together.
    	synchronized (GetPhoneBook.userlist)
		{
        	GetPhoneBook.userlist.clear();
			user_keyup_list.clear();
		}
    	user_namelist.clear();
    	userlistrepeat.clear();
    	list_org_phone.clear();
        ContentResolver resolver = mContext.getContentResolver();
    	Resources r = mContext.getResources();
    	String firstreadrow_str = r.getString(R.string.phonebookfristreadrow);
			        
        // Integer.valueOf throws NumberFormatException if the resource text is not an integer.
        int firstreadrow = Integer.valueOf(firstreadrow_str);
        // At most phonebookfristreadrow cursor rows are read. The counter drops before the null
        // check, so skipped rows also count against the limit.
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION_all, null, null, null);

        if (phoneCursor != null) {
        	int count = firstreadrow;
            while (phoneCursor.moveToNext() && count>0) {
            	count = count -1;
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				
                if(contactName==null || phoneNumber==null)
                {
                	continue;
                }
                
                String LOOKUP_KEY = phoneCursor.getString(LOOKUP_KEY_INDEX);
                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                
                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                int phonetype = phoneCursor.getInt(TYPE_INDEX);
								
				InputStream input = null;
				
				// Commas in names become spaces and apostrophes are removed, so "O'Neil, Jo"
				// becomes "ONeil  Jo".
				if(contactName.indexOf(",")>=0)
				{
					contactName=contactName.replaceAll(",", " ");
				}
				if(contactName.indexOf("'")>=0)
				{
					contactName=contactName.replaceAll("\\'", "");
				}
				if(phoneNumber.indexOf(",")>=0)
				{
					phoneNumber=phoneNumber.replaceAll(",", "");
				}
				if(phoneNumber.indexOf("-")>=0)
				{
					phoneNumber=phoneNumber.replaceAll("-", "");
				}
				if(phoneNumber.indexOf(" ")>=0)
				{
					phoneNumber=phoneNumber.replaceAll(" ", "");
				}
				// The plus position is read after commas, dashes and spaces are removed; "+1 (555)
				// 123-4567" gives haveplus 0 and, once the parentheses go, "+15551234567".
				int haveplus = phoneNumber.indexOf("+");
				if(phoneNumber.indexOf("(")>=0)
				{
					phoneNumber=phoneNumber.replaceAll("\\(", "");
				}
				if(phoneNumber.indexOf(")")>=0)
				{
					phoneNumber=phoneNumber.replaceAll("\\)", "");
				}

                HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("name", contactName);
				// Every '+' is stripped; if the rest is not all digits, only the first digit run
				// is kept, so "+15551234567ext89" stores "+15551234567". phoneNumber itself stays
				// without the '+', and the keys below use that form.
				if(haveplus>=0)
				{
					phoneNumber=phoneNumber.replaceAll("\\+", "");
					if (!isDigit(phoneNumber))
					{
						phoneNumber = getNumbers(phoneNumber);
					}
					map2.put("number", "+"+phoneNumber);
				}
				else
				{
					if (!isDigit(phoneNumber))
					{
						phoneNumber = getNumbers(phoneNumber);
					}
					map2.put("number", phoneNumber);
				}
				list_org_phone.add(map2);
                Log.e(THIS_FILE,
                        "phoneNumber:"+phoneNumber+" haveplus:"+haveplus+" contactName:"+contactName+" LOOKUP_KEY:"+LOOKUP_KEY
                       );
                // Drops only one leading zero: "05551234" becomes "5551234" and "005" becomes
                // "05".
                if(phoneNumber.indexOf("0")==0)
                {
                	phoneNumber = phoneNumber.replaceFirst("0", "");
                }
                
                // The photo stream argument is always null here.
                userInfo xmpp_contact_info = new userInfo(contactName,phoneNumber,contactid,photoid,input);
	        	// A later row that cleans to the same number replaces the earlier userInfo.
	        	mContactsIcon_id_a.put(phoneNumber,xmpp_contact_info);
	        	listItem_username.add(phoneNumber+" "+contactName);
	        	list_tmp.add(new Content_body(contactName,phoneNumber
	        			,2130837509L,2130837720L,LOOKUP_KEY,phonetype));
            }
                
            phoneCursor.close();
        }
        
        Log.e(THIS_FILE, " getPhoneContacts process......... ");
        
        String curr = "del";
        // add an index entry for each letter A-Z that starts a contact name
		for(int index_int=0;index_int<26;index_int++)
		{
			char test = (char) (65 + index_int);
			curr = String.valueOf(test);
			int haveex = haveexistchar(curr);
			if(haveex==1)
			{
				list_tmp.add(new Content_body(curr,"del",0,0,"",0));
			}
		}
		synchronized (GetPhoneBook.userlist)
		{
			GetPhoneBook.userlist.clear();
		}
		userlistrepeat.clear();
		ContentComparator comp = new ContentComparator();
        // Each header sorts just ahead of the names that start with its letter.
        Collections.sort(list_tmp,comp);
		
		
		// Only the first row in sorted order for each number enters listItem and the maps; header
		// rows always pass the check because of "del", so the "del" key ends up mapped to the last
		// header letter.
		for(int index_int=0;index_int<list_tmp.size();index_int++)
		{
			Content_body content = list_tmp.get(index_int);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String haveexist = (String) GetPhoneBook.userlist.get(content.phonenumber);
			if(haveexist==null || content.phonenumber.equalsIgnoreCase("del"))
			{
				synchronized (GetPhoneBook.userlist)
				{
					GetPhoneBook.userlist.put(content.phonenumber, content.username);
					GetPhoneBook.user_keyup_list.put(content.phonenumber,content.lookup_key);
				}
				user_namelist.put(content.username, content.phonenumber);
				map.put("contactIcon", R.drawable.all_contact_icon);
				map.put("name", content.username);
				map.put("number", content.phonenumber);
				map.put("operate_option", R.drawable.contact_to_call);
				map.put("phonetype", content.phonetype);
				listItem.add(map);
				
			}
			else if(haveexist.equalsIgnoreCase(content.phonenumber))
			{
				synchronized (GetPhoneBook.userlist)
				{
					GetPhoneBook.userlist.put(content.phonenumber, content.username);
					GetPhoneBook.user_keyup_list.put(content.phonenumber,content.lookup_key);
				}
			}
		}
		
		// Empties the scratch list and releases the guard so that the next load can run.
		list_tmp.clear();
		
		haveloadphonebook=0;
		Log.e(THIS_FILE, "getPhoneContacts .finish");
    }
    
    
    /**
     * Reads the vCard for the lookup key and appends it to contacts.vcf in the external storage
     * root; a null or empty key does nothing, and any exception is only printed.
     */
    private void getVCF(String lookupKey) {
    	if(lookupKey==null || lookupKey.length()==0)
    	{
    		return;
    	}
    	Log.i("GetPhoneBook", "getVCF:"+lookupKey);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,lookupKey);
        try {
            AssetFileDescriptor fd =
                mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            byte[] buf = new byte[(int)fd.getDeclaredLength()];
            fis.read(buf);
            // Decodes the bytes with the platform default charset.
            String VCard = new String(buf);
            String path = Environment.getExternalStorageDirectory().toString() + File.separator  + "contacts.vcf";
            // Opens the file in append mode, so each call adds another vCard to it.
            java.io.FileOutputStream mFileOutputStream = new FileOutputStream(path ,true);
            mFileOutputStream.write(VCard.toString().getBytes());
            Log.e("Vcard",VCard);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
