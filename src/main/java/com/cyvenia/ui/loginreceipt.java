/*
 * Shows a terms page and a marketing-options page in two WebViews and asks the user to accept
 * before going on. onCreate points each WebView at a URL from string resources, with caching off,
 * and keeps link taps inside that same view. The continue button returns result code 10 with a
 * "directmarketing" extra of 1 or 0, but only when the agreement box is ticked; otherwise it shows
 * an error dialog. The other button returns result code 12 with no extras, and both buttons finish
 * the activity so the caller reads the outcome in onActivityResult.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.cyvenia.R;
import com.cyvenia.utils.LoginErrorshowDialog;

public class loginreceipt extends Activity {
	
	WebView acceptterms,acceptdmoptions;
	CheckBox checkbox_Service_terms;//Direct Marketing  checkbox
	CheckBox checkbox_Service_agreement;//T&S checkbox
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginreceipt);
		
		acceptterms = (WebView)findViewById(R.id.acceptterms);
		acceptdmoptions = (WebView)findViewById(R.id.acceptdmoptions);
		
		checkbox_Service_terms = (CheckBox)findViewById(R.id.checkbox_Service_terms);
		checkbox_Service_agreement = (CheckBox)findViewById(R.id.checkbox_Service_agreement);
		String login_termconditions = getResources().getString(R.string.login_termconditions);
		// replaceFirst takes a regex, but "replace" has no special characters, so only the first
		// literal "replace" becomes "&". For example "Terms replace Conditions" turns into "Terms
		// & Conditions", and any later occurrence stays as it is.
		login_termconditions = login_termconditions.replaceFirst("replace", "&");
		checkbox_Service_agreement.setText(login_termconditions);
		String accepttermsurl,acceptdmoptionsurl;
		
		accepttermsurl = getResources().getString(R.string.account_tandc);
		acceptdmoptionsurl = getResources().getString(R.string.account_marketing);

		acceptterms.getSettings().setJavaScriptEnabled(true);
		acceptterms.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		acceptterms.clearHistory();
		acceptterms.clearFormData();
		acceptterms.clearCache(true);
		acceptterms.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		acceptterms.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isok;


				if (url != null) {
					view.loadUrl(url);
					isok = true;
				} else {
					isok = super.shouldOverrideUrlLoading(view, url);
				}
				return isok;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				
				super.onReceivedSslError(view, handler, error);
			}

		});
		acceptterms.loadUrl(accepttermsurl);
	
		acceptdmoptions.getSettings().setJavaScriptEnabled(true);
		acceptdmoptions.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		acceptdmoptions.clearHistory();
		acceptdmoptions.clearFormData();
		acceptdmoptions.clearCache(true);
		acceptdmoptions.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		acceptdmoptions.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isok;

				if (url != null) {
					view.loadUrl(url);
					isok = true;
				} else {
					isok = super.shouldOverrideUrlLoading(view, url);
				}
				return isok;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});
		acceptdmoptions.loadUrl(acceptdmoptionsurl);
			
		Button Sendtowebsite = (Button) findViewById(R.id.Sendtowebsite);
		Sendtowebsite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
					// Ticking the agreement box is the precondition for leaving with code 10;
					// without it the user stays here and sees the account_agree text in a dialog.
					if (!checkbox_Service_agreement.isChecked()) {
						String errortext = getString(R.string.account_agree);						
						LoginErrorshowDialog cd = new LoginErrorshowDialog(loginreceipt.this, errortext, -1);
						cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
						cd.show();						
					} else {					
						 Intent intent = new Intent();
						  if (checkbox_Service_terms.isChecked()){
							  intent.putExtra("directmarketing", 1);
						    }else
						    {
						    	intent.putExtra("directmarketing", 0); 	
						    }
						// The caller tells the two exits apart only by code: 10 here and 12 from
						// register_for.
						loginreceipt.this.setResult(10, intent);
						finish();
					}		
				
			}
		});
		Button register_for = (Button) findViewById(R.id.register_for);
		register_for.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();	
				  loginreceipt.this.setResult(12, intent);
				finish();
				
					
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}
}
