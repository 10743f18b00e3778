/*
 * Two-string holder for an update check: a flag and a download URL, both empty by default.
 */
package com.valvavan.bean;

/**
 * 版本信息，flag为"false"时有新版本，url为apk地址。
 */
public class VersionInfo {
	private String flag="";
	private String url="";
	
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
