/*
 * Holds a newspaper list response: keyid and keytype, the md5 and its md5flag, and the PaperInfo
 * entries. The strings start empty and the list starts as a new ArrayList. getList hands out that
 * same list, not a copy.
 */
package com.valvavan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸列表（newspaperlist、recommendlist），md5flag为"true"时表示md5未变化。
 */
public class PaperList {
	private String keyid="";
	private String keytype="";
	private String md5="";
	private String md5flag="";
	private List<PaperInfo> list=new ArrayList<PaperInfo>();
	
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
	public List<PaperInfo> getList() {
		return list;
	}
	public void setList(List<PaperInfo> list) {
		this.list = list;
	}
}
