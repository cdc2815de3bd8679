/*
 * Keeps the saved stores as one JSON object, read from shared preferences at construction and
 * written back in full after each add or remove, with an order array holding the keys in
 * first-saved order.
 */
package com.mivaza.bshopping.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's saved stores, kept as {"stores": {key: store}, "order": [keys in the order saved]} in
 * the app's shared preferences.
 */
public class Favorites {
	private SharedPreferences preferences;
	private JSONObject data;

	public Favorites(Context context) {
		preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		try {
			// With nothing saved yet, this default gives an empty stores object and an empty order
			// array.
			data = new JSONObject(preferences.getString("data", "{\"stores\":{},\"order\":[]}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All that is saved; MyBSAdapter reads its "stores" object.
	 */
	public JSONObject getData() {
		return data;
	}

	public JSONArray getOrder() {
		return data.optJSONArray("order");
	}

	private JSONObject getStores() {
		return data.optJSONObject("stores");
	}

	public boolean hasStore(String storeId) {
		return getStores().has(storeId);
	}

	public void addStore(String storeId, JSONObject store) {
		try {
			// Only a new key is appended, so saving a store again replaces its data but keeps its
			// place: adding s1, s2, then s1 leaves order [s1, s2].
			if (!hasStore(storeId))
				getOrder().put(storeId);
			getStores().put(storeId, store);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		save();
	}

	public void removeStore(String storeId) {
		getStores().remove(storeId);
		JSONArray order = getOrder();
		// Walking backwards means remove(i) shifts only entries already checked, and every copy of
		// the key goes.
		for (int i = order.length() - 1; i >= 0; i--) {
			if (storeId.equals(order.optString(i)))
				order.remove(i);
		}
		save();
	}

	private void save() {
		// apply writes in the background; the in-memory data is already current.
		preferences.edit().putString("data", data.toString()).apply();
	}
}
