/*
 * Holds one phone-book contact as read from the provider. The id getters turn a missing contact or
 * photo id into 0, which DB_DATA_OP.GetIconUser takes as no photo.
 */
package com.cyvenia.utils;

import java.io.InputStream;

/**
 * A phone-book contact: name, number and the ids of its contact and photo.
 */
public class userInfo {
	private String username;
	private String phonenumber;
	private Long contactid;
	private Long photoid;
	private InputStream photoinput;

	public userInfo(String username, String num, Long contactid, Long photoid, InputStream input) {
		this.username = username;
		this.phonenumber = num;
		this.contactid = contactid;
		this.photoid = photoid;
		this.photoinput = input;
	}

	public String GetuserName() {
		return username;
	}

	public Long Getuserphotoid() {
		// Returns 0 for a null id, so callers can unbox the result without a null check.
		return photoid == null ? 0L : photoid;
	}

	public Long Getusercontactid() {
		return contactid == null ? 0L : contactid;
	}
}
