/*
 * Maps a row of the ORMLite table "interfacedata": a cached JSON text in datastr, found by
 * stampkey and stored with a server-given md5 and the keyid and keytype pair. Each field is bound
 * to the column named by its public constant, and the database generates id on insert. The
 * annotations declare no unique constraint on stampkey, so nothing here stops two rows from having
 * the same key.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 接口数据缓存对象类（按请求的MD5保存json）
 * 
 */
@DatabaseTable(tableName = "interfacedata")
public class InterfaceData {
	public static final String ID = "id";
	/** 请求URL的MD5 */
	public static final String STAMPKEY = "stampkey";
	/** json数据 */
	public static final String DATASTR = "datastr";
	public static final String KEYID = "keyid";
	public static final String KEYTYPE = "keytype";
	/** 服务器返回的MD5 */
	public static final String MD5 = "md5";

	/** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
	@DatabaseField(columnName = STAMPKEY)
	private String stampkey;
	@DatabaseField(columnName = DATASTR)
	private String datastr;
	@DatabaseField(columnName = KEYID)
	private String keyid;
	@DatabaseField(columnName = KEYTYPE)
	private String keytype;
	@DatabaseField(columnName = MD5)
	private String md5;

	/**
	 * Stays 0 until ORMLite fills in the generated key after the row is created.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStampkey() {
		return stampkey;
	}
	public void setStampkey(String stampkey) {
		this.stampkey = stampkey;
	}
	public String getDatastr() {
		return datastr;
	}
	public void setDatastr(String datastr) {
		this.datastr = datastr;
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
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
