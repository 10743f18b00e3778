package com.valvavan.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.valvavan.TestSupport;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.view.DownloadListViewItem;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.service.NetWorkCheckService;
import com.valvavan.util.CommUtil;
import com.valvavan.util.File.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAtyTest {

	// 首次启动：记录时间、未完成的下载改为暂停、清空临时目录、启动网络服务与下载监控，然后打开用户引导
	@Test
	public void firstRunOpensUserGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Dao<PaperDownload, Integer> downloads = PaperDownloadDao.getDao();
		for (int status = 0; status <= 4; status++) {
			PaperDownload download = new PaperDownload();
			download.setStatus(status);
			downloads.create(download);
		}
		File tmpFile = new File(FileUtil.sdCardPathZipTmpStr + "issue/1.html");
		tmpFile.getParentFile().mkdirs();
		assertTrue(tmpFile.createNewFile());
		// 下载列表里一条正在下载的记录，其进度由下载监控写到界面
		TextView progress = new TextView(app);
		DownloadListViewItem item = new DownloadListViewItem();
		item.setProgresstextView(progress);
		SysApplication._downloadListViewItemHt.put("k", item);
		SysApplication._downloadingFlagHt.put("k", true);
		SysApplication._downloadProgressHt.put("k", "40");
		SysApplication._downloadViewFlag = true;
		CommUtil.APP_EXITFLAG = false;

		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		assertEquals(UserGuideAty.class.getName(), TestSupport.nextStarted(aty).getComponent().getClassName());
		assertTrue(aty.isFinishing());
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null && "40%".equals(progress.getText().toString()));
		assertEquals(NetWorkCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(new File(FileUtil.sdCardPathZipTmpStr).exists());
		List<Integer> statuses = new ArrayList<Integer>();
		for (PaperDownload download : downloads.queryForAll()) {
			statuses.add(download.getStatus());
		}
		assertEquals(List.of(0, 3, 3, 3, 4), statuses);
		List<UserSetting> times = UserSettingDao.getDao().queryForEq("key", "lastmodifytime");
		assertEquals(1, times.size());
		assertEquals(times.get(0).getValue(), SysApplication._userSettingHt.get("lastmodifytime"));
		assertTrue(System.currentTimeMillis() - Long.parseLong(times.get(0).getValue()) < 60000);
	}

	// 看过引导（UserGuideAty 所存的记录，不带版本）后再次启动应用，打开封面页
	@Test
	public void laterRunOpensBootCover() throws Exception {
		addSetting("userguide", "true", null);
		RuntimeEnvironment.getApplication().onCreate();

		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		assertEquals(BootCoverAty.class.getName(), TestSupport.nextStarted(aty).getComponent().getClassName());
	}

	// 应用启动时载入设置；其他版本的 "userguide" 记录先删掉，引导页再显示
	@Test
	public void settingsLoadedAndGuideOfOtherVersionDropped() throws Exception {
		addSetting("userguide", "true", "0.9.0");
		addSetting("positionserviceflag", "false", null);
		RuntimeEnvironment.getApplication().onCreate();

		assertEquals("false", SysApplication._userSettingHt.get("positionserviceflag"));
		assertNull(SysApplication._userSettingHt.get("userguide"));
		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		assertEquals(UserGuideAty.class.getName(), TestSupport.nextStarted(aty).getComponent().getClassName());
	}

	private static void addSetting(String key, String value, String version) throws Exception {
		UserSetting setting = new UserSetting();
		setting.setKey(key);
		setting.setValue(value);
		setting.setVersion(version);
		UserSettingDao.getDao().create(setting);
	}
}
