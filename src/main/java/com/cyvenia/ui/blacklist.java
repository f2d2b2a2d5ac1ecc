/*
 * Gives ListViewActivity rows built from the chat contacts, plus the layout ids and matching keys
 * that bind name, number and state into each item view. A contact is marked blocked when its
 * number appears among the blacklisted contacts. A tap writes the flipped state to the database
 * before the result is returned.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvenia.R;
import com.cyvenia.db.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat contacts with their blacklist state. Tapping one blocks or unblocks it and answers
 * the caller with result 10: "account" "1" (blocked) or "0", "username" and "usernumber".
 */
public class blacklist extends ListViewActivity implements IListViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setBaseActivity(this);
		super.onCreate(savedInstanceState);
	}

	public List<HashMap<String, Object>> getData() {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		DBAdapter database = new DBAdapter(this);
		database.open();
		// Blocked numbers are collected into a set first, so each contact is checked in constant
		// time. Matching is by number, not by name.
		Set<String> blocked = new HashSet<String>();
		for (contactbody c : database.getListBlackContacts())
			blocked.add(c.usernumber);
		for (contactbody c : database.getListContacts()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("name", c.username);
			row.put("number", c.usernumber);
			// The state text also serves as the flag that onItemClick reads back: empty means not
			// blocked.
			row.put("state", blocked.contains(c.usernumber) ? getString(R.string.blacklist_blocked) : "");
			rows.add(row);
		}
		database.close();
		return rows;
	}

	public int getActivityLayoutXML() {
		return R.layout.blacklist;
	}

	public int getListViewLayoutXML() {
		return R.layout.blacklist_item;
	}

	public int[] getListElementLayoutId() {
		return new int[] { R.id.name, R.id.phonenumber, R.id.blacklist_state };
	}

	/**
	 * The keys follow the order of getListElementLayoutId, so "state" fills blacklist_state.
	 */
	public String[] getListElementKey() {
		return new String[] { "name", "number", "state" };
	}

	public int[] getListElementType() {
		return null;
	}

	public int getIdInActivityLayoutXML() {
		return R.id.blacklist_listview;
	}

	public void setListItemView(int position, View v, HashMap<String, Object> dataItem) {
	}

	public void onItemClick(View view, Activity activity, int position, HashMap<String, Object> dataItem) {
		String number = (String) dataItem.get("number");
		// An empty state means not blocked, so the tap blocks the contact ("1"); any state text
		// unblocks it ("0").
		String block = ((String) dataItem.get("state")).length() == 0 ? "1" : "0";
		DBAdapter database = new DBAdapter(this);
		database.open();
		database.updateVscContactBlackList(number, block);
		database.close();
		setResult(10, new Intent().putExtra("account", block).putExtra("username", (String) dataItem.get("name"))
				.putExtra("usernumber", number));
		finish();
	}
}
