package com.mivaza.bshopping.config;

import android.graphics.Typeface;

/**
 * Fonts shared by every list; set by OPApplication at start.
 */
public class Assets {
	public static Typeface gillSans;
}
