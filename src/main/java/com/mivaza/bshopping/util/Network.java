/*
 * Checks network connectivity through ConnectivityManager and downloads a URL's body as a string
 * with an HTTP GET.
 */
package com.mivaza.bshopping.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaza.OPApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	public static boolean isConnected() {
		final ConnectivityManager connManager = (ConnectivityManager) OPApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network. A network that is still connecting
		// counts as connected.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	public static String downloadPageAsString(String uri) throws IOException {
		InputStream is = null;
		String content = "";
		try {
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A timeout throws SocketTimeoutException, an IOException, to the caller.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();

			// Any status other than 200 returns the empty string instead of throwing. Other I/O
			// failures propagate.
			if(response == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				// Convert the InputStream into a string
				content = StringUtility.streamToString(is);
				// Makes sure that the InputStream is closed after the app is
				// finished using it.
				is.close();
			}
		} finally {
			// Closes the stream even when reading throws.
			if (is != null) {
				is.close();
			}
		}
		return content;
	}
}
