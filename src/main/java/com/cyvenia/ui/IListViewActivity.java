/*
 * Contract for a generic list screen: it supplies row data as key–value maps, layout resource ids,
 * element keys, ids and types, and hooks for handling item clicks and setting up each row's view.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public interface IListViewActivity {

	public List<HashMap<String, Object>> getData();
	public int getActivityLayoutXML();
	public int getListViewLayoutXML();
	public int[] getListElementLayoutId();
	public String[] getListElementKey();
	public int[] getListElementType();
	public void onItemClick(View view, Activity activity, int position, HashMap<String, Object> dataItem);
	public int getIdInActivityLayoutXML();
	public void setListItemView(int position, View v, HashMap<String, Object> dataItem);
	
}
