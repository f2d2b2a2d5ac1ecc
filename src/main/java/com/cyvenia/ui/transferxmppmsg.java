/*
 * Shows a contact list that the user can filter by name and tick, then forwards one message,
 * described by the starting intent's extras, to each ticked contact. get_vsc_phone_book_for_chat
 * builds the displayed rows from the contacts table, adds A–Z letter header rows and sorts them,
 * and the adapter binds those rows with checkboxes that add to or remove from sendgroupuser. The
 * text filter rebuilds the displayed list from g_listItem_back_chatuser, which is created on the
 * first onResume. The send button sends to every selected row that has a "mapnumber", saves chat
 * history and file info, broadcasts a change notice and closes the screen.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.ContactsInfo;
import com.cyvenia.utils.DB_DATA_OP;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.TimeRender;
import com.cyvenia.utils.Xmpp_MsgBody;
import com.cyvenia.utils.xmppsetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class transferxmppmsg extends Activity {
	  /**
	   * Tag passed to the Log calls that use THIS_FILE in this class.
	   */
	  private final static String THIS_FILE = "transferxmppmsg";
	  ListView  broadcast_listview=null;
	  EditText  broadcast_contactindex =null;
	  ChatUserSimpleAdapter listItem_broadcast_Adapter=null;
	  Button xmpp_broadcast_send=null;
	  private DBAdapter database=null;
	  /**
	   * Selected recipients. The checkbox listener adds and removes row maps here, and the send
	   * button reads "name" and "mapnumber" from each entry.
	   */
	  ArrayList<HashMap<String, Object>> sendgroupuser=null;//廣播群組的成員
	  /**
	   * Refilled on every onResume from GetPhoneBook.getList_q(). It is only copied into
	   * g_listItem_back_chatuser on the first resume.
	   */
	  ArrayList<HashMap<String,Object>> listItem_chatuser = null;
	  /**
	   * This is the list object the adapter is bound to. Both get_vsc_phone_book_for_chat and the
	   * text filter clear and refill it in place, so it must not be replaced with a new list.
	   */
	  ArrayList<HashMap<String,Object>> listItem_vsc_chatuser = null; //用來比比較的容器
	  /**
	   * Stays null until the first onResume. The text filter does nothing while it is null.
	   */
	  ArrayList<HashMap<String,Object>> g_listItem_back_chatuser = null; //用來備份排類的容器
	  ArrayList<HashMap<String,Object>> g_listItem_back_switch_chatuser = null;//比對的備份容器
	  private Button broadcast_chatwatch = null;
	  /**
	   * Working list used while building rows in get_vsc_phone_book_for_chat. It is emptied again
	   * at the end of that method.
	   */
	  List<Content_body> list_tmp = new ArrayList<Content_body>();// 存放要顯示的內容元素
	 
	  
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferxmppmsg);
		sendgroupuser = new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();
		// Kept open for the activity's lifetime and closed in onDestroy. The send button uses it
		// for file info, and SaveMsgbroadcastToDb uses it for chat history.
		database = new DBAdapter(this);
		database.open();
		broadcast_listview = (ListView) findViewById(R.id.broadcast_listview);
		broadcast_chatwatch=(Button)findViewById(R.id.broadcast_chatwatch);
		listItem_chatuser = new ArrayList<HashMap<String,Object>>();
		 listItem_vsc_chatuser = new ArrayList<HashMap<String,Object>>();
		 g_listItem_back_switch_chatuser = new  ArrayList<HashMap<String,Object>>();
		// Fills listItem_vsc_chatuser, which is the same list object handed to the adapter on the
		// next line.
		get_vsc_phone_book_for_chat();
		 // getView inflates its own row layout and fills the views itself, so the layout id and
		 // key/id arrays given here do not decide how rows look.
		 listItem_broadcast_Adapter = new ChatUserSimpleAdapter(
					this,
					listItem_vsc_chatuser,//需要绑定的数据
					R.layout.select_chatuser_item,//每一行的布局
					//動態數組中的數據源的鍵對應到layout定義的view中id
					new String[] {"contactIcon","name","number","operate_option" },
					new int[] { R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option}
				);
		broadcast_listview.setAdapter(listItem_broadcast_Adapter);
		broadcast_chatwatch.setOnClickListener(new Button.OnClickListener(){
	    	public  void onClick(View v)
	    	{ 	finish();}
	    	} );
		ImageView edittext_contactindex_clear=(ImageView)findViewById(R.id.edittext_contactindex_clear);
		// Hidden until text is typed. The text watcher shows or hides it after each edit.
		edittext_contactindex_clear.setVisibility(View.GONE);
		edittext_contactindex_clear.setOnClickListener(new ImageView.OnClickListener(){
	    	 public  void onClick(View v){ 
	    		
	    		// Clearing the text fires afterTextChanged with an empty string, which restores
	    		// the full list.
	    		broadcast_contactindex.getText().clear();
	    		
	    		}
	    	});  
		broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
		broadcast_contactindex.addTextChangedListener(new TextWatcher() {  
              public void afterTextChanged(Editable s) { 
            	  
            	  String GetEnterTxt = broadcast_contactindex.getText().toString();
            	  ImageView edittext_contactindex_clear=(ImageView)findViewById(R.id.edittext_contactindex_clear);
            	  if ( GetEnterTxt.length() > 0){
            		  
        	  		edittext_contactindex_clear.setVisibility(View.VISIBLE);
        	  }
            	  else
            	  {
            		  edittext_contactindex_clear.setVisibility(View.GONE);
            	  }
            	  // Filtering only happens after onResume has created the backup list.
            	  if(g_listItem_back_switch_chatuser != null && listItem_vsc_chatuser !=null && g_listItem_back_chatuser !=null)
            	  {
      		        synchronized(listItem_vsc_chatuser)
	    		   {
      		        	// Copying the whole backup on each edit means every keystroke filters the
      		        	// complete list, not the previous result.
      		        	g_listItem_back_switch_chatuser.clear();//清空此容器
      		        	g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);//添加所有的资料到容器中
      		        	listItem_vsc_chatuser.clear();
      		        	if(GetEnterTxt != null && GetEnterTxt.length() > 0 )
      		        	{
							for (Iterator index = g_listItem_back_switch_chatuser.iterator(); index.hasNext();) 
							{
									HashMap<String, Object> map = (HashMap<String, Object>)index.next();
									String name_user = (String) map.get("name");
									if(name_user != null)
									{
											// Case-insensitive prefix match, since the index must
											// be 0. For example, "al" keeps "Alice" and "ALAN" but
											// not "Sal".
											if(name_user.toUpperCase().indexOf(broadcast_contactindex.getText().toString().toUpperCase()) == 0)
											{
												listItem_vsc_chatuser.add(map);//把比对出来的资料加载到显示的容器中
											}
									}
							}
      		        	}
      		        	else
      		        	{
      		        		// Empty text shows every backup row again.
      		        		listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
      		        	}
	    		    	    
      		       }//Synchronized
      		        // The adapter is notified after the lock is released, whether or not the text
      		        // matched anything.
      		        listItem_broadcast_Adapter.notifyDataSetChanged();
            	  }

              }  
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            	  
              } 
              public void onTextChanged(CharSequence s, int start, int before, int count) {  }  
    });    
	     
		
		
		
		 
		
		
		Button xmpp_broadcast_send = (Button)findViewById(R.id.xmpp_broadcast_send);
		
		xmpp_broadcast_send.setOnClickListener(new  View.OnClickListener() {//添加按钮监听
			 @Override
	          public void onClick(View v) { 
				//取出选中的用户名和联系方式
				 String username="";
				 String usernumber="";
		    	// These joined strings are only written to the log.
		    	for(int i = 0;i < sendgroupuser.size();i++)
				{
					username+=sendgroupuser.get(i).get("name")+";";
					usernumber+=sendgroupuser.get(i).get("mapnumber")+"|";
				}
		    	Log.d(THIS_FILE, "xmpp_broadcast_send username:"+username);
		    	Log.d(THIS_FILE,"xmpp_broadcast_send usernumber:"+usernumber);
		    	//取传来的文件信息和图片信息等
		    	 Intent intent = getIntent();
		    	 String filetype=intent.getStringExtra("filetype");
		    	 String fileurl=intent.getStringExtra("fileurl");
		    	 String thumburl=intent.getStringExtra("thumburl");
		    	 String filesize=intent.getStringExtra("filesize");
		    	 String subject =intent.getStringExtra("message_type");
		    	 String SendMsg =intent.getStringExtra("message_text");
		    	 String filepath =intent.getStringExtra("filepath");
		    	 String GeoLocation=intent.getStringExtra("GeoLocation");
		    	 String stickername=intent.getStringExtra("stickername");
		    	 byte[] bb1=intent.getByteArrayExtra("thumbjpg"); 
		    	 // Extra fields passed to the send call. The geolocation key is added only when
		    	 // that extra exists.
		    	 HashMap<String, Object> map=new HashMap<String, Object>();
		    	 map.put("subject",subject);
		    	 map.put("filesize",filesize);
		    	 map.put("stickername",stickername);
		    	 map.put("thumbnailurl",thumburl);
		    	 map.put("filetype",filetype);
		    	 map.put("fileurl",fileurl);
		    	 if(GeoLocation !=null)
		    	 {
		    		 map.put("geolocation",GeoLocation);
		    	 }
		    	 Log.d(THIS_FILE,"SetSendxmmpSendPacketForPhoto send:"+subject+"fileurl:"+fileurl);
		    	 Log.d(THIS_FILE,"SetSendxmmpSendPacketForPhoto send:"+subject+"thumbnailurl : "+thumburl+" GeoLocation:"+GeoLocation);
		    	 Bitmap imgrec = null;
		    	 // Decoded once and stored with every recipient's history row.
		    	 if(bb1!=null)
		    	 {
		    		 imgrec = BitmapFactory.decodeByteArray(bb1, 0, bb1.length); 
		    	 }
		    	//進行訊息傳送
		    	 for(int i=0;i<sendgroupuser.size();i++)
		    	 {
		    	 		String sendtousername=(String)sendgroupuser.get(i).get("name");
		    	 		String sendtousernumber=(String)sendgroupuser.get(i).get("mapnumber");
		    	 		
		    	 		// A row without a "mapnumber" is skipped completely: it gets no send, no
		    	 		// history row and no broadcast.
		    	 		if(sendtousernumber!=null)
		    	 		{	
		    	 			// The returned message id ties together the history row and the
		    	 			// file-info row saved below.
		    	 			String msgid=xmppsetting.sendPacket_Voice_Msg(sendtousernumber, SendMsg, subject, map);
		    	 			//進行訊息存到資料庫
		    	 			//根據名稱獲取聯系人，找出照片
		    	 			 ContactsInfo g_contact_info;
		    	 			// Looks up the contact by name to get a photo. The default contacts
		    	 			// icon is used when no contact matches.
		    	 			g_contact_info=DB_DATA_OP.getPhoneContactsByname(transferxmppmsg.this, sendtousername);
		    	 			Bitmap phoneicon=BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_button_contacts);
		    	 			if(g_contact_info !=null)
		    	 			{
		    	 				phoneicon=g_contact_info.Getphoto();
		    	 			}
		    	 			HashMap<String, Object> mapdb=new HashMap<String, Object>();
		    				mapdb.put("stickername", stickername);
		    	 			SaveMsgbroadcastToDb(SendMsg,msgid,imgrec,sendtousername,phoneicon, sendtousernumber,subject,thumburl,GeoLocation,mapdb);
		    				//subject不是"1"且有檔案時，存fileinfo
		    				if(!subject.equalsIgnoreCase("1"))
		    				{
		    					if(fileurl!=null && fileurl.length()>0)
		    					{
		    						ContentValues cvinfo = DB_DATA_OP.ValuesForFileInfo(transferxmppmsg.this,
		    							    msgid, filetype,filesize, fileurl, filepath,"D" ,sendtousername,thumburl,"");
		    						if (cvinfo != null) {
		    							transferxmppmsg.this.database.InsertFileInfo(cvinfo);
		    						}
		    					}
		    				
		    				}
		    	 			         //廣播通知聊天訊息已變更
			   	    		        Intent intent_notify =new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			   	    		        intent_notify.putExtra("notify","notify-change");
			   	    		        transferxmppmsg.this.sendBroadcast(intent_notify);
		    	 			
		    	 		}
		    	 	
		    	 }
		    	
		    	 // The screen closes after the loop, even if nothing was selected.
		    	 finish();
			 }
        });
		
	}

	/**
	 * Caches a row's child views in the view's tag so recycled rows skip findViewById.
	 */
	private  static class ViewHolder {
		  public TextView  username;
	      public TextView phonenumber;
	      public ImageView  index_icon; 
	      public ImageView  title_icon; 
	      public CheckBox checkbox_cb;
	}
	/**
	 * Binds contact rows and letter header rows differently. Each row's checkbox edits
	 * sendgroupuser in the outer activity.
	 */
	public class ChatUserSimpleAdapter extends SimpleAdapter {
		Context mcontext;
		public ChatUserSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, 
				int resource, 
				String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}
		
		public  View getView( final int position, View convertView, ViewGroup parent ) {
			// The position is copied into a final local so the click listener below can use it.
			final int radioposition = position;
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.transferxmppmsgitem, null);
				holder = new  ViewHolder();
				holder.checkbox_cb=(CheckBox) convertView.findViewById(R.id.checkbox_cb);
				holder.title_icon = ((ImageView)convertView.findViewById(R.id.contactIcon));
				holder.username = ((TextView)convertView.findViewById(R.id.name));
				holder.phonenumber = ((TextView)convertView.findViewById(R.id.phonenumber));
				holder.index_icon =(ImageView)convertView.findViewById(R.id.operate_option);	
				convertView.setTag(holder); 
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.checkbox_cb.setId(position);
			// A new listener is attached on every bind, replacing the one from the row's earlier
			// position. A recycled row therefore always acts on its current position.
			holder.checkbox_cb.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					CheckBox checkbox_xmpp=(CheckBox)v;
					// Checks the position is still valid, because filtering can shrink the list
					// after a row was bound.
					if(radioposition >=0 && radioposition< listItem_vsc_chatuser.size())
					{
						HashMap<String,Object> content= listItem_vsc_chatuser.get(radioposition);
						Log.d(THIS_FILE,"number :"+content.get("number")+" radioposition:"+radioposition);
						Log.d(THIS_FILE,"name :"+content.get("name"));
						if(checkbox_xmpp.isChecked()==false)//从群组里面移走
						{
							for(int i=0;i<sendgroupuser.size();i++)
							{
								// Matches entries by "number" and removes only the first match.
								if(sendgroupuser.get(i).get("number").equals(content.get("number")))
								{
									sendgroupuser.remove(i);
									break;
								}
							}
							
						}
						else
						{
							// Adds the row map object itself, so the contains() check used when
							// binding finds it.
							sendgroupuser.add(content);
						}	
					}
					
					Log.d(THIS_FILE,"sendgroupuser size:"+sendgroupuser.size());
				}
				
			});
			
			// A "number" of "del" marks a letter header row created in
			// get_vsc_phone_book_for_chat.
			Map<String,Object> content= listItem_vsc_chatuser.get(position);
			String info = (String)content.get("number");
			if(info.equalsIgnoreCase("del"))
			{
				// Header rows show only the letter, with no checkbox, number or contact icon.
				convertView.setBackgroundColor(Color.rgb(254, 208, 87));
				holder.checkbox_cb.setVisibility(View.GONE);
				holder.title_icon.setBackgroundColor(0x00FFFFFF);
				holder.index_icon.setBackgroundColor(0x00FFFFFF);
				holder.username.setText((String)content.get("name")); 
				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);
				Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);
				
			}
			else
			{
				// A recycled row may have been a header, so this branch makes the hidden views
				// visible again.
				convertView.setBackgroundColor(android.graphics.Color.WHITE);
				// Contact rows need Integer drawable ids under "contactIcon" and "operate_option",
				// as get_vsc_phone_book_for_chat provides.
				holder.title_icon.setBackgroundResource(((Integer)content.get("contactIcon")).intValue());
				holder.index_icon.setBackgroundResource(((Integer)content.get("operate_option")).intValue());
				holder.username.setText((String)content.get("name"));
				holder.phonenumber.setText((String)content.get("number"));
				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setVisibility(View.VISIBLE);
				// Each bind shows whether the contact is already in sendgroupuser.
				holder.checkbox_cb.setChecked(sendgroupuser.contains(content));
			}
			
			return convertView;
		} 
	}
	/**
	 * Sort entry used while building rows. getKey() returns the username, which is used for
	 * sorting and for finding first letters.
	 */
	public  class Content_body {
		
		public String username;
		public String phonenumber;
		public String matchphonenumber;
		public long indexpicid;
		public long titlepicid;
		
		public Content_body(String musername, String mphonenumber,String matchphonenumber, long mtitlepicid,long mindexpicid) {
			this.username = musername;
			this.phonenumber = mphonenumber;
		    this.matchphonenumber = matchphonenumber;
			this.titlepicid = mtitlepicid;
			this.indexpicid = mindexpicid;
		}			
				
		 public String getKey()
		{		
	    	return this.username;	
		}
		
	}		
	public class ContentComparator implements Comparator<Object>
	{
		 
		/**
		 * Compares usernames ignoring case. For example, "A" against "alice" is negative, so a
		 * header comes before its names, and "b" against "B" is 0. If either key is null, the
		 * result is -1 whatever the argument order.
		 */
		public int compare(Object paramT1, Object paramT2)
		{
		 
		  int flag = -1;
		   
		   Content_body c1 = (Content_body)paramT1;

		   Content_body c2 = (Content_body)paramT2;

		   if (c1.getKey() == null || c2.getKey() == null)

			   return flag  ;
		   
	       if( c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
			    
			   flag = 1;
			 
		   else    if ( c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
			    
			   flag = 0;
			       	
			return flag;
		}

	}	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the connection opened in onCreate.
		this.database.close();
		finish();

	}
	
	

 /**
  * Rebuilds listItem_vsc_chatuser from the contacts table, adding a header row for each letter
  * that starts some name, sorted by name. It always returns 0.
  */
 int get_vsc_phone_book_for_chat()
	 {
        	listItem_vsc_chatuser.clear(); 
        	list_tmp.clear();
  		       // Uses a separate connection that is opened and closed within this method.
  		       DBAdapter databasemonkeytalk = new DBAdapter(this);
  			   databasemonkeytalk.open();
  			   List<contactbody> mContacts = databasemonkeytalk.getListContacts();
  			   for (contactbody contact:mContacts)
  		      {
  			       // Replaces the stored username with the name GetPhoneBook finds for the number.
  			       contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber ); //從手機聯系人 轉換會話中回來的
  			   
  			   // Because && binds tighter than ||, an entry is skipped when the name is null, or
  			   // when both the name and the number are empty.
  			   if(contact.username ==null ||  contact.username.length() == 0 &&  contact.usernumber.length() == 0 )
  				    continue;   			  
  			  
  		  	   // useraddr becomes "mapnumber" on the row, which is the address the send button
  		  	   // uses.
  		  	   list_tmp.add(new Content_body( contact.username, contact.usernumber, contact.useraddr, 2130838342L,
  		    			                      2130837720L));   	  
  		   	   Log.d(THIS_FILE, "contact :" + contact.id);
  		   	   Log.d(THIS_FILE, "contact :" + contact.username);
  		       Log.d(THIS_FILE, "contact :" + contact.usernumber);
  		    }
  			   databasemonkeytalk.close();
  			   
    	// Letters 'A' to 'Z' come from codes 65 to 90. A header is added only for a letter that
    	// starts at least one name, ignoring case.
    	for(int i = 0; i < 26; i++)
    	{ 
    		char test = (char)(65+i);//利用ASCII
    		if(haveexistchar(String.valueOf(test)) == 1)
             list_tmp.add(new Content_body(String.valueOf(test), "del", "", 0,  0));
    	}	
    	ContentComparator comp = new ContentComparator();
    	// After sorting, each header comes before its names, because a single-letter prefix sorts
    	// lower; for example, "B" comes before "Bob".
    	Collections.sort( list_tmp, comp);
     	for( int i = 0; i < list_tmp.size(); i++)
      {  
    	  Content_body content = list_tmp.get(i);
    	  HashMap<String,Object> map = new HashMap<String,Object>();
    	
    	  // Every row, header or contact, gets the same two drawables.
    	  map.put("contactIcon",R.drawable.ic_button_contacts );
      
    	  map.put("name", content.username);
        
    	  map.put("number", content.phonenumber);
         
    	  map.put("operate_option",R.drawable.contact_to_call);
    	
    	  map.put("ischeck", "false");
    	  map.put("mapnumber", content.matchphonenumber);
       
    	  listItem_vsc_chatuser.add(map);       
       } 
    	list_tmp.clear();  
    	
			return 0;
	 }
 
	 /**
	  * Returns 1 as soon as one entry's name starts with stchar, ignoring case, and 0 otherwise.
	  * Entries with a null name, or a null stchar, never match.
	  */
	 int haveexistchar(String stchar)
     {
       for( int i = 0; i < list_tmp.size(); i++)
       {  
       	Content_body content = list_tmp.get(i);
       	
       	String name_user = content.getKey(); 
       	if(name_user !=null && stchar !=null)
       	{	
       	if( name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0)
       	{			
       		return 1;  
       	}
       	}
       }
     	return 0;
     }

 @Override	
	 protected void onResume() {
			super.onResume();
		    listItem_chatuser.clear();
			listItem_chatuser.addAll(GetPhoneBook.getList_q());
			if(listItem_chatuser !=null && listItem_chatuser.size() >0)
			{
				Log.d("transferxmppmsg", "listItem_chatuser:"+ listItem_chatuser.size());
			
				Log.d("transferxmppmsg", "username:"+ listItem_chatuser.get(0).get("name"));
				
			}
			listItem_broadcast_Adapter.notifyDataSetChanged();
			// The backup is taken only on the first resume, so later resumes do not change what
			// the filter draws from.
			if( g_listItem_back_chatuser==null)
            {
			    Log.d("transferxmppmsg", "number_userqq*************************** :" + GetPhoneBook.GetItemNumber() );
            	
            	g_listItem_back_chatuser = new ArrayList<HashMap<String,Object>>();
            	g_listItem_back_chatuser.addAll(listItem_chatuser);    	
            }
		}
 /**
  * Builds an outgoing message body for one recipient and inserts it into chat history. It always
  * returns 0.
  */
 int SaveMsgbroadcastToDb( String SendMsg,String msgid,Bitmap thumbnailjpg,String sendername,
	       Bitmap phoneicon,String Getfromnumber,String subject,String thumbnailurl,String geolocation,HashMap<String, Object> map)
	  {
		  Log.d(THIS_FILE, "SaveMsgToDb SendMsg:"+ SendMsg+" sendername:"+sendername);
		   //讓傳過來的東西存進去
			Xmpp_MsgBody sendXmpp_body= new Xmpp_MsgBody();
		   
			    String sendernamefromphonebook=null;
		        String updateindicator ="B";
				String msgrec=null;
				String groupowner=null;
				String celldisplaytype=null;
				String actualfilesize=null;
		    	String datettimeformat = getResources().getString(R.string.xmpp_chat_datetime_format);
			    // Uses direction "O" and update indicator "B", with the time formatted by the
			    // resource pattern. The time is read again for the ContentValues, so the two
			    // timestamps come from separate calls.
			    sendXmpp_body.FillBody(sendername,"O" , TimeRender.getDate(datettimeformat), SendMsg, subject,
                 sendernamefromphonebook, updateindicator, msgid, msgrec, groupowner, thumbnailurl, thumbnailjpg, celldisplaytype, actualfilesize,geolocation,phoneicon);
		       sendXmpp_body.setSendnumber(Getfromnumber);
			   sendXmpp_body.setUnreadmsgacc("0");
			   // The sticker name is set only when the map has entries.
			   if(map!=null && map.size()>0)
			   {
				   String stickername=(String)map.get("stickername");
				   sendXmpp_body.setstickername(stickername);
			   }
			   ContentValues cv = DB_DATA_OP.ChatValuesForChatSessionHistory(this,SendMsg,sendername, "O",
					   phoneicon,TimeRender.getDate(datettimeformat), sendXmpp_body,"OUTGOING");
			   // If no values are built, nothing is inserted.
			   if (cv != null) {// put the item into chat history table
					database.insertchathistory(cv);
					 Log.d(THIS_FILE, "SaveMsgToDb insertchathistory:"+ SendMsg+" sendername:"+sendername);
					 
					 }
	       return 0;
	  
	  } 
	
}
