/*
 * Fills the "title" and "url" extras from string resources before supprorthttp's onCreate reads
 * them.
 */
package com.cyvenia.ui;

import android.os.Bundle;

import com.cyvenia.R;

/**
 * The support page.
 */
public class support extends supprorthttp {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", getString(R.string.support_title)).putExtra("url", getString(R.string.support_url));
		super.onCreate(savedInstanceState);
	}
}
