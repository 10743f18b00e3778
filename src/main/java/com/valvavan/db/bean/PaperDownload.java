/*
 * ORMLite entity for the paperdownload table, one row per paper download with its status and
 * progress. Each string constant names a column and is reused in the matching annotation, so
 * queries can refer to columns through these constants. The int and string constants pair each
 * download status code with its label.
 */
package com.valvavan.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 报刊下载对象类
 * 
 */
@DatabaseTable(tableName = "paperdownload")
public class PaperDownload implements Serializable {
	/**
	 * Changing one of these renames the column in the annotation too, so rows stored under the old
	 * name would not be read back.
	 */
	public static final String ID = "id";
	public static final String KEYID = "keyid";
	public static final String KEYTYPE = "keytype";
    public static final String TITLE = "title";
    public static final String STAMPKEY = "stampkey";
    public static final String JOURNALS = "journals";
    /** 0:未下载，1：等待下载，2：正在下载，3：暂停，4：下载完成 */
    public static final String STATUS = "status";
    /**
     * Status codes with their labels; for example DOWNLOADSTATUS2 pairs with DOWNLOADSTATUS2STR.
     * Nothing in this class maps a code to its label or checks that status stays within 0 to 4.
     */
    public final static int DOWNLOADSTATUS0=0;
    public final static String DOWNLOADSTATUS0STR="未下载";
    public final static int DOWNLOADSTATUS1=1;
    public final static String DOWNLOADSTATUS1STR="等待下载";
    public final static int DOWNLOADSTATUS2=2;
    public final static String DOWNLOADSTATUS2STR="正在下载";
    public final static int DOWNLOADSTATUS3=3;
    public final static String DOWNLOADSTATUS3STR="暂停";
    public final static int DOWNLOADSTATUS4=4;
    public final static String DOWNLOADSTATUS4STR="下载完成";
    
    /** 增加时间 */
    public static final String INTIME = "intime";
    /** MD5 */
    public static final String MD5 = "md5";
    /** 进度 */
    public static final String PROGRESS = "progress";
    /** 判断是否有日期概念 */
    public static final String IFDATASTR = "ifdatastr";
    
    /** 自增长主键 */
	@DatabaseField(columnName = ID, generatedId = true)
	private int id;
    @DatabaseField(columnName = KEYID)
	private String keyid;
	@DatabaseField(columnName = KEYTYPE)
	private String keytype;
    @DatabaseField(columnName = TITLE)
	private String title;
    @DatabaseField(columnName = STAMPKEY)
	private String stampkey;
    @DatabaseField(columnName = JOURNALS)
	private String journals;
    /**
     * A new object starts at 0, which is DOWNLOADSTATUS0.
     */
    @DatabaseField(columnName = STATUS)
	private int status;
    @DatabaseField(columnName = INTIME)
	private long intime;
    
    @DatabaseField(columnName = MD5)
   	private String md5;
    /**进度*/
    @DatabaseField(columnName = PROGRESS)
   	private String progress;
    /**判断是否有日期概念*/
    @DatabaseField(columnName = IFDATASTR)
   	private String ifdatastr;
	/**
	 * 0 on an object not yet stored; ORMLite writes the generated key into this field when the row
	 * is created.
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
	public String getStampkey() {
		return stampkey;
	}

	public void setStampkey(String stampkey) {
		this.stampkey = stampkey;
	}
	public String getJournals() {
		return journals;
	}
	public void setJournals(String journals) {
		this.journals = journals;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getIntime() {
		return intime;
	}
	public void setIntime(long intime) {
		this.intime = intime;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getProgress() {
		return progress;
	}
	/**
	 * Progress is stored as text; no format is parsed or enforced here.
	 */
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getIfdatastr() {
		return ifdatastr;
	}
	public void setIfdatastr(String ifdatastr) {
		this.ifdatastr = ifdatastr;
	}
}
