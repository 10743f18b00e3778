/*
 * Drives the settings panel that IndexAty opens from index_setting. It covers register, login and
 * logout, binding through the ShareSDK authorize page, the location switch, rating, feedback,
 * cache clearing and the update check. start() builds IndexAty, waits for its loading dialog to
 * close, then opens settings; click() performs a click and passes through waitFor once. Results
 * are read from the server's users, opinions and request log, from UserSetting rows, from toasts,
 * and from the resource each switch image was made from.
 */
package com.valvavan.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeActivity;

import com.valvavan.TestSupport;
import com.valvavan.adapter.WeiboShareAdapter;
import com.valvavan.app.SysApplication;
import com.valvavan.db.UserSettingDao;
import com.valvavan.db.bean.UserSetting;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.File.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.ContentServer;

/** The settings panel, from IndexAty's settings button, against the server and weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IndexSettingsTest {

	/**
	 * Some tests seed it before start() or stop it partway.
	 */
	private ContentServer _server;
	/**
	 * Set by start(); every helper looks views up on it.
	 */
	private IndexAty _aty;

	@Before
	public void setUp() throws Exception {
		_server = TestSupport.startServer();
		// Starts each test with an empty image cache, so the size shown depends only on files the
		// test writes.
		FileUtil.deleteAllSonFiles(new File(FileUtil.sdCardPathImgStr));
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	@Test
	public void registerLogOutAndLogIn() throws Exception {
		start();
		click(R.id.setting_wdzh);
		// The first press only switches the form to register mode and shows the confirm field; the
		// next press submits.
		click(R.id.setting_wdzh_zcbtn);
		assertEquals(View.VISIBLE, _aty.findViewById(R.id.setting_wdzh_qrmmedit).getVisibility());
		fill("reader", "pw1", "pw1");
		click(R.id.setting_wdzh_zcbtn);
		assertEquals("欢迎:reader", text(R.id.setting_wdzh_loginusername));
		// The server holds the password sent by POST, and the name is kept as a UserSetting row.
		assertEquals("pw1", _server.users().get("reader"));
		assertEquals("POST", _server.requests("register").get(0).method());
		assertEquals("reader", storedName());

		click(R.id.setting_wdzh_loginzx);
		// Confirming logout removes the stored name and shows the login form again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertNull(storedName());
		assertEquals(View.VISIBLE, _aty.findViewById(R.id.setting_wdzh_layout1).getVisibility());

		// Login needs no confirm field.
		fill("reader", "pw1", "");
		click(R.id.setting_wdzh_dlbtn);
		assertEquals("欢迎:reader", text(R.id.setting_wdzh_loginusername));
		assertEquals("reader", storedName());
	}

	@Test
	public void accountRefusalsAndFormSwitch() throws Exception {
		_server.users().put("taken", "pw");
		start();
		click(R.id.setting_wdzh);
		fill("taken", "bad", "");
		// A wrong password for an existing user fails.
		click(R.id.setting_wdzh_dlbtn);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

		click(R.id.setting_wdzh_zcbtn);
		// Switching to register clears the name field.
		assertEquals("", text(R.id.setting_wdzh_zhedit));
		fill("taken", "pw2", "pw3");
		click(R.id.setting_wdzh_zcbtn);
		// Mismatched passwords keep the name and clear both password fields.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("taken", text(R.id.setting_wdzh_zhedit));
		assertEquals("", text(R.id.setting_wdzh_mmedit) + text(R.id.setting_wdzh_qrmmedit));

		fill("taken", "pw2", "pw2");
		click(R.id.setting_wdzh_zcbtn);
		// An existing name is refused, the server keeps the old password, and nothing is stored.
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		assertEquals("pw", _server.users().get("taken"));
		assertNull(storedName());

		// Pressing login switches back and hides the confirm field.
		click(R.id.setting_wdzh_dlbtn);
		assertEquals(View.GONE, _aty.findViewById(R.id.setting_wdzh_qrmmedit).getVisibility());
	}

	@Test
	public void weiboBindAndUnbind() throws Exception {
		start();
		click(R.id.setting_wbbd);
		click(R.id.setting_wbbd_sina);
		AuthorizeActivity page = TestSupport.launch(TestSupport.nextStarted(_aty));
		AbstractWeibo sina = AbstractWeibo.getWeibo(_aty, "SinaWeibo");
		// Before authorizing, the platform's listener is the app's WeiboShareAdapter.
		assertTrue(sina.getWeiboActionListener() instanceof WeiboShareAdapter);
		ViewGroup title = (ViewGroup) pagePart(page, 0);
		// The title bar holds a single ImageView.
		assertEquals(1, title.getChildCount());
		assertTrue(title.getChildAt(0) instanceof ImageView);

		// Authorizing makes IndexAty the listener and turns the switch on.
		pagePart(page, 1).performClick();
		TestSupport.waitFor(() -> true);
		assertSame(_aty, sina.getWeiboActionListener());
		assertTrue(on(R.id.setting_wbbd_sina));

		// Leaving and reopening the panel keeps the switch on.
		click(R.id.setting_wbbd_back);
		click(R.id.setting_wbbd);
		assertTrue(on(R.id.setting_wbbd_sina));
		// Tapping a bound platform unbinds it: the switch goes off and the platform is no longer
		// valid.
		click(R.id.setting_wbbd_sina);
		assertFalse(on(R.id.setting_wbbd_sina));
		assertFalse(sina.isValid());
	}

	@Test
	public void weiboPageBackImageAndOtherPlatforms() throws Exception {
		start();
		click(R.id.setting_wbbd);
		click(R.id.setting_wbbd_tencent);
		AuthorizeActivity page = TestSupport.launch(TestSupport.nextStarted(_aty));
		((ViewGroup) pagePart(page, 0)).getChildAt(0).performClick();
		// The title bar image works as back: the page finishes and the platform stays unbound,
		// with IndexAty already the listener.
		assertTrue(page.isFinishing());
		AbstractWeibo tencent = AbstractWeibo.getWeibo(_aty, "TencentWeibo");
		assertSame(_aty, tencent.getWeiboActionListener());
		assertFalse(tencent.isValid());
		assertFalse(on(R.id.setting_wbbd_tencent));

		// 网易不经适配器转交，结果直接到 IndexAty
		click(R.id.setting_wbbd_netease);
		page = TestSupport.launch(TestSupport.nextStarted(_aty));
		assertSame(_aty, AbstractWeibo.getWeibo(_aty, "NetEaseMicroBlog").getWeiboActionListener());
		pagePart(page, 1).performClick();
		TestSupport.waitFor(() -> true);
		assertTrue(on(R.id.setting_wbbd_netease));
	}

	@Test
	public void locationSwitchDecidesTheWeatherPoint() throws Exception {
		Location point = new Location(LocationManager.NETWORK_PROVIDER);
		point.setLatitude(31.2);
		point.setLongitude(121.5);
		point.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Hands the fix to the shadow LocationManager before the activity starts.
		shadowOf(lm).simulateLocation(point);
		start();
		// The first weather request already carries the fix, and the switch starts on.
		assertEquals("121.5", weatherAsked(1).params().get("longitude"));
		assertTrue(on(R.id.setting_dwfw_choose));

		// Turning it off writes "false" both in memory and in the database.
		click(R.id.setting_dwfw_choose);
		assertFalse(on(R.id.setting_dwfw_choose));
		assertEquals("false", SysApplication._userSettingHt.get("positionserviceflag"));
		assertEquals("false", storedFlag());
		click(R.id.index_refresh);
		// The refresh after switching off sends no longitude.
		assertNull(weatherAsked(2).params().get("longitude"));

		click(R.id.index_setting);
		// Reopening settings shows the switch still off.
		assertFalse(on(R.id.setting_dwfw_choose));
		click(R.id.setting_dwfw_choose);
		assertTrue(on(R.id.setting_dwfw_choose));
		assertEquals("true", storedFlag());
		click(R.id.index_refresh);
		// Turned back on, the next refresh carries the latitude again.
		assertEquals("31.2", weatherAsked(3).params().get("latitude"));
	}

	@Test
	public void ratingThanks() throws Exception {
		start();
		click(R.id.setting_pf);
		// Submitting a rating only shows a thanks toast.
		click(R.id.setting_pf_tjbtn);
		assertEquals("谢谢您的评价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackSentWithTheLoggedInName() throws Exception {
		_server.users().put("reader", "pw1");
		start();
		click(R.id.setting_wdzh);
		fill("reader", "pw1", "");
		click(R.id.setting_wdzh_dlbtn);
		click(R.id.setting_wdzh_back);
		click(R.id.setting_yjfk);
		((EditText) _aty.findViewById(R.id.setting_yjfk_text)).setText("  ");
		// Text of spaces only is refused and nothing is sent.
		click(R.id.setting_yjfk_tjbtn);
		assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());

		((EditText) _aty.findViewById(R.id.setting_yjfk_text)).setText("字太小");
		click(R.id.setting_yjfk_tjbtn);
		// One opinion with the text and the logged-in name. Afterwards the panel is back on the
		// main settings list, where setting_qchc exists and the feedback field does not.
		assertEquals(1, _server.opinions().size());
		assertEquals("字太小", _server.opinions().get(0).get("content"));
		assertEquals("reader", _server.opinions().get(0).get("opiniontor"));
		assertNotNull(_aty.findViewById(R.id.setting_qchc));
		assertNull(_aty.findViewById(R.id.setting_yjfk_text));

		// 服务器不通: 不说提交成功, 意见留在框里
		_server.stop();
		click(R.id.setting_yjfk);
		((EditText) _aty.findViewById(R.id.setting_yjfk_text)).setText("再试");
		click(R.id.setting_yjfk_tjbtn);
		// A failed send shows the network error and keeps the text.
		assertEquals(_aty.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertEquals("再试", text(R.id.setting_yjfk_text));
	}

	@Test
	public void clearCache() throws Exception {
		// A 3000-byte image two days old and a 5000-byte one left fresh.
		File old = image(3000, true);
		File fresh = image(5000, false);
		File pageCache = new File(FileUtil.sdCardPathWebViewCacheStr, "page");
		File appCache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page");
		// Empty files in the web-view cache folder and in the app cache folder.
		assertTrue(pageCache.createNewFile() && appCache.createNewFile());
		start();
		TestSupport.waitFor(() -> "2K".equals(text(R.id.setting_qchc_text)));

		click(R.id.setting_qchc);
		// The fresh image remains yet 0K is shown, so fresh files don't count; before clearing,
		// 3000 bytes show as 2K, since 3000 / 1024 = 2.93, truncated.
		assertEquals("0K", text(R.id.setting_qchc_text));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(old.exists() || pageCache.exists() || appCache.exists());
		// Clearing removes the old image and both cache files but keeps the fresh image.
		assertTrue(fresh.exists());
	}

	@Test
	public void cacheOfOneMegabyteShowsInM() throws Exception {
		// Exactly 1048576 bytes, old so it counts, is shown as 1M rather than 1024K.
		image(1024 * 1024, true);
		start();
		TestSupport.waitFor(() -> text(R.id.setting_qchc_text).length() > 0);
		assertEquals("1M", text(R.id.setting_qchc_text));
	}

	@Test
	public void updateCheckKeepsTheSignatureCheck() throws Exception {
		start();
		click(R.id.setting_gywm);
		click(R.id.setting_gywm_check);
		// With the server's current version, the check only shows a toast.
		TestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		_server.setLatestVersion("1.1.0");
		_aty.findViewById(R.id.setting_gywm_check).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		// With a newer version, the apk is fetched but not kept, and neither a dialog nor a new
		// activity follows.
		assertTrue(_server.requests().stream().anyMatch(r -> r.path().equals("/apk/app-1.1.0.apk")));
		assertFalse(new File(FileUtil.sdCardPathApkStr + FileUtil.fileNameMd5(_server.apkUrl())).exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(_aty).getNextStartedActivity());
	}

	/** IndexAty as the app starts it, its first load done, then the settings button. */
	private void start() {
		_aty = Robolectric.buildActivity(IndexAty.class).setup().get();
		// Taken right after setup, so it is the dialog shown by the first load.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		click(R.id.index_setting);
	}

	private void click(int id) {
		_aty.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	private void fill(String name, String password, String confirm) {
		((EditText) _aty.findViewById(R.id.setting_wdzh_zhedit)).setText(name);
		((EditText) _aty.findViewById(R.id.setting_wdzh_mmedit)).setText(password);
		((EditText) _aty.findViewById(R.id.setting_wdzh_qrmmedit)).setText(confirm);
	}

	private String text(int id) {
		return ((TextView) _aty.findViewById(id)).getText().toString();
	}

	/** 开关图为开 */
	private boolean on(int id) {
		ImageView view = (ImageView) _aty.findViewById(id);
		// True when the switch drawable was made from the on image.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.l2_but_setting_on;
	}

	private String storedName() throws Exception {
		List<UserSetting> list = UserSettingDao.getDao().queryForEq("key", "username");
		// Null when no username row exists, that is, after logout.
		return list.isEmpty() ? null : list.get(0).getValue();
	}

	/** 启动时读入的值：同名多行时以最后一行为准 */
	private String storedFlag() throws Exception {
		List<UserSetting> list = UserSettingDao.getDao().queryForEq("key", "positionserviceflag");
		return list.get(list.size() - 1).getValue();
	}

	private ContentServer.Request weatherAsked(int n) {
		// Waits for exactly n weatherinfo requests and returns the n-th, counting from 1.
		TestSupport.waitFor(() -> _server.requests("weatherinfo").size() == n);
		return _server.requests("weatherinfo").get(n - 1);
	}

	/** 授权页: 0 标题栏, 1 授权按钮 */
	private static View pagePart(AuthorizeActivity page, int index) {
		// Steps through the content view's first child to reach the authorize page's parts by
		// index.
		return ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	/** 图片缓存目录里的一张图，old 时改为两天前 */
	private static File image(int size, boolean old) throws Exception {
		File dir = new File(FileUtil.sdCardPathImgStr);
		dir.mkdirs();
		File file = new File(dir, (old ? "old" : "new") + size + ".png");
		// The file holds size zero bytes, so its length is exactly size.
		Files.write(file.toPath(), new byte[size]);
		if (old) {
			// 2 * 86400000 ms is two days.
			file.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		}
		return file;
	}
}
