package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 启动封面对象类
 * 
 */
@DatabaseTable(tableName = "bootcover")
public class BootCover {
	/**
	 * These constants are the column names, for use in queries by column.
	 */
	public static final String ID = "id";
	/** 封面图片URL */
	public static final String IMG = "img";
	public static final String TITLE = "title";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	/**
	 * Nullable: a cover saved without an image or title stores null.
	 */
	@DatabaseField(columnName = IMG)
	private String img;
	@DatabaseField(columnName = TITLE)
	private String title;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
