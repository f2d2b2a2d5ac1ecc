/*
 * Hosts a list or grid whose layouts, data and row behaviour all come from an IListViewActivity
 * delegate. onCreate inflates the delegate's activity layout, finds the list view inside it,
 * fetches the data and hands it to updateListView. That method builds a SimpleAdapter from the
 * delegate's row layout and key/id arrays and attaches it with a click listener. The delegate can
 * then customise each row after it is bound and receives each item click. The delegate must be set
 * before onCreate runs.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ListViewActivity extends Activity  {


	/**
	 * Every step in onCreate reads this. If it is still null there, no layout is inflated, view
	 * stays null and no adapter is ever attached.
	 */
	protected IListViewActivity listViewActivity = null;
	/**
	 * Only a ListView or GridView receives an adapter and click listener. Any other type, or null,
	 * fails both instanceof checks and is left untouched.
	 */
	protected View view = null;

	protected int[] listElementType = null;
	protected int[] listElementLayoutId = null;
	protected String[] listElementKey = null;

	protected int listViewLayoutXML = 0;

	public String getName(){
		String name = this.getClass().getSimpleName();
		return name;
	}


	public IListViewActivity getBaseActivity() {
		return listViewActivity;
	}

	public void setBaseActivity(IListViewActivity baseActivity) {
		this.listViewActivity = baseActivity;
	}
	public View getView(){
		return this.view;
	}
	public void setView(View view){
		this.view = view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getName gives the subclass's own simple class name, so each concrete activity logs
		// onCreate under its own tag.
		Log.e(getName(), "onCreate");
		getName();
		super.onCreate(savedInstanceState);
		if(this.listViewActivity != null)
			setContentView(this.listViewActivity.getActivityLayoutXML());
		if(this.listViewActivity != null)
			view = findViewById(this.listViewActivity.getIdInActivityLayoutXML());

		// Without a delegate an empty list is used, so updateListView still runs without a null
		// list.
		List<HashMap<String, Object>> data = null;
		if(this.listViewActivity != null)
			data = this.listViewActivity.getData();
		else
			data = new ArrayList<HashMap<String,Object>>();
		updateListView(data);
	}

	/**
	 * Can be called again later with new data. The row layout, keys and ids are re-read from the
	 * delegate on every call, and a fresh adapter replaces the old one.
	 */
	public void updateListView(final List<HashMap<String, Object>> data) {
		if(this.listViewActivity != null){
			 listViewLayoutXML = this.listViewActivity.getListViewLayoutXML();
			 listElementKey = this.listViewActivity.getListElementKey();
			 listElementLayoutId = this.listViewActivity.getListElementLayoutId();
		}
		// SimpleAdapter puts the value under listElementKey[i] of each map into the view with id
		// listElementLayoutId[i], so the two arrays must be parallel. For example, keys
		// {"name","icon"} with two ids fill two views in every row.
		final SimpleAdapter adapter = new SimpleAdapter(this,
				  data, listViewLayoutXML, listElementKey,
				  listElementLayoutId){
					 @Override
					 public View getView(int position, View convertView, ViewGroup parent) {
						 // Default binding runs first. The delegate then adjusts the finished row
						 // using data.get(position), which is the same map the adapter bound,
						 // because data is the list the adapter was built on.
						 View v = super.getView(position, convertView, parent);
							if(listViewActivity != null)
								listViewActivity.setListItemView(position, v, data.get(position));
						return v;
					 }
		};
		if(view instanceof ListView){
			ListView v = (ListView) view;
			v.setFocusable(true);
			v.setClickable(true);
			v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					if(listViewActivity != null)
						listViewActivity.onItemClick(v, ListViewActivity.this, position, (HashMap<String,Object>)adapter.getItem(position));
				}});
			v.setAdapter(adapter);
		}
		else if(view instanceof GridView){
			GridView v = (GridView) view;
			v.setFocusable(true);
			v.setClickable(true);
			v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					if(listViewActivity != null)
						listViewActivity.onItemClick(v, ListViewActivity.this, position, (HashMap<String,Object>)adapter.getItem(position));
				}});
			v.setAdapter(adapter);
		}
	}

	/**
	 * The lifecycle overrides below only log under a fixed tag and pass through to the superclass.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("BaseListViewActivity", "onNewIntent");
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		Log.e("BaseListViewActivity", "onPause");
		super.onPause();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.e("BaseListViewActivity", "onPostCreate");
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("BaseListViewActivity", "onPostResume");
	}
	@Override
	protected void onRestart() {
		Log.e("BaseListViewActivity", "onRestart");
		super.onRestart();
	}
	@Override
	protected void onResume() {
		Log.e("BaseListViewActivity", "onResume");
		super.onResume();
	}
	@Override
	protected void onStart() {
		Log.e("BaseListViewActivity", "onStart");
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.e("BaseListViewActivity", "onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
