package com.cyvenia;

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
	/** A GET of the URL; the reply is read and dropped. */
	public static void sendhttp(String url) throws ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			EntityUtils.consume(client.execute(new HttpGet(url)).getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
