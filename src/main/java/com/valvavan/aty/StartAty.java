/*
 * Handles app launch by recording the start time and then moving on to the user guide or the boot
 * cover screen. onCreate writes the lastmodifytime setting, starts two plain threads and queues
 * MonitorDownloadingRunnable on the application's single monitor executor. It depends on
 * SysApplication.onCreate having created that executor and _userSettingHt. StartActivityRunnable
 * reads the userguide setting and posts the next activity to the UI thread through handler.
 * StartParamsRunnable resets download records, empties the zip temp folder and starts
 * NetWorkCheckService.
 */
package com.valvavan.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.valvavan.app.SysApplication;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.service.NetWorkCheckService;
import com.valvavan.thread.MonitorDownloadingRunnable;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class StartAty extends Activity {

	/**
	 * Created on the UI thread, so runnables posted from the worker thread run there, where
	 * startActivity and finish are called.
	 */
	private final Handler handler = new Handler();
	private Context _context;

	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	Dao<UserSetting, Integer> _userSettingDao = UserSettingDao.getDao();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommViewUtil.initWindows(this);
		setContentView(R.layout.start);

		_context = getBaseContext();
		// 初始化参数
		initParams();

		// 启动检查线程
		new Thread(new StartActivityRunnable()).start();
		
		// 启动参数处理线程
		new Thread(new StartParamsRunnable()).start();

		// 启动下载监控线程
		SysApplication._downloadMonitorExec
				.execute(new MonitorDownloadingRunnable());

	}

	public void initParams(){
		// 初始化 最后更新时间
		try{
			UserSetting userSetting = new UserSetting();
			userSetting.setKey("lastmodifytime");
			_userSettingDao.delete(userSetting);
			
			// Milliseconds since the epoch, kept as text both in the table and in the in-memory
			// map.
			String value = String.valueOf(System.currentTimeMillis());
			userSetting.setValue(value);
			
			_userSettingDao.create(userSetting);
			
			SysApplication._userSettingHt.put("lastmodifytime", value);
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	class StartActivityRunnable implements Runnable {
		@Override
		public void run() {
			// Stays true unless a userguide row with the value "true" is found. An exception also
			// leaves it true, which sends the user to the guide.
			boolean coverFlag = true;
			try {
				// 用户引导页面
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("key", "userguide");
				List<UserSetting> list = _userSettingDao
						.queryForFieldValues(hm);
				if (list != null && list.size() > 0) {
					// Only the first matching row is checked, and the comparison is case
					// sensitive.
					if ("true".equals(list.get(0).getValue())) {
						coverFlag = false;
						// 已看过引导页，跳转到封面页
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getBaseContext(),
										BootCoverAty.class);
								// FLAG_ACTIVITY_NO_HISTORY keeps the next screen off the back
								// stack once the user leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
								// 销毁当前panel
								StartAty.this.finish();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(coverFlag){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(),
								UserGuideAty.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
						// 销毁当前panel
						StartAty.this.finish();
					}
				});
			}
		}
	}
	
	class StartParamsRunnable implements Runnable {
		@Override
		public void run() {
			try {
				
				Dao<PaperDownload, Integer> _paperDownloadDao = PaperDownloadDao
						.getDao();
				
				// 将状态1、2的下载记录改为状态3
				UpdateBuilder<PaperDownload, Integer> updateBuilder = _paperDownloadDao.updateBuilder();
				// A single update sets rows with DOWNLOADSTATUS1 or DOWNLOADSTATUS2 to
				// DOWNLOADSTATUS3, so no row keeps either of those two states after a relaunch.
				updateBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS3);
				updateBuilder.where().eq(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS1)
						.or().eq(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS2);
				updateBuilder.update();
				
				// 清空临时目录
				FileUtil.deleteAllFiles(new File(FileUtil.sdCardPathZipTmpStr));
				
				// 启动网络监控服务
				Intent serviceIntent = new Intent(_context,NetWorkCheckService.class);
				_context.startService(serviceIntent);
				
			} catch (Exception e) {
				// A failure in any step skips the steps after it, such as clearing the temp folder
				// or starting NetWorkCheckService, and is only logged.
				e.printStackTrace();
			}
		}
	}
}
