/*
 * Stores the push registration id under registrationId in the app's shared preferences and sets
 * the home screen's startgcm flag to 1. sendhttp performs a blocking GET, reads the reply body to
 * its end and then closes the client's connections.
 */
package com.cyvenia;

import android.content.Context;

import com.cyvenia.ui.SipHome;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Push registration: the id that the push service hands out is stored as the registrationId
 * preference, and sendhttp tells the provider's server about it.
 */
public class GCMIntentService {
	/** The push service's answer to the registration: the id is kept for the login. */
	public static void onRegistered(Context context, String registrationId) {
		context.getSharedPreferences(context.getString(R.string.pres_share_name), Context.MODE_PRIVATE).edit()
				.putString("registrationId", registrationId).commit();
		SipHome.startgcm = 1;
	}

	/** A GET of the URL; the reply is read and dropped. */
	public static void sendhttp(String url) throws ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// The entity is consumed so the connection is released. The finally block shuts down
			// the connection manager even when execute throws.
			EntityUtils.consume(client.execute(new HttpGet(url)).getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
