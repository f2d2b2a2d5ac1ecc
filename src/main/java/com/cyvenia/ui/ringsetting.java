/*
 * Lists three fixed ringtones, each with a radio button, and marks the one whose name is saved
 * under "ringname". Tapping a button saves and previews that ringtone. Rows are maps in
 * listItem_ringsetting holding "ringname" and "check", where "1" marks the chosen row. SetRingdata
 * fills them once, and the adapter and the tap handler read and change that same list. A tap
 * stores the name, lowercased with spaces turned to underscores, in shared preferences and through
 * the provider wrapper, re-marks the rows, and looks up a raw resource of that name. If one is
 * found, it plays looped on a new thread held in sndplay, which the next tap or onDestroy stops.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenia.R;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ringsetting extends Activity {
	private static final String THIS_FILE = "ringsetting";
	ListView ringsetting_listview = null;
	EditText selectuser_contactindex = null;
	RingsettingSimpleAdapter listItem_ringsetting_Adapter = null;
	/**
	 * Row data shared by the adapter, SetRingdata and the radio button handler; each map holds
	 * "ringname" and "check".
	 */
	ArrayList<HashMap<String, Object>> listItem_ringsetting = null;
	PreferencesProviderWrapper ProviderWrapper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ringsetting);
		ProviderWrapper = new PreferencesProviderWrapper(this);
		Button chat_select_done = (Button) findViewById(R.id.chat_select_done);
		chat_select_done.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();					
			}
		});
		ringsetting_listview = (ListView)findViewById(R.id.ringsetting_listview);
		ringsetting_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.d(THIS_FILE, "onListItemClick position:" + arg2
						+ " id:" + arg3 + " View:" + arg1);
			}
		});
		listItem_ringsetting = new ArrayList<HashMap<String, Object>>();
		// getView is overridden below, so rows are bound there by hand from "ringname" and "check"
		// rather than through these key and id arrays.
		listItem_ringsetting_Adapter = new RingsettingSimpleAdapter(this, listItem_ringsetting, R.layout.ringsettingitem,
				new String[] { "contactIcon", "name", "number", "operate_option" },
				new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option });
		ringsetting_listview.setAdapter(listItem_ringsetting_Adapter);		
		// Runs after the adapter is set because it ends with notifyDataSetChanged on that adapter.
		SetRingdata();
	}
	/**
	 * Adds the three fixed rows, checks the saved one if any, and always returns 0.
	 */
	int SetRingdata(){
		
		String getsharename = getResources().getString(R.string.pres_share_name);
		if (null == getsharename) {
			getsharename = "comnet_pres_share";
		}
		// A saved name has the form "ringtone_01". It is "" when nothing has been chosen, in which
		// case no row is checked.
		String g_ringname = getSharedPreferences(getsharename, Context.MODE_PRIVATE).getString("ringname", "");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("check", "0");
		map.put("ringname", "RingTone 01");
		listItem_ringsetting.add(map);				    
		map = new HashMap<String, Object>();
		map.put("check", "0");
		map.put("ringname", "RingTone 02");
		listItem_ringsetting.add(map);			
		map = new HashMap<String, Object>();
		map.put("check", "0");
		map.put("ringname", "RingTone 03");
		listItem_ringsetting.add(map);
		// Display names get underscores for spaces and are compared ignoring case, so "RingTone
		// 01" becomes "RingTone_01" and matches a saved "ringtone_01". The loop stops at the first
		// match, so at most one row starts checked.
		for (int i = 0; i < listItem_ringsetting.size(); i++) {
			String ringname = (String) listItem_ringsetting.get(i).get("ringname");
			ringname = ringname.replace(" ", "_");
			if (ringname != null && g_ringname != null && g_ringname.equalsIgnoreCase(ringname)) {
				listItem_ringsetting.get(i).put("check", "1");
				break;								
			}
		}
		listItem_ringsetting_Adapter.notifyDataSetChanged();
		return 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// MediaPlayer.isPlaying can throw IllegalStateException once a player is released;
			// that exception is caught and ignored so closing the screen still completes.
			if (sndplay != null && sndplay.nMediaPlayer != null && 
					sndplay.nMediaPlayer.isPlaying()) {
				sndplay.stop();
			}
		}catch(IllegalStateException e)
		{}	
	}
	protected void onPause() {
		super.onPause();		
	}
	protected void onStop() {
		super.onStop();		
	}
	protected void onResume() {
		super.onResume();		
	}
	public class RingsettingSimpleAdapter extends SimpleAdapter {
		private Context mcontext;
		public RingsettingSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}
		/**
		 * Follows the holder pattern: a new row view is inflated with its holder stored as a tag,
		 * and a recycled row reuses the tagged holder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuse convertView if possible
			ViewHolder holder = null;
			if (convertView == null) {
				// inflate the layout
				LayoutInflater inflater = LayoutInflater.from(mcontext);
				convertView = inflater.inflate(R.layout.ringsettingitem, null);
				// well set up the ViewHolder
				holder = new ViewHolder();
				holder.checkbox_ringselect = (RadioButton) convertView.findViewById(R.id.checkbox_ringselect);
				holder.ring_name = (TextView) convertView.findViewById(R.id.ring_name);
								
				// store the holder with the view.
				convertView.setTag(holder);
			} else {
				// we've just avoided calling another findViewById()!
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A position outside the list returns the view without binding it.
			if (position < 0 || position >= listItem_ringsetting.size() )
				return convertView;
			Map<String, Object> item = listItem_ringsetting.get(position);
			String ringname = (String) item.get("ringname");
			if (ringname == null) {
				ringname = "";
			}
			
			holder.ring_name.setText(ringname);
			String check = (String) item.get("check");
			// Only the string "1", in any case, checks the button; a missing or other value
			// unchecks it, so recycled rows never keep an old state.
			if (check != null && check.equalsIgnoreCase("1"))
			{
				holder.checkbox_ringselect.setChecked(true);
			}
			else{
				holder.checkbox_ringselect.setChecked(false);
			}
			convertView.setClickable(false);

			Log.d(THIS_FILE, "getView ringname:" + ringname + " check:" + check);
			
			// The listener reads its row back from the button's tag, which is reset on every bind
			// of a recycled view.
			holder.checkbox_ringselect.setTag(item);
			holder.checkbox_ringselect.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>) view.getTag();

					String getsharename = getResources().getString(R.string.pres_share_name);
					if (null == getsharename) {
						getsharename = "comnet_pres_share";
					}
					final SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor;
					editor = sp.edit();
					
					String ringname = (String) item.get("ringname");
					if (ringname != null && ringname.length() >= 0) {
						// For example, "RingTone 02" becomes "ringtone_02", the same form
						// SetRingdata compares against and the name looked up as a raw resource.
						ringname = ringname.replace(" ", "_").toLowerCase();
						editor.putString("ringname", ringname);
						ProviderWrapper.setPreferenceStringValue("ringname", ringname);		
					}
					// commit writes synchronously, so the saved choice is stored before the rows
					// are re-marked and playback starts.
					editor.commit();
					// Unlike SetRingdata, this pass also clears every other row, so only the
					// tapped ringtone stays checked.
					for (int i = 0; i < listItem_ringsetting.size(); i++) {
						String ringname1 = (String) listItem_ringsetting.get(i).get("ringname");
						ringname1 = ringname1.replace(" ", "_");
						if (ringname != null && ringname1 != null && ringname1.equalsIgnoreCase(ringname)) {
							listItem_ringsetting.get(i).put("check", "1");
						}
						else{
							listItem_ringsetting.get(i).put("check", "0");
						}
					}
					listItem_ringsetting_Adapter.notifyDataSetChanged();
					try{
						// getIdentifier returns 0 when no raw resource has this name, and then
						// nothing plays.
						int resid = getResources().getIdentifier(ringname, "raw", getPackageName());
						if (resid > 0)
						{
							// A previous preview that is playing, or whose player is not yet made,
							// is stopped. Its stopped flag keeps a thread that has not run yet
							// from starting. A fresh PlayVoiceThread is made in both branches.
							if (sndplay != null && (sndplay.nMediaPlayer == null || 
									sndplay.nMediaPlayer.isPlaying())) {
								sndplay.stop();
								sndplay = new PlayVoiceThread(resid,"");
							}else{
								sndplay = new PlayVoiceThread(resid, "");
							}
							// Each preview gets its own thread. run and stop are synchronized on
							// the same object, so a stop waits until the player is made.
							new Thread(sndplay).start();
						}
					}catch(IllegalStateException e)
					{}					
				}
			});

			return convertView;
		}
	}
	private static class ViewHolder {
		public TextView ring_name;
		public RadioButton checkbox_ringselect;
	
	}
	/**
	 * Holds the latest preview and is replaced on each tap that finds a resource; onDestroy stops
	 * it when it is playing.
	 */
	PlayVoiceThread sndplay = null;
	/**
	 * Plays one raw resource on its own thread. stop() stops and releases a player that is playing
	 * at that moment, and keeps one not yet made from starting.
	 */
	class PlayVoiceThread implements Runnable {
		/**
		 * Public because onDestroy and the tap handler check it directly before calling stop.
		 */
		public MediaPlayer nMediaPlayer;
		private int fileid;
		String UserName;
		public PlayVoiceThread(int fileid) {
			this.fileid = fileid;
		}
		public PlayVoiceThread(int fileid, String UserName) {
			this.fileid = fileid;
			this.UserName = UserName;
		}
		/**
		 * Set by stop and checked in run just after the player is made.
		 */
		boolean stopped = false;
		public synchronized void stop() {
			stopped = true;
			if (null != nMediaPlayer && nMediaPlayer.isPlaying()) {
				nMediaPlayer.stop();
				nMediaPlayer.release();
			}
		}
		public synchronized void run() {
			nMediaPlayer = MediaPlayer.create(ringsetting.this, fileid);
			// stopped before its player was made: it never starts
			if (stopped) { if (nMediaPlayer != null) nMediaPlayer.release(); return; }
			Log.i(THIS_FILE, " nMediaPlayer  start");
			nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					nMediaPlayer.release();
					Log.i(THIS_FILE, " nMediaPlayer  release");
				}
			});
			// The ringtone repeats until stop is called by the next tap or by onDestroy.
			nMediaPlayer.setLooping(true);
			nMediaPlayer.start();
		}
	}
}
