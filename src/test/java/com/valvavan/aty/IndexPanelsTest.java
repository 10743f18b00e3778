/*
 * Exercises the home screen's add, download and collect panels, and the worker
 * PaperDownloadRunnable, against a fresh ContentServer per test. start() replays launch through
 * StartAty before IndexAty. tearDown destroys the activity before stopping the server. Downloads
 * run on SysApplication._downloadExec; holdDownloads swaps in a single-thread executor held by a
 * latch, so rows can be checked while they are still downloading. Database state is read through
 * the DAOs, and q() wraps those checked calls for use inside lambdas.
 */
package com.valvavan.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.valvavan.TestSupport;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.*;
import com.valvavan.db.*;
import com.valvavan.db.bean.*;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.thread.PaperDownloadRunnable;
import com.valvavan.util.*;
import com.valvavan.util.File.FileUtil;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IndexPanelsTest {

	/**
	 * Replaced in one test after it was stopped; tearDown stops whichever instance is current.
	 */
	private ContentServer _server;
	/**
	 * Null until start() runs, which is why tearDown checks it.
	 */
	private ActivityController<IndexAty> _controller;
	private IndexAty _aty;

	@Before
	public void setUp() throws Exception {
		// The static exit flag is set false before each test so a value from an earlier test does
		// not carry in.
		CommUtil.APP_EXITFLAG = false;
		_server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		if (_controller != null) {
			_controller.pause().stop().destroy(); // ends the download monitor
		}
		_server.stop();
	}

	/** As the app starts: StartAty (marks downloads paused, starts the monitor), then IndexAty. */
	private void start() {
		// StartAty's own start of the next activity is taken off the queue. A later nextStarted on
		// IndexAty then sees only what IndexAty starts.
		TestSupport.nextStarted(Robolectric.buildActivity(StartAty.class).setup().get());
		_controller = Robolectric.buildActivity(IndexAty.class).setup();
		_aty = _controller.get();
		// Waits for the latest dialog to close, so the first loads are done before a test acts.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void click(int id) {
		_aty.findViewById(id).performClick();
		// The condition holds at once, so the click's effects get only whatever processing waitFor
		// does before its first check.
		TestSupport.waitFor(() -> true);
	}

	private ListView list(int id) {
		return (ListView) _aty.findViewById(id);
	}

	private static View row(ListView lv, int pos) {
		// Rows are laid out some time after the adapter is filled, so this waits until row pos
		// exists.
		TestSupport.waitFor(() -> lv.getChildCount() > pos);
		return lv.getChildAt(pos);
	}

	/** One text of each row shown ("-" where hidden). */
	private static List<String> texts(ListView lv, int id) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView v = (TextView) lv.getChildAt(i).findViewById(id);
			list.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-");
		}
		return list;
	}

	private static void tap(ListView lv, int pos) {
		// Passes the position as the item id as well.
		lv.performItemClick(row(lv, pos), pos, pos);
		TestSupport.waitFor(() -> true);
	}

	/** Touches a row and lifts the finger after the long-press time. */
	private static void longPress(ListView lv, int pos) {
		View v = row(lv, pos);
		// DOWN, then UP, each followed by one second of looper time. The long-press timeout passes
		// between them, so the long click fires before the finger lifts.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long t = SystemClock.uptimeMillis();
			// The touch lands 5px inside the row's top-left corner.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getLeft() + 5, v.getTop() + 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Long-presses the first download, checks the options and picks one. */
	private void option(ListView downloads, List<String> offered, String title) {
		int toasts = ShadowToast.shownToastCount();
		longPress(downloads, 0); // and not a tap as well
		// An unchanged toast count and no started activity show the long press did not also act as
		// a tap.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(_aty).getNextStartedActivity());
		// The options list belongs to the dialog the long press opened.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.downloadopt_list);
		// Waits until the last offered row is laid out, so texts() sees them all.
		row(lv, offered.size() - 1);
		assertEquals(offered, texts(lv, R.id.downloadopt_dialog_item_title));
		tap(lv, offered.indexOf(title));
	}

	/** Downloads from now on wait for the gate, then run one at a time. */
	private static CountDownLatch holdDownloads() {
		CountDownLatch gate = new CountDownLatch(1);
		SysApplication._downloadExec = Executors.newSingleThreadExecutor();
		// The first task blocks the only thread until countDown or one minute passes, so every
		// download submitted later queues behind it.
		SysApplication._downloadExec.submit(() -> gate.await(1, TimeUnit.MINUTES));
		return gate;
	}

	private static <T> T q(Callable<T> read) {
		try {
			return read.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static PaperDownload download(String stampkey) {
		// The first row with that stampkey; throws if there is none.
		return q(() -> PaperDownloadDao.getDao().queryForEq("stampkey", stampkey).get(0));
	}

	private static List<LayoutDetail> pages(PaperDownload pd) {
		// A download's pages are the list inside the JSON kept in ifdatastr.
		return new Gson().fromJson(pd.getIfdatastr(), LayoutList.class).getList();
	}

	private static File folder(LayoutDetail page) {
		String name = FileUtil.fileNameMd5(page.getZip());
		// The unpack folder is the zip's md5 file name without its extension, under the zip
		// folder; for example, a name "abc.zip" gives the folder "abc".
		return new File(FileUtil.sdCardPathZipStr + name.substring(0, name.lastIndexOf(".")));
	}

	private static Bundle readBundle(Intent intent) {
		// Fails unless the intent opens the reader.
		assertEquals(NewReadPaperAty.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("read_bundle");
	}

	private static void saved(String title, String pretitle, long intime) throws Exception {
		// Builds the Collect from lenient JSON with the values in single quotes, so a title with a
		// single quote would break it.
		CollectDao.getDao().create(new Gson().fromJson("{title:'" + title + "',pretitle:'" + pretitle + "',intime:" + intime + "}", Collect.class));
	}

	@Test
	public void addPanelListsSearchesAddsAndRemovesPapers() throws Exception {
		start();
		click(R.id.index_add);
		ListView lv = list(R.id.index_add_list);
		// Waits for the fifth row before reading the list.
		row(lv, 4);
		// Titles come sorted, and each row's index letter follows the same order.
		assertEquals(List.of("碧江晚报", "晨光日报", "绿湖周报", "青山都市报", "星河商报"), texts(lv, R.id.add_item_title));
		assertEquals(List.of("B", "C", "L", "Q", "X"), texts(lv, R.id.add_item_char));

		EditText search = (EditText) _aty.findViewById(R.id.index_add_search);
		// A search word from one title leaves a single row, and tapping it opens the reader on
		// that paper.
		search.setText("都市");
		TestSupport.waitFor(() -> lv.getChildCount() == 1);
		tap(lv, 0);
		assertEquals("qsdb", ((PaperInfo) readBundle(TestSupport.nextStarted(_aty)).getSerializable("paperinfo")).getStampkey());
		// Stampkey letters also match the search.
		search.setText("XH");
		TestSupport.waitFor(() -> texts(lv, R.id.add_item_title).equals(List.of("星河商报")));
		search.setText("");
		TestSupport.waitFor(() -> lv.getChildCount() == 5);

		// The first row's button adds that paper as type 1 with issue 20240305, and the home title
		// switches to it.
		row(lv, 0).findViewById(R.id.add_item_btn).performClick();
		assertEquals("20240305", SelectPaperDao.getDao().queryForEq("type", 1).get(0).getJournals());
		TestSupport.waitFor(() -> "碧江晚报".equals(((TextView) _aty.findViewById(R.id.index_papertitle)).getText().toString()));
		// A second press on the same button removes the paper again.
		row(lv, 0).findViewById(R.id.add_item_btn).performClick();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SelectPaperDao.getDao().queryForEq("stampkey", "Bjwb").isEmpty());
		// The second row's paper refuses removal and keeps its row.
		row(lv, 1).findViewById(R.id.add_item_btn).performClick();
		assertEquals("不可删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SelectPaperDao.getDao().queryForEq("stampkey", "cgrb").size());

		// A second click on the add button closes the panel and empties the right layout.
		click(R.id.index_add);
		ViewGroup right = (ViewGroup) _aty.findViewById(R.id.index_right_layout);
		TestSupport.waitFor(() -> right.getChildCount() == 0);
	}

	@Test
	public void downloadPanelDownloadsChosenPapersForOfflineReading() throws Exception {
		start();
		CountDownLatch gate = holdDownloads();
		click(R.id.index_download);
		click(R.id.index_download_add);
		ListView add = list(R.id.index_download_add_list);
		// Only these two papers are offered for download.
		assertEquals(List.of("晨光日报", "星河商报"), texts(add, R.id.download_add_item_title));
		tap(add, 0);
		tap(add, 1);
		assertEquals(View.VISIBLE, row(add, 1).findViewById(R.id.download_add_item_choose).getVisibility());
		JsonUrlParams.layoutListHm.put("qk", "20240304"); // another issue in the shared parameters (as the reader puts)
		click(R.id.index_download_add_dl);

		ListView lv = list(R.id.index_download_list);
		// Row 0 is the paper with the 20240304 issue from the shared parameters.
		View xhsb = row(lv, 0);
		assertEquals("星河商报  20240304 期", ((TextView) xhsb.findViewById(R.id.download_item_title)).getText().toString());
		assertEquals(List.of("0%", "0%"), texts(lv, R.id.download_item_progresstext));
		assertEquals(List.of("正在下载", "正在下载"), texts(lv, R.id.download_item_statustext));
		// Tapping a download that is still running only shows a toast.
		tap(lv, 0);
		assertEquals("下载未完成", ShadowToast.getTextOfLatestToast());

		gate.countDown(); // the monitor updates the rows shown
		TestSupport.waitFor(() -> texts(lv, R.id.download_item_statustext).equals(List.of("下载完成", "下载完成")));
		assertEquals(List.of("100%", "100%"), texts(lv, R.id.download_item_progresstext));
		assertEquals(1, pages(download("cgrb")).size()); // of 20240305
		PaperDownload pd = download("XHSB");
		// Status 4 goes with the finished rows.
		assertEquals(4, pd.getStatus());
		assertEquals(3, pages(pd).size());
		// Each page's html file exists in its unpack folder, named by keyid.
		for (LayoutDetail page : pages(pd)) {
			assertTrue(new File(folder(page), page.getKeyid() + ".html").isFile());
		}

		click(R.id.index_download_add);
		ListView again = list(R.id.index_download_add_list);
		// In the reopened add list, the downloaded paper can't be chosen: the tap leaves its tick
		// hidden, and its title is drawn in dark_gray.
		tap(again, 1);
		assertEquals(View.GONE, row(again, 1).findViewById(R.id.download_add_item_choose).getVisibility());
		assertEquals(_aty.getResources().getColor(R.color.dark_gray),
				((TextView) row(again, 1).findViewById(R.id.download_add_item_title)).getCurrentTextColor());

		click(R.id.index_download_add_back);
		tap(list(R.id.index_download_list), 0);
		Bundle bundle = readBundle(TestSupport.nextStarted(_aty));
		// Type 1 opens the reader on a download.
		assertEquals(1, bundle.getInt("readpapertype"));
		// the reading screen's web views load FileUtil.getUrlStr of each page: the unpacked file
		LayoutDetail first = pages((PaperDownload) bundle.getSerializable("paperdownload")).get(0);
		assertEquals("file://" + new File(folder(first), "XHSB-20240304-1.html").getPath(), FileUtil.getUrlStr(first));
	}

	@Test
	public void longPressPausesResumesAndDeletesADownload() throws Exception {
		start();
		CountDownLatch gate = holdDownloads();
		click(R.id.index_download);
		click(R.id.index_download_add);
		tap(list(R.id.index_download_add_list), 1);
		click(R.id.index_download_add_dl);
		ListView lv = list(R.id.index_download_list);

		// While the download runs, the options are pause and delete. Pause changes the row's text
		// at once, and the database row then reaches status 3.
		option(lv, List.of("暂停下载", "删除"), "暂停下载");
		assertEquals(List.of("已暂停"), texts(lv, R.id.download_item_statustext));
		TestSupport.waitFor(() -> download("XHSB").getStatus() == 3);
		gate.countDown();
		// The empty task can only run after the held download, so get() returns once that download
		// has seen the pause and left the status at 3.
		SysApplication._downloadExec.submit(() -> { }).get();
		assertEquals(3, download("XHSB").getStatus());

		// page 1 was stored before the pause
		PaperDownload pd = download("XHSB");
		LayoutDetail first = pages(pd).get(0);
		// A Gson round trip copies page 1's fields into a LayoutDownload linked to this download.
		LayoutDownload stored = new Gson().fromJson(new Gson().toJson(first), LayoutDownload.class);
		stored.setPaperdownloadid(pd.getId());
		LayoutDownloadDao.getDao().create(stored);
		option(lv, List.of("继续下载", "删除"), "继续下载");
		assertEquals(List.of("正在下载"), texts(lv, R.id.download_item_statustext));
		TestSupport.waitFor(() -> download("XHSB").getStatus() == 4);
		// Only pages 2 and 3 are fetched, so the stored page 1 is skipped on resume.
		assertEquals(List.of("/zip/XHSB-20240304-2.zip", "/zip/XHSB-20240304-3.zip"), _server.requests().stream()
				.map(r -> r.path()).filter(p -> p.startsWith("/zip/")).collect(Collectors.toList()));
		File page3 = folder(pages(pd).get(2));
		assertTrue(page3.isDirectory());

		// Delete is the only option once the download is finished. It removes the row, the stored
		// pages and the unpacked folders.
		option(lv, List.of("删除"), "删除");
		TestSupport.waitFor(() -> lv.getChildCount() == 0 && q(() -> LayoutDownloadDao.getDao().countOf()) == 0);
		assertFalse(page3.exists());
		assertEquals(0, PaperDownloadDao.getDao().countOf());
	}

	/** Runs the download of 星河商报 20240304 (a new row) here, as resume or a start would. */
	private static PaperDownload runDownload(SelectPaper paper) throws Exception {
		// A new row with status 1 and progress 0.
		PaperDownload pd = new Gson().fromJson("{title:'星河商报',stampkey:'XHSB',journals:'20240304',status:1,progress:'0'}", PaperDownload.class);
		PaperDownloadDao.getDao().create(pd);
		// The flag key is the MD5 of title, stampkey and journals joined together. Its entry
		// starts at 1 and must equal the row's final status after the run.
		String keyMd5 = MD5.getMd5((pd.getTitle() + pd.getStampkey() + pd.getJournals()).getBytes());
		SysApplication._downloadFlagHt.put(keyMd5, 1);
		// Runs on the test thread, so the download has ended when run() returns.
		new PaperDownloadRunnable(paper, pd).run();
		assertEquals(Integer.valueOf(download("XHSB").getStatus()), SysApplication._downloadFlagHt.get(keyMd5));
		return download("XHSB");
	}

	// without a page list from the server it stops paused, not finished; resumed (no chosen paper)
	// with the server back, it asks for the list by the row's own paper and finishes
	@Test
	public void downloadWithoutPageListEndsPausedAndResumeFinishes() throws Exception {
		_server.stop();
		assertEquals(3, runDownload(new Gson().fromJson("{stampkey:'XHSB',journals:'20240304'}", SelectPaper.class)).getStatus());
		// Removes the paused row so that download() later finds only the new one.
		PaperDownloadDao.getDao().deleteBuilder().delete();
		_server = TestSupport.startServer();
		assertEquals(4, runDownload(null).getStatus());
	}

	// a page stored with another md5 is fetched again and its row updated, not added
	@Test
	public void changedPageUpdatesItsStoredRow() throws Exception {
		// A stored page with page 1's keyid but md5 "old".
		LayoutDownload old = new Gson().fromJson("{keyid:'XHSB-20240304-1',keytype:'layout',md5:'old'}", LayoutDownload.class);
		LayoutDownloadDao.getDao().create(old);
		assertEquals(4, runDownload(new Gson().fromJson("{stampkey:'XHSB',journals:'20240304'}", SelectPaper.class)).getStatus());
		// Three rows, not four, and the old row's id now carries a new md5.
		assertEquals(3, LayoutDownloadDao.getDao().countOf());
		assertNotEquals("old", LayoutDownloadDao.getDao().queryForId(old.getId()).getMd5());
	}

	@Test
	public void startMarksUnfinishedDownloadsPaused() throws Exception {
		// One row for each status from 1 through 4.
		for (int status = 1; status <= 4; status++) {
			PaperDownloadDao.getDao().create(new Gson().fromJson("{status:" + status + "}", PaperDownload.class));
		}
		start();
		// Compared in query order: the three unfinished rows become 3, and the finished row stays
		// 4.
		TestSupport.waitFor(() -> List.of(3, 3, 3, 4).equals(q(() -> PaperDownloadDao.getDao().queryForAll()).stream()
				.map(pd -> pd.getStatus()).collect(Collectors.toList())));
	}

	@Test
	public void collectPanelListsOpensAndDeletesSavedPages() throws Exception {
		// Saved in the order 1000, 3000, 2000 so that the list order shows the sorting.
		saved("第1版 要闻", "晨光日报 20240305期", 1000);
		saved("第2版 本地", "碧江晚报 20240305期", 3000);
		saved("第3版 经济", "青山都市报 20240304期", 2000);
		start();
		click(R.id.index_collect);
		ListView lv = list(R.id.index_collect_list);
		row(lv, 2);
		// Newest intime first: 3000, 2000, 1000.
		assertEquals(List.of("第2版 本地", "第3版 经济", "第1版 要闻"), texts(lv, R.id.collect_item_title));
		assertEquals(List.of("碧江晚报 20240305期", "青山都市报 20240304期", "晨光日报 20240305期"), texts(lv, R.id.collect_item_subtitle));

		tap(lv, 1);
		Bundle bundle = readBundle(TestSupport.nextStarted(_aty));
		// Type 2 opens the reader on saved pages, with index set to the tapped position.
		assertEquals(2, bundle.getInt("readpapertype"));
		assertEquals(1, bundle.getInt("index"));

		// A long press on row 0 asks for confirmation instead of opening the reader.
		longPress(lv, 0);
		assertNull(shadowOf(_aty).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> lv.getChildCount() == 2);
		assertEquals(List.of("第3版 经济", "第1版 要闻"), texts(lv, R.id.collect_item_title));
		assertEquals(2, CollectDao.getDao().countOf());

		// a page saved while reading shows when the home screen comes back
		_controller.pause().stop();
		saved("新", "", 4000);
		// Bringing the screen back reloads the list, with the new page (intime 4000) first.
		_controller.restart().start().resume();
		TestSupport.waitFor(() -> texts(lv, R.id.collect_item_title).equals(List.of("新", "第3版 经济", "第1版 要闻")));
	}

	@Test
	public void aPageThatFailsLeavesTheDownloadPaused() throws Exception {
		String zip = _server.baseUrl() + "/zip/";
		// Three pages, the middle one pointing to a zip the server does not have.
		PaperDownload pd = new Gson().fromJson("{title:t,stampkey:XHSB,journals:j,status:1,ifdatastr:\"{list:[{keyid:a,zip:'" + zip
				+ "XHSB-20240304-1.zip'},{keyid:b,zip:'" + zip + "gone.zip'},{keyid:c,zip:'" + zip + "XHSB-20240304-3.zip'}]}\"}", PaperDownload.class);
		PaperDownloadDao.getDao().create(pd);
		// The key is the MD5 of title, stampkey and journals joined together: "t", "XHSB", "j".
		CommThreadUtil.startDownloadRunnable(MD5.getMd5("tXHSBj".getBytes()), null, pd);
		// A status above 2 means the run has ended.
		TestSupport.waitFor(() -> download("XHSB").getStatus() > 2);
		assertEquals(3, download("XHSB").getStatus());
		// Pages 1 and 3 are stored and the failing page is not, so progress is 2 of 3; 2 * 100 / 3
		// truncates to 66.
		assertEquals("66", download("XHSB").getProgress());
		assertEquals(2, LayoutDownloadDao.getDao().countOf());
	}
}
