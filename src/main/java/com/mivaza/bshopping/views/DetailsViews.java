/*
 * Base for the detail screens: keeps the hosting activity and a layout inflater taken from it, for
 * subclasses to find and inflate views.
 */
package com.mivaza.bshopping.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

public class DetailsViews {
	protected Activity activity = null;
	protected LayoutInflater inflater = null;
	
	public DetailsViews(Activity activity){
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
