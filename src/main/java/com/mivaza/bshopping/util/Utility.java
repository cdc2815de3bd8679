/*
 * Static helpers that hand work to other apps through intents (browser, dialer, mail chooser and
 * map directions), plus a check for the Facebook app and a JSON array reversal.
 */
package com.mivaza.bshopping.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.mivaza.OPApplication;

import org.json.JSONArray;

public class Utility {

	public static void openInBrowser(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showToast(String text, Activity activity) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Lets the user pick a mail app for a message whose body is the text followed by the website.
	 */
	public static void sendEmail(String subject, String text, Activity activity, String website) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + website);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static void getDrivingDirections(double fromLatitude, double fromLongitude, double toLatitude,
			double toLongitude, Activity activity) {
		// Coordinates are joined as plain doubles: going from 1.5, 2.5 to 3.0, 4.0 gives
		// saddr=1.5,2.5&daddr=3.0,4.0.
		openInBrowser("https://maps.google.com/maps?saddr=" + fromLatitude + "," + fromLongitude + "&daddr="
				+ toLatitude + "," + toLongitude + "&dirflg=d", activity);
	}

	public static void callTo(String phoneNumber, Activity activity) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	public static boolean isFacebookAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which gives
			// the false case.
			OPApplication.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openInFacebookApp(String facebook, Activity activity) {
		openInBrowser("fb://facewebmodal/f?href=https://www.facebook.com/" + facebook, activity);
	}

	public static JSONArray reverseJSONArray(JSONArray array) {
		JSONArray reversed = new JSONArray();
		// Builds a new array from last to first and leaves the input alone: [a, b, c] gives [c, b,
		// a], and an empty array gives an empty one.
		for (int i = array.length() - 1; i >= 0; i--)
			reversed.put(array.opt(i));
		return reversed;
	}
}
