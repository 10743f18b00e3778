/*
 * Plain holder for a boot cover's image URL and title; both start as empty strings.
 */
package com.valvavan.bean;

/**
 * 启动封面信息。
 */
public class BootCoverDetail {
	private String img="";//封面图片URL
	private String title="";//标题
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
