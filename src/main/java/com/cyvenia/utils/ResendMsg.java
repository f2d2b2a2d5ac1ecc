/*
 * Pairs an outgoing Smack message with the time it was last stamped, in whole seconds since the
 * epoch. It also carries flags for whether an attached file and its thumbnail were uploaded, their
 * paths, and two user fields, all set by plain accessors. Only classes in the same package can
 * build one, because the constructors are package-private.
 */
package com.cyvenia.utils;

import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;

public class ResendMsg{  
	public Message sendmsg;
	/**
	 * Whole seconds; every constructor sets it from the current clock.
	 */
	public long sendtime;
    public boolean fileuploadsucc = false;
    public boolean thumbfileuploadsucc = false;
    public String filepath = "";
    public String filethumbpath	= "";
    public String usernumberadd = "";
    public String usernameadd   = "";
    
    ResendMsg(Message sendmsg)
    {
		this.sendmsg = sendmsg;
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000; 
    }
    
    /**
     * Same as the one-argument form, plus the upload flag for the main file.
     */
    ResendMsg(Message sendmsg, boolean fileuploadsucc)
    {
		this.sendmsg = sendmsg;
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000;
		this.fileuploadsucc = fileuploadsucc; 
    }
    
    ResendMsg(Message sendmsg, boolean fileuploadsucc, boolean thumbfileuploadsucc)
    {
		this.sendmsg = sendmsg;
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000;
		this.fileuploadsucc = fileuploadsucc;
		this.thumbfileuploadsucc = thumbfileuploadsucc;
    }
    
 
    
    public void SetLastSendTime()
    {
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000;    	
    }
    
    /**
     * Stamps 60 s ahead: if the clock reads 1000 s, sendtime becomes 1060.
     */
    public void SetLastSendTime1()
    {
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000 + 60;    	
    }
    
    /**
     * Stamps 40 s back: if the clock reads 1000 s, sendtime becomes 960.
     */
    public void SetLastSendTime2()
    {
		Calendar call = Calendar.getInstance();
		this.sendtime = call.getTimeInMillis() / 1000 - 40;    	
    }
    
    public void SetFilePath(String filepath)
    {
    	this.filepath = filepath;
    }
    
    public String GetFilePath()
    {
    	return this.filepath;
    }
    
    public void Setusernumberadd(String usernumberadd)
    {
    	this.usernumberadd = usernumberadd;
    }
    
    public String Getusernumberadd()
    {
    	return this.usernumberadd;
    }
    
    public void Setusernameadd(String usernameadd)
    {
    	this.usernameadd = usernameadd;
    }
    
    public String Getusernameadd()
    {
    	return this.usernameadd;
    }
    
    public void SetFilethumbpath(String filethumbpath)
    {
    	this.filethumbpath = filethumbpath;
    }
    
    public String GetFilethumbpath()
    {
    	return this.filethumbpath;
    }
    
}
