/*
 * Data holder for one sticker shown by StickerImageAdapter. It records whether to draw a bitmap or
 * a GIF, where the GIF comes from, the label text, and a datetime that the adapter compares with
 * its online label to highlight the row.
 */
package com.cyvenia.utils;

import android.graphics.Bitmap;

public class StickerImage_body {
	private int id;
	private Bitmap contactPhoto;
	private String number;  
	/**
	 * Label text, and also the GIF's asset name or the file name appended to fileaddr.
	 */
	private String faceName;  
	private String strickertype;
	/**
	 * "local", in any case, loads the GIF from assets. Any other value is a directory prefix
	 * joined directly to faceName.
	 */
	private String fileaddr;
    /**
     * 0 means a still image drawn from contactPhoto; any other value makes the adapter play a GIF.
     */
    int isgif = 0;
	String showid;
    
	public int getIsGif() {
		return isgif;
	}
	
	public void setIsGif(int i) {
		this.isgif = i;
	}
	
	public String getShowId() {
		return showid;
	}
	
	public void setShowId(String showid) {
		this.showid = showid;
	}
	public String getFileaddr() {
		return fileaddr;
	}
	
	public void setFileaddr(String fileaddr) {
		this.fileaddr = fileaddr;
	}
	public Bitmap getPhoto() {
		return contactPhoto;
	}
	
	public void setPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Compared, ignoring case, with the adapter's online label; a match highlights the row.
	 */
	private String datetime;
	
	public String getDatetime() {
		return datetime;
	}
	
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getFaceName() {
		return faceName;
	}
	
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	public String getstrickertype() {
		return strickertype;
	}
	
	public void setstrickertype(String strickertype) {
		this.strickertype = strickertype;
	}
}
