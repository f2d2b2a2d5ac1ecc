/*
 * Shows the details and images of one sticker or animation pack, fetches and unpacks the pack's
 * archive when its folder holds no images yet, and sends purchase requests. onCreate reads the
 * pack fields from the launching Intent and picks a storage folder from "strickertype". It then
 * loads that folder's image files into StickerImage_body records, splits them into pages of eight
 * and builds a ViewPager of GridViews framed by two blank pages, with one dot per page. A
 * background thread downloads and unzips the archive, then broadcasts an intent whose receiver
 * rebuilds the pager on the main thread. Purchases are XML bodies sent through a Messenger to the
 * bound httpgetdataserver, and its reply carrying request id 61 shows an error or success dialog,
 * marks the pack bought for a self purchase and messages each chosen friend.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.animation.AnimationGifView;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Decompress;
import com.cyvenia.utils.HttpDownLoad;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.LoginErrorshowDialog;
import com.cyvenia.utils.PreferencesWrapper;
import com.cyvenia.utils.StickerImageViewPagerAdapter;
import com.cyvenia.utils.StickerImage_body;
import com.cyvenia.utils.httpgetdataserver;
import com.cyvenia.utils.openfilelist;
import com.cyvenia.utils.xmppsetting;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

/**
 * The activity is also the item-click listener of every page's GridView; Init_viewPager registers
 * it on each grid it creates.
 */
public class stricker_details extends Activity implements AdapterView.OnItemClickListener
{
	  private static final String THIS_FILE = "stricker_details";


		/**
		 * Static, so it is shared by every instance: onCreate sets it to 1 and onDestroy back to
		 * 0, and the reply handler shows its dialogs only while it is non-zero.
		 */
		static int dail_is_show=0;
	  
	   
	  String getUserName="";
	 
		/**
		 * Static time in milliseconds of the last accepted grid click or WebView touch;
		 * onItemClick moves it only when at least 800 ms have passed since the stored value, and
		 * the WebView touch listener moves it on every event.
		 */
		private  static long last_press=0;

		/**
		 * Assigned only in SetStickerImage_user_init_data, just before Init_viewPager and
		 * Init_Point create views with it, so those two must not run before that assignment.
		 */
		private Context context;
		private ViewPager strickimage_face;
		/**
		 * One adapter per real page, where index i belongs to Sticker_Image_list.get(i);
		 * onItemClick picks the adapter of the visible page through current.
		 */
		private List< DetailsImageAdapter> Sticker_Image_Adapters;
		private ArrayList<ImageView> strickimage_pointViews;
		/**
		 * Holds a blank view, one GridView per real page and another blank view, so its size is
		 * always the page count plus two.
		 */
		private ArrayList<View> pageViews;



		private PreferencesWrapper prefsWrapper;

		
		
		  String OPERATORNAME_STR = "OPERATORNAME";
		  String SHOWLEVEL_STR = "SHOWLEVEL";
		  private LinearLayout  strickerimage_layout_point;
		  String strickertype="";

		  /**
		   * Created and hidden at once in onCreate; the reply handler hides it for every reply and
		   * dismisses it for request 61, and onDestroy dismisses it.
		   */
		  ProgressDialog uploadphonebookDialog = null;
		  		/**
		  		 * Replaced in onCreate by the display's densityDpi; at 240 or below icons are
		  		 * scaled to 100 px wide, above it to 150 px, e.g. 320 dpi gives 150.
		  		 */
		  		int g_densityDpi=150;
		  
		 	/**
		 	 * Stays "ENG" unless the locale language is zh; ZHT or ZHS then switches the shown
		 	 * name and description to c_name and c_desc.
		 	 */
		 	String system_use_lan="ENG";
		 	
		 	/**
		 	 * Both storage folders are set again in onCreate to the same values; the chosen one is
		 	 * copied into stricker_details_filepath.
		 	 */
		 	String sticker_filepath=Environment.getExternalStorageDirectory().toString()+ "/.cyvenia/stricker/";
		 	
		 	String animation_filepath=Environment.getExternalStorageDirectory().toString()+ "/.cyvenia/animation/";
		 	
		 	

		  /**
		   * Passed as replyTo with every message to the service, so its replies arrive in
		   * httpClientHandler_Mutli_Band, which is built with the activity and so runs on the main
		   * thread.
		   */
		  final Messenger httpstrickerMessenger = new Messenger(new httpClientHandler_Mutli_Band());
		  Messenger mService_stricker_animation = null;
		  /**
		   * Message codes shared with the service: REGISTER on connect, UNREGISTER before
		   * unbinding, SET_INT_VALUE for requests, and SET_STRING_VALUE for the replies the
		   * handler reads.
		   */
		  static final int MSG_REGISTER_CLIENT = 1;
		  static final int MSG_UNREGISTER_CLIENT = 2;
		  static final int MSG_SET_INT_VALUE = 3;
		  static final int MSG_SET_STRING_VALUE = 4;
		  static final int GET_HTTP_DATA_STATE = 0;
		  /**
		   * Holds the result of bindService; doUnbindhttpgetService and sendMessageToService act
		   * only while it is true.
		   */
		  boolean mhttpgetIsBound = false;
		  
		  LinearLayout linearout_sticker;
	      String sys_name="";
		  String name="";
		  String c_name="";
		  String c_name_s="";
		  
		  String image_url="";
		  String price="";
		  String desc="";
		  String c_desc="";
		  String serial_num="";
		  
		  /**
		   * Filled from the friend picker's result and set to null by a self purchase; the success
		   * branch of the reply handler reads it when its thread runs, not when the request was
		   * sent.
		   */
		  String friendsnumber[];
		  /**
		   * Stays empty when strickertype is neither "stricker" nor "animation", and then the
		   * image folder becomes just sys_name followed by a slash.
		   */
		  String stricker_details_filepath="";
		  
		  /**
		   * Set to 1 by the purchase_forself button and 0 by purchase_forfriends; on a successful
		   * reply, 1 triggers the isbuy update in the database.
		   */
		  int buy_it_for_self=0;
		  
		  /**
		   * Receives the broadcast the download thread sends after unzipping and, on the main
		   * thread, rereads the pack folder and rebuilds the whole pager, dots included.
		   */
		  private BroadcastReceiver stricker_animation_Receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Intents without a "type" extra, or with another value, are ignored.
					String type = intent.getStringExtra("type"); 
					if(type!=null&&type.equalsIgnoreCase("down"))
					{
						 int imagesize=150;
						 if(g_densityDpi<=240)
							  imagesize=100;
						 ArrayList<HashMap<String, Object>> strickerimagelist=getStricker_Icon_fromFile(stricker_details_filepath+sys_name+"/",imagesize,imagesize,0);
						 SetStickerImage_user_init_data(strickerimagelist);
						 
					}
				}
		  };
		  
		  
		  @Override
		protected void onDestroy() {
			super.onDestroy();
			dail_is_show=0;
			if(uploadphonebookDialog!=null)
				uploadphonebookDialog.dismiss();
			// Matches the registerReceiver call in onCreate, so each create and destroy pair
			// registers and unregisters exactly once.
			unregisterReceiver(stricker_animation_Receiver);
			try {
				doUnbindhttpgetService();
			} catch (Exception e) {
				Log.e(THIS_FILE, "Not possible to unregister ", e);
			}
			
		}  
		  
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.stricker_details);
			dail_is_show=1;


			// The preferences file name comes from a string resource with a fixed fallback; the
			// stored username becomes the "pin" value in purchase XML and the second parameter of
			// each request.
			String getsharename=getResources().getString(R.string.pres_share_name);
			if(getsharename==null)
				getsharename="comnet_pres_share";
			SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
			getUserName = sp.getString("username","");
			
			
			sticker_filepath=Environment.getExternalStorageDirectory().toString()+ "/.cyvenia/stricker/";
			 	
			animation_filepath=Environment.getExternalStorageDirectory().toString()+ "/.cyvenia/animation/";
			
			// Registered before the download thread starts, so the broadcast that thread sends
			// after unzipping cannot arrive before a receiver exists.
			registerReceiver(stricker_animation_Receiver, new IntentFilter("com.cyvenia.service.STRICKER_ANIMATION_DETAILS"));
			 

			// Only three countries are checked: zh_HK and zh_TW give ZHT, zh_CN gives ZHS, and any
			// other pair such as zh_SG or en_US stays ENG.
			String getCountry=Locale.getDefault().getCountry();
			String getLanguage=Locale.getDefault().getLanguage();
			system_use_lan="ENG";
			if(getLanguage!=null&&getLanguage.equalsIgnoreCase("zh"))
			{
				if(getCountry!=null&&getCountry.equalsIgnoreCase("HK"))
				{
					system_use_lan="ZHT";
				}
				
				if(getCountry!=null&&getCountry.equalsIgnoreCase("TW"))
				{
					system_use_lan="ZHT";
				}
				
				if(getCountry!=null&&getCountry.equalsIgnoreCase("CN"))
				{
					system_use_lan="ZHS";
				}
				
			}
	 	      
			
			
				         
		 	     		
				         // Read before any icons are loaded, because the icon width chosen below
				         // depends on it.
				         DisplayMetrics metic = new DisplayMetrics();
				         getWindowManager().getDefaultDisplay().getMetrics(metic);

				             g_densityDpi = metic.densityDpi;
				 

				         Log.e(THIS_FILE," chat_option_stricker g_densityDpi:--"+g_densityDpi);
				 
				    
	        // Every pack field comes from the launching Intent's extras; an extra that is missing
	        // leaves its field null.
	        strickertype=getIntent().getStringExtra("strickertype");
	        
			 sys_name=getIntent().getStringExtra("sys_name");
				     name=getIntent().getStringExtra("name");
				     c_name=getIntent().getStringExtra("c_name");
				     c_name_s=getIntent().getStringExtra("c_name_s");
				     image_url=getIntent().getStringExtra("image_url");
				     price=getIntent().getStringExtra("price");
				     
				     
				    // A missing or empty byte array leaves the icon view as the layout defines it;
				    // otherwise the bytes are decoded into a Bitmap for it.
				    byte imageicon[]=getIntent().getByteArrayExtra("imageicon");
				     desc=getIntent().getStringExtra("desc");
				     c_desc=getIntent().getStringExtra("c_desc");
				     serial_num=getIntent().getStringExtra("serial_num");		     
				     
				
						 ImageView strickerIcon=(ImageView)findViewById(R.id.strickerIcon);
						 if(imageicon!=null&&imageicon.length>0)
						 {
							 Bitmap b = BitmapFactory.decodeByteArray(imageicon, 0, imageicon.length);
							

							 strickerIcon.setImageBitmap(b);
				
						 }
				
				TextView ispaid=(TextView)findViewById(R.id.ispaid);
				ispaid.setText(price);
				
				// The price text is parsed as a float and values at or below 0.1 show the free
				// label instead, e.g. "0" or "0.05" show free while "0.99" shows as given.
				float f=Float.valueOf(price);
				
				if(f<=0.1)
				{
					ispaid.setText(R.string.stricker_free);
				}
				
				TextView descname=(TextView)findViewById(R.id.descname);
				descname.setText(desc);
				
				// Either Chinese code replaces the English description with c_desc, which may be
				// null if the Intent lacked it.
				if(system_use_lan.equalsIgnoreCase("ZHT")||system_use_lan.equalsIgnoreCase("ZHS")||system_use_lan.equalsIgnoreCase("ZHT"))
				{
					descname.setText(c_desc);
				}
				
				TextView strickername=(TextView)findViewById(R.id.strickername);
				strickername.setText(name);
				if(system_use_lan.equalsIgnoreCase("ZHT")||system_use_lan.equalsIgnoreCase("ZHS")||system_use_lan.equalsIgnoreCase("ZHT"))
				{
					strickername.setText(c_name);
				}
				
				TextView periodofuse=(TextView)findViewById(R.id.periodofuse);
				// The period of use always shows the unlimited text, whatever the pack.
				periodofuse.setText(R.string.stricker_nulimited);
		
				
    	         initDatas();
    	         prefsWrapper = new PreferencesWrapper(this);

	               // Showing and hiding right away creates the dialog once, so later code only
	               // toggles or dismisses the same instance.
	               uploadphonebookDialog =ProgressDialog.show(this, "", "wait.....", true,true);
		            uploadphonebookDialog.hide();


		            
		         Log.d(THIS_FILE, "onCreate  StrickerBody:"+strickertype);
		            
		         // strickertype chooses which storage folder the pack's images and archive live
		         // in, e.g. "animation" selects the animation folder.
		         if(strickertype!=null&&strickertype.equalsIgnoreCase("stricker"))
		         {
		        	 stricker_details_filepath=sticker_filepath;
		        	 
		         }
		         if(strickertype!=null&&strickertype.equalsIgnoreCase("animation"))
		         {
		        	 stricker_details_filepath=animation_filepath;
		         }
		        
		         
		         Button download_stricker=(Button)this.findViewById(R.id.download_stricker);
		         // This button only opens PurchaseDialog at the bottom of the screen; the actual
		         // request is built by that dialog's buttons.
		         download_stricker.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View arg0) 
						{
							PurchaseDialog cd = new PurchaseDialog(stricker_details.this);
							Window window = cd.getWindow();  
						    window.setGravity(Gravity.BOTTOM);  
						    window.setWindowAnimations(R.style.mystyle);
							cd.show();
							
						}
					});
		         
		         // Binding is asynchronous, so until onServiceConnected runs sendMessageToService
		         // drops any request without sending it.
		         doBindhttpgetService();
		         // Type 0 returns every file in the folder; each icon is scaled to the chosen
		         // width with its aspect ratio kept.
		         int imagesize=150;
		         if(g_densityDpi<=240)
					  imagesize=100;
		         ArrayList<HashMap<String, Object>> strickerimagelist=getStricker_Icon_fromFile(stricker_details_filepath+sys_name+"/",imagesize,imagesize,0);
				 SetStickerImage_user_init_data(strickerimagelist);
				
				 // The thread reads these values from its own copy, made by the httptumblRunnable
				 // constructor, so it uses the pack fields as they were at this point.
				 HashMap<String, Object> httpmap = new HashMap<String, Object>();
			      httpmap.put("stricker_show_filepath",stricker_details_filepath);
			      httpmap.put("sys_name",sys_name);
			      httpmap.put("name",name);
			      httpmap.put("c_name",c_name);
			      httpmap.put("c_name_s",c_name_s);
			      httpmap.put("image_url",image_url);
			      httpmap.put("serial_num",serial_num);
			      
			      
			         httptumblRunnable r = new httptumblRunnable(httpmap){

			                public void run() {
				    	 // Runs off the main thread, so it touches no views and reports completion
				    	 // only through the broadcast below.
				    	 String image_url = (String)httpmap.get("image_url");
					
				    	 String stricker_show_filepath= (String)httpmap.get("stricker_show_filepath");
					      String sys_name= (String)httpmap.get("sys_name");
				    	 
					      // remove a stale archive before downloading it again
					      String FileListUrl=stricker_show_filepath+sys_name+".zip";
						File f=new File(FileListUrl);
						if(f.exists())
						{
							f.delete();
						}
			    	 // Each replaceFirst is anchored to the end, so at most one extension changes,
			    	 // e.g. ".../pack1.png" becomes ".../pack1.zip"; a URL ending in anything else
			    	 // is used unchanged.
			    	 String FileListUrlzip=image_url.replaceFirst("\\.png$",".zip").replaceFirst("\\.gif$",".zip").replaceFirst("\\.jpg$",".zip");
			    	 Log.d(THIS_FILE,"download DownFileListImage image_url :"+image_url+" FileListUrlzip:"+FileListUrlzip);
			    	 // The archive is saved into the pack's storage folder; a null result skips
			    	 // unzipping and the broadcast, so the pager keeps showing no images.
			    	 String FileAddress = HttpDownLoad.GetHttp_Strickerimage_String(FileListUrlzip,stricker_show_filepath,"test-ja");
			    		

							if(FileAddress!=null)
							{
								// The returned name is relative to the storage folder, and the
								// archive is unpacked into the sys_name subfolder, which is
								// exactly the folder getStricker_Icon_fromFile reads.
								String zipFilename=stricker_show_filepath+FileAddress;
								String unzipLocation=stricker_show_filepath+sys_name+"/";

								Log.d(THIS_FILE,"download DownFileListImage zipFilename :"+zipFilename+" unzipLocation:"+unzipLocation);
								
								Decompress d = new Decompress(zipFilename, unzipLocation);

								d.unzip();
								
								 // A broadcast hands the refresh to the main thread, where
								 // stricker_animation_Receiver rebuilds the pager from the
								 // unpacked files.
								 Intent intent = new Intent("com.cyvenia.service.STRICKER_ANIMATION_DETAILS");  
								  intent.putExtra("type","down");
								  sendBroadcast(intent);
								Log.d(THIS_FILE,"download DownFileListImage unzip zipFilename :"+zipFilename+" unzipLocation:"+unzipLocation);
							}
				    	

			               }

							
			             
			         };

			         
			        
					
			         // The pack is fetched while its folder has no stickers yet.
			         if(strickerimagelist == null || strickerimagelist.isEmpty())
			         {
			             SipHome.downonesticker=System.currentTimeMillis();
			             Thread t = new Thread(r);
			             t.start();
			         }
				
		}

		/**
		 * Leaves Stricker_list empty, reusing the existing list object when there is one.
		 */
		private void initDatas()
		{

			if(Stricker_list==null)
				Stricker_list = new ArrayList<HashMap<String, Object>>();
			else
				Stricker_list.clear();

			
			Log.d(THIS_FILE, "initDatas  Stricker_list:"+Stricker_list);
			

		}
		 
		  ArrayList<HashMap<String, Object>> Stricker_list=null;
		 /**
		  * Deletes the file at the given path when it exists; a null path does nothing.
		  */
		 private void deletethumbbitmap(String Filepath)
		 {

			 if(Filepath!=null)
			 {
			 File file = new File(Filepath);

			 if (file.exists()) 
			 {
				 file.delete();
			 }
			 }
		 }
		 
		 
		/**
		 * Sticker_Image_body is the flat list of all images and Sticker_Image_list holds it cut
		 * into pages of pageSize; eight items fill two rows of the four-column grid.
		 */
		private List<List<StickerImage_body>> Sticker_Image_list = new ArrayList<List<StickerImage_body>>();
		private List<StickerImage_body> Sticker_Image_body = new ArrayList<StickerImage_body>();
		private int pageSize = 8;
		/**
		 * Zero-based index of the real page on screen; pager position 1 is page 0 because position
		 * 0 is a blank.
		 */
		int current = 0;
		
		 /**
		  * Turns each file map into a StickerImage_body whose id is its list position; a name
		  * containing ".gif" anywhere marks it as animated.
		  */
		 private void SetStickerImage_User_list(ArrayList<HashMap<String, Object>> listItem_recentlt)
		  {
			 // Null or empty input returns before clearing, so the previous items stay in
			 // Sticker_Image_body and the rebuild shows them again.
			 if(listItem_recentlt==null||listItem_recentlt.size()==0)
				  return;
			 
			 Sticker_Image_body.clear();
			  for (int i = 0; i < listItem_recentlt.size(); i++) 
			   {
				  HashMap<String, Object>map=listItem_recentlt.get(i);
				  String name=(String)map.get("name");
				  Bitmap contactIcon=(Bitmap)map.get("contactIcon");
				  String    showid=(String) map.get("showid");
				  String    fileaddr=(String) map.get("fileaddr");
				  		Log.d(THIS_FILE,"SetStickerImage_User_list name:"+name);
						Log.d(THIS_FILE,"SetStickerImage_User_list showid:"+showid);
						Log.d(THIS_FILE,"SetStickerImage_User_list fileaddr:"+fileaddr);
						Log.d(THIS_FILE,"SetStickerImage_User_list contactIcon:"+contactIcon);
							 StickerImage_body body = new StickerImage_body();
							 if(name!=null&&name.indexOf(".gif")>=0)
								 body.setIsGif(1);
							 body.setFaceName(name);
							 body.setId(i);
							 body.setShowId(showid);
							 body.setFileaddr(fileaddr);
							 body.setPhoto(contactIcon);

							 Sticker_Image_body.add(body);

				  
			   }
		  }
		
		
		/**
		 * Rebuilds the pages from Sticker_Image_body, clearing Sticker_Image_list first so
		 * repeated calls do not stack pages.
		 */
		private void ParseData(Context context) {

			Sticker_Image_list.clear();
			for (int i = 0; i < 0; i++) {
				StickerImage_body body = new StickerImage_body();
				body.setFaceName("sample" + i);
				body.setId(i);
				body.setId(i);
				body.setDatetime("123");
				body.setNumber("5550100");
				body.setPhoto(null);
				Sticker_Image_body.add(body);
			}
			 
			int pageCount;
			// Always at least one page: 17 items give ceil(17/8) = 3 pages holding 8, 8 and 1
			// items, and 0 items still give one empty page.
			pageCount = Math.max(1, (int) Math.ceil(Sticker_Image_body.size() / (double) pageSize));

			for (int i = 0; i < pageCount; i++) {
				Sticker_Image_list.add(getData(i));
			}

		}
 
		/**
		 * Returns a new list holding one page's slice; only the last page can be shorter than
		 * pageSize.
		 */
		private List<StickerImage_body> getData(int page) {
			int startIndex = page * pageSize;
			int endIndex = startIndex + pageSize;

			// Clips the slice at the end, e.g. page 2 of 17 items runs from 16 to 24 and is cut to
			// 17, leaving one item.
			if (endIndex > Sticker_Image_body.size()) {
				endIndex = Sticker_Image_body.size();
			}
			List<StickerImage_body> list = new ArrayList<StickerImage_body>();
			// addAll copies the slice, so the page list keeps its items when Sticker_Image_body is
			// later cleared.
			list.addAll(Sticker_Image_body.subList(startIndex, endIndex));

			if (list.size() < pageSize) {
				for (int i = list.size(); i < pageSize; i++) {
				}
			}
			return list;
		}
		
		/**
		 * Looks up the pager, caches the dot container, and removes its old dots so a rebuild does
		 * not add a second row.
		 */
		private void Init_View() 
		{

			strickimage_face = (ViewPager) findViewById(R.id.strickerimage_contains);
			if(strickerimage_layout_point==null)
				strickerimage_layout_point = (LinearLayout) findViewById(R.id.strickerimage_image);

			strickerimage_layout_point.removeAllViews();
		}

		/**
		 * Builds the pager pages in order blank, one grid per page, blank; the blanks let
		 * onPageSelected bounce the user back at either end.
		 */
		private void Init_viewPager() {
			
			if(pageViews==null)
				pageViews = new ArrayList<View>();
			else
				pageViews.clear();

			// context must already be set by SetStickerImage_user_init_data, since every page view
			// is created with it.
			View nullView1 = new View(context);
			nullView1.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullView1);

			if(Sticker_Image_Adapters==null)
				Sticker_Image_Adapters = new ArrayList<DetailsImageAdapter>();
			else
				Sticker_Image_Adapters.clear();
			for (int i = 0; i < Sticker_Image_list.size(); ++i) {

				GridView view = new GridView(context);
				DetailsImageAdapter adapter = new DetailsImageAdapter(context,Sticker_Image_list.get(i));
				view.setAdapter(adapter);
				Sticker_Image_Adapters.add(adapter);
				view.setOnItemClickListener(this);

				// Four columns times the pageSize of eight gives two rows per page.
				view.setNumColumns(4);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setHorizontalSpacing(1);
				view.setVerticalSpacing(1);
				view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

				view.setCacheColorHint(0);
				view.setPadding(3, 0, 3, 0);

				view.setSelector(new ColorDrawable(Color.TRANSPARENT));
				view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

				view.setGravity(Gravity.CENTER);
				
				pageViews.add(view);

			}

			View nullView2 = new View(context);
			nullView2.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullView2);
			
		}

		/**
		 * Adds one dot per pager page, blanks included, so dot indexes equal pager positions; e.g.
		 * 3 pages give 5 dots of which 1 to 3 are visible.
		 */
		private void Init_Point() {
			strickimage_pointViews = new ArrayList<ImageView>();

			for (int i = 0; i < pageViews.size(); ++i) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.d1);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.width = 8;
				layoutParams.height = 8;

				strickerimage_layout_point.addView(imageView, layoutParams);
				// The dots of both blank pages are hidden, and dot 1 starts selected to match
				// setCurrentItem(1) in Init_Data.
				if (i == 0 || i == pageViews.size() - 1) {
					imageView.setVisibility(View.GONE);
				}
				if (i == 1) {
					imageView.setBackgroundResource(R.drawable.d2);
				}
				strickimage_pointViews.add(imageView);

			}
		}
		
		
		  /**
		   * Marks the dot at the given pager position as selected and all others as not; dot 0 is
		   * never touched, and the last dot stays hidden whatever its image.
		   */
		  public void draw_Point(int index) 
		  {
				for (int i = 1; i < strickimage_pointViews.size(); i++) {
					if (index == i) {
						
						strickimage_pointViews.get(i).setBackgroundResource(R.drawable.d2);
					} else {
						strickimage_pointViews.get(i).setBackgroundResource(R.drawable.d1);
					}
				}
			}
		  
			/**
			 * Attaches a new pager adapter over pageViews, starts on position 1, the first real
			 * page, and keeps current and the dots in step with swipes.
			 */
			private void Init_Data() 
			{

				strickimage_face.setAdapter(new StickerImageViewPagerAdapter(pageViews));
				strickimage_face.setCurrentItem(1);
				current = 0;

				strickimage_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
				{

					public void onPageSelected(int arg0) 
					{
						// Maps the pager position to a page index, e.g. position 2 is page 1; on a
						// blank the value is briefly -1 or the page count until the setCurrentItem
						// below selects a real page and this listener runs again.
						current = arg0 - 1;
						draw_Point(arg0);

						// the first and last pages are empty placeholders; bounce back to the nearest real page
						if (arg0 == strickimage_pointViews.size() - 1 ||arg0 == 0) 
						{
							if (arg0 == 0) 
							{
								strickimage_face.setCurrentItem(arg0 + 1); 																		
								strickimage_pointViews.get(1).setBackgroundResource(R.drawable.d2);

							} 
							else 
							{
								// Bounces from the trailing blank to the last real page and lights
								// its dot.
								strickimage_face.setCurrentItem(arg0 - 1);
								strickimage_pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
							}
						}

					}

					public void onPageScrolled(int arg0, float arg1, int arg2) { }
					public void onPageScrollStateChanged(int arg0) {	}
					
				});
			}

		  /**
		   * Rebuilds the whole pager; the order matters because the dots need pageViews and
		   * Init_Data's listener needs the dots, and it runs from onCreate and again from the
		   * download receiver.
		   */
		  void SetStickerImage_user_init_data(ArrayList<HashMap<String, Object>> listItem_recentlt)
		  {

				SetStickerImage_User_list(listItem_recentlt);
				 context = this;
					ParseData(context);  
					
					Log.d(THIS_FILE, "SetStickerImage_user_init_data Sticker_Image_list size:"+Sticker_Image_list.size()+" date:"+Sticker_Image_list);
					  Init_View();
					 
					  Init_viewPager();
					 
					  Init_Point();
					 Init_Data();
				

		  }
		
		/**
		 * Called by a page's grid; position counts within that page only, so the adapter is chosen
		 * through current, which the page listener keeps up to date.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			Log.d(THIS_FILE, "onItemClick  arg2--------:"+position);
			
			synchronized (Sticker_Image_list) 
			{

				// The local variable hides the field of the same name; it is the clicked item
				// only.
				StickerImage_body Sticker_Image_body = (StickerImage_body) Sticker_Image_Adapters.get(current).getItem(position);
				Log.d(THIS_FILE, "getFaceName:"+Sticker_Image_body.getFaceName());
				Log.d(THIS_FILE, "getNumber:"+Sticker_Image_body.getNumber());
				Log.d(THIS_FILE, "getDatetime:"+Sticker_Image_body.getDatetime());
				Log.d(THIS_FILE, "getPhoto:"+Sticker_Image_body.getPhoto());
				
				
				// Taps closer than 800 ms to the stored time do not move it; e.g. taps at 1000 and
				// 1500 ms leave it at 1000, and a tap at 1900 moves it.
				if(System.currentTimeMillis()-last_press>=(long)(0.8*1000))
				{

					
					last_press=System.currentTimeMillis();
				}
				
			}
		}
	 
		/**
		 * Lists the files in Path and returns one map per file with its name, an empty showid, the
		 * folder and a scaled Bitmap.
		 */
		ArrayList<HashMap<String, Object>> getStricker_Icon_fromFile(String Path,int width,int height,int type)
	{
			ArrayList<HashMap<String, Object>> strickerlist=null;
				  
				// Returns null for an empty path or an empty folder, which onCreate takes as the
				// sign that the pack must be downloaded.
				if(Path==null||Path.length()==0)
					  return strickerlist;
				  
				openfilelist filelistclass=new openfilelist();
			   List<String> fileliststring= filelistclass.GetFiles(Path);
					
				
			    if(fileliststring==null||fileliststring.size()==0)
					   return strickerlist;
					  
					  strickerlist=new ArrayList<HashMap<String, Object>>();
					  HashMap<String, Object>map=new HashMap<String, Object>();
					  
					  Log.d(THIS_FILE,"getStricker_Icon_fromFile fileliststring:"+fileliststring);
					  
			    for(int i=0;i<fileliststring.size();i++)
			    {
			    	map=new HashMap<String, Object>();
			    	map.clear();
					  // Removing the folder prefix turns a full path such as the folder plus
					  // "a.gif" into just "a.gif", which later joins fileaddr again to load it.
					  String Filename=fileliststring.get(i).replace(Path, "");

					  map.put("name", Filename);
					  map.put("showid", "");
					  map.put("fileaddr", Path);
					  
					  // A file that cannot be decoded gives null, which GetscaleBitmap passes
					  // through, so the map then stores a null icon.
					  Bitmap return_bg = BitmapFactory.decodeFile(Path+Filename);
					 
					  // Both branches scale GIFs and still images to the same width.
					  if(Filename.indexOf(".gif")>=0)
						  return_bg=GetscaleBitmap(return_bg, width);
				     else
				      return_bg=GetscaleBitmap(return_bg, width);
					 
					  map.put("contactIcon", return_bg);
					  strickerlist.add(map);
			
					  // a non-zero type only asks for the first icon
					  if(type!=0)
						  return strickerlist;
			    }
			    
			    
				  return strickerlist;
	}
	
		
		/*
		  *  http post
		  * */
		  
			void doBindhttpgetService() 
			  {
				  // Binds through the application context, so doUnbindhttpgetService must unbind
				  // through the same context, which it does; BIND_AUTO_CREATE starts the service
				  // when it is not running.
				  mhttpgetIsBound=getApplicationContext().bindService(new Intent(stricker_details.this, httpgetdataserver.class),
						  mConnection_Mutli_band_http, Context.BIND_AUTO_CREATE);
				    Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);

			  }
			  
			  private ServiceConnection mConnection_Mutli_band_http = new ServiceConnection() {
					// Wraps the binder in a Messenger and registers with the service, sending this
					// class's name as ModuleName and its Messenger as replyTo so replies can come
					// back.
					public void onServiceConnected(ComponentName className, IBinder service) {
						Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_Mutli_band_http try");
						mService_stricker_animation = new Messenger(service);

						Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
						
						try {
							// A RemoteException while registering is ignored, leaving the
							// Messenger set but unregistered.
							Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
							msg.replyTo = httpstrickerMessenger;
							Bundle b = new Bundle();
							b.putString("ModuleName", THIS_FILE);
							msg.setData(b);

							mService_stricker_animation.send(msg);
						} catch (RemoteException e) {
						}

					}

					public void onServiceDisconnected(ComponentName className) {
						mService_stricker_animation = null;
					}
				};
				
				
				
				/**
				 * Sends UNREGISTER first, then unbinds and clears the flag, so a second call does
				 * nothing.
				 */
				void doUnbindhttpgetService() {
					Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
					if (mhttpgetIsBound) {
						if (mService_stricker_animation != null) {
							try {
								// The UNREGISTER message is sent only when the connection was
								// made; otherwise only the unbind runs.
								Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
								msg.replyTo = httpstrickerMessenger;
								mService_stricker_animation.send(msg);
							} catch (RemoteException e) {
								// There is nothing special we need to do if the service has
								// crashed.
							}
						}
						// The same ServiceConnection instance given to bindService is needed here
						// for the unbind to match.
						getApplicationContext().unbindService(mConnection_Mutli_band_http);
						mhttpgetIsBound = false;

					}
				}

				/**
				 * Sends one request: arg1 is the request code, e.g. 61, obj is the parameter array
				 * and the Bundle carries the XML body; it is dropped when not bound or not yet
				 * connected.
				 */
				private void sendMessageToService(int message_http_client,String []para, Bundle b) {
				
					if (mhttpgetIsBound&&mService_stricker_animation!=null) {
							try {
								Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class ********************** ");
								// Replies come back to httpstrickerMessenger because it is set as
								// replyTo.
								Message msg = Message.obtain(null,MSG_SET_INT_VALUE, message_http_client, 0,para);
								msg.replyTo = httpstrickerMessenger;
								if(b!=null)
									msg.setData(b);

								mService_stricker_animation.send(msg);
							} catch (RemoteException e) {
								
							}
						}
					}
				
				
				/**
				 * Handles service replies on the main thread; only MSG_SET_STRING_VALUE is read
				 * and other codes go to the default Handler.
				 */
				class httpClientHandler_Mutli_Band extends Handler {
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what) {
						// Any reply hides the progress dialog before its request id is checked.
						case MSG_SET_STRING_VALUE:

							Log.d(THIS_FILE,	"testhttp getresult result    Balance $"+ msg.getData().getString("balance")+"  "
									+ "Charge $"+ msg.getData().getString("charge")+"  "
									+ "Min.Rate-"+ msg.getData().getString("rate")+"  "
									+ "AreaName-"+ msg.getData().getString("areacode")+"  "
									+ "MaxTalkTime-"+ msg.getData().getString("min") +"  "
									+ "ErrorCode-"+ msg.getData().getString("errorcode")+"  "
									+ "errormsg-"+ msg.getData().getString("errormsg")+"  "
									+ "NewAccount-"+ msg.getData().getString("newAccount")+"  "
									+ "Requested Pin-"+ msg.getData().getString("pin"));

							String ErrorCode=msg.getData().getString("errorcode");

							if (uploadphonebookDialog != null&&uploadphonebookDialog.isShowing()) {
								uploadphonebookDialog.hide();
							}
							
							
							// Only replies to request 61, the purchase request, drive the dialogs,
							// database update and friend messages below.
							if (msg.getData().getString("requestid").equals("61")) {

								if (uploadphonebookDialog != null) {
									uploadphonebookDialog.dismiss();
								}
								
								
								// Codes that are not all digits become -1, so e.g. "E12" counts as
								// an error while "0" means success.
								if(!isDigit(ErrorCode))
									ErrorCode="-1";
								
								 int error_int=Integer.valueOf(ErrorCode);
								
								 
								 
								String getsharename=getResources().getString(R.string.pres_share_name);
								if(getsharename==null)
									getsharename="comnet_pres_share";
								// No dialog is shown once onDestroy has reset dail_is_show,
								// because the activity window is gone then.
								if(dail_is_show!=0)
								{
									if(error_int!=0)
									{
										final String errormsg = msg.getData().getString("errormsg");
										
										LoginErrorshowDialog cd = new LoginErrorshowDialog(stricker_details.this,errormsg,61);
										
									  	
										 
								         Window window = cd.getWindow();
								         window.setWindowAnimations(R.style.updowntylelogin);
											try {
												cd.show();
											} catch (Exception e) {
												Log.e(THIS_FILE, "Not possible to unregister ", e);
											}

									}
									else
									{
										
										
										// For a self purchase the pack row with this serial_num
										// gets isbuy "1"; an SQLException breaks out of the
										// switch, so no friend messages or success dialog follow.
										if(buy_it_for_self==1)
										{
											DBAdapter database=new DBAdapter(stricker_details.this);
												try {
													database.open();
													 HashMap<String, Object>strickermap=new HashMap<String, Object>();
													 strickermap.clear();
													 strickermap.put("isbuy","1");
													 strickermap.put("serial_num", serial_num);
													 database.updateStrickerByserialID(strickermap,serial_num);
													database.close();
												} catch (SQLException e) {
													// This break leaves the switch, skipping the rest of
													// the success branch.
													break;
												}
										}
										
											// The message text and subject are sent off the main
											// thread to each number in friendsnumber; after a self
											// purchase friendsnumber is null, so nothing is sent.
											HashMap<String, Object>SendXmppChat=new HashMap<String, Object>();
									        SendXmppChat.put("Sendtext", "{Purchase}");
								         	SendXmppChatRunnable r = new SendXmppChatRunnable(SendXmppChat) {

								      	          public void run() 
								      	          {
								      	        	  
								      	        	  // friendsnumber is read when the thread runs, so a
								      	        	  // later picker result can change the numbers it
								      	        	  // sees.
								      	        	  if(friendsnumber!=null)
								      	        	  {
								      	        	 
								      	        		  String Sendtext=(String)SendXmppChatmap.get("Sendtext");
								      	        		  for(int i=0;i<friendsnumber.length;i++)
								      	        		  {									      	        		  
								      								  HashMap<String, Object>map=new HashMap<String, Object>();
								                                     
																	    map.put("subject","13");
																	       map.put("image_url",image_url);
								      	        			 Log.d(THIS_FILE, "usernumber:"+friendsnumber[i]);
								      	        			xmppsetting.sendPacket_Voice_Msg(friendsnumber[i], Sendtext,"13",map);
								      	        		  }
								      	        	  }
								                  }

								              };

								              
								             
										 		// The messages go out in the background while the
										 		// success dialog shows at once.
										 		new Thread(r).start();
										 		
										 		
										 		
												final String errormsg = getResources().getString(R.string.purchase_succ);
												LoginErrorshowDialog cd = new LoginErrorshowDialog(stricker_details.this,errormsg,61);
												
											  	
												 
										         Window window = cd.getWindow();
										         window.setWindowAnimations(R.style.updowntylelogin);
													

												
												
										          cd.show();
										
										
										
									}

								}

							
							}

							break;
						default:
							super.handleMessage(msg);
							break;
						}
					}
				}
				
		  
				
			/**
			 * True only for one or more ASCII digits, e.g. "0" or "123"; "-1", "1.5" and "" give
			 * false.
			 */
			private boolean isDigit(String strNum) 
			{
				Pattern pattern = Pattern.compile("[0-9]{1,}");
				Matcher matcher = pattern.matcher(strNum);
				return matcher.matches();
			}
		  
			/**
			 * Handles the friend picker started by purchase_forfriends with request code 200; only
			 * result code 10 with both extras present builds a purchase.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) 
			{
				super.onActivityResult(requestCode, resultCode, data);
				// Any other request or result code, such as a cancelled picker, sends nothing.
				if(requestCode==200&&resultCode==10)
				{
					Bundle b=data.getExtras();
					if(b!=null)
					{
						String usernumberrecv=b.getString("usernumber");
						String usernamerecv=b.getString("username");
						if(usernumberrecv!=null&&usernamerecv!=null)
						{
							Log.d(THIS_FILE, "usernumberrecv:"+usernumberrecv+" usernamerecv:"+usernamerecv);
							// The comma list is split, e.g. "100,200" gives two friends;
							// friendsnumber keeps every piece, empty ones included.
							String[] usernumbers=usernumberrecv.split(",");
							friendsnumber=usernumbers;
							ArrayList<HashMap<String, Object>> sendlist=new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object>sendmap=new HashMap<String, Object>();
								sendmap.put("sendname","pin");
								sendmap.put("sendvalue",getUserName);
								sendlist.add(sendmap);
							 sendmap=new HashMap<String, Object>();
								sendmap.put("sendname","charge");
								sendmap.put("sendvalue",price);
								sendlist.add(sendmap);
								
								
								
								// Keys are friend numbers, so duplicates collapse, and empty
								// pieces are skipped, e.g. "100,,100" gives one entry mapped to
								// serial_num.
								HashMap<String, Object>userlist=new HashMap<String, Object>();
							
									for( int i=0;i<usernumbers.length;i++)
									{
								
										Log.d(THIS_FILE, "SendGroupnumber:"+usernumbers[i]);
										if(usernumbers[i]!=null)
										{
											if(usernumbers[i].length()!=0)
												userlist.put(usernumbers[i],serial_num);
										}
									}
								
									// Returns null when no friend number remains, e.g. a string of
									// only commas, and then no request is sent.
									StringBuffer sb=writeXML_purchase(sendlist,userlist);
								
									Log.d(THIS_FILE, "sb:"+sb);
									if(sb!=null)
									{
										Bundle b1 = new Bundle();
										b1.putString("SendBody", sb.toString());

										// Only the first two slots are filled, with the server URL
										// from resources and the username; the rest stay null.
										String []getarr1=new String[5];
										//HttpURL
										getarr1[0] =getResources().getString(R.string.httpurl_str);
										getarr1[1] = getUserName;
										
										Log.d(THIS_FILE, "handleMessage Getuserphonebook  send contactlist to 61 server ");
										sendMessageToService(61, getarr1,b1);
									}
								
						}
					}
					
				
				}
			}
			  /**
			   * Builds a Purchase document: one child per sendlist entry named by its sendname and
			   * holding its sendvalue, then a Purchase_detail with one purchase element per user
			   * carrying stickersn and pin attributes.
			   */
			  public StringBuffer writeXML_purchase(ArrayList<HashMap<String, Object>> sendlist,HashMap<String, Object>Userlist)
				{

					StringBuffer sb=null;  
						// Empty or null inputs give null, which callers take as nothing to send.
						if(
								sendlist== null
								|| sendlist.size()==0
								|| Userlist== null
								|| Userlist.size()==0

										)
								return sb;

								
								StringWriter writer = new StringWriter();
		
								XmlSerializer serializer = Xml.newSerializer();


								try {
									serializer.setOutput(writer);
									serializer.startDocument("UTF-8", true);


									// For a self purchase the result looks like Purchase with pin,
									// charge, then Purchase_detail holding one purchase element
									// with stickersn set to serial_num and pin set to the
									// username.
									serializer.startTag("", "Purchase");
									
									for(int i=0;i<sendlist.size();i++)
									{
										HashMap<String, Object>sendbody=sendlist.get(i);
										String getsendname=(String)sendbody.get("sendname");
										String getsendvalue=(String)sendbody.get("sendvalue");
										
										// A null name or value stops the build and returns null,
										// so e.g. a missing price sends no request.
										if(getsendvalue==null||getsendname==null)
											return null;
										serializer.startTag("", getsendname);
											serializer.text(getsendvalue);
										serializer.endTag("", getsendname);
										
									}
									
									// HashMap key order decides the order of the purchase
									// elements, so it is not fixed.
									Set<String> keys = Userlist.keySet();
									serializer.startTag("", "Purchase_detail");
									 for (String key : keys) {
										 serializer.startTag("","purchase");
										 serializer.attribute("", "stickersn", (String) Userlist.get(key));
										 serializer.attribute("", "pin", key);
										 serializer.endTag("","purchase");
									
											Log.d(THIS_FILE, key+"="+Userlist.get(key));

									 }
									 serializer.endTag("", "Purchase_detail");
									 
						
									serializer.endTag("", "Purchase");

									
									serializer.endDocument();
									sb=new StringBuffer(writer.toString());
									return sb;

								} catch (Exception e) {

									e.printStackTrace();
								}


							return sb;
				}
			
			/**
			 * Base for the friend-message thread: the map constructor copies the given map, and
			 * the subclass overrides run to read it.
			 */
			private abstract class SendXmppChatRunnable implements Runnable 
	  	{
	        HashMap<String, Object>SendXmppChatmap = null;

	        Context context=null;
		    String Sendernumber = "";
		    String subject="";

			Intent intent;
			
			public SendXmppChatRunnable(Context context,Intent intent,String Sendernumber,String subject)
			{
				this.intent=intent;
				this.context=context;
				this.Sendernumber=Sendernumber;
				this.subject=subject;
			}

	        /**
	         * Copies the map so the thread does not see later changes made to the caller's map;
	         * null gives an empty map.
	         */
	        public SendXmppChatRunnable(HashMap<String, Object>SendXmppChatmap) 
	        {
	           this.SendXmppChatmap=new HashMap<String, Object>();
	           if(SendXmppChatmap!=null)
	        	   this.SendXmppChatmap.putAll(SendXmppChatmap);


	        }

	        public void run() {


	        }
	  	  
	  	}

		/**
		 * Scales to newWidth with the aspect ratio kept and null passed through, e.g. 300x200 to
		 * width 100 uses scale 0.333 and gives 100x66 since the cast truncates.
		 */
		Bitmap GetscaleBitmap(Bitmap photofile,int newWidth)
		{
			if(photofile==null)	
				return null;

			int Height=photofile.getHeight();
			int Width=photofile.getWidth();


			// The float cast keeps the ratio fractional; integer division would give 0 for any
			// image wider than newWidth.
			float scaleWidth=(float)newWidth/Width;

			float scalerate=scaleWidth;

				    	int Nheight=(int)(Height*scalerate);
				int NWidth=(int)(Width*scalerate);


	    	Bitmap bitmap=Bitmap.createScaledBitmap(photofile, NWidth,Nheight, true); 
			 		return bitmap;
		}
	  
		
		 /**
		  * Grid adapter for one page of StickerImage_body items; animated items show in a WebView,
		  * others in an ImageView, and items whose datetime matches the online text are
		  * highlighted.
		  */
		 public class DetailsImageAdapter extends BaseAdapter 
		    {
		        /**
		         * The count is fixed from the list's size at construction, so later changes to the
		         * list do not change how many cells the grid asks for.
		         */
		        private int size = 0;
			    Context context;

		        private   List<StickerImage_body> data;

		        public DetailsImageAdapter(Context context,List<StickerImage_body> list) 
		        {
		        	this.context=context;
		            inflater = LayoutInflater.from(context);

		            data = list;

		            // Current_time_status is read from resources once per adapter and compared
		            // with each item's datetime in getView.
		            size = data.size();
		            Current_time_status=context.getResources().getString(R.string.homemain_online);
		        }

		       
		        String Current_time_status;
		        @Override
		        public int getCount() {
		            return size;
		        }

		        @Override
		        public Object getItem(int position) {
		            return data.get(position);
		        }

		        @Override
		        public long getItemId(int position) {
		            return position;
		        }

		        @SuppressLint("NewApi")
				@Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		           // Reuses recycled item views through the ViewHolder tag, so every branch below
		           // sets or resets image, visibility and colours to avoid showing a previous
		           // item's state.
		           final ViewHolder viewHolder;
		            StickerImage_body user_body = data.get(position);

		            // A new item view is inflated only when the grid has none to recycle, and its
		            // child views are cached in the tag.
		            if (convertView == null) {
		                viewHolder = new ViewHolder();
		                convertView = inflater.inflate(R.layout.item_stricker_image, null);
		              
		                viewHolder.iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
		                viewHolder.gf1 = (AnimationGifView) convertView.findViewById(R.id.gif1);
		                viewHolder.username=(TextView)convertView.findViewById(R.id.username);
		                viewHolder.webviewgif=(WebView)convertView.findViewById(R.id.webviewgif);
		                viewHolder.item_stricker_layout=(LinearLayout)convertView.findViewById(R.id.item_stricker_layout);
		                convertView.setTag(viewHolder);
		            } else {
		                viewHolder = (ViewHolder) convertView.getTag();
		            }

		          
		            viewHolder.iv_face.setTag(user_body);
		            
			  			
		            if (user_body.getPhoto()!= null)
		            {
		            	
		            	 viewHolder.iv_face.setImageBitmap(user_body.getPhoto());
		            }
		            
		            
		            
		             String datetime=user_body.getDatetime();
		             
		             // A null photo clears the image, so a recycled view does not keep another
		             // item's bitmap.
		             if (user_body.getPhoto()!= null)
			            {
			            	
			            	 viewHolder.iv_face.setImageBitmap(user_body.getPhoto());
			            }
		             else
		             {
		            	 viewHolder.iv_face.setImageBitmap(null);
		             }
		             
		             
		             
		             // isGif 0 shows the ImageView and hides both animated views; otherwise the
		             // ImageView is hidden and the WebView shown.
		             if(user_body.getIsGif()==0)
		             {
		            	 viewHolder.iv_face.setVisibility(View.VISIBLE);
			             viewHolder.gf1.setVisibility(View.GONE);
			             viewHolder.webviewgif.setVisibility(View.GONE);

		             }
		             else
		             {
		            	 // animated stickers are shown in a WebView
		            	 viewHolder.iv_face.setVisibility(View.GONE);
		            	 viewHolder.webviewgif.setVisibility(View.VISIBLE);
		            	 viewHolder.webviewgif.setBackgroundColor(Color.parseColor("#E9E9E9"));
		            	 viewHolder.webviewgif.getSettings();
		            	 viewHolder.webviewgif.setClickable(true);
		            	 viewHolder.webviewgif.setEnabled(true);
		            	 viewHolder.webviewgif.setTag(user_body);
		            	 
		            	  viewHolder.webviewgif.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 

		      			// Names containing "default_Icon" load from the app's assets; any other
		      			// name loads from its folder on storage, i.e. fileaddr joined with the
		      			// file name.
		      			if(user_body.getFaceName()!=null&&user_body.getFaceName().indexOf("default_Icon")>=0)
		      			{
		    	    	  viewHolder.webviewgif.loadUrl("file:///android_asset/"+user_body.getFaceName());
		      			}
		      			else
			            viewHolder.webviewgif.loadUrl("file://"+user_body.getFileaddr()+user_body.getFaceName());
		      			
		      			// From API 11 the WebView draws in a software layer, and from API 19 it
		      			// uses narrow columns with wide viewport and overview mode so the page
		      			// fits the cell.
		      			if (Build.VERSION.SDK_INT >= 11) 
		      					viewHolder.webviewgif.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        
		            	  if (Build.VERSION.SDK_INT >= 19)
		            	  {
		            	  	  viewHolder.webviewgif.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		            	   	  viewHolder.webviewgif.getSettings().setUseWideViewPort(true);
		            	  	  viewHolder.webviewgif.getSettings().setLoadWithOverviewMode(true);
		            	  }
		        			Log.d(THIS_FILE,"webviewgif:"+user_body.getFileaddr()+user_body.getFaceName());

		      			// Every touch event updates last_press; only ACTION_UP on a tagged item
		      			// returns true and consumes the event, while other actions return false
		      			// and still reach the WebView.
		      			viewHolder.webviewgif.setOnTouchListener(new View.OnTouchListener() 
		     			{	
		     				
		     					@Override
		     					public boolean onTouch(View v, MotionEvent event) {
		     						
		     						boolean isdeal=false;
		     						Log.d(THIS_FILE,"getFaceName  onTouch:");
		     						
		     							last_press=System.currentTimeMillis();
		     					// The tapped item is read from the view's tag, set to the current
		     					// item each time getView binds it.
		     					if (event.getAction() == MotionEvent.ACTION_UP)
		     					                     {
		     					   StickerImage_body Sticker_Image_body=(StickerImage_body)v.getTag();
		     					   if(Sticker_Image_body!=null)
		     					   {
		     								Log.d(THIS_FILE, "getFaceName:"+Sticker_Image_body.getFaceName());
		     								Log.d(THIS_FILE, "getNumber:"+Sticker_Image_body.getNumber());
		     								Log.d(THIS_FILE, "getDatetime:"+Sticker_Image_body.getDatetime());
		     								Log.d(THIS_FILE, "getPhoto:"+Sticker_Image_body.getPhoto());
		     								
		     								
		     								  isdeal=true;
		     								  last_press=System.currentTimeMillis();
		     					   }
		     				  }
		     					    return isdeal;		     			
		     					}
		     				       });
		            	 
		             }
		            
		            
		            
		           viewHolder.username.setText(user_body.getFaceName());
		             	        
		       	  
		           // A null datetime never equals the online text, so such items take the grey
		           // background with black text.
		           if(Current_time_status.equalsIgnoreCase(datetime))
		        	{
		        		viewHolder.item_stricker_layout.setBackgroundColor(Color.rgb(255,228,181));
		        		viewHolder.username.setTextColor(Color.BLUE);
		        	}
		        	else
		        	{
		        		viewHolder.item_stricker_layout.setBackgroundColor(Color.rgb(233,233,233));
		        		viewHolder.username.setTextColor(Color.BLACK);
		        	}
		        
		             
		            return convertView;
		        }

		        private LayoutInflater inflater;
		    }
		 		 
			/**
			 * Caches one item view's children so recycled views skip findViewById.
			 */
			class ViewHolder {
		        public TextView username;
		        private AnimationGifView gf1;
		        public ImageView iv_face;
		        public WebView webviewgif;
		        public LinearLayout item_stricker_layout;
		    }

			
			    /**
			     * Base for the download thread: the constructor copies the given map, and the
			     * subclass overrides run to read its values.
			     */
			    private abstract class httptumblRunnable implements Runnable 
		      	{
		             HashMap<String, Object>httpmap = null;


		            public httptumblRunnable(HashMap<String, Object>httpmap) 
		            {
		               this.httpmap=new HashMap<String, Object>();
		               if(httpmap!=null)
		            	   this.httpmap.putAll(httpmap);

		            }

		            public void run() {


		            }
		      	  
		      	}
			    
			  /**
			   * Bottom dialog offering purchase for self, for friends, or cancel; its window is
			   * widened to the full display width with wrapped height.
			   */
			  public class PurchaseDialog extends Dialog implements View.OnClickListener 
			  {
				   Context context=null;
					  
					  public PurchaseDialog(Context context) 
					  {
				            super(context);
				    		this.context=context;
					  }
					  @Override
						protected void onCreate(Bundle savedInstanceState) 
					  {
						  	super.onCreate(savedInstanceState);
						  
				            requestWindowFeature(Window.FEATURE_NO_TITLE);
				            setContentView(R.layout.strickerpurchase);
				               Window window = getWindow();  
						        WindowManager.LayoutParams lp =window.getAttributes();
						        // The width comes from the hosting activity's display, so the
						        // context passed in must be an Activity.
						        lp.width=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();  
								lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
				        
				       

				       Log.d(THIS_FILE," height:--"+lp.height+" width:"+lp.width );

				        getWindow().setAttributes(lp);
				            
				              Button purchase_forself=(Button)findViewById(R.id.purchase_forself);
				            purchase_forself.setOnClickListener(this);
				            Button purchase_forfriends=(Button)findViewById(R.id.purchase_forfriends);
				            purchase_forfriends.setOnClickListener(this);
				            Button purchase_cancel=(Button)findViewById(R.id.purchase_cancel);
				            purchase_cancel.setOnClickListener(this);
					       }

			
						@Override
						public void onClick(View v) 
						{
					         int view_id=v.getId();
					         switch (view_id) 
					         {
					                case R.id.mulitchoice_location:
					                	Intent mapintent = new Intent(stricker_details.this,chat_maplocation.class);
					             		mapintent.putExtra("action", "send");
					             		startActivity(mapintent);
					             		break;
					         	
					         	// Buys the pack for the user: the XML has the username as pin, the
					         	// price as charge and one purchase entry for the username with
					         	// serial_num, sent as request 61.
					         	case R.id.purchase_forself:
									   
					         		
					         		ArrayList<HashMap<String, Object>> sendlist=new ArrayList<HashMap<String, Object>>();

										buy_it_for_self=1;
										// a purchase for self sends no gift to earlier friends
										friendsnumber=null;

									HashMap<String, Object>sendmap=new HashMap<String, Object>();
									sendmap.put("sendname","pin");
									sendmap.put("sendvalue",getUserName);
									sendlist.add(sendmap);
									 sendmap=new HashMap<String, Object>();
									sendmap.put("sendname","charge");
									sendmap.put("sendvalue",price);
									sendlist.add(sendmap);
									
									HashMap<String, Object>userlist=new HashMap<String, Object>();
									
										
												// A single entry keyed by the username, so the
												// purchase element's pin is the buyer.
												userlist.put(getUserName, serial_num);
												
											
										
										StringBuffer sb=writeXML_purchase(sendlist,userlist);
									
										Bundle b1 = new Bundle();
										b1.putString("SendBody", sb.toString());

										String []getarr1=new String[5];
										//HttpURL
										getarr1[0] =getResources().getString(R.string.httpurl_str);
										getarr1[1] = getUserName;
										
										Log.d(THIS_FILE, "handleMessage Getuserphonebook  send contactlist to 61 server ");
										sendMessageToService(61, getarr1,b1);
					         		dismiss();
					         		break;
					         		
					         	// Buying for friends opens the picker with request code 200;
					         	// onActivityResult builds and sends the request, and
					         	// buy_it_for_self at 0 skips the database update on success.
					         	case R.id.purchase_forfriends:


					         		buy_it_for_self=0;
					         		Intent intent = new Intent(stricker_details.this,selcet_group_chat_friends.class);
					         		
					         		String groupname_str=getResources().getString(R.string.purchase_txt);
					         		
					         		String add_friends=getResources().getString(R.string.purchase_details);
					         		intent.putExtra("groupname", add_friends);
					         		intent.putExtra("operate", groupname_str);
					         		intent.putExtra("groupnumber", "0");
					         		// The dialog closes right after, while the picker result
					         		// arrives later in onActivityResult.
					         		startActivityForResult(intent, 200);
					         		dismiss();

					         		
					         		break;
					         	// Cancel and any other id only close the dialog.
					         	case R.id.purchase_cancel:
					         		dismiss();
					             		break;
							
					         	default:
							                dismiss();
							                break;		         
					         }
					      
					      }
			     	  
			     	 }
			  
}
