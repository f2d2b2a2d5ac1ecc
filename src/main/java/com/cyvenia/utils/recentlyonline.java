/*
 * Names the recentlyonline columns. The time column is stored as "datitime", so code should go
 * through DATETIME rather than type the name.
 */
package com.cyvenia.utils;

/**
 * Column names of the recentlyonline table, in table order in full_projection.
 */
public class recentlyonline {
	public static String FIELD_ID = "_id";
	public static String USERNAME = "username";
	public static String USERNUMBER = "usernumber";
	public static String DATETIME = "datitime";
	public static String ICON_HEAD = "icon_head";

	public static final String[] full_projection = new String[] { FIELD_ID, USERNAME, USERNUMBER,
			DATETIME, ICON_HEAD };
}
