/*
 * Plain data holder for one item of a WqList, with no logic beyond getters and setters.
 */
package com.valvavan.bean;

public class WqDetail {
	/**
	 * All fields default to an empty string, so an unset getter returns "" rather than null.
	 */
	private String keyid="";
	private String keytype="";
	private String title="";//标题
	private String qk="";
	private String img="";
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getQk() {
		return qk;
	}
	public void setQk(String qk) {
		this.qk = qk;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
