/*
 * Supplies sticker views to an AdapterView from a list of StickerImage_body. Each row is either a
 * still bitmap or, when getIsGif() is non-zero, an animated GIF read from the app assets or from a
 * file path, with the face name shown as a label. Rows whose datetime equals the homemain_online
 * string are highlighted. Views are recycled through a ViewHolder, so every branch sets visibility
 * and colors explicitly.
 */
package com.cyvenia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.animation.AnimationGifView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerImageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<StickerImage_body> data;
	private int size = 0;
	String Current_time_status;
	Context context;
	public StickerImageAdapter(Context context ,List<StickerImage_body> list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = list;
		// The count is fixed at construction, so the list must not change size while this adapter
		// is in use.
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
		   public ImageView iv_face;
		   private AnimationGifView gf1;
		   public WebView webviewgif;
		   public LinearLayout item_stricker_layout;
		   public TextView username;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final String datetime;
		

		ViewHolder holder = null;
		final StickerImage_body user_body = data.get(position);
		
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_stricker_image, null);
		
			holder.iv_face =(ImageView)convertView.findViewById(R.id.item_iv_face);
			
			holder.gf1 =(AnimationGifView)convertView.findViewById(R.id.gif1);
			
			holder.username = (TextView) convertView.findViewById(R.id.username);
			
			holder.webviewgif = (WebView)convertView.findViewById(R.id.webviewgif);
			
			holder.item_stricker_layout = (LinearLayout) convertView.findViewById(R.id.item_stricker_layout);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.iv_face.setTag(user_body);
		if(user_body.getPhoto() != null){
			holder.iv_face.setImageBitmap(user_body.getPhoto());			
		}
		datetime = user_body.getDatetime();
		
		if(user_body.getPhoto() != null){
			holder.iv_face.setImageBitmap(user_body.getPhoto());
		}else{
			// Clearing the image keeps a recycled row from showing the previous photo.
			holder.iv_face.setImageBitmap(null); 
		}

		// 0 means a still image, so only the ImageView is visible.
		if (user_body.getIsGif() == 0) { 
			
			holder.iv_face.setVisibility(View.VISIBLE);
			
			holder.gf1.setVisibility(View.GONE);
			
			holder.webviewgif.setVisibility(View.GONE);
		
		} else { 
			// The WebView stays hidden in both branches; here the GIF view shows the animation.
			holder.webviewgif.setVisibility(View.GONE);
			holder.iv_face.setVisibility(View.GONE);
			holder.webviewgif.getSettings();
			
			holder.gf1.setVisibility(View.VISIBLE);
			holder.gf1.setGifImageType(AnimationGifView.GifImageType.COVER);
			holder.gf1.setRunType(1);
		
			// "local" stickers come from the assets, others from a file path prefix
			if((user_body.getFileaddr() != null)&&(user_body.getFileaddr().equalsIgnoreCase("local"))){
				
				AssetManager am = null;
				InputStream gifInputStream = null;
				try {
					am = context.getAssets();

					// The asset name is the face name itself, so it must match the asset's path
					// inside the assets folder.
					gifInputStream = am.open(user_body.getFaceName());

					holder.gf1.setGifImage(gifInputStream);
				} catch (IOException e) {
					e.printStackTrace();
					// no GIF to show: the reused view must not keep the previous row's
					holder.gf1.setVisibility(View.GONE);
				}
			}else{
				
				InputStream gifInputStream = null;
				try {
					// The path is a plain concatenation, so fileaddr must end in a separator:
					// "stickers/" + "a.gif" opens "stickers/a.gif". A null fileaddr gives "null" +
					// name, which fails to open and hides the GIF view.
					gifInputStream = new FileInputStream(user_body.getFileaddr()+user_body.getFaceName());
					holder.gf1.setGifImage(gifInputStream);
				} catch (IOException e) {
					e.printStackTrace();
					// no GIF to show: the reused view must not keep the previous row's
					holder.gf1.setVisibility(View.GONE);
				}
			
			}
			
		}
		holder.username.setText(user_body.getFaceName());
		
		// equalsIgnoreCase returns false for a null datetime, so such rows get the normal colors.
		// A datetime equal to the online label gives a peach row with blue text.
		if(Current_time_status.equalsIgnoreCase(datetime)){
			
			holder.item_stricker_layout.setBackgroundColor(Color.rgb(255, 228, 181));
			holder.username.setTextColor(Color.BLUE);
		}else{
			holder.item_stricker_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			holder.username.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}
}
