/*
 * Data holder for one newspaper entry: ids, stamp key, title, cover URL and issue. All of its
 * fields are Strings, which Java serialisation handles, so the object can be written out whole. A
 * field of a non-serialisable type would make serialisation fail. Each field defaults to an empty
 * string.
 */
package com.valvavan.bean;

import java.io.Serializable;

/**
 * 报刊信息（报纸列表、推荐列表的一项）；放入Bundle传给阅读页面，所以可序列化。
 */
public class PaperInfo implements Serializable {
	private String keyid="";
	private String keytype="";
	private String stampkey="";//报刊标识
	private String title="";//标题
	private String img="";//封面图片URL
	private String qk="";//期刊
	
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
	public String getStampkey() {
		return stampkey;
	}
	public void setStampkey(String stampkey) {
		this.stampkey = stampkey;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getQk() {
		return qk;
	}
	public void setQk(String qk) {
		this.qk = qk;
	}
}
