/*
 * Robolectric tests drive the newspaper reading activity against a local content server that setUp
 * starts and tearDown stops for each test. A test builds the launch intent with read() and a
 * bundle from online() or savePages(), waits until the page holder's WebViews have loaded the
 * expected page names, then taps buttons and compares the title, date and collect icon. The static
 * server field is shared state: wheelReady, savePages and closeWhileLoading read its request log
 * or base URL, so they only work between setUp and tearDown. The static helpers are also reused by
 * ReadPaperAtyTest, which assigns the same field.
 */
package com.valvavan.aty;

import static com.valvavan.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.sharesdk.framework.AbstractWeibo;

import com.google.gson.Gson;
import com.valvavan.TestSupport;
import com.valvavan.bean.*;
import com.valvavan.db.CollectDao;
import com.valvavan.db.bean.*;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.util.File.FileUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.stream.*;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NewReadPaperAtyTest {

	/**
	 * NEXT is bound to read_backwardbtn and PREV to read_forwardbtn; the names follow what the
	 * tests observe, since tapping NEXT moves from page 1 to page 2.
	 */
	static final int NEXT = R.id.read_backwardbtn, PREV = R.id.read_forwardbtn;
	/**
	 * Static so the static helpers, including those called from ReadPaperAtyTest, see the server
	 * started by whichever test class is running.
	 */
	static ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void onlineIssuesFromHome() throws Exception {
		// The controller is kept, not just the activity, so the test can call destroy() later and
		// check that the temporary zip directory is emptied.
		ActivityController<NewReadPaperAty> controller = Robolectric.buildActivity(NewReadPaperAty.class, read(NewReadPaperAty.class, online("cgrb", "晨光日报"))).setup();
		NewReadPaperAty aty = controller.get();
		ViewGroup pager = aty.findViewById(R.id.read_viewpager);
		// The current issue has one page, so every WebView in the pager shows cgrb-20240305-1 and
		// the set holds one name.
		waitFor(() -> pages(pager).equals(issue("cgrb-20240305-", 1)) && wheelReady());
		// With a one-page issue NEXT wraps back to the same page, so the title stays on page 1.
		tap(aty, NEXT, "第1版 要闻");
		tap(aty, R.id.read_pull, null);
		ListView menu = aty.findViewById(R.id.read_menu_list);
		assertEquals(1, menu.getAdapter().getCount());
		pastIssue(aty, pager);
		// 回到本期: 读临时目录的 zip; 再回上一期, 关掉时临时目录清空, 下一份报纸不带这期数
		chooseIssue(aty, 0);
		waitFor(() -> pages(pager).equals(issue("cgrb-20240305-", 1)) && urls(pager).allMatch(u -> u.startsWith("file://" + FileUtil.sdCardPathZipTmpStr)));
		chooseIssue(aty, 1);
		waitFor(() -> pages(pager).equals(issue("cgrb-20240304-", 3)));
		// PREV from page 1 of a three-page issue wraps to page 3.
		tap(aty, PREV, "第3版 经济");
		// Building each of the three menu rows starts their thumbnail downloads; the wait below
		// ends once the third row's image file is on disk.
		IntStream.range(0, 3).forEach(i -> menu.getAdapter().getView(i, null, menu));
		waitFor(() -> new File(FileUtil.getImgUrlStr((LayoutDetail) menu.getAdapter().getItem(2))).exists());
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		// Exactly three image requests for this issue means that opening a menu row does not fetch
		// its thumbnail again.
		assertEquals(3, server.requests().stream().filter(r -> r.path().startsWith("/img/cgrb-20240304")).count());
		assertEquals("第2版 本地", text(aty, R.id.read_title));

		// Share target 3 gets a text built from the paper title, the issue date and the page
		// title.
		share(aty, 3, "晨光日报 20240304期 第2版 本地").findViewById(R.id.share_sharebtn).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(aty, AbstractWeibo.getWeibo(aty, "Email").getWeiboActionListener());
		tap(aty, R.id.read_lock, null);
		assertEquals(4, aty.getRequestedOrientation()); // sensor
		WebView page = (WebView) pager.getChildAt(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:01012345678"); // 不开页面
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://x.example/");
		// An ordinary http link starts another activity, whose intent carries the URL under
		// website_bundle/urlstr, the same extras WebSiteAtyTest passes in.
		assertEquals("http://x.example/", TestSupport.nextStarted(aty).getBundleExtra("website_bundle").getString("urlstr"));

		controller.destroy();
		// Destroying the activity must leave the temporary zip directory with no entries.
		waitFor(() -> new File(FileUtil.sdCardPathZipTmpStr).list().length == 0);
		NewReadPaperAty two = TestSupport.launch(read(NewReadPaperAty.class, online("Bjwb", "碧江晚报")));
		waitFor(() -> pages(two.findViewById(R.id.read_viewpager)).equals(issue("Bjwb-20240305-", 2)));
		// Two NEXT taps go from page 1 to 2 and then back to 1, so the wrap point follows this
		// paper's two pages, not the three of the issue read before.
		tap(two, NEXT, "第2版 本地");
		tap(two, NEXT, "第1版 要闻");
	}

	@Test
	public void savedPagesRing() throws Exception {
		NewReadPaperAty aty = TestSupport.launch(read(NewReadPaperAty.class, savePages()));
		walkRing(aty, aty.findViewById(R.id.read_viewpager));
		// After walkRing the current item is the second one, whose key dates from 20240305, which
		// gives that share text.
		share(aty, 4, "青山都市报 20240305期 第2条");
	}

	@Test
	public void pastIssuesOffline() throws Exception {
		noPastIssues(NewReadPaperAty.class);
	}

	@Test
	public void closedWhileIssueLoads() throws Exception {
		closeWhileLoading(NewReadPaperAty.class, R.id.read_viewpager);
	}

	/** 网络不通: 点日期只提示, 不开滚轮 */
	static void noPastIssues(Class<? extends Activity> screen) throws Exception {
		// The server is stopped before launch, so every request fails and the first toast shows
		// the load error.
		server.stop();
		Activity aty = TestSupport.launch(read(screen, online("cgrb", "晨光日报")));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		tap(aty, R.id.read_pull, null);
		tap(aty, R.id.read_date, null);
		assertEquals(aty.getString(R.string.dataerror), ShadowToast.getTextOfLatestToast());
		// No popup window means the issue wheel never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** 换期的请求未回时关掉: 回来后不崩, 线程池都已结束 */
	static void closeWhileLoading(Class<? extends Activity> screen, int holder) throws Exception {
		// Uses buildActivity directly so the controller can destroy the activity while the issue
		// switch is still in flight.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, read(screen, online("cgrb", "晨光日报"))).setup();
		Activity aty = controller.get();
		waitFor(() -> pages(aty.findViewById(holder)).equals(issue("cgrb-20240305-", 1)) && wheelReady());
		tap(aty, R.id.read_pull, null);
		chooseIssue(aty, 1);
		controller.destroy();
		// Two bmlist requests are the first load plus the issue switch; the test waits for both
		// and for the qk entry to be absent from layoutListHm.
		waitFor(() -> server.requests("bmlist").size() == 2 && !JsonUrlParams.layoutListHm.containsKey("qk"));
		// The sleep lets background work finish, then idling the main looper runs any callbacks it
		// posted to the destroyed activity, so a crash there fails the test.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		for (String pool : new String[] {"executorService", "loadWebViewExec", "downloadExec"}) {
			// The pools are read by field name through reflection, so each screen class passed in
			// must declare all three fields or getDeclaredField throws.
			Field field = screen.getDeclaredField(pool);
			field.setAccessible(true);
			assertTrue(pool, ((ExecutorService) field.get(aty)).isShutdown());
		}
	}

	/** 晨光日报: 滚轮选上一期, 换成该期三版, 显示日期; 存第1版, 图标随翻页 */
	static void pastIssue(Activity aty, ViewGroup holder) {
		// The date is the year, month and day views joined, e.g. "2024年3月" plus "5".
		waitFor(() -> date(aty).equals("2024年3月5"));
		chooseIssue(aty, 1);
		waitFor(() -> pages(holder).equals(issue("cgrb-20240304-", 3)) && date(aty).equals("2024年3月4"));
		tap(aty, R.id.read_collectbtn, null);
		// The collect table must hold exactly one row, its pretitle and title joined, for page 1
		// of the past issue.
		waitFor(() -> StreamSupport.stream(CollectDao.getDao().spliterator(), false).map(c -> c.getPretitle() + c.getTitle()).toList().equals(List.of("晨光日报 20240304期第1版 要闻")));
		// Resource collect02 marks a collected page and collect01 an uncollected one; page 2 was
		// not collected, so the icon changes with each page turn.
		assertEquals(R.drawable.l2_but_read_collect02, icon(aty));
		tap(aty, NEXT, "第2版 本地");
		assertEquals(R.drawable.l2_but_read_collect01, icon(aty));
		tap(aty, PREV, "第1版 要闻");
		assertEquals(R.drawable.l2_but_read_collect02, icon(aty));
	}

	/** 如 IndexAty 所建的 read_bundle */
	static Intent read(Class<?> screen, Bundle bundle) {
		// The page sets checked by these tests never hold more than three names, matching this
		// value.
		bundle.putInt("webviewnum", 3);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("read_bundle", bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	static Bundle online(String stampkey, String title) {
		Bundle bundle = new Bundle();
		// Gson parses the unquoted, lenient JSON; %1$s reuses the first argument, so
		// online("cgrb", t) gives keyid p-cgrb, stampkey cgrb and title t.
		bundle.putSerializable("paperinfo", new Gson().fromJson(String.format("{keyid:p-%s,keytype:paper,stampkey:%1$s,title:%s}", stampkey, title), PaperInfo.class));
		bundle.putInt("readpapertype", 0);
		return bundle;
	}

	/** 第i条收藏的版面 */
	static String key(int i) {
		// Items 1 to 3 belong to the 20240305 issue and items 4 and 5 to 20240304; key(4) is
		// "qsdb-20240304-1".
		return "qsdb-" + (i <= 3 ? "20240305-" + i : "20240304-" + (i - 3));
	}

	/** 存五版, 第i条 intime 为 i; 从新的数第2条读起 */
	static Bundle savePages() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// substring(5, 13) takes the eight-digit date after "qsdb-", e.g. "20240304" for
			// key(4); every url, img and zip points at the server's base URL.
			CollectDao.getDao().create(new Gson().fromJson(String.format("{keyid:%s,keytype:layout,title:第%d条,pretitle:'青山都市报 %s期',img:'%4$s/img/%1$s.png',"
					+ "url:'%4$s/page/%1$s.html',zip:'%4$s/zip/%1$s.zip',intime:%2$d}", key(i), i, key(i).substring(5, 13), server.baseUrl()), Collect.class));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("readpapertype", 2);
		// Index 1 is the second item counted from the newest; with intime 1 to 5 that is item 4,
		// where walkRing starts.
		bundle.putInt("index", 1);
		return bundle;
	}

	/** 前后翻过两头: 每步各 webview 正好载着前一、当前、后一条 */
	static void walkRing(Activity aty, ViewGroup holder) {
		int cur = 4; // 第4条; 往后是第3条
		for (int move : new int[] {-1, -1, -1, -1, 1, 1, 0}) {
			// Copied into an effectively final local so the lambda can capture the current value.
			int c = cur;
			// The three names are the item itself and its two ring neighbours: for c = 4 they are
			// keys 5, 4 and 3, and for c = 1 they are 2, 1 and 5, so the ring wraps between 1 and
			// 5.
			waitFor(() -> pages(holder).equals(Set.of(key(c % 5 + 1), key(c), key((c + 3) % 5 + 1))) && text(aty, R.id.read_title).equals("第" + c + "条"));
			// All five items are saved, so the icon shows collected on every step.
			assertEquals(R.drawable.l2_but_read_collect02, icon(aty));
			if (move != 0) {
				tap(aty, move < 0 ? NEXT : PREV, null);
				// Adding 4 keeps the operand non-negative before the modulo and keeps cur in 1..5:
				// from 1 with move -1, (1 - 1 + 4) % 5 + 1 gives 5. The moves visit 4, 3, 2, 1, 5,
				// then 1, 2, ending on item 2.
				cur = (cur + move + 4) % 5 + 1;
			}
		}
	}

	/** 点一下, 有 title 时等标题变成它 */
	static void tap(Activity aty, int id, String title) {
		aty.findViewById(id).performClick();
		// A null title only clicks and returns at once; otherwise the call waits until the title
		// view shows the given text.
		waitFor(() -> title == null || title.equals(text(aty, R.id.read_title)));
	}

	static String text(Activity aty, int id) {
		return ((TextView) aty.findViewById(id)).getText().toString();
	}

	static String date(Activity aty) {
		return text(aty, R.id.read_date_year) + text(aty, R.id.read_date_month) + text(aty, R.id.read_date_day);
	}

	static int icon(Activity aty) {
		// Reports the drawable resource id the collect button's image was created from.
		return shadowOf(((ImageView) aty.findViewById(R.id.read_collectbtn)).getDrawable()).getCreatedFromResId();
	}

	static Stream<String> urls(ViewGroup holder) {
		// String.valueOf turns a WebView with no loaded URL into "null", so the string operations
		// in pages() do not throw.
		return IntStream.range(0, holder.getChildCount()).mapToObj(i -> String.valueOf(shadowOf((WebView) holder.getChildAt(i)).getLastLoadedUrl()));
	}

	/** 各 webview 所载页面名 */
	static Set<String> pages(ViewGroup holder) {
		// Keeps the part after the last slash without .html: ".../cgrb-20240305-1.html" becomes
		// "cgrb-20240305-1". As a set, duplicate pages collapse.
		return urls(holder).map(u -> u.substring(u.lastIndexOf('/') + 1).replace(".html", "")).collect(Collectors.toSet());
	}

	static Set<String> issue(String prefix, int count) {
		// issue("x-", 3) gives {x-1, x-2, x-3}.
		return IntStream.rangeClosed(1, count).mapToObj(n -> prefix + n).collect(Collectors.toSet());
	}

	/** 往期已取到, 本期(一版)的 zip 已解压到临时目录 */
	static boolean wheelReady() {
		// The unpacked directory is named after the zip's fileNameMd5 result with ".zip" removed.
		String zip = FileUtil.fileNameMd5(server.baseUrl() + "/zip/cgrb-20240305-1.zip");
		return server.requests("wqlist").size() == 1 && new File(FileUtil.sdCardPathZipTmpStr + zip.replace(".zip", "")).isDirectory();
	}

	/** 点日期, 滚轮往上拖 item 行, 点确定 */
	static void chooseIssue(Activity aty, int item) {
		tap(aty, R.id.read_date, null);
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// 36 dp per wheel row, converted to pixels: item 1 at density 1 drags 36 px, and item 0
		// does not move the wheel, so it keeps the current issue.
		int dy = (int) (36 * item * aty.getResources().getDisplayMetrics().density);
		for (int i = 0; i < 3; i++) { // down, move, up
			// Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, 1000 ms apart at x =
			// 50; the down is at y = 400 and the others at 400 - dy, an upward drag.
			content.findViewById(R.id.read_wqdate).dispatchTouchEvent(MotionEvent.obtain(0, 1000 * i, new int[] {0, 2, 1}[i], 50, i == 0 ? 400 : 400 - dy, 0));
		}
		content.findViewById(R.id.read_date_sure).performClick();
	}

	/** 分享框选第 target 个方式, 文字为 text 加尾注 */
	static Dialog share(Activity aty, int target, String text) {
		tap(aty, R.id.read_sharebtn, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView targets = dialog.findViewById(R.id.share_list);
		// The share list must offer exactly five targets.
		assertEquals(5, targets.getAdapter().getCount());
		targets.performItemClick(targets.getAdapter().getView(target, null, targets), target, target);
		assertEquals(text + " （来自电子报纸客户端）", ((TextView) dialog.findViewById(R.id.share_detail_text)).getText().toString());
		return dialog;
	}
}
