/*
 * Names the phonebook columns and the projections built from them.
 */
package com.cyvenia.utils;

/**
 * Column names of the phonebook table.
 */
public class phonebook {
	public static String FIELD_ID = "_id";
	public static String FIELD_USERNAME = "username";
	public static String FIELD_USERNUMBER = "usernumber";
	public static String FIELD_COUNTRYCODE = "countrycode";

	/**
	 * The projections fix the cursor positions: full_name_number has the name at 0 and the number
	 * at 1, and full_name_projection has the id at 0, name at 1, number at 2 and country code at
	 * 3.
	 */
	public static final String[] full_name_number = new String[] { FIELD_USERNAME, FIELD_USERNUMBER };
	public static final String[] full_name_projection = new String[] { FIELD_ID, FIELD_USERNAME,
			FIELD_USERNUMBER, FIELD_COUNTRYCODE };
	public static final String[] full_ID = new String[] { FIELD_ID };
}
