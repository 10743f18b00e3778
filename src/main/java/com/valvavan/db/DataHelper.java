/*
 * Opens the SQLite database through ORMLite and creates all seven tables when the database is
 * first created. getDataHelper is synchronized and returns one shared helper, which every Dao
 * class here reaches the database through. onCreate wraps SQLException in a RuntimeException, so a
 * failed table creation stops the database from opening.
 */
package com.valvavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valvavan.db.bean.BootCover;
import com.valvavan.db.bean.Collect;
import com.valvavan.db.bean.InterfaceData;
import com.valvavan.db.bean.LayoutDownload;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.db.bean.UserSetting;

import java.sql.SQLException;

/**
 * 数据库帮助类，建表并提供各表的Dao。
 * The helper is kept with the application context it was opened for; another application
 * (a new process, or a new test) gets a helper of its own.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "ecloudnewspaper.db";
	/**
	 * onUpgrade is empty, so raising this number would open an existing database with its schema
	 * unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DataHelper _helper;
	private static Context _helperContext;

	private DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DataHelper getDataHelper(Context context) {
		// Normalising to the application context keeps any Activity passed in out of the static
		// fields. Every context from the same app maps to one helper.
		Context appContext = context.getApplicationContext();
		if (_helper == null || _helperContext != appContext) {
			_helper = new DataHelper(appContext);
			_helperContext = appContext;
		}
		return _helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PaperDownload.class);
			TableUtils.createTable(connectionSource, LayoutDownload.class);
			TableUtils.createTable(connectionSource, SelectPaper.class);
			TableUtils.createTable(connectionSource, UserSetting.class);
			TableUtils.createTable(connectionSource, Collect.class);
			TableUtils.createTable(connectionSource, InterfaceData.class);
			TableUtils.createTable(connectionSource, BootCover.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// 只有版本1，无需升级
	}
}
