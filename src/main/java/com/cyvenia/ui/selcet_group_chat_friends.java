/*
 * Shows the stored contacts as an alphabetical checklist with a letter heading above each group of
 * names, lets the user filter it by name and tick members for a group chat, and returns the ticked
 * names and numbers to the caller. onCreate reads preferences and intent extras, loads rows
 * through get_vsc_phone_book_for_chat into listItem_vsc_chatuser and binds that same list to
 * GroupChatSimpleAdapter. The first onResume copies the full list into g_listItem_back_chatuser,
 * which the search box filters from. Checkbox clicks keep two shared selections in step:
 * sendgroupuser holds chosen rows in click order, and selectmember maps each chosen number to its
 * row so recycled views can restore their ticks.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.LoginErrorshowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selcet_group_chat_friends extends Activity {
	private static final String THIS_FILE = "selcet_group_chat_friends";
	/** 选择发送的好友列表  **/
	ListView groupchat_listview = null;
	/** 联系人搜索输入框  **/
	EditText groupchat_contactindex = null;
	/** 联系人列表适配器  **/
	GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
	
	ImageButton xmpp_groupchat_send = null;
	
	/** 选择群成员列表  **/
	HashMap<String, Object> selectmember = null;
	/** 选择群成员列表  **/
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	
	/**
	 * Rebuilt on each onResume as a copy of the rows currently shown.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/** 所有手机号码  **/
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/** 所有手机号码  **/
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/** 所有手机号码  **/
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	
	
	/** 返回上一个页面  **/
	private Button groupchat_chatwatch = null;
	
	/**群已存的个数   **/
	int g_group_number = 0;
	
	/**权限    **/
	int group_number_max = 1;
	
	/**群成员上限   **/
	int group_max_size = 50;
	
    /**
     * Put in front of every mapnumber in the returned usernumber string.
     */
    String  callprefix = "";
  
    /**
     * A selected row whose mapnumber equals this name is left out of the result.
     */
    String getchatlocaluser = "";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

		setContentView(R.layout.select_group_chat_friends);
		
		
	    String getsharename1 = this.getResources().getString(R.string.pres_share_name);
		if(getsharename1 == null)
		{
			getsharename1 = "comnet_pres_share";
		}
		SharedPreferences spa = getSharedPreferences(getsharename1, Context.MODE_PRIVATE);
		callprefix = spa.getString("callprefix", "");

				
		String getsharename = this.getResources().getString(R.string.pres_share_name);
		if(getsharename == null)
		{
			getsharename = "comnet_pres_share";
		}
        SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
        
        // The default "0000000000" has ten characters with '0' at index 5, so with no stored
        // profile the second branch below runs.
        String SERPROFILE = sp.getString("SERPROFILE", "0000000000");	
    	getchatlocaluser = sp.getString("username", "none");
    	
    	
    	// For example "12345" (five characters) keeps the limit check at 50 members; "00000000"
    	// lifts the size to 100 and turns the check off; "0000010" leaves the defaults of 1 and
    	// 50.
    	if(SERPROFILE.length() < 7 )
    	{
    		group_number_max = 1;//普通用户 
    	}
    	else if( SERPROFILE.charAt(5) == '0')
    	{
    		group_max_size = 100;
    		group_number_max = 0;//最大可存100个
    	}	
    	

		sendgroupuser = new ArrayList<HashMap<String,Object>>();
		sendgroupuser.clear();
        
		selectmember = new HashMap<String,Object>();
		selectmember.clear();
		
		groupchat_listview = (ListView)findViewById(R.id.groupchat_listview);
		
		groupchat_chatwatch = (Button)this.findViewById(R.id.groupchat_chatwatch);

		TextView xmpp_groupchat_send111 = (TextView)this.findViewById(R.id.xmpp_groupchat_send111);
		
		
		
		Intent inten = getIntent();	
    	String groupname = inten.getStringExtra("groupname");
    	String groupnumber = inten.getStringExtra("groupnumber");
    	g_group_number = 0 ;
    	
    	// A non-numeric value makes Integer.valueOf throw NumberFormatException.
    	if(groupnumber != null && groupnumber.length() > 0)
    		g_group_number = Integer.valueOf(groupnumber);
    	
    	String operate = inten.getStringExtra("operate");
    	
    	// The title and the operate label are replaced only when both extras are present.
    	if(groupname != null && operate != null)
    	{	
    		groupchat_chatwatch.setText(groupname);
    		xmpp_groupchat_send111.setText(operate);
    	}	
		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		
		// Must fill listItem_vsc_chatuser before the adapter is built, because the adapter keeps
		// this same list and later filtering edits it in place.
		get_vsc_phone_book_for_chat();
		
		
		// The from/to mapping goes to SimpleAdapter, but getView below inflates its own row layout
		// and sets every view itself.
		listItem_groupchat_Adapter = new GroupChatSimpleAdapter(this,listItem_vsc_chatuser,R.layout.select_chatuser_item,
				new String[] {"contactIcon","name","number","operate_option"},
				new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option}
		);
				
	    groupchat_listview.setAdapter(listItem_groupchat_Adapter);
		
		
	    groupchat_chatwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            } });

	    
        ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
       
        // Hidden until the search box has text; afterTextChanged toggles it.
        edittext_contactindex_clear.setVisibility(ImageView.GONE);
        
		edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           
                groupchat_contactindex.getText().clear(); 
                
            } });
		
	    
		groupchat_contactindex = (EditText)findViewById(R.id.groupchat_contactindex);
		groupchat_contactindex.addTextChangedListener(new TextWatcher() {
			
            @Override
            public void afterTextChanged(Editable s) {
            	
            	// Every text change rebuilds the shown list from the full backup rather than
            	// narrowing the current result, so deleting characters brings rows back.
            	String GetEnterTxt  = groupchat_contactindex.getText().toString();
            	ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
                if(GetEnterTxt.length()>0)
                {
                	edittext_contactindex_clear.setVisibility(ImageView.VISIBLE);
                }
                else
                	edittext_contactindex_clear.setVisibility(ImageView.GONE);

                // Locks the shown list while it is cleared and refilled.
                synchronized (listItem_vsc_chatuser) 
                {
                    g_listItem_back_switch_chatuser.clear();
                    g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
                    listItem_vsc_chatuser.clear();
                	// Case-insensitive substring match on name. Typing "a" keeps every name
                	// containing an a plus the "A" heading; typing "am" keeps "Amy" and "Sam" but
                	// no heading, since a one-letter heading cannot contain two letters.
                	if(GetEnterTxt != null && GetEnterTxt.length() > 0)
                	{	
                		  
                    	for (HashMap<String, Object> mybackup : g_listItem_back_switch_chatuser )  
                    	{  
                    		String name_user = (String) mybackup.get("name");
    
                    		if(name_user != null && name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase()) >= 0)
                    		{
                    			listItem_vsc_chatuser.add(mybackup);
                    		}			
                    	}		      
                	}
                    else
                    {	
                    	// Empty text restores every row, headings included.
                    	listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
                    }
                }  
                // The ListView redraws from the edited list, and checkbox ids are reset to the new
                // positions in getView.
                listItem_groupchat_Adapter.notifyDataSetChanged();
            }
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} });  
		
		
		// 发送
		Button group_chat_select_done = (Button) this.findViewById(R.id.group_chat_select_done);
		
		group_chat_select_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 得到出发的Intent，将相关的信息设置出去
            	String username = "";
            	String usernumber = "";
            	
            	
            	// Starts at the number of ticked rows and drops by one for each row that is the
            	// local user.
            	int account = sendgroupuser.size();

                //username :Amy;Jone;Tom
                //usernumber :1234,23432233,435346
        		for(int i = 0;i<sendgroupuser.size();i++)
        		{
        			// 本机用户不计入
        			if(getchatlocaluser.equalsIgnoreCase((String) sendgroupuser.get(i).get("mapnumber")))
        			{
        				account --;
        				continue;
        			}
        			
        			if( username == null || username.length() == 0)
                		username =  (String) sendgroupuser.get(i).get("name");
        			else
        				username = username+";"+sendgroupuser.get(i).get("name");
        			
        			// Example: ticked Amy (111), the local user (222) and Tom (333) with
        			// callprefix "9" give account 2, username "Amy;Tom" and usernumber
        			// "9111,9333".
        			if( usernumber == null || usernumber.length() == 0)
                		usernumber =  callprefix+ sendgroupuser.get(i).get("mapnumber");
        			else
        			usernumber = usernumber+","+callprefix+ sendgroupuser.get(i).get("mapnumber");
        		}
        		
            	// 1、得到Intent对象
            	Intent Intent_chat_user = getIntent();
            	
            	Bundle b = new Bundle();

            	b.putInt("account", account);
            	b.putString("username", username);
            	b.putString("usernumber", usernumber);
            	Intent_chat_user.putExtras(b);
            	
            	// The caller receives result code 10.
            	selcet_group_chat_friends.this.setResult(10, Intent_chat_user);		
            	// 结束页面
            	selcet_group_chat_friends.this.finish();
            }
		});
	}
    
	@Override
	protected void onPause() {
	
		super.onPause();
		
		// Hides the soft keyboard opened by the search box when the screen loses focus.
		TextView enter_phone_name_indx = (TextView) findViewById(R.id.groupchat_contactindex);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (enter_phone_name_indx != null && enter_phone_name_indx.getWindowToken() != null) {
		    imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(), 0);
		}
		
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Copy of the rows shown right now, which may be a filtered subset.
		listItem_chatuser.clear();
		
		if(listItem_vsc_chatuser != null)
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		
	
		
		if(listItem_chatuser != null && listItem_chatuser.size()>0)
		{
			Log.d("selcet_group_chat_friends","listItem_chatuser:"+listItem_chatuser.size());
			Log.d("selcet_group_chat_friends","username:"+listItem_chatuser.get(0).get("name"));
		}
		listItem_groupchat_Adapter.notifyDataSetChanged();
		
		// Only the first resume sets the backup; onCreate has just loaded the full list then, so
		// the backup holds every row. Later resumes keep it unchanged.
		if(g_listItem_back_chatuser == null)
		{
			
			// The count is only logged.
			int itemnumber = GetPhoneBook.GetItemNumber();
			
			Log.d("selcet_group_chat_friends","number_userqq*************************** :"+itemnumber);
			
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);
		}
	
	}
	
    /**
     * 联系人数据对象，包含以下属性： <br>
     * username:联系人名字; <br>
     * phonenumber:联系人电话; <br>
     * titlepicid:联系人头像资源标识 <br>
     * indexpicid:功能图标资源标识 <br>
     *
     */
    public class Content_body {
        /**
         * Display name, and the sort key through getKey.
         */
        public String username;
        /**
         * Shown number, or "del" for a letter heading row.
         */
        public String phonenumber;
        /**
         * Taken from the contact's address; it becomes the row's "mapnumber" used in the result.
         */
        public String matchphonenumber;
        public long titlepicid;
        public long indexpicid;

        public Content_body(String musername, String mphonenumber, String matchphonenumber,long mtitlepicid, long mindexpicid) {
            username = musername;
            phonenumber = mphonenumber;      
            this.matchphonenumber = matchphonenumber;
            titlepicid = mtitlepicid;
            indexpicid = mindexpicid;
          
        }

        public String getKey() {
            return username;
        }
    }

    List<Content_body> list_tmp = new ArrayList<Content_body>();

   
    
    /**
     * Returns 1 when any name in list_tmp starts with stchar, ignoring case (indexOf == 0 means a
     * prefix match), and 0 otherwise; get_vsc_phone_book_for_chat uses it to decide which letter
     * headings to add.
     */
    int haveexistchar(String stchar) {

    	
    	int i;
    	int istatus = 0;//不存在
    	
		for (i = 0; i < list_tmp.size(); i++) {
			
			Content_body content = list_tmp.get(i);
			

			String name_user = content.getKey();

			if(name_user != null && stchar != null &&name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0)
			{
				istatus = 1;
				break;
			}

		}
		
		return istatus;
    }
    
   
    
    /**
     * 比较器，实现按用户姓名的字符表顺排序
     *
     */
    public class ContentComparator implements Comparator<Object> {

        /**
         * Orders by name ignoring case. A heading such as "A" sorts just before "Amy" because a
         * string that is a prefix of another compares lower, so each heading lands at the top of
         * its group.
         */
        @Override
        public int compare(Object o1, Object o2) {
            Content_body c1 = (Content_body) o1;
            Content_body c2 = (Content_body) o2;

            int ret = -1;

            // Names from get_vsc_phone_book_for_chat are not null, since an empty name is replaced
            // by the non-empty number and headings are single letters.
            if (c1.getKey() != null && c2.getKey() != null)
            {
                if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0) 
                {
                    ret = 1;
                } 
                else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0) 
                {
                    ret = 0;
                }
            }
            return ret;

        }
    }
    
   
    /**
     * Rebuilds listItem_vsc_chatuser from the contacts table: loads contacts into list_tmp, adds a
     * heading for each letter that starts a name, sorts, then converts each entry to a row map.
     * Returns 0 both on success and when the database cannot be opened.
     */
    int get_vsc_phone_book_for_chat() {

    	listItem_vsc_chatuser.clear();
    	
    	list_tmp.clear();
    	
    	DBAdapter databasemonkeytalk = new  DBAdapter(this);
		try {
			databasemonkeytalk.open();
		} catch (SQLException e) {
			Log.e(THIS_FILE, "Not possible to open the contacts ", e);
			// On failure the shown list stays empty, since it was cleared above.
			return 0;
		}
		
		List<contactbody> all = databasemonkeytalk.getListContacts();
		for (contactbody contact1 : all) 
		{
			// A nameless contact takes its number as its name; a contact without a number is
			// skipped entirely.
			if(contact1.username == null || contact1.username.length() == 0)
				contact1.username = contact1.usernumber;
			if(contact1.usernumber == null || contact1.usernumber.length() == 0)
				continue;
			// When the name is just the number, a name found for that number through GetPhoneBook
			// replaces it, unless that lookup also returns the number.
			if(contact1.usernumber.equalsIgnoreCase(contact1.username))
			{
				String username  = null;
				username = GetPhoneBook.GetuernameBynumber(contact1.usernumber);
				if(username != null && !username.equalsIgnoreCase(contact1.usernumber))
				{
					contact1.username = username;
				}
			}
			
			list_tmp.add(new Content_body(contact1.username,contact1.usernumber,contact1.useraddr,2130838342L,2130837720L));
			  
			Log.d("selcet_group_chat_friends","contact :"+ contact1.id);
			Log.d("selcet_group_chat_friends","contact :"+ contact1.username);
			Log.d("selcet_group_chat_friends","contact :"+ contact1.usernumber);
			
			
		}
		// Closed once all contacts are copied into list_tmp.
		databasemonkeytalk.close();
		
	    int i;
	    int istatus;
	    // 为存在联系人的首字母添加索引标题
	    for (i = 0; i < 26; i++) {
	    	char test = (char) ('A' + i);
	    	istatus = haveexistchar(String.valueOf(test));
	        if(istatus ==1 )
	        {
	        	// Heading rows use "del" as the number, which getView checks to draw them as grey,
	        	// unselectable bars.
	        	list_tmp.add(new Content_body(String.valueOf(test),"del","",0,0));
	        }
	    }

		
		ContentComparator comp = new ContentComparator();
		// Sorting after adding headings places each heading directly before its names.
		Collections.sort(list_tmp, comp);

		
		for (i = 0; i < list_tmp.size(); i++) {
			
			Content_body content = list_tmp.get(i);
		
			HashMap<String, Object> map = new HashMap<String, Object>();
	    	
	        map.put("contactIcon", R.drawable.ic_button_contacts);
	        map.put("name",content.username);
	        map.put("number",content.phonenumber);
	        map.put("operate_option",R.drawable.contact_to_call);
	        map.put("ischeck","false");
	        // Row keys: "number" is shown and used for selection matching; "mapnumber" is what the
	        // done button returns.
	        map.put("mapnumber",content.matchphonenumber);
	        listItem_vsc_chatuser.add(map);
			
		}
	    
		// Emptied so the next call starts fresh.
		list_tmp.clear();
		return  0;
	}
    

  	/**
  	 * Caches a row's child views in its tag so recycled rows skip findViewById.
  	 */
  	private static class ViewHolder {

        public CheckBox checkbox_cb;
     
        public ImageView title_icon;
        public ImageView index_icon;
        public TextView  username;
        public TextView  phonenumber;
       
    }

	/**
	 * Draws contact rows with a checkbox and heading rows as plain bars, and updates the selection
	 * when a checkbox is clicked.
	 */
	public class GroupChatSimpleAdapter extends SimpleAdapter {

        Context mcontext = null;
        public GroupChatSimpleAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            mcontext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	 final ViewHolder holder;
        	 if (convertView == null) {
                 LayoutInflater inflater = LayoutInflater.from(mcontext);
                 // Inflates the checkbox row layout, not the layout given to the constructor.
                 convertView = inflater.inflate(R.layout.select_group_chat_item, null);
                 
                
                 holder = new ViewHolder();
                 holder.checkbox_cb = (CheckBox) convertView.findViewById(R.id.checkbox_cb);
                 holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
                 holder.username = (TextView) convertView.findViewById(R.id.name);
                 holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
                 holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);
                 
                 convertView.setTag(holder);
             } else {
                holder = (ViewHolder) convertView.getTag();
            }
        	 // The row position is stored as the checkbox id so the shared click listener can find
        	 // the row; it is reset on every bind because views are recycled.
        	 holder.checkbox_cb.setId(position);
        	 holder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
            	 
                 @Override
                 public void onClick(View v) {

                 	CheckBox checkbox_xmpp = (CheckBox)v;
                 	
                 	int position = v.getId();
                 	
                 	// Example: with a limit of 50, a stored member count of 45 and 5 members
                 	// already ticked, 5 + 45 >= 50 so the new tick is refused and the dialog
                 	// shown.
                 	if(group_number_max == 1)//普通用户群数目判断
                 	{
                 		Log.d("selcet_group_chat_friends","sendgroupuser :"+sendgroupuser.size()+" g_group_number:"+g_group_number);
                 		if( (sendgroupuser.size()+ g_group_number)  >= group_max_size)
                 		{
                 			// The listener goes on after this; the now unchecked box sends it into
                 			// the removal branch, which finds no entry for a new row, so the tick
                 			// is refused while unticking a chosen member still works.
                 			checkbox_xmpp.setChecked(false);
                 			
                 			LoginErrorshowDialog cd;
                 			
                			cd =new LoginErrorshowDialog(selcet_group_chat_friends.this,"1005",22);
                 		
                			Window window = cd.getWindow();
	                        cd.setCanceledOnTouchOutside(false);
	                        
	                        window.setWindowAnimations(R.style.updowntylelogin); // 添加动画  
			                
			                cd.show();
                 		}
                 	}	
      
					Map<String, Object> content;
                 	// Position indexes the currently shown, possibly filtered, list.
                 	if (position >= 0 && position < listItem_vsc_chatuser.size()) 
                 	{
	                 	
						content = listItem_vsc_chatuser.get(position);
						Log.d("selcet_group_chat_friends",
								"number :"+content.get("number")+" radioposition:"+position);
						Log.d("selcet_group_chat_friends",
								"name :"+content.get("name"));
	                 
	                 	if (!checkbox_xmpp.isChecked()) //will del
	                 	{
	                 		for(int i = 0;i<sendgroupuser.size();i++)
	                 		{
	                 			// Selected rows are matched by the "number" value, and only the
	                 			// first match is removed.
	                 			if(sendgroupuser.get(i).get("number").equals(content.get("number")))
	                 			{
	                 				String number = (String) content.get("number");
	                				if (number != null)
	                				{
	                	                selectmember.remove(number);
	                				}
	                        		sendgroupuser.remove(i);
	                        		break;
	                 			}
	                 				
	                 		}
	                 	}
	                 	else  //will insert
	                 	{
		                 	String number = (String) content.get("number");
		                	if(number != null)
		                	{	
		            	        selectmember.put((String) content.get("number"),content);
		                	}
		                	    	        
		            	    // Adds the same map object the list holds, so the done button reads
		            	    // its name and mapnumber.
		            	    sendgroupuser.add((HashMap<String, Object>) content);  	           	        
	                 	}
                 	
                 	}	
                	Log.d("xmppBroadcast","sendgroupuser size:"+sendgroupuser.size());
                 }
             	 });
   
      	 
             // Binding reads the row at this position from the shown list.
             Map<String, Object> content = listItem_vsc_chatuser.get(position);
	         
	         String info = (String) content.get("number");
	         // Heading rows hide the number, icon and checkbox and show only the letter.
	         if(info.equalsIgnoreCase("del"))
	         {
	        	 holder.username.setTextColor(Color.WHITE);
	        	 convertView.setBackgroundColor(Color.rgb(177, 187, 195));
	        	 holder.checkbox_cb.setVisibility(ImageView.GONE);
	        	 holder.title_icon.setBackgroundColor(0x00FFFFFF);
	        	 holder.index_icon.setBackgroundColor(0x00FFFFFF);
	        	 holder.username.setText((String) content.get("name"));
	        	 holder.phonenumber.setVisibility(ImageView.GONE);
	        	 holder.title_icon.setVisibility(ImageView.GONE);
	       
	        	 Log.d("mySimpleAdapter","mySimpleAdapter:"+info+"  position:"+position);
	         }
	         else
	         {
	        	 holder.username.setTextColor(Color.BLACK);
	        	 convertView.setBackgroundColor(Color.WHITE);
	        	 holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
	         
	        	 holder.username.setText((String) content.get("name"));
		         holder.phonenumber.setText((String) content.get("number"));
		         
		         holder.phonenumber.setVisibility(ImageView.VISIBLE);
		         holder.title_icon.setVisibility(ImageView.VISIBLE);
		      
		         holder.checkbox_cb.setVisibility(ImageView.VISIBLE);
	             // Cleared first so a recycled view doesn't keep an old tick; selectmember then
	             // decides the real state by number.
	             holder.checkbox_cb.setChecked(false);
		         
		         Map<String, Object> usrinfo = null;
		         String number = (String) content.get("number");
	        	if (number != null)
	        	{
	        		usrinfo = (Map<String, Object>) selectmember.get(number);
	                if (usrinfo == null) 
	    	        {
	                	holder.checkbox_cb.setChecked(false);
	                	
	                }
	                else
	                {
	                	holder.checkbox_cb.setChecked(true);
	                	 
	                }
	        	}
		        holder.index_icon.setBackgroundResource((Integer) content.get("operate_option"));

	         }

            return convertView; 
        }
   }	
	

}
