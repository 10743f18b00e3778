/*
 * Plain data holder for one advertisement record, read and written only through its getters and
 * setters.
 */
package com.valvavan.bean;

/**
 * 广告bean
 * */
public class Advertisementlist {
	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null unless a
	 * setter has stored null.
	 */
	private String keyid="";
	private String keytype="";
	private String bigimgad="";//内页大广告
	private String smallimgad="";//列表页小广告
	private String erweima="";//二维码
	private String texthtml="";//广告文本
	public String getKeyid() {
		return keyid;
	}
	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}
	public String getKeytype() {
		return keytype;
	}
	public void setKeytype(String keytype) {
		this.keytype = keytype;
	}
	public String getBigimgad() {
		return bigimgad;
	}
	public void setBigimgad(String bigimgad) {
		this.bigimgad = bigimgad;
	}
	public String getSmallimgad() {
		return smallimgad;
	}
	public void setSmallimgad(String smallimgad) {
		this.smallimgad = smallimgad;
	}
	public String getErweima() {
		return erweima;
	}
	public void setErweima(String erweima) {
		this.erweima = erweima;
	}
	public String getTexthtml() {
		return texthtml;
	}
	public void setTexthtml(String texthtml) {
		this.texthtml = texthtml;
	}
}
