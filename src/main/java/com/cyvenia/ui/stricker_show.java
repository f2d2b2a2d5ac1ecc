/*
 * Shows the stored stickers or animations of one type as a list, read from the local database, and
 * fills that database from a remote XML catalogue. onCreate takes the type from the "strickertype"
 * extra, loads rows through initDatas into Stricker_list and binds them with
 * classStrickerSimpleAdapter. A catalogue refresh runs on a worker thread. It downloads and parses
 * the XML, inserts each entry not yet stored along with its thumbnail, and fetches the entry's zip
 * of files. It then reloads the list on the UI thread and sends the STRICKER_ANIMATION broadcast
 * that makes the receiver redraw. The static shown field links the store on screen to the refresh
 * entry point, and database1 is shared by the UI thread and the worker threads.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Decompress;
import com.cyvenia.utils.HttpDownLoad;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.OperationFileHelper;
import com.cyvenia.utils.PreferencesWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;

public class stricker_show extends Activity {

	
	private static final String THIS_FILE = "stricker_show"; 
    private PreferencesWrapper prefsWrapper;
	String OPERATORNAME_STR = "OPERATORNAME";  
	String SHOWLEVEL_STR = "SHOWLEVEL";
	ProgressDialog uploadphonebookDialog = null;
	String system_use_lan = "ENG";
	
	ArrayList<HashMap<String, Object>> Stricker_list;/* 存放对应的sticker_list 里面的内容*/
	private classStrickerSimpleAdapter adapter;
	ListView stricker_number_listview;
	
	private static long last_press = 0;
	String strickertype = "";
	/**
	 * Both paths are set again in onCreate; stricker_show_filepath picks one of them by type and
	 * is the root for every file this screen downloads or unpacks.
	 */
	String sticker_filepath = Environment.getExternalStorageDirectory().toString() + "/.cyvenia/stricker/";
	String animation_filepath = Environment.getExternalStorageDirectory().toString() + "/.cyvenia/animation/";
	/**
	 * Set in onCreate to sticker_filepath or animation_filepath by a case-insensitive match on the
	 * type; otherwise it stays empty.
	 */
	String stricker_show_filepath = "";
	/**
	 * Opened lazily by initDatas or by the refresh thread, and set back to null whenever opening
	 * fails, so the next caller tries again.
	 */
	DBAdapter database1 = null;
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static link only if it still points here: another stricker_show, such as the
		// animation store opened from the label, may have replaced it in its own onCreate, and
		// that newer store must stay reachable by refresh.
		if (shown == this)
			shown = null;
		if(database1 != null){
			if (database1!=null&&database1.isOpen()){
				database1.close();
			}
		}
		if(uploadphonebookDialog != null)
			uploadphonebookDialog.dismiss();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(stricker_animation_Receiver);
	}

	
	/*接收sticker/animation更新的广播，刷新列表*/
	int acctivenumber = 0;
	private BroadcastReceiver stricker_animation_Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent i) {
			
			// The adapter is built in onCreate after the receiver is registered, so a broadcast
			// that arrives earlier is ignored. initDatas refills the same list object the adapter
			// holds, so notifyDataSetChanged is enough to show new rows.
			if (adapter != null) {
				initDatas();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** The store on screen, whose catalogue the home screen refreshes. */
	static stricker_show shown = null;

	/** The catalogue refresh the home screen runs when the store asks for it. */
	static void refresh(Context context) {
		// Reads the static once into a local, so a concurrent clear in onDestroy cannot turn it
		// null between the check and the call. The URL is the string resource with the type
		// appended.
		stricker_show store = shown;
		if (store != null)
			store.Get_Stricker_Animation_Xml(context.getString(R.string.stricker_catalogue_url) + store.strickertype, store.strickertype);
	}
	
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Set first, so refresh can reach this store as soon as it exists.
	        shown = this;
	        
	        setContentView(R.layout.stricker_show);
	        sticker_filepath= Environment.getExternalStorageDirectory().toString() + "/.cyvenia/stricker/";
	        animation_filepath= Environment.getExternalStorageDirectory().toString() + "/.cyvenia/animation/";
	        IntentFilter filter = new IntentFilter("com.cyvenia.service.STRICKER_ANIMATION");
			registerReceiver(stricker_animation_Receiver, filter);

	 		
	 		String country = Locale.getDefault().getCountry();
	 		String language = Locale.getDefault().getLanguage();
	 		
	 		// Example: a zh_TW or zh_HK locale gives "ZHT" and zh_CN gives "ZHS". Any other
	 		// locale, including zh_SG or a bare "zh" with an empty country, stays "ENG".
	 		system_use_lan = "ENG";
	 		
	 		if(language != null 
	 				&& language.equalsIgnoreCase("zh")){
		 		if(country != null 
		 				&& country.equalsIgnoreCase("HK"))
		 			system_use_lan = "ZHT";
		 		if(country != null 
		 				&& country.equalsIgnoreCase("TW"))
		 			system_use_lan = "ZHT";
		 		if(country != null 
		 				&& country.equalsIgnoreCase("CN"))
		 			system_use_lan = "ZHS";
		 		
	 		}
	 		
	 		Intent intent=getIntent();
	 		// Null when the extra is missing; initDatas then queries with null, and neither type
	 		// branch below sets the file path.
	 		strickertype = intent.getStringExtra("strickertype"); 
	 		initDatas();
	 		prefsWrapper = new PreferencesWrapper (this);
	 		// Created and hidden at once; onDestroy dismisses it.
	 		uploadphonebookDialog=ProgressDialog.show(this, "", "wait.....", true, true);
	 		uploadphonebookDialog.hide();
    		/*生成Stricker_list对应的适配器*/
    		adapter = new classStrickerSimpleAdapter(this, Stricker_list,R.layout.stricker_show_item, new String[] {"serial_num","level"}, new int[]{R.id.line1,R.id.entiere_line});
    		Log.d(THIS_FILE,"onCreate  StrickerBody:" + strickertype);
    		TextView textView_operate = (TextView)this.findViewById(R.id.textView_operate);
    		// Only the sticker store wires its label, opening a second instance of this activity
    		// for animations; the animation branch sets no listener.
    		if(strickertype !=null
    				&& strickertype.equalsIgnoreCase("stricker")){
    			stricker_show_filepath = sticker_filepath;
    			textView_operate.setText(R.string.stricker_play);
    			// the label leads on to the animation store
    			textView_operate.setOnClickListener(v -> startActivity(new Intent(this, stricker_show.class).putExtra("strickertype", "animation")));
    		}
    		
    		if(strickertype !=null
    				&& strickertype.equalsIgnoreCase("animation")){
    			stricker_show_filepath = animation_filepath;
    			textView_operate.setText(R.string.animation_play);
    		}
    		
    		
    		// SipHome.downallsticker is a static timestamp, stamped before sending. The request
    		// goes out at most once per 600,000 ms across every opening of either store. For
    		// example, opening the sticker store and then the animation store a minute later sends
    		// only one broadcast.
    		if(System.currentTimeMillis() - SipHome.downallsticker > (60L * 10L  * 1000L)) // 10min再刷新
			{
    			SipHome.downallsticker = System.currentTimeMillis();
    			Intent intenttumbl = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
				intenttumbl.putExtra("type","stricker&animation");
				sendBroadcast(intenttumbl);
			}
    		
			stricker_number_listview = (ListView) this.findViewById(R.id.stricker_number_listview);
			// classStrickerSimpleAdapter.getView never calls the superclass version, so the
			// from/to arrays given to its constructor play no part in drawing rows.
			stricker_number_listview.setAdapter(adapter);
	 	}
	    
    @Override 
    protected void onResume() { 
    	super.onResume();  
    	   
    }
    
    
    
    /**
     * Rebuilds Stricker_list in place from every database row of the current type. Clearing rather
     * than replacing the list keeps the adapter pointing at the same object. Every caller runs on
     * the UI thread: onCreate, the receiver and runOnUiThread.
     */
    private void initDatas() {
    	if(Stricker_list==null)
    		Stricker_list = new ArrayList<HashMap<String, Object>>();
    	else
    		Stricker_list.clear();
    	
    	if(database1 == null)
    		database1 = new DBAdapter(this);
   	    
   	  try{
	   	 // An SQLException from open or from the query drops database1 and returns with the list
	   	 // already cleared, so the screen shows no rows until a later call succeeds.
	   	 if (database1!=null&&!database1.isOpen())
	   	 {
	   	    database1.open();
	   	 }
   	  
	   	/*初始化数据库中的*/
	   	Cursor c = database1.GetStrickerByType(strickertype);
		
		HashMap<String, Object> multi_bandInfo ;
		if(c!=null)
		{
				// The reads rely on fixed column positions: 1 to 10 and 12 to 13 hold text, 11
				// holds the thumbnail blob, and column 0 is not read.
				for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){	
				String serial_num = c.getString(1);
				String sys_name = c.getString(2);
				String name = c.getString(3);
				String c_name = c.getString(4);
				String c_name_s = c.getString(5);
				String desc = c.getString(6);
				String c_desc = c.getString(7);
				String c_desc_s = c.getString(8);
				String price = c.getString(9);
				String image_url = c.getString(10);
				String isbuy = c.getString(12);
				// Shadows the field of the same name; this is the type stored in the row.
				String strickertype = c.getString(13);
				
				byte[] photo = c.getBlob(11);
				Bitmap bmpout = null;
				
				
				// A null blob leaves "photo" null in the map, and getView then sets no icon for
				// that row.
				if(photo != null){
					bmpout = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
				
				multi_bandInfo = new HashMap<String, Object>();

	           

				multi_bandInfo.put("serial_num", serial_num);
				multi_bandInfo.put("sys_name", sys_name);
				multi_bandInfo.put("name", name);
				multi_bandInfo.put("c_name", c_name);
				multi_bandInfo.put("c_name_s", c_name_s);
				multi_bandInfo.put("desc", desc);
				multi_bandInfo.put("c_desc", c_desc);
				multi_bandInfo.put("c_desc_s", c_desc_s);
				multi_bandInfo.put("price", price);	
				multi_bandInfo.put("image_url", image_url);
				multi_bandInfo.put("isbuy", isbuy);
	            multi_bandInfo.put("strickertype", strickertype);
            	multi_bandInfo.put("photo", bmpout);

	            
	            if(isbuy != null
	            		&& isbuy.equalsIgnoreCase("1")){
	            	Stricker_list.add(multi_bandInfo);
	            }else{
	            	Stricker_list.add(multi_bandInfo);
	            }
		
			}
			c.close();
		}
   	  }catch(android.database.SQLException e){
   		  database1 = null;
   		  return;
   	  }
   	Log.d(THIS_FILE,"initDatas  Stricker_list:" + Stricker_list);
    }

	/**
	 * PNG is lossless, so the quality of 100 is ignored. The bytes carry the row's icon to
	 * stricker_details as the "imageicon" extra.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	private boolean isDigit(String strNum) { 
		Pattern pattern = Pattern.compile("[0-9]{1,}"); 
		Matcher matcher = pattern.matcher(strNum); 
		return matcher.matches(); 
		}
    
	/**
	 * Builds a map keyed by each "sticker" element's serial_num attribute, each value holding that
	 * element's eight attributes. Other element names, compared without case, are passed over. A
	 * repeated serial_num keeps the last element. Null input gives null. A parse error ends the
	 * loop and returns what was read so far, so a truncated file yields the entries before the
	 * break.
	 */
	public HashMap<String, Object> readStrickerAnimation(StringBuffer sbstring) {
		if(sbstring == null)
			return null;
		
		HashMap<String, Object> readmap = new HashMap<String, Object>();
		readmap.clear();
		InputStream inStream = new ByteArrayInputStream(sbstring.toString()
				.getBytes());
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nametag; 
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				
					break;
				case XmlPullParser.START_TAG:
					nametag = parser.getName();
					
					
					if (nametag.equalsIgnoreCase("sticker")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String serial_num = parser.getAttributeValue(null,
								"serial_num");
						String sys_name = parser.getAttributeValue(null,
								"sys_name");
						String name = parser.getAttributeValue(null, "name");
						String c_name = parser
								.getAttributeValue(null, "c_name");
						
						String desc= parser.getAttributeValue(null, "desc");
						String c_desc = parser.getAttributeValue(null, "c_desc");
						String price = parser.getAttributeValue(null, "price");
						String image_url = parser.getAttributeValue(null,"image_url");

						map.put("serial_num", serial_num);
						map.put("sys_name", sys_name);
						map.put("name", name);
						map.put("c_name", c_name);
						map.put("desc", desc);
						map.put("c_desc", c_desc);
						map.put("price", price);
						map.put("image_url", image_url);
					
						readmap.put(serial_num, map);
					}
					break;
				case XmlPullParser.END_TAG:
					nametag = parser.getName();
					break;
				
				}
				eventType = parser.next();
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return readmap;

	}
    
    /**
     * Starts one worker thread that refreshes the stored catalogue of the given type from the URL;
     * an empty URL or a null type does nothing. The arguments travel to the thread in httpmap.
     */
    private void Get_Stricker_Animation_Xml(String strickeranimation,final String strickertype) {

    	Log.d(THIS_FILE,"Get_Stricker_Animation_Xml  strickeranimation:" + strickeranimation);
		if(strickeranimation == null
				|| strickeranimation.length() == 0)
			return;
		
		if(strickertype == null)
			return;
		
		final HashMap<String,Object> httpmap = new HashMap<String,Object>();
		httpmap.put("strickeranimation", strickeranimation);
		httpmap.put("strickertype", strickertype);
		
		httptumblRunnable r = new httptumblRunnable(httpmap) {

			public void run() {
				String rebuf = null;
				HashMap<String, Object> map;
				String strickeranimation = (String) this.httpmap.get("strickeranimation");
				String strickertype = (String) this.httpmap.get("strickertype");

				Log.d(THIS_FILE," strickeranimation :" + strickeranimation);
		    	try{
		    		// A download failure leaves rebuf null, and the thread then ends without
		    		// changes.
		    		rebuf=HttpDownLoad.GetHttp_proxy_String(strickeranimation);
		    	} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				boolean havechange = false;
				if(rebuf != null)
				{
			    	StringBuffer sbstring = new StringBuffer(rebuf);
					
					map = readStrickerAnimation(sbstring);
					Log.d(THIS_FILE," map :" + map);
				    	
					for (String key : map.keySet()) {
						Log.d(THIS_FILE,key+"="+ map.get(key));

						HashMap<String, Object> mapbody = (HashMap<String, Object>)map.get(key);
						if(mapbody != null)
						{
							// If the database cannot be opened, the whole thread returns. Entries
							// already inserted in this pass then get neither the list reload nor
							// the broadcast.
							if(database1 == null){
						   		 database1 = new DBAdapter(stricker_show.this);
						   		 try{
						   			 database1.open();
						   		 }catch(android.database.SQLException e){
						   			 database1 = null;
						   			 return;
						   		 }
						   	}
							
							String serial_num = (String) mapbody.get("serial_num");
							String sys_name = (String) mapbody.get("sys_name");
							String image_url = (String) mapbody.get("image_url");									
							// Catalogue entries carry only c_name and c_desc, so the same values
							// fill the c_name_s and c_desc_s columns. Every new entry is stored
							// with isbuy "N".
							String c_name_s = (String) mapbody.get("c_name");
							String c_desc_s= (String) mapbody.get("c_desc");
							
							mapbody.put("strickertype", strickertype);
							mapbody.put("c_name_s", c_name_s);
							mapbody.put("c_desc_s", c_desc_s);
							mapbody.put("isbuy", "N");
							Cursor c = database1.GetStrickerByNameAndID(serial_num, sys_name);
							Log.d(THIS_FILE,"serial_num:" + serial_num + " sys_name:" + sys_name + " c:" + c);
							// Skips entries without a serial number or system name, or whose
							// lookup cursor is null, and skips entries already stored. Running the
							// same catalogue twice therefore inserts nothing the second time.
							if(serial_num == null
									|| serial_num.length() == 0
									|| sys_name == null
									|| sys_name.length() == 0
									|| c == null)
							{
								if (c != null)
									c.close();
								continue;
							}
							if(c.getCount() > 0)
							{
								c.close();
								continue;
							} 
							c.close();
								
							
							// The result is treated as a file name under the type's folder and is
							// null on failure; such an entry is skipped and tried again on the
							// next refresh.
							String FileAddress = HttpDownLoad.GetHttp_Strickerimage_String(image_url,stricker_show_filepath,"test-ja");
							if(FileAddress != null){
								Bitmap mimiThumb = BitmapFactory.decodeFile(stricker_show_filepath + FileAddress);
								// The decoded bitmap goes into the map handed to InsertStricker,
								// so the downloaded file is no longer needed and is deleted. An
								// image that fails to decode leaves the entry uninserted.
								if (mimiThumb != null) {
									deletethumbbitmap(stricker_show_filepath + FileAddress);
									mapbody.put("photo", mimiThumb);
									
									database1.InsertStricker(mapbody);
									// The zip download runs on its own thread and is not awaited,
									// so the list may update before an entry's files are unpacked.
									DownFileListImage(mapbody);
									havechange = true;
								}
							}
						}
					}
					
					// The list is reloaded on the UI thread, which reads it, before the broadcast,
					// so the receiver's notifyDataSetChanged redraws rows that include the inserts.
					if(havechange == true)
					{
						runOnUiThread(new Runnable() {
							public void run() {
								initDatas();
							}
						});
						/* 发送sticker change的广播 */ 
						Intent stricker_broadcast = new Intent("com.cyvenia.service.STRICKER_ANIMATION");
						sendBroadcast(stricker_broadcast);	
					}
				}
			}
		};
		new Thread(r).start();
		
	
	}
    /**
     * Base for the worker runnables. The constructor copies the given map, so later changes to the
     * caller's map do not reach the thread, though the values inside are shared. Subclasses
     * override the empty run.
     */
    private abstract class httptumblRunnable implements Runnable {
        HashMap<String, Object> httpmap = null;
        public httptumblRunnable(HashMap<String, Object> httpmap) {
        	this.httpmap = new HashMap<String, Object>();
        	if(httpmap != null)
        		this.httpmap.putAll(httpmap);
		}
       public void run() {

    	   
       }
    }
    
	/**
	 * Fetches the entry's zip, found by changing a trailing ".png" in image_url to ".zip", so
	 * ".../cat.png" becomes ".../cat.zip". A URL without that ending is fetched unchanged. The zip
	 * is unpacked into a folder named after sys_name under the type's path. A null or empty body
	 * is ignored.
	 */
	private void DownFileListImage(HashMap<String, Object> StrickerBody)
	{
		Log.d(THIS_FILE,"Mutli_icon_download  StrickerBody:" + StrickerBody);
		if(StrickerBody == null
				|| StrickerBody.size() == 0
				)
			return;
		final HashMap<String,Object> httpmap = new HashMap<String,Object>();
		httpmap.putAll(StrickerBody);
		
		
		httptumblRunnable r = new httptumblRunnable(httpmap) {

			public void run() 
			{
				String image_url = (String) this.httpmap.get("image_url");
				String sys_name = (String) this.httpmap.get("sys_name");

				String FileListUrl = image_url.replaceFirst("\\.png$", ".zip");
				Log.d(THIS_FILE, "download DownFileListImage image_url :" + image_url + " FileListUrl:" + FileListUrl);
				
				String FileAddress = HttpDownLoad.GetHttp_Strickerimage_String(FileListUrl,stricker_show_filepath,"test-ja");
							
				if( FileAddress != null){
					String zipFilename = stricker_show_filepath + FileAddress;
					String unzipLocation = stricker_show_filepath + sys_name + "/";
					Log.d(THIS_FILE, "download DownFileListImage zipFilename :" + zipFilename + " unzipLocation:" + unzipLocation);
					// Unpacks only when that folder resolves below the type's path, so a sys_name
					// such as "../x" is not unpacked. The zip file is deleted either way.
					if (isInsideFolder(stricker_show_filepath, unzipLocation)) {
						Decompress d = new Decompress(zipFilename, unzipLocation); 
						d.unzip();
						// Removes the "__MACOSX" metadata folder that archives made on macOS may
						// contain.
						String delfile = unzipLocation + "__MACOSX/";
						File delf =  new File(delfile);
						if(delf.exists()){
							OperationFileHelper.RecursionDeleteFile(delf);
						}
					}
					File delf1 =  new File(zipFilename);
					if(delf1.exists()){
						delf1.delete();
					}
					
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * Compares canonical paths, with ".." and links resolved. Example: base ".../stricker/"
	 * resolves to ".../stricker" and ".../stricker/abc/" to ".../stricker/abc", which starts with
	 * ".../stricker/", giving true. An empty sys_name gives ".../stricker//", which resolves to
	 * the base itself and returns false. A path that cannot be resolved also returns false.
	 */
	private boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A null path or a missing file does nothing, and a failed delete is not reported.
	 */
	private void deletethumbbitmap(String Filepath) {

		if (Filepath == null)
			return;
		File file = new File(Filepath);
		if (file.exists()) {
			file.delete();
		}
	}
	

	/* 适配器 */
	public class classStrickerSimpleAdapter extends SimpleAdapter {
		/**
		 * Used only to inflate row layouts.
		 */
		Context mcontext;

		public classStrickerSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		/**
		 * Reuses convertView through the ViewHolder kept in its tag, so findViewById runs only
		 * when a row is first inflated. Every call rebinds the name, price, icon and a new click
		 * listener.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.stricker_show_item, null);
				holder = new ViewHolder();
				holder.strickerIcon = (ImageView) convertView
						.findViewById(R.id.strickerIcon);
				holder.stricker_line = (LinearLayout) convertView
						.findViewById(R.id.stricker_line);
				holder.strickername = (TextView) convertView
						.findViewById(R.id.strickername);
				holder.ispaided = (TextView) convertView
						.findViewById(R.id.ispaided);
				holder.periodofuse = (TextView) convertView
						.findViewById(R.id.periodofuse);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row is the map at this position of Stricker_list.
			@SuppressWarnings("unchecked")
			
			Map<String, Object> content = (Map<String, Object>) adapter.getItem(position);
			String name = (String) content.get("name");

			String price = (String) content.get("price");
		
			
			holder.ispaided.setText(price);
			// Every row gets the same period-of-use label.
			holder.periodofuse.setText(R.string.stricker_nulimited);
			
			// A price of "0" shows the free label instead. A missing or non-numeric price is
			// shown as it is, never as free.
			float Price_value = Float.NaN;
			try {
				Price_value = Float.valueOf(price);
			} catch (RuntimeException e) {
			}
			
			// Any parsed price at or below 0.1 counts as free, so "0.05" and "0.1" also show the
			// free label while "0.5" shows "0.5". NaN fails every comparison, so an unparsed price
			// keeps its text.
			if (Price_value <= 0.1) {
				holder.ispaided.setText(R.string.stricker_free);

			}
			
			
			
			holder.strickername.setText(name);	
			Bitmap imageicon = (Bitmap) content.get("photo");
			if (imageicon != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(),imageicon);
				
				holder.strickerIcon.setImageDrawable(drawable);
			}
			// Keeping the row map in the tag lets the listener read the row that was clicked, even
			// after the view is reused for another position.
			holder.stricker_line.setTag(content);
			
			holder.stricker_line.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Passes every field of the row to stricker_details as extras. The icon goes
					// as PNG bytes, or as null when the row has none, and keys missing from the
					// map are sent as null.
					Intent intent = new Intent(stricker_show.this, stricker_details.class);
					
					@SuppressWarnings("unchecked")
					Map<String, Object> nmap = (Map<String, Object>) v.getTag();
					String sys_name = (String) nmap.get("sys_name");
					String name = (String) nmap.get("name");
					
					String c_name = (String) nmap.get("c_name");
					String c_name_s = (String) nmap.get("c_name_s");
					String image_url = (String) nmap.get("image_url");				
					String price = (String) nmap.get("price");
					Bitmap photo = (Bitmap) nmap.get("photo");
					
					String desc= (String) nmap.get("desc");
					String c_desc = (String) nmap.get("c_desc");
					
					String isbuy = (String) nmap.get("isbuy");
					
					String serial_num = (String) nmap.get("serial_num");
					
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// 读取图片到ByteArrayOutputStream
					if (photo != null)
						photo.compress(Bitmap.CompressFormat.PNG, 100,	baos);
					String strickertype = (String) nmap.get("strickertype");
					
					intent.putExtra("c_desc",c_desc);
					intent.putExtra("desc",desc);
					
					intent.putExtra("sys_name", sys_name);
					intent.putExtra("name", name);
					intent.putExtra("c_name", c_name);
					intent.putExtra("c_name_s", c_name_s);
					
					intent.putExtra("image_url", image_url);
					intent.putExtra("price", price);
					intent.putExtra("isbuy", isbuy);
					intent.putExtra("serial_num", serial_num);
					
					
					intent.putExtra("imageicon", photo == null ? null : Bitmap2Bytes(photo));
					intent.putExtra("strickertype", strickertype);

				
					
				
					stricker_show.this.startActivity(intent);	
					
					
				}
				
			});
			

			return convertView;
		}
		

	}
	
	/**
	 * Caches one row's child views; getView stores it in the row view's tag.
	 */
	public class ViewHolder {
		LinearLayout stricker_line;
		public ImageView strickerIcon;
		public TextView strickername;
		public TextView ispaided;
		public TextView periodofuse;
		
	}
}
