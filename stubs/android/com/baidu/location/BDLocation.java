/*
 * Stand-in for the location SDK's result (com.baidu.location.BDLocation): a latitude and longitude.
 */
package com.baidu.location;

public class BDLocation {

	private double _latitude;
	private double _longitude;

	public BDLocation(double latitude, double longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}
}
