/*
 * Holds one issue's page list: header fields (ids, md5 and md5flag) plus the LayoutDetail entries.
 * The strings start empty and the list starts as a new ArrayList, so getList is non-null unless
 * setList stores null.
 */
package com.valvavan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 版面列表（bmlist），title为期刊日期（yyyyMMdd）。
 */
public class LayoutList {
	private String keyid="";
	private String keytype="";
	private String md5="";
	private String md5flag="";
	private String title="";//期刊日期 yyyyMMdd
	/**
	 * getList returns this same list, so a caller that adds to it changes this object.
	 */
	private List<LayoutDetail> list=new ArrayList<LayoutDetail>();
	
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
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getMd5flag() {
		return md5flag;
	}
	public void setMd5flag(String md5flag) {
		this.md5flag = md5flag;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<LayoutDetail> getList() {
		return list;
	}
	public void setList(List<LayoutDetail> list) {
		this.list = list;
	}
}
