/*
 * Drives the home screen through Robolectric against a ContentServer started fresh for each test,
 * covering the covers gallery, the md5-keyed store of server answers, weather, ads, the version
 * check, the new-day refresh, the logo, the back key and opening a paper. Each test builds
 * IndexAty through start(), which keeps the ActivityController so later configuration changes
 * reach the same activity. TestSupport.waitFor polls until background loads show up in the views.
 * The tests then read back the requests the app sent to check parameters such as md5, key and
 * longitude.
 */
package com.valvavan.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.TestSupport;
import com.valvavan.app.SysApplication;
import com.valvavan.custom.GalleryFlow;
import com.valvavan.custom.GalleryFlowCards;
import com.valvavan.db.InterfaceDataDao;
import com.valvavan.db.SelectPaperDao;
import com.valvavan.db.bean.InterfaceData;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;
import com.valvavan.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.ContentServer;

/** The home screen's jobs, each through IndexAty as the app starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class IndexAtyTest {

	/**
	 * Tests read its request log by interface name, and some stop it partway to make the app's
	 * loads fail.
	 */
	private ContentServer _server;
	/**
	 * Replaced by each start(), so configurationChange() always acts on the most recently built
	 * activity.
	 */
	private ActivityController<IndexAty> _controller;

	@Before
	public void setUp() throws Exception {
		_server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	// ---- papers ----

	@Test
	public void papersShowInGalleryAndRefreshIsAnsweredByMd5Cache() throws Exception {
		IndexAty aty = start();
		// Index 0 is the first gallery added to index_gallery_layout; under the class's land
		// qualifier it must be the flow kind.
		Gallery gallery = waitForCovers(aty, 0);
		assertTrue(gallery instanceof GalleryFlow);
		List<String> recommended = new ArrayList<String>();
		// The stored papers of type 0 must be exactly these two stampkeys, in query order.
		for (SelectPaper paper : SelectPaperDao.getDao().queryForEq("type", 0)) {
			recommended.add(paper.getStampkey());
		}
		assertEquals(List.of("cgrb", "XHSB"), recommended);
		assertEquals("晨光日报", text(aty, R.id.index_papertitle));

		// Refresh asks both list interfaces again, so the second newspaperlist request shows the
		// refresh went out.
		aty.findViewById(R.id.index_refresh).performClick();
		TestSupport.waitFor(() -> _server.requests("newspaperlist").size() == 2);
		waitForCovers(aty, 0);
		// The first request of each interface carries an empty md5 because nothing is stored yet;
		// the refresh sends a non-empty md5 taken from the stored answer.
		for (String iname : new String[] {"recommendlist", "newspaperlist"}) {
			assertEquals("", _server.requests(iname).get(0).params().get("md5"));
			assertFalse(_server.requests(iname).get(1).params().get("md5").isEmpty());
		}
		// The same title after the refresh shows the stored answer rebuilt the same gallery.
		assertEquals("晨光日报", text(aty, R.id.index_papertitle));
	}

	// 已存的答案在服务器内容变了之后换成新的(数据和 md5)，服务器停了取到的是新的
	@Test
	public void changedContentRefreshesStoredAnswers() throws Exception {
		// Copies let key be set for these calls without changing the shared maps in JsonUrlParams.
		HashMap<String, String> layouts = JsonUtil.copyParams(JsonUrlParams.layoutListHm);
		HashMap<String, String> issues = JsonUtil.copyParams(JsonUrlParams.wqListHm);
		layouts.put("key", "XHSB");
		issues.put("key", "XHSB");
		// Seeds one InterfaceData row per request, keyed by the MD5 of its serialized parameters,
		// with data "[{}]" and md5 "old". The first round therefore finds a stored answer whose
		// md5 differs from the server's.
		for (HashMap<String, String> hm : List.of(JsonUrlParams.paperListHm, layouts, issues)) {
			InterfaceData old = new InterfaceData();
			old.setStampkey(MD5.getMd5(JsonUtil.getStrFromParams(hm).getBytes()));
			old.setDatastr("[{}]");
			old.setMd5("old");
			InterfaceDataDao.getDao().create(old);
		}
		int get = JsonUrlParams.JSON_GET;
		// Round 0 reaches the server and replaces the stored rows. Round 1 runs with the server
		// stopped, so the same counts can only come from what round 0 stored.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				_server.stop();
			}
			assertEquals(5, JsonUtil.getPaperListJsonData(JsonUrlParams.paperListHm, get, true).getList().size());
			assertEquals(3, JsonUtil.getLayoutListJsonData(layouts, get, true).getList().size());
			assertEquals(3, JsonUtil.getWqListJsonData(issues, get, true).getList().size());
		}
		// Still three rows, so the new answers replaced the seeded ones instead of being added
		// beside them.
		assertEquals(3, InterfaceDataDao.getDao().countOf());
	}

	/**
	 * The method's port qualifier overrides the class's land, so the activity starts in portrait.
	 */
	@Test
	@Config(qualifiers = "port")
	public void portraitShowsCardsAndTurningRelaysOutGallery() throws Exception {
		IndexAty aty = start();
		Gallery cards = waitForCovers(aty, 0);
		assertTrue(cards instanceof GalleryFlowCards);

		// The "+" prefix layers land onto the current qualifiers. configurationChange() delivers
		// the change, and aty is still used afterwards: a second gallery is expected at index 1
		// and the first is expected hidden.
		RuntimeEnvironment.setQualifiers("+land");
		_controller.configurationChange();
		Gallery flow = waitForCovers(aty, 1);
		assertTrue(flow instanceof GalleryFlow);
		assertEquals(View.GONE, cards.getVisibility());
		// The gallery layout is 100dp narrower than the screen; for example, if dip2px gives 150
		// on a 480px-wide screen, the width must be 330.
		int width = aty.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width - CommViewUtil.dip2px(aty, 100), aty.findViewById(R.id.index_gallery_layout).getLayoutParams().width);
	}

	@Test
	public void serverDownShowsNetworkErrorToast() throws Exception {
		// Stopped before start, so every first load fails.
		_server.stop();
		IndexAty aty = start();
		String neterror = aty.getString(R.string.neterror);
		// The load ends off the main thread, so the test polls for the toast instead of asserting
		// at once.
		TestSupport.waitFor(() -> neterror.equals(ShadowToast.getTextOfLatestToast()));
		// With no paper list, no gallery has been added.
		assertEquals(0, ((ViewGroup) aty.findViewById(R.id.index_gallery_layout)).getChildCount());
		assertFalse(aty.isFinishing());
		// 没有报纸时转屏: 两种画廊都建起, 没有项
		for (String qualifiers : new String[] {"+port", "+land"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			_controller.configurationChange();
			// Runs the main-looper work posted by each change before the layout is inspected.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup layout = aty.findViewById(R.id.index_gallery_layout);
		// One gallery per orientation, and together they hold no items.
		assertEquals(2, layout.getChildCount());
		assertEquals(0, ((Gallery) layout.getChildAt(0)).getChildCount() + ((Gallery) layout.getChildAt(1)).getChildCount());
	}

	// ---- weather, ads, version ----

	@Test
	public void weatherWithoutAndWithLocation() throws Exception {
		// Removing the coordinates from the shared weather parameters and turning
		// positionserviceflag off means the first weather request is expected to carry no
		// longitude.
		JsonUrlParams.weatherHm.remove("longitude");
		JsonUrlParams.weatherHm.remove("latitude");
		SysApplication._userSettingHt.put("positionserviceflag", "false");
		IndexAty aty = start();
		TestSupport.waitFor(() -> "北京".equals(text(aty, R.id.index_weather_city)));
		assertEquals("-3°/6°", text(aty, R.id.index_weather_wd));
		assertTrue(isServerImage(((ImageView) aty.findViewById(R.id.index_weather_img)).getDrawable()));
		assertFalse(_server.requests("weatherinfo").get(0).params().containsKey("longitude"));

		// For the second activity, location is on and the shadow LocationManager holds a last
		// known network fix. The next weather request should carry that fix.
		SysApplication._userSettingHt.put("positionserviceflag", "true");
		Location guangzhou = new Location(LocationManager.NETWORK_PROVIDER);
		guangzhou.setLongitude(113.3);
		guangzhou.setLatitude(23.1);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, guangzhou);
		IndexAty located = start();
		TestSupport.waitFor(() -> "广州".equals(text(located, R.id.index_weather_city)));
		assertEquals("15°/24°", text(located, R.id.index_weather_wd));
		// get(1) is the second weatherinfo request, made by the second activity.
		assertEquals("113.3", _server.requests("weatherinfo").get(1).params().get("longitude"));
	}

	@Test
	public void adsShowQrImageAndLoadAdPages() throws Exception {
		IndexAty aty = start();
		ImageView qr = aty.findViewById(R.id.index_erweima);
		// The QR image arrives asynchronously; once it shows the server's PNG, both ad web views
		// are expected to have been given their page URLs.
		TestSupport.waitFor(() -> isServerImage(qr.getDrawable()));
		assertEquals(_server.baseUrl() + "/page/ad-text.html", loadedUrl(aty, R.id.index_ad1));
		assertEquals(_server.baseUrl() + "/page/ad-small.html", loadedUrl(aty, R.id.index_ad2));
	}

	@Test
	public void versionCheckOffersUpdateOnlyForNewerVersion() throws Exception {
		start();
		// A dialog that never appears can't be waited for. After the version request is seen, the
		// test sleeps 300ms and idles the main looper so the answer is handled before it asserts
		// there is no dialog.
		TestSupport.waitFor(() -> !_server.requests("versioninfo").isEmpty());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A newer latest version on the server makes the second start offer the update.
		_server.setLatestVersion("1.1.0");
		start();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		// The apk is stored in the sd-card apk folder under the name FileUtil.fileNameMd5 derives
		// from its URL.
		assertTrue(new File(FileUtil.sdCardPathApkStr + FileUtil.fileNameMd5(_server.apkUrl())).exists());
	}

	// ---- refresh on a new day, logo, back key, tapping a paper ----

	@Test
	public void newDayRefreshesPapers() throws Exception {
		// A lastmodifytime one day old is the condition under test for a new day.
		String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L);
		SysApplication._userSettingHt.put("lastmodifytime", yesterday);
		IndexAty aty = start();
		// Two newspaperlist requests are expected from this single start.
		TestSupport.waitFor(() -> _server.requests("newspaperlist").size() == 2);
		waitForCovers(aty, 0);
		// The stored time must have moved past yesterday's value.
		assertTrue(Long.parseLong(SysApplication._userSettingHt.get("lastmodifytime")) > Long.parseLong(yesterday));
	}

	@Test
	public void logoOpensWebSiteAndFirstBackShowsExitHint() throws Exception {
		IndexAty aty = start();
		aty.findViewById(R.id.index_logo).performClick();
		assertEquals(WebSiteAty.class.getName(), TestSupport.nextStarted(aty).getComponent().getClassName());

		// A single back press only shows the exit hint and leaves the activity open.
		aty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(aty.isFinishing());
	}

	@Test
	public void tappingPaperOpensItsLatestIssue() throws Exception {
		IndexAty aty = start();
		Gallery gallery = waitForCovers(aty, 0);
		// Taps the item right after the selected one. Gallery children cover only visible
		// positions, so the child index subtracts getFirstVisiblePosition.
		int position = gallery.getSelectedItemPosition() + 1;
		View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		gallery.performItemClick(item, position, position);
		// Launches the started intent as a real NewReadPaperAty so the reader's views can be
		// inspected.
		NewReadPaperAty read = TestSupport.launch(TestSupport.nextStarted(aty));
		ViewPager pager = read.findViewById(R.id.read_viewpager);
		// Ready once the pager holds three pages and each has been given a URL.
		TestSupport.waitFor(() -> pager.getChildCount() == 3 && loadedUrls(pager).stream().allMatch(url -> url != null));
		assertEquals("第1版 要闻", text(read, R.id.read_title));
		// 各版的页面: 服务器给的地址, 或其 zip 已取到时解开的同名文件; 当前页上的是第1版
		List<String> loaded = new ArrayList<String>();
		String shown = null;
		// For each page, keeps only the last path segment so server URLs and local files compare
		// alike. The page the adapter maps to getCurrentItem is the one shown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = loadedUrls(pager).get(i);
			loaded.add(url.substring(url.lastIndexOf('/')));
			if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), pager.getCurrentItem())) {
				shown = url;
			}
		}
		// Sorted because the order of ViewPager children need not follow page order.
		Collections.sort(loaded);
		assertEquals(List.of("/XHSB-20240304-1.html", "/XHSB-20240304-2.html", "/XHSB-20240304-3.html"), loaded);
		// The shown URL doubles as the failure message.
		assertTrue(shown, shown.equals(_server.pageUrl("XHSB", "20240304", 1)) || shown.endsWith(loaded.get(0)));
		assertEquals("XHSB", _server.requests("bmlist").get(0).params().get("key"));
	}

	// ---- helpers ----

	private IndexAty start() {
		// setup() runs the activity through create, start, resume and visible.
		_controller = Robolectric.buildActivity(IndexAty.class).setup();
		return _controller.get();
	}

	/** 等画廊(第 index 个)的每一项都换上服务器上的封面 */
	private Gallery waitForCovers(IndexAty aty, int index) {
		ViewGroup layout = aty.findViewById(R.id.index_gallery_layout);
		TestSupport.waitFor(() -> {
			// False while the gallery is missing or any item still shows the app's own image. An
			// empty gallery also fails, so the wait never passes before items exist.
			if (layout.getChildCount() <= index) {
				return false;
			}
			Gallery gallery = (Gallery) layout.getChildAt(index);
			for (int i = 0; i < gallery.getChildCount(); i++) {
				// Every gallery child is expected to be an ImageView.
				if (!isServerImage(((ImageView) gallery.getChildAt(i)).getDrawable())) {
					return false;
				}
			}
			return gallery.getChildCount() > 0;
		});
		return (Gallery) layout.getChildAt(index);
	}

	/** 服务器替身的图片是 120x160 的 PNG, 应用自带的占位图不是 */
	private static boolean isServerImage(Drawable drawable) {
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 120
				&& ((BitmapDrawable) drawable).getBitmap().getHeight() == 160;
	}

	private static String text(android.app.Activity aty, int id) {
		return ((TextView) aty.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(IndexAty aty, int id) {
		WebView view = aty.findViewById(id);
		// The last URL the shadow WebView was asked to load, or null if none.
		return shadowOf(view).getLastLoadedUrl();
	}

	private static List<String> loadedUrls(ViewGroup pager) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every pager child is expected to be a WebView.
			urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
		}
		return urls;
	}
}
