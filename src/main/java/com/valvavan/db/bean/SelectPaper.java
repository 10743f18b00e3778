/*
 * Maps a row of the ORMLite table "selectpaper", one paper with its keys, stampkey, title, cover
 * image URL, type and journals text. Each field is bound to the column named by its constant, and
 * the database generates id. Nothing in this class enforces the rule documented on TYPE, so
 * deletion code has to read getType() and respect it.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已选报刊对象类（首页展示的报刊）
 * 
 */
@DatabaseTable(tableName = "selectpaper")
public class SelectPaper {
	public static final String ID = "id";
	public static final String KEYID = "keyid";
	public static final String KEYTYPE = "keytype";
	public static final String STAMPKEY = "stampkey";
	public static final String TITLE = "title";
	/** 封面图片URL */
	public static final String IMG = "img";
	/** 0：推荐（不可删除），1：用户添加 */
	public static final String TYPE = "type";
	/** 期刊 */
	public static final String JOURNALS = "journals";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	@DatabaseField(columnName = KEYID)
	private String keyid;
	@DatabaseField(columnName = KEYTYPE)
	private String keytype;
	@DatabaseField(columnName = STAMPKEY)
	private String stampkey;
	@DatabaseField(columnName = TITLE)
	private String title;
	@DatabaseField(columnName = IMG)
	private String img;
	/**
	 * type defaults to 0 in a new object, so a row saved without setType counts as the
	 * non-removable kind under the TYPE convention.
	 */
	@DatabaseField(columnName = TYPE)
	private int type;
	@DatabaseField(columnName = JOURNALS)
	private String journals;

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getJournals() {
		return journals;
	}
	public void setJournals(String journals) {
		this.journals = journals;
	}
}
