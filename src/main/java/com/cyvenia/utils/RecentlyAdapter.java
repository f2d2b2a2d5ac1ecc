/*
 * Fills a list of recent contacts, one row per entry: the photo or a default contact icon, then
 * the name. The name turns blue on an "online" background when the entry's datetime text equals
 * the localized online string, and black on an "offline" background otherwise. Each getView() call
 * also records a row height that callers read through GetHeight().
 */
package com.cyvenia.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenia.R;

import java.util.List;

public class RecentlyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Recentlyuser_body> data;
	/**
	 * Holds 200 until the first getView(), then the value from the last row drawn.
	 */
	private int height = 200;
	private int size = 0;
	String Current_time_status;

	public RecentlyAdapter(Context context, List<Recentlyuser_body> list) {
		inflater = LayoutInflater.from(context);
		this.data = list;
		// The count is fixed here, so later changes to the list size do not reach getCount()
		// unless a new adapter is built.
		this.size = list.size();
		Current_time_status 	= context.getResources().getString(R.string.homemain_online);
	}

	@Override
	public int getCount() {
		return size;
	}
	
	public int GetHeight() {	
		
		return height;	
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Recentlyuser_body user_body = data.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recently_viewgroup, null);
			viewHolder.iv_face = (ImageView) convertView
					.findViewById(R.id.item_iv_face);	
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.username);
			
			viewHolder.recently_online = (LinearLayout) convertView
					.findViewById(R.id.recently_online);
			
			viewHolder.Lt_item_iv_face  = (LinearLayout) convertView
					.findViewById(R.id.Lt_item_iv_face);
			
			// The holder keeps the view lookups so that a recycled row skips findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_face.setTag(user_body);
		if(user_body.getPhoto()!= null)
		{
			viewHolder.iv_face.setImageBitmap(user_body.getPhoto());
		}
		else
		{
			// a reused row drops the previous contact's photo for the layout's own
			viewHolder.iv_face.setImageResource(R.drawable.ic_button_contacts);
		}
		
		String datetime = user_body.getDatetime();
		viewHolder.username.setText(user_body.getFaceName());
	
		
		
		
		// Compares the datetime field with the localized online text, ignoring case; a null
		// datetime counts as offline.
		if(Current_time_status.equalsIgnoreCase(datetime))
		{
			viewHolder.username.setTextColor(Color.BLUE);
			viewHolder.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_online);
		}else
		{
			viewHolder.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_offline);
			viewHolder.username.setTextColor(Color.BLACK);

		}
		
		LinearLayout.LayoutParams face_params =
			 (LinearLayout.LayoutParams) viewHolder.iv_face.getLayoutParams();
		
		LinearLayout.LayoutParams username_params =
				 (LinearLayout.LayoutParams) viewHolder.username.getLayoutParams();//取控件textView当前的布局参数  
		
		// Adds the declared layout heights, not measured ones; a WRAP_CONTENT or MATCH_PARENT
		// height adds its negative constant.
		height = face_params.height + username_params.height;
		
		return convertView;
	}

	class ViewHolder {
		/**
		 * 头像
		 */
		public ImageView iv_face;
		/**
		 * 头像别名
		 */
		public TextView username;
		

		
		public  LinearLayout  recently_online;
		
		public  LinearLayout  Lt_item_iv_face;

	}

}
