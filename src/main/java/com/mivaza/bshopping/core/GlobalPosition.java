package com.mivaza.bshopping.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The user's position from GPS, and the distance from a start point to an end point.
 */
public class GlobalPosition {
	private LocationManager locationManager;
	private double[] start = new double[2];
	private double[] end = new double[2];

	public GlobalPosition(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isGPSAvailable() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Asks GPS for updates at least minDistance metres and minTime milliseconds apart.
	 */
	public void init(int minDistance, int minTime, LocationListener listener) {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
	}

	public void addStartPoint(double latitude, double longitude) {
		start = new double[] { latitude, longitude };
	}

	public void addEndPoint(double latitude, double longitude) {
		end = new double[] { latitude, longitude };
	}

	/**
	 * Kilometres from the start point to the end point added last.
	 */
	public float distance() {
		float[] results = new float[1];
		Location.distanceBetween(start[0], start[1], end[0], end[1], results);
		return results[0] / 1000;
	}
}
