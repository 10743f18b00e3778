/*
 * Starts the process by storing the Application and its context in static fields and creating the
 * download executors and Hashtable maps that other classes read and write as shared global state.
 * It also loads the user settings table into _userSettingHt. onCreate runs before any activity, so
 * these statics are set by the time activities use them. Hashtable synchronizes each call, so the
 * maps can be used from download threads and the UI thread.
 */
package com.valvavan.app;

import android.app.Application;
import android.content.Context;

import com.valvavan.bean.view.DownloadListViewItem;
import com.valvavan.db.DataHelper;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.util.File.FileUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SysApplication extends Application {

	// context
	public static Context _context;

	// 下载线程池
	public static ExecutorService _downloadExec;
	public static ExecutorService _downloadMonitorExec;
	// 下载线程执行状态
	public static Hashtable<String, Integer> _downloadFlagHt;
	public static Hashtable<String, DownloadListViewItem> _downloadListViewItemHt;
	public static Hashtable<String, Boolean> _downloadingFlagHt;
	public static Hashtable<String, String> _downloadProgressHt;
	public static boolean _downloadViewFlag;

	public static Hashtable<String, String> _userSettingHt;
	
	public static Hashtable<String, Object> _appStatusHt;

	/**
	 * Set in onCreate; getInstance returns null if it is called before then.
	 */
	private static SysApplication singleton;

	public static SysApplication getInstance() {

		return singleton;
	}

	@Override
	public final void onCreate() {
		singleton = this;
		_context = getApplicationContext();
		
		
		DataHelper.getDataHelper(_context);

		// At most three downloads run at once and further tasks wait in the queue. The monitor
		// executor has one thread, so monitor tasks run one after another.
		_downloadExec = Executors.newFixedThreadPool(3);
		_downloadMonitorExec = Executors.newSingleThreadExecutor();
		_downloadFlagHt = new Hashtable<String, Integer>();
		_downloadProgressHt = new Hashtable<String, String>();
		_downloadListViewItemHt = new Hashtable<String, DownloadListViewItem>();
		_downloadingFlagHt = new Hashtable<String, Boolean>();
		_downloadViewFlag = false;
		_userSettingHt = new Hashtable<String, String>();
		
		_appStatusHt = new Hashtable<String, Object>();

		// getDir creates the private "cache" directory if it is missing and returns it, so the web
		// view cache path always points inside app storage.
		FileUtil.sdCardPathWebViewCacheStr = getApplicationContext()
				.getDir("cache", MODE_PRIVATE).getPath();

		// 初始化用户设置
		try {
			Dao<UserSetting, Integer> _userSettingDao = UserSettingDao
					.getDao();
			DeleteBuilder<UserSetting, Integer> deleteBuilder = _userSettingDao
					.deleteBuilder();
			// Removes the userguide row whose version differs from 1.0.0. Without a true userguide
			// value, StartAty sends the user to UserGuideAty again.
			deleteBuilder.where().eq("key", "userguide").and()
					.ne("version", "1.0.0");
			deleteBuilder.delete();

			List<UserSetting> list = _userSettingDao
					.queryForAll();
			// Each key maps to its value; if two rows share a key, the one returned last wins.
			for (UserSetting tmpObj : list) {
				_userSettingHt.put(tmpObj.getKey(),
						tmpObj.getValue());
			}
		} catch (Exception e) {
			// A database failure is only logged, which leaves _userSettingHt empty or partly
			// filled.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    System.gc();
	}

}
