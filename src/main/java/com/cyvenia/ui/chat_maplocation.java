/*
 * Reads the phone's last known position, GPS first and then the network provider, renders a 320 by
 * 240 map snapshot of it, and shows the snapshot with the "lat,lon" text. The Send button is shown
 * only when the screen was started with action "send". Its click writes the snapshot as a JPEG
 * into the chat folder, broadcasts cmd 13 to the media service with the file, the position and the
 * caller's Sendernumber, then closes the screen.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.R;

import java.io.File;
import java.io.FileOutputStream;

import map.MapSnapshot;

/**
 * The phone's position on a map; with "action" "send", Send hands the map's snapshot and the
 * position to the media service (cmd 13), whose answer the conversation sends as a location.
 */
public class chat_maplocation extends Activity implements View.OnClickListener {
	/**
	 * Latitude and longitude stay at 0 when neither provider has a fix, so the map and the text
	 * then show 0.0,0.0.
	 */
	double latitude;
	double longitude;
	Bitmap snapshot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_maplocation);
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns the cached fix without waiting for a new one, and null when
		// that provider has none.
		Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (here == null)
			here = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (here != null) {
			latitude = here.getLatitude();
			longitude = here.getLongitude();
		}
		snapshot = MapSnapshot.render(latitude, longitude, 320, 240);
		((ImageView) findViewById(R.id.map_snapshot)).setImageBitmap(snapshot);
		((TextView) findViewById(R.id.map_position)).setText(latitude + "," + longitude);
		findViewById(R.id.map_send).setOnClickListener(this);
		// For any other action the button is gone, so onClick can only run in send mode.
		findViewById(R.id.map_send).setVisibility("send".equals(getIntent().getStringExtra("action")) ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		String dir = Environment.getExternalStorageDirectory() + "/.cyvenia/";
		String name = "map" + System.currentTimeMillis() + ".jpg";
		try {
			// mkdirs creates the chat folder on first use. It also returns false when the folder
			// already exists, which is why its result is not checked.
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(dir + name);
			snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// If writing the JPEG fails in any way, nothing is broadcast and the screen stays
			// open.
			return;
		}
		// fileaddr and Thnumbname together name the file just written. Subject "3" with SendMsg
		// "GeoLocation" marks the message as a location, and geolocation carries the same
		// "lat,lon" shown on screen.
		sendBroadcast(new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER").putExtra("cmd", 13)
				.putExtra("fileaddr", dir).putExtra("Thnumbname", name).putExtra("SendMsg", "GeoLocation")
				.putExtra("subject", "3").putExtra("geolocation", latitude + "," + longitude)
				.putExtra("Sendernumber", getIntent().getStringExtra("Sendernumber")));
		finish();
	}
}
