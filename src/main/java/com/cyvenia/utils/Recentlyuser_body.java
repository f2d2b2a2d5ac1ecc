/*
 * Holds one recently-online contact, which is its name, number, last time as text and photo. The
 * fields are set only in the constructor and are read through the getters.
 */
package com.cyvenia.utils;

import android.graphics.Bitmap;

/**
 * One contact of the recently-online strip, from a recentlyonline row.
 */
public class Recentlyuser_body {
	private String faceName;
	private String number;
	private String datetime;
	private Bitmap photo;

	public Recentlyuser_body(String faceName, String number, String datetime, Bitmap photo) {
		this.faceName = faceName;
		this.number = number;
		// The time is kept as the text given, without parsing.
		this.datetime = datetime;
		this.photo = photo;
	}

	public String getFaceName() {
		return faceName;
	}

	public String getNumber() {
		return number;
	}

	public String getDatetime() {
		return datetime;
	}

	public Bitmap getPhoto() {
		return photo;
	}
}
