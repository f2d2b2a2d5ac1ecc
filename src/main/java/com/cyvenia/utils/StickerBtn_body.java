/*
 * Plain data holder for one sticker button. StickerBtnAdapter shows its photo and compares its
 * face name with its show id, ignoring case, to draw the selected state. Fields are filled through
 * setters and stay null until set.
 */
package com.cyvenia.utils;

import android.graphics.Bitmap;

public class StickerBtn_body {
	private int id;
	/**
	 * Shown as the button image; null leaves the button blank.
	 */
	private Bitmap contactPhoto;
	private String number;  
	private String faceName;  
	private String strickertype;
	private String fileaddr;
    /**
     * When this equals faceName ignoring case, the adapter highlights the button.
     */
    private String showid;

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
	public String getstrickertype() {
		return strickertype;
	}
	
	public void setstrickertype(String strickertype) {
		this.strickertype = strickertype;
	}
	public String getFaceName() {
		return faceName;
	}
	
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

}
