/*
 * Names the groupinfo columns used by queries and inserts.
 */
package com.cyvenia.utils;

/**
 * Column names of the groupinfo table, one row per group. full_projection is in table order:
 * callers read the member numbers at 3 and the icon at 4.
 */
public class groupinfo {
	public static String FIELD_ID = "_id";
	public static String GROUPNAME = "groupname";
	public static String MEMBERNAME = "membername";
	public static String MEMBERNUMBER = "membernumber";
	public static String USERICON = "usericon";

	/**
	 * The array takes the field values when the class loads. Its positions are 0 id, 1 group name,
	 * 2 member name, 3 member numbers and 4 icon.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, GROUPNAME,
			MEMBERNAME, MEMBERNUMBER, USERICON };
}
