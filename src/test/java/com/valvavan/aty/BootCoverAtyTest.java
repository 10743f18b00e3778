/*
 * Robolectric tests for the boot cover screen, each run against a fresh content server. The first
 * test starts the cover twice: the first run fetches the server's covers into the database and
 * image folder, and the second run, with the server stopped, must build its pages from those saved
 * images. The other tests drive flings, the back key and a recreate, and each time check that the
 * home screen is started at most once even after the five-second timer has passed. Images are
 * identified through ShadowBitmap by their source path or resource id.
 */
package com.valvavan.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavan.TestSupport;
import com.valvavan.db.BootCoverDao;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.File.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BootCoverAtyTest {

	private ContentServer _server;

	@Before
	public void setUp() throws Exception {
		// startServer also points the app's URL prefix at this server and removes a cached issue
		// date, so tests do not see each other's state.
		_server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	// 默认封面，五秒后首页；服务器的封面存下，下次显示（图片取自图片目录），服务器停了也不清掉；按钮打开首页一次
	@Test
	public void serverCoversShowOnNextStart() throws Exception {
		BootCoverAty first = startCover();
		assertEquals(List.of("res:" + R.drawable.open_2), shown(first));
		List<String> covers = List.of(url(1) + " " + ContentServer.BOOT_TITLES[0], url(2) + " " + ContentServer.BOOT_TITLES[1]);
		// The covers are fetched in the background, so the test polls the database until both rows
		// match in order.
		TestSupport.waitFor(() -> covers().equals(covers));
		assertEquals(IndexAty.class.getName(), TestSupport.nextStarted(first).getComponent().getClassName());
		TestSupport.waitFor(first::isFinishing);

		// With the server stopped, the second start can only use the database rows and image files
		// saved by the first run.
		_server.stop();
		BootCoverAty next = startCover();
		// The expected paths come from FileUtil's naming rule, so this checks that the images are
		// read from the image folder, not from a fixed file name.
		assertEquals(List.of(imgFile(1), imgFile(2)), shown(next));
		next.findViewById(R.id.bootcover_btn).performClick();
		assertEquals(IndexAty.class, StartAtyTest.started(next));
		assertTrue(next.isFinishing());
		assertNoSecondIndex(next);
		// The stored covers are still the two from the first run, so a failed fetch does not clear
		// them.
		assertEquals(covers, covers());
	}

	// 左滑打开首页一次并关闭封面页；右滑不算
	@Test
	public void leftFlingOpensIndexOnce() throws Exception {
		BootCoverAty aty = startCover();
		UserGuideAtyTest.swipe(aty.getWindow().getDecorView(), 40, 200, 20);
		// The first swipe must start nothing; only the second, with its coordinates reversed,
		// opens home.
		assertNull(StartAtyTest.started(aty));
		UserGuideAtyTest.swipe(aty.getWindow().getDecorView(), 200, 40, 20);
		assertEquals(IndexAty.class, StartAtyTest.started(aty));
		assertTrue(aty.isFinishing());
		assertNoSecondIndex(aty);
	}

	// 五秒内按返回离开封面页，定时不再打开首页；转屏重建时只有新页打开首页
	@Test
	public void backOrTurnBeforeTimerOpensNoIndexFromOldScreen() throws Exception {
		BootCoverAty aty = startCover();
		aty.onBackPressed();
		assertNoSecondIndex(aty);

		ActivityController<BootCoverAty> turned = Robolectric.buildActivity(BootCoverAty.class).setup();
		// recreate destroys the first instance and builds a new one, as a configuration change
		// does; the first screen then must not fire its own timer.
		turned.recreate();
		// Sleeps past the five-second timer before checking what the new instance started.
		Thread.sleep(5500);
		assertEquals(IndexAty.class, StartAtyTest.started(turned.get()));
		assertNoSecondIndex(turned.get());
	}

	private static BootCoverAty startCover() {
		return Robolectric.buildActivity(BootCoverAty.class).setup().get();
	}

	private String url(int i) {
		// url(i) has to equal the img column the app stores, because covers() is compared with
		// strings built from it.
		return _server.baseUrl() + "/img/boot-" + i + ".png";
	}

	private String imgFile(int i) {
		return FileUtil.sdCardPathImgStr + FileUtil.fileNameMd5(url(i));
	}

	/** 封面图来源：文件路径或 "res:id" */
	private static List<String> shown(BootCoverAty aty) {
		ViewGroup flipper = aty.findViewById(R.id.bootcover_viewflipper);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < flipper.getChildCount(); i++) {
			ImageView image = flipper.getChildAt(i).findViewById(R.id.boocover_item_img);
			// The image must be a BitmapDrawable; any other drawable fails the test with a
			// ClassCastException.
			ShadowBitmap bitmap = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap());
			// getCreatedFromPath is null for bitmaps decoded from resources, so those are reported
			// as "res:" plus the resource id, the same format the first assertion uses.
			list.add(bitmap.getCreatedFromPath() != null ? bitmap.getCreatedFromPath() : "res:" + bitmap.getCreatedFromResId());
		}
		return list;
	}

	/** 已存封面："URL 标题" */
	private static List<String> covers() {
		try {
			// The list is compared in order, so the rows must come back in the order the covers
			// were saved.
			return BootCoverDao.getDao().queryForAll().stream().map(c -> c.getImg() + " " + c.getTitle()).toList();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** 五秒定时过后不再打开第二个首页 */
	private static void assertNoSecondIndex(BootCoverAty aty) throws Exception {
		Thread.sleep(5500);
		// The condition is already true, so waitFor runs the main looper exactly once; any start
		// posted during the sleep is recorded before the check.
		TestSupport.waitFor(() -> true);
		assertNull(StartAtyTest.started(aty));
	}
}
