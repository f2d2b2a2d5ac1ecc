/*
 * Holds one contact row and moves it between a database, ContentValues and a Parcel. The string
 * constants name its columns, and the projection arrays pick column subsets for queries.
 * createFromDb copies the current cursor row into ContentValues and hands them to
 * createFromContentValue, while getDbContentValues goes the other way. writeToParcel and CREATOR
 * must keep the same field order, because a Parcel is read back by position.
 */
package com.cyvenia.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class contactbody implements Parcelable {
	public static String  FIELD_ID = "id";                             
	public static String  FIELD_USERNAME = "username";         
	public static String  FIELD_USERNUMBER = "usernumber";    
	public static String  FIELD_USERADDR = "useraddr";        
	public static String  FIELD_USERPICID = "userpicid";       
	public static String  FIELD_BLACK = "isblacklist";       
	public static String ROSTER ="roster";
	
    /**
     * None of these projections except full_name_number_black includes the isblacklist column;
     * full_projection lists id plus five data columns.
     */
    public static final String[] full_projection = new String[] {
    	FIELD_ID, FIELD_USERNAME, FIELD_USERNUMBER, FIELD_USERADDR, FIELD_USERPICID, ROSTER 	
    };
    public static final String[] full_name_projection = new String[] {
    	FIELD_USERNAME, FIELD_USERNUMBER, FIELD_USERADDR,FIELD_USERPICID, ROSTER 	
    }; 
    
    public static final String[] full_name_number = new String[] {
    	FIELD_USERNAME, FIELD_USERNUMBER, FIELD_USERADDR, ROSTER 
    	};
   
    public static final String[] full_name_number1 = new String[] {
        	FIELD_ID
        };
    public static final String[] full_name_number_black = new String[] {
    	FIELD_USERNAME, FIELD_USERNUMBER, FIELD_BLACK, FIELD_USERADDR
    	};

	/**
	 * Defaults are id -1, userpicid and isblacklist "0", and empty text fields; the flags are kept
	 * as strings, not ints.
	 */
	public int id = -1;	
	public String username = "";	
	public String usernumber = "";	
	public String useraddr = "";	
	public  String userpicid = "0";	
	public  String isblacklist = "0";
	public  String roster = "";

	@Override
	public int describeContents() { 		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The id slot always gets -1 rather than the id field, and every write below must line up
    	// with a read in createFromParcel.
    	dest.writeInt(-1);
    	dest.writeString(this.username);
    	dest.writeString(this.usernumber);
    	dest.writeString(this.useraddr);
    	// userpicid goes through Integer.valueOf, so a non-numeric string throws
    	// NumberFormatException, and "007" comes back from the parcel as "7".
    	dest.writeInt(Integer.valueOf(this.userpicid));
       	dest.writeString(this.isblacklist);	
       	dest.writeString(this.roster);	
	}

	/** Reads back the layout that writeToParcel wrote; the id comes back as -1. */
	public static final Parcelable.Creator<contactbody> CREATOR = new Parcelable.Creator<contactbody>() {
		public contactbody createFromParcel(Parcel in) {
			contactbody c = new contactbody();
			c.id = in.readInt();
			c.username = in.readString();
			c.usernumber = in.readString();
			c.useraddr = in.readString();
			c.userpicid = String.valueOf(in.readInt());
			c.isblacklist = in.readString();
			c.roster = in.readString();
			return c;
		}

		public contactbody[] newArray(int size) {
			return new contactbody[size];
		}
	};
	
    /**
     * Carries the six data fields; id is left out.
     */
    public ContentValues getDbContentValues() {
        ContentValues args = new ContentValues( );
        args.put(FIELD_USERNAME , username);
        args.put(FIELD_USERNUMBER , usernumber);
        args.put(FIELD_USERADDR , useraddr);
        args.put(FIELD_USERPICID , userpicid);
        args.put(FIELD_BLACK , isblacklist);
        args.put(ROSTER , roster);
        return args;
    }	
    
	/**
	 * Both setters always return 0.
	 */
	int SetUsername( String susername) {
		username = susername;
		return 0;
	}
    
	int SetUserNumber( String susernumber) {
		usernumber = susernumber;
		return 0;
	}
	
    /**
     * The cursor must already sit on a row; every column of that row is copied before the fields
     * are filled.
     */
    public void createFromDb(Cursor c) {
    	ContentValues args = new ContentValues( );
    	DatabaseUtils.cursorRowToContentValues(c, args);
    	createFromContentValue( args );
    }	    
	   
	public String GetPhoneNumber( ) {
		return usernumber; 
	}    
	   
	/**
	 * Only keys that are present and non-null overwrite a field, so missing columns keep their
	 * defaults.
	 */
	public void createFromContentValue(ContentValues args) {
	       Integer tmp_i;
	       String  tmp_s;

	    	// getAsInteger also converts a numeric string such as "12" to 12; a value it cannot
	    	// convert yields null, so id keeps its current value.
	    	tmp_i = args.getAsInteger(FIELD_ID);
	        if (tmp_i != null) {
	        	id = tmp_i;
	        }
	     	tmp_s = args.getAsString(FIELD_USERNAME);
	        if (tmp_s != null) {
	         username = tmp_s;
	        }
	        tmp_s = args.getAsString(FIELD_USERNUMBER);
	        if (tmp_s != null) {
	        	usernumber = tmp_s; 
	        }
	        tmp_s = args.getAsString(FIELD_USERADDR);
	        if (tmp_s != null) {
	        	useraddr = tmp_s; 
	        }
	        
	        tmp_s = args.getAsString(FIELD_USERPICID);
	        if (tmp_s != null) {
	        	userpicid = tmp_s; 
	        }
	        
	        tmp_s = args.getAsString(FIELD_BLACK);
	        if (tmp_s != null) {
	        	isblacklist = tmp_s; 
	        }
	        tmp_s = args.getAsString(ROSTER);
	        if (tmp_s != null) {
	        	roster = tmp_s; 
	        }
	        
	        return;
	   }
	   

}
