/*
 * Plain data holder for one page entry of an issue. It carries ids, display titles, an md5, and
 * the thumbnail, page and zip URLs. Every field starts as an empty string, so the getters return
 * "" rather than null until a setter stores null.
 */
package com.valvavan.bean;

/**
 * 版面列表的一项。
 */
public class LayoutDetail {
	private String keyid="";
	private String keytype="";
	private String title="";//标题
	/**
	 * Stored exactly as given; this class neither computes nor checks it.
	 */
	private String md5="";
	private String img="";//缩略图URL
	private String url="";//版面页面URL
	private String zip="";//版面zip包URL
	private String pretitle="";//报刊名称与期刊
	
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
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getPretitle() {
		return pretitle;
	}
	public void setPretitle(String pretitle) {
		this.pretitle = pretitle;
	}
}
