/*
 * Supplies sticker-button views to an AdapterView. Each row's view is inflated once from
 * item_stricker_btn, cached in a ViewHolder, and refilled with the StickerBtn_body at that
 * position. A row whose face name matches its show id, ignoring case, is drawn as selected on a
 * light background; other rows, and any face named "empty", get a dark background.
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

import com.cyvenia.R;

import java.util.List;

public class StickerBtnAdapter extends BaseAdapter{
	private LayoutInflater inflater; 
	private List<StickerBtn_body> data ;
	private int size = 0;
	String Current_time_status;
	public StickerBtnAdapter(Context context ,List<StickerBtn_body> list){

		inflater = LayoutInflater.from(context);
		data = list;
		// The count is taken once here, so the list must not change size while this adapter is in
		// use.
		size = list.size();
		Current_time_status = context.getResources().getString(R.string.homemain_online);
	}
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
	class ViewHolder{
		   public ImageView  stricker_btn_face; 
		   public LinearLayout stricker_btn_layout;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		String Current_faceName;
		
		StickerBtn_body user_body = data.get(position);
		
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_stricker_btn, null);
			
			holder.stricker_btn_face =(ImageView)convertView.findViewById(R.id.stricker_btn_face);
			
			holder.stricker_btn_layout = (LinearLayout) convertView.findViewById(R.id.stricker_btn_layout);
	
			
			// The tag caches the holder so that recycled views skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
		// Tags the face view with its row's body, so code holding the view can get that row's data
		// back.
		holder.stricker_btn_face.setTag(user_body);
		
		if(user_body.getPhoto() != null){
			
			holder.stricker_btn_face.setImageBitmap(user_body.getPhoto());
			 
		}else{
			
			  // Clearing the image keeps a recycled view from showing the previous row's photo.
			  holder.stricker_btn_face.setImageBitmap(null); 
		}
		Current_faceName = user_body.getFaceName();
		
        // Selected row: light grey face, with the layout ending up transparent. For example, face
        // name "A1" and show id "a1" match.
        if( (Current_faceName != null) && (user_body.getShowId()!= null) &&(Current_faceName.equalsIgnoreCase(user_body.getShowId()))){
        	
        	holder.stricker_btn_layout.setBackgroundColor(Color.rgb(233, 233, 233));
        	
        	holder.stricker_btn_face.setBackgroundColor(Color.rgb(233, 233, 233));
        	
        	holder.stricker_btn_layout.setBackgroundColor(Color.TRANSPARENT);
		
        }else {
        	holder.stricker_btn_layout.setBackgroundColor(Color.rgb(52, 52, 52));
        	
        	 holder.stricker_btn_face.setBackgroundColor(Color.rgb(52, 52, 52));
        }
       
        // This check runs last, so a face named "empty" is always dark, even when it matches the
        // show id.
        if( (Current_faceName != null) && (Current_faceName.equalsIgnoreCase("empty")))
        {
        	holder.stricker_btn_layout.setBackgroundColor(Color.rgb(52, 52, 52));
        	
        	 holder.stricker_btn_face.setBackgroundColor(Color.rgb(52, 52, 52));
        }
		
		return convertView;
	}

}
