/*
 * Stand-in for the location SDK's options (com.baidu.location.LocationClientOption): whether GPS
 * may be used, and the coordinate type asked for (kept only; the stand-in reports Android's
 * coordinates as they are).
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean _openGps;
	private String _coorType;

	public void setOpenGps(boolean openGps) {
		_openGps = openGps;
	}

	public void setCoorType(String coorType) {
		_coorType = coorType;
	}

	boolean isOpenGps() {
		return _openGps;
	}
}
