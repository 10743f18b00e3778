/*
 * Holds one forecast: city name, low and high temperatures, and an icon URL. The temperatures are
 * kept as strings exactly as set, and every field starts as an empty string.
 */
package com.valvavan.bean;

/**
 * 天气预报信息。
 */
public class WeatherInfo {
	private String cityname="";//城市
	private String low="";//最低温度
	private String high="";//最高温度
	private String icon="";//天气图标URL
	
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getLow() {
		return low;
	}
	public void setLow(String low) {
		this.low = low;
	}
	public String getHigh() {
		return high;
	}
	public void setHigh(String high) {
		this.high = high;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
