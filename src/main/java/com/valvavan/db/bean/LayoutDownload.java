/*
 * Maps a row of the ORMLite table "layoutdownload", one downloaded layout with its keys,
 * thumbnail, zip URL, md5, title and status. It links to its paper download record through
 * paperdownloadid, a plain int column with no foreign-key annotation, so ORMLite neither checks
 * that the parent exists nor loads it. Reading the parent takes a separate query on that id. Each
 * field is bound to the column named by its constant, and id is generated on insert.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已下载版面对象类
 * 
 */
@DatabaseTable(tableName = "layoutdownload")
public class LayoutDownload {
	public static final String ID = "id";
	/** 所属报刊下载记录的id */
	public static final String PAPERDOWNLOADID = "paperdownloadid";
	public static final String KEYID = "keyid";
	public static final String KEYTYPE = "keytype";
	public static final String IMG = "img";
	/** MD5 */
	public static final String MD5 = "md5";
	/** 版面zip包URL */
	public static final String ZIP = "zip";
	public static final String TITLE = "title";
	public static final String STATUS = "status";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	@DatabaseField(columnName = PAPERDOWNLOADID)
	private int paperdownloadid;
	@DatabaseField(columnName = KEYID)
	private String keyid;
	@DatabaseField(columnName = KEYTYPE)
	private String keytype;
	@DatabaseField(columnName = IMG)
	private String img;
	@DatabaseField(columnName = MD5)
	private String md5;
	@DatabaseField(columnName = ZIP)
	private String zip;
	@DatabaseField(columnName = TITLE)
	private String title;
	/**
	 * status is an int whose values are set by the code that writes it; a new object that never
	 * had setStatus called stores 0.
	 */
	@DatabaseField(columnName = STATUS)
	private int status;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPaperdownloadid() {
		return paperdownloadid;
	}
	public void setPaperdownloadid(int paperdownloadid) {
		this.paperdownloadid = paperdownloadid;
	}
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
