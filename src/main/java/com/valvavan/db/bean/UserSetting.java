/*
 * Maps a row of the ORMLite table "usersetting". Each setting is its own row, named by key, and
 * its value is stored as text, so a reader must parse numeric or boolean settings. Fields are
 * bound to the columns named by the constants, and id is generated on insert.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户设置对象类，每个设置一行（key 为设置名）
 * 
 */
@DatabaseTable(tableName = "usersetting")
public class UserSetting {
	public static final String ID = "id";
	/** 设置名 */
	public static final String KEY = "key";
	/** 设置说明 */
	public static final String NAME = "name";
	/** 设置值 */
	public static final String VALUE = "value";
	/** 版本 */
	public static final String VERSION = "version";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	@DatabaseField(columnName = KEY)
	private String key;
	@DatabaseField(columnName = NAME)
	private String name;
	@DatabaseField(columnName = VALUE)
	private String value;
	/**
	 * version is a String column, so comparing versions here compares text unless the caller
	 * parses it.
	 */
	@DatabaseField(columnName = VERSION)
	private String version;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
