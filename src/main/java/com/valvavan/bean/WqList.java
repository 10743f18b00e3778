/*
 * Data holder grouping WqDetail items with their keys and md5 values.
 */
package com.valvavan.bean;

import java.util.ArrayList;
import java.util.List;

public class WqList {
	private String keyid="";
	private String keytype="";
	private String md5="";
	private String md5flag="";
	/**
	 * Starts as an empty ArrayList; getList returns this same list, so adding to the result
	 * changes this object, and setList stores the given reference, null included.
	 */
	private List<WqDetail> list=new ArrayList<WqDetail>();
	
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
	public List<WqDetail> getList() {
		return list;
	}
	public void setList(List<WqDetail> list) {
		this.list = list;
	}
}
