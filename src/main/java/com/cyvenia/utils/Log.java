/*
 * Offers the android.util.Log call shapes with level filtering, and appends every accepted message
 * to a daily, size-rotated text file in a log directory on external storage; d, i and e also
 * forward to logcat. LOG_LEVEL sets the cutoff: e needs at least 1, w 2, i 3, d 4 and v 5, so the
 * default 5 lets everything through and 0 silences all. All entry points are static synchronized,
 * which also serializes use of the shared SimpleDateFormat instances, since those are not
 * thread-safe.
 */
package com.cyvenia.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Log {
	private static int  LOG_LEVEL = 5;
	private static DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss-SSS");
	/**
	 * Resolved once, when the class loads.
	 */
	private static String  MYLOG_PATH_SDCARD_DIR =Environment.getExternalStorageDirectory().getAbsolutePath()+"/log/";
	private static int      SDCARD_LOG_FILE_SAVE_DAYS = 3;
	private static String   MYLOGFILEName = "Log.txt";
	
	private  static int fileno = 0;
    private static DateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS");
    private static DateFormat logfile = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss-SSS");
    
	public static void setLogLevel(int level)
	{
		LOG_LEVEL = level;
	}

	public static synchronized void v(String tag,String msg)
	{
		if(LOG_LEVEL >= 5)
		{
			// The message gets formatter's timestamp and " :" prepended, and writeLogtoFile adds a
			// second timestamp in its own format. Verbose output goes only to the file, never to
			// logcat.
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			 writeLogtoFile("verbor", tag, time+timestamp+msg);
		}
		
	}
	
	/**
	 * The Throwable is ignored here; only the message reaches the file.
	 */
	public static synchronized void v(String tag,String msg,Throwable tr)
	{
		if(LOG_LEVEL >= 5)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			writeLogtoFile("verbor", tag, time+timestamp+msg);
		}
	}

	public static synchronized void d(String tag,String msg)
	{
		if(LOG_LEVEL >= 4)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());   
			writeLogtoFile("debug", tag, time+timestamp+msg);
            android.util.Log.d(tag,time+timestamp+msg);    		}
		
	}
	
	public static synchronized void d(String tag,String msg,Throwable tr)
	{
		if(LOG_LEVEL >= 4)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			writeLogtoFile("debug", tag, time+timestamp+msg);
            android.util.Log.d(tag,time+timestamp+msg,tr);    		}
	}

	public static synchronized void i(String tag,String msg)
	{
		if(LOG_LEVEL >= 3)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			writeLogtoFile("info", tag, time+timestamp+msg);
            android.util.Log.i(tag,time+timestamp+msg);    		}
		
	}
	
	/**
	 * Package-private, and like v and w it writes only to the file and drops the Throwable.
	 */
	static synchronized void i(String tag,String msg,Throwable tr)
	{
		if(LOG_LEVEL >= 3)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			writeLogtoFile("info", tag, time+timestamp+msg);
		}
	}

	public static synchronized void w(String tag,String msg)
	{
		if(LOG_LEVEL >= 2)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			 writeLogtoFile("warning", tag, time+timestamp+msg);
		}
	
	}
	public static synchronized void w(String tag,String msg,Throwable tr)
	{
		if(LOG_LEVEL >= 2)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());        
			writeLogtoFile("warning", tag, time+timestamp+msg);
		}
	
	}

	public static synchronized void e(String tag,String msg)
	{
		if(LOG_LEVEL >= 1)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());         
		    writeLogtoFile("error", tag, time+timestamp+msg);
            android.util.Log.e(tag,time+timestamp+msg);    		 }
		
	}
	
	public static synchronized void e(String tag,String msg,Throwable tr)
	{
		if(LOG_LEVEL >= 1)
		{
			String timestamp=" :";
			
			String time = formatter.format (new Date ());         
			writeLogtoFile("error", tag, time+timestamp+msg);
            android.util.Log.e(tag,time+timestamp+msg,tr);    		}
	}
	
	public static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {
        Date nowtime = new Date();
        // logfile's pattern puts "--" between date and time, so cutting at the first "--" leaves
        // the yyyy-MM-dd day stamp that names the file.
        String needWriteFile = logfile.format(nowtime);
        if(needWriteFile == null)
        {
        	return;
        }
        int end = needWriteFile.indexOf("--");
        if(end>0){
        	needWriteFile = needWriteFile.substring(0, end);
        }
        
        // When external storage is not mounted, the message is dropped without notice.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	return;
        }
        
        // File line layout: second timestamp, level word, tag and text, separated by four spaces.
        String needWriteMessage = myLogSdf.format(new Date()) + "    " + mylogtype + "    " + tag + "    " + text;
        
        File dir = new File(MYLOG_PATH_SDCARD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        needWriteFile = GetFileName(needWriteFile);
        if(needWriteFile == null)
        {
        	return;
        }
        // The file name is the day stamp, then the slot index from GetFileName, then Log.txt, for
        // example the day stamp followed by "0Log.txt".
        File file = new File(MYLOG_PATH_SDCARD_DIR, needWriteFile + MYLOGFILEName);
        FileWriter filerWriter = null;
        try {
            // Opened in append mode, so the day's earlier lines are kept.
            filerWriter = new FileWriter(file, true);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (filerWriter != null) try { filerWriter.close(); } catch (IOException e) { }
        }
    }
	
	
	// Picks the first numbered log file of the day that is missing or not larger than 10 MB
	public static String GetFileName(String needWriteFile)
	{
		// Example: if slots 0 and 1 exist and exceed 10 MB and slot 2 is missing, the result is
		// the day stamp followed by 2. When all ten slots 0 to 9 are full, the loop ends with i at
		// 10, and slot 10 is used whatever its size.
		if(needWriteFile == null)
			return null;
		
		int i = 0;
		for(i=0;i<10;i++)
		{
			File file = new File(MYLOG_PATH_SDCARD_DIR, needWriteFile + i + MYLOGFILEName);
			if(!file.exists())
				return needWriteFile + i;
			
			if(file.length()<=1024*1024*10)
				return needWriteFile + i;
		}
		return needWriteFile + i;
	}
	
	private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }
}
