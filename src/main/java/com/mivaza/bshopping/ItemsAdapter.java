/*
 * Shared base for the list adapters: it keeps the activity and its inflater and hands out list_row
 * rows, leaving getCount and the filling of each row to subclasses.
 */
package com.mivaza.bshopping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the lists: keeps the activity and its inflater, and gives each row the list_row layout.
 */
public abstract class ItemsAdapter extends BaseAdapter {
	protected Activity activity;
	protected LayoutInflater inflater;

	public ItemsAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position, so they carry no data of their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row comes back unchanged; only a null convertView inflates a new one.
		if (convertView == null)
			return inflater.inflate(R.layout.list_row, null);
		return convertView;
	}
}
