package com.mivaza;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.mivaza.bshopping.config.Assets;
import com.mivaza.bshopping.core.Favorites;

/**
 * Holds the application context and the saved stores for the rest of the app.
 */
public class OPApplication extends Application {
	private static Context context;
	public static Favorites favorites;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		favorites = new Favorites(this);
		Assets.gillSans = Typeface.createFromAsset(getAssets(), "fonts/GillSans.ttf");
	}

	public static Context getContext() {
		return context;
	}
}
