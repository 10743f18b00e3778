/*
 * Stand-in for the location SDK's listener (com.baidu.location.BDLocationListener): receives the
 * location that LocationClient.requestLocation() finds.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** 定位结果，没有已知位置时为 null */
	void onReceiveLocation(BDLocation location);

	/** 周边兴趣点结果 */
	void onReceivePoi(BDLocation poiLocation);
}
