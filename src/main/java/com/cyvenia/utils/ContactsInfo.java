/*
 * Holds one contact's display name, phone number, contact id and photo, the photo both as a
 * decoded Bitmap and as a raw InputStream; every field starts null and is filled through the
 * constructor.
 */
package com.cyvenia.utils;

import android.graphics.Bitmap;

import java.io.InputStream;

public class ContactsInfo {
	private String username=null;
	private String phonenumber=null;
	private Long contactid=null;
	private Bitmap photo=null;
	/**
	 * The stream is stored as given; nothing in this class reads or closes it.
	 */
	private InputStream  photoinput=null;
	
	public ContactsInfo(String username,String num,Long id,Bitmap p,InputStream input)
	{
		setUsername(username);
		phonenumber=num;
		contactid=id;
		photo=p;
		setPhotoinput(input);
	}
	public void  Setphonenumber(String num)
	{
	  phonenumber=num;	
	}
	public String  Getphonenumber()
	{
		return phonenumber;
	}
	public Long Getcontactid()
	{
	  return	contactid;
	}
	public Bitmap  Getphoto()
	{
		return photo;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public InputStream getPhotoinput() {
		return photoinput;
	}
	public void setPhotoinput(InputStream photoinput) {
		this.photoinput = photoinput;
	}
	
	
}
