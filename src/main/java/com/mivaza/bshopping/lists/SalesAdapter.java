/*
 * Lists sales, each row showing the sale message and the name and thumbnail of its first listed
 * store; an empty or absent sales array gives a single watermark row.
 */
package com.mivaza.bshopping.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.ItemsAdapter;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.config.Assets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesAdapter extends ItemsAdapter {
	protected static JSONObject stores;
	protected static JSONArray sales;
	protected static Bitmap[] thumbs;
	
	public SalesAdapter(Activity activity, JSONObject data) {
		super(activity);
		
		try {
			// If "stores" is missing, the next line is skipped, leaving sales as an earlier
			// adapter set it, or null.
			SalesAdapter.stores = data.getJSONObject("stores");
			SalesAdapter.sales = data.getJSONArray("sales");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		// This returns 1, not 0, when there are no sales, so the watermark row appears.
		return (SalesAdapter.sales != null && SalesAdapter.sales.length() > 0) ? SalesAdapter.sales.length() : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView artist = (TextView) vi.findViewById(R.id.artist);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		
		if (SalesAdapter.sales != null && SalesAdapter.sales.length() > 0) {
			try {
				JSONObject sale = SalesAdapter.sales.getJSONObject(position);
				
				// Only the first entry of the sale's "stores" array is used, even when it lists
				// several.
				JSONObject store = SalesAdapter.stores.getJSONObject(sale.getJSONArray("stores").getString(0));
				
				title.setText(sale.getString("message"));
				artist.setText(store.getString("name"));
				
				try {
					// This catch takes any exception, so a failed thumbnail lookup still leaves
					// the message and store name shown and does not escape getView.
					thumb.setImageBitmap(DataManager.bitmapCache.getBitmap(store.getString("thumb")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			title.setTypeface(Assets.gillSans);
			artist.setTypeface(Assets.gillSans);
			
		} else {
			title.setText(activity.getResources().getString(R.string.sales_watermark));
			thumb.setVisibility(View.GONE);
			artist.setVisibility(View.GONE);
		}

		return vi;
	}

}
