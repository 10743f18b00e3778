/*
 * Stand-in for the location SDK's client (com.baidu.location.LocationClient), a device: once
 * started, requestLocation() reports to each registered listener, on a thread of its own, the
 * newest last known location of Android's LocationManager (GPS left out unless the options open
 * it), or null when none is known.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private Context _context;
	private LocationClientOption _option = new LocationClientOption();
	private List<BDLocationListener> _listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile boolean _started;

	public LocationClient(Context context) {
		_context = context;
	}

	public void start() {
		// This stub only raises a flag here. The real client begins locating on start() and
		// reports without a requestLocation() call.
		_started = true;
	}

	public void stop() {
		_started = false;
	}

	public void registerLocationListener(BDLocationListener listener) {
		_listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		_option = option;
	}

	/** 请求一次定位，结果在另一个线程里报给各监听 */
	public void requestLocation() {
		if (!_started) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				BDLocation location = lastKnownLocation();
				for (BDLocationListener listener : _listeners) {
					listener.onReceiveLocation(location);
				}
			}
		}).start();
	}

	/** 各定位源中最新的已知位置 */
	private BDLocation lastKnownLocation() {
		LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !_option.isOpenGps()) {
				continue;
			}
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest == null) {
			return null;
		}
		return new BDLocation(newest.getLatitude(), newest.getLongitude());
	}
}
