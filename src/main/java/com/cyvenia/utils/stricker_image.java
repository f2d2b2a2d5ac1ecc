/*
 * Names the sticker catalogue's columns and fixes their order in full_projection, for readers that
 * take values by position.
 */
package com.cyvenia.utils;

/**
 * Column names of the stricker (sticker catalogue) table. full_projection is in table order,
 * since stricker_show reads columns 1 to 17 by position.
 */
public class stricker_image {
	public static String FIELD_ID = "_id";
	public static String serial_num = "serial_num";
	public static String sys_name = "sys_name";
	public static String name = "name";
	public static String c_name = "c_name";
	public static String c_name_s = "c_name_s";
	/**
	 * The field desc names the column "descs", so here the Java name and the column name differ.
	 */
	public static String desc = "descs";
	public static String c_desc = "c_desc";
	public static String c_desc_s = "c_desc_s";
	public static String price = "price";
	public static String image_url = "image_url";
	public static String photo = "photo";
	public static String isbuy = "isbuy";
	public static String strickertype = "strickertype";
	public static String c_name1 = "c_name1";
	public static String c_name_s1 = "c_name_s1";
	public static String c_desc1 = "c_desc1";
	public static String c_desc_s1 = "c_desc_s1";

	/**
	 * Positions: 0 id, 1 serial_num, 2 sys_name, 3 name, 4 to 8 the names and descriptions, 9
	 * price, 10 image_url, 11 photo, 12 isbuy, 13 strickertype, and 14 to 17 the second set of
	 * c_name and c_desc fields. Inserting a column in the middle shifts every later index a reader
	 * uses.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, serial_num, sys_name,
			name, c_name, c_name_s, desc, c_desc, c_desc_s, price, image_url, photo, isbuy,
			strickertype, c_name1, c_name_s1, c_desc1, c_desc_s1 };
}
