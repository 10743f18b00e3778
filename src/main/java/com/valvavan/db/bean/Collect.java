/*
 * Maps one row of the ORMLite table "collect" to a plain object: each private field is bound by
 * @DatabaseField to the column whose name the matching public constant holds, and the getters and
 * setters only read and write those fields. Query code can name columns through the constants
 * instead of retyping the strings, so renaming a column means changing only its constant. The
 * database generates the id column, so callers do not set it for new rows.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏版面对象类
 * 
 */
@DatabaseTable(tableName = "collect")
public class Collect {
	/**
	 * Each constant is both the column name in the table and the name queries use; if the two stop
	 * matching, a query built from the constant finds no column.
	 */
	public static final String ID = "id";
	public static final String KEYID = "keyid";
	public static final String KEYTYPE = "keytype";
	public static final String TITLE = "title";
	/** MD5 */
	public static final String MD5 = "md5";
	/** 缩略图URL */
	public static final String IMG = "img";
	/** 版面页面URL */
	public static final String URL = "url";
	/** 版面zip包URL */
	public static final String ZIP = "zip";
	/** 报刊名称与期刊 */
	public static final String PRETITLE = "pretitle";
	public static final String TYPE = "type";
	/** 增加时间 */
	public static final String INTIME = "intime";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	@DatabaseField(columnName = KEYID)
	private String keyid;
	@DatabaseField(columnName = KEYTYPE)
	private String keytype;
	@DatabaseField(columnName = TITLE)
	private String title;
	@DatabaseField(columnName = MD5)
	private String md5;
	@DatabaseField(columnName = IMG)
	private String img;
	@DatabaseField(columnName = URL)
	private String url;
	@DatabaseField(columnName = ZIP)
	private String zip;
	@DatabaseField(columnName = PRETITLE)
	private String pretitle;
	@DatabaseField(columnName = TYPE)
	private int type;
	@DatabaseField(columnName = INTIME)
	private long intime;

	/**
	 * Holds 0 for an object that has not been inserted yet; ORMLite writes the generated key back
	 * into this field after a create.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getIntime() {
		return intime;
	}
	public void setIntime(long intime) {
		this.intime = intime;
	}
}
