/*
 * The startup activity is tested on a first run and on later runs, with the database seeded
 * through the DAOs and SysApplication's static tables filled before the activity is built. The
 * first-run test checks download statuses, the temporary zip directory, the started service, a
 * download progress text and the stored settings; the later-run test restarts the application with
 * onCreate and checks which activity is opened next. started() is shared with UserGuideAtyTest.
 */
package com.valvavan.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAtyTest {

	// 首次启动：记下时间，下载1、2改为3，清空临时目录，启动网络服务与下载监控，打开引导
	@Test
	public void firstRunOpensUserGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Dao<PaperDownload, Integer> downloads = PaperDownloadDao.getDao();
		// Five downloads with statuses 0 to 4; the final check expects [0, 3, 3, 3, 4], so only 1
		// and 2 change, and it relies on queryForAll returning rows in insertion order.
		for (int status = 0; status <= 4; status++) {
			PaperDownload download = new PaperDownload();
			download.setStatus(status);
			downloads.create(download);
		}
		// A nested file makes the temporary directory non-empty; the test later expects the
		// directory itself to be gone, not just emptied.
		File tmpFile = new File(FileUtil.sdCardPathZipTmpStr + "issue/1.html");
		tmpFile.getParentFile().mkdirs();
		assertTrue(tmpFile.createNewFile());
		// 下载监控要写进度的一项
		DownloadListViewItem item = new DownloadListViewItem();
		item.setProgresstextView(new TextView(app));
		// The same key "k" is used in all three tables, so the monitor can match the item, its
		// flag and the progress "40", shown as "40%".
		SysApplication._downloadListViewItemHt.put("k", item);
		SysApplication._downloadingFlagHt.put("k", true);
		SysApplication._downloadProgressHt.put("k", "40");
		SysApplication._downloadViewFlag = true;
		CommUtil.APP_EXITFLAG = false;

		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		assertEquals(UserGuideAty.class.getName(), TestSupport.nextStarted(aty).getComponent().getClassName());
		// Waits for both a started service and the updated progress text.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null
				&& "40%".equals(item.getProgresstextView().getText().toString()));
		assertEquals(NetWorkCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(new File(FileUtil.sdCardPathZipTmpStr).exists());
		assertEquals(List.of(0, 3, 3, 3, 4), downloads.queryForAll().stream().map(PaperDownload::getStatus).toList());
		// The in-memory lastmodifytime must match exactly one stored row with that key.
		assertEquals(List.of(SysApplication._userSettingHt.get("lastmodifytime")),
				UserSettingDao.getDao().queryForEq("key", "lastmodifytime").stream().map(UserSetting::getValue).toList());
	}

	// 再次启动：载入设置；其他版本的引导记录删掉；看过引导（记录不带版本）打开封面页
	@Test
	public void laterRunOpensBootCoverUnlessGuideOfOtherVersion() throws Exception {
		setting("positionserviceflag", "false", null);
		// A guide record with version "0.9.0" counts as another version's: it is deleted and the
		// guide opens again.
		setting("userguide", "true", "0.9.0");
		assertEquals(UserGuideAty.class, nextRunOpens());
		assertEquals("false", SysApplication._userSettingHt.get("positionserviceflag"));
		assertNull(SysApplication._userSettingHt.get("userguide"));
		setting("userguide", "true", null);
		// A guide record with no version counts as already seen, so the boot cover opens instead.
		assertEquals(BootCoverAty.class, nextRunOpens());
	}

	private static void setting(String key, String value, String version) throws Exception {
		UserSetting setting = new UserSetting();
		setting.setKey(key);
		setting.setValue(value);
		setting.setVersion(version);
		UserSettingDao.getDao().create(setting);
	}

	/** 再次启动应用，StartAty 打开的页面 */
	private static Class<?> nextRunOpens() throws Exception {
		// Calling the application's onCreate again reloads the settings, so the next StartAty
		// behaves like a new launch.
		RuntimeEnvironment.getApplication().onCreate();
		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		return Class.forName(TestSupport.nextStarted(aty).getComponent().getClassName());
	}

	/** 已打开的下一个页面的类，没有时为 null */
	static Class<?> started(Activity aty) throws Exception {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call reports
		// a different start.
		Intent intent = shadowOf(aty).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}
}
