/*
 * Sorts JSON objects by their "date" string in descending order, which puts the newest first when
 * the dates sort correctly as text.
 */
package com.mivaza.bshopping.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDateCompare implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject first, JSONObject second) {
		int compare = 0;
		try {
			// Comparing second to first reverses the order. A missing date makes the pair compare
			// equal.
			compare= second.getString("date").compareTo(first.getString("date"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return compare;
	}
	
}
