/*
 * Shows the "title" extra above a WebView that loads the "url" extra. A plain WebViewClient keeps
 * followed links loading inside this view instead of handing them to a browser.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvenia.R;

/**
 * A web page with its title: extras "title" and "url".
 */
public class supprorthttp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		((TextView) findViewById(R.id.support_text)).setText(getIntent().getStringExtra("title"));
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
