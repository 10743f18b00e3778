/*
 * The reading scenarios from NewReadPaperAtyTest are run here against ReadPaperAty, whose pages
 * sit in a ViewFlipper, reusing that class's static helpers and its shared server field, which
 * setUp assigns. The tests also cover a left swipe on a page, editing the share text before it is
 * posted, and a page that reports an error and then finishes.
 */
package com.valvavan.aty;

import static com.valvavan.TestSupport.waitFor;
import static com.valvavan.aty.NewReadPaperAtyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.sharesdk.framework.AbstractWeibo;

import com.valvavan.TestSupport;
import com.valvavan.ecloudnewspaper.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ReadPaperAtyTest {

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void issueThroughFlipper() throws Exception {
		ReadPaperAty aty = TestSupport.launch(read(ReadPaperAty.class, online("cgrb", "晨光日报")));
		ViewFlipper flipper = aty.findViewById(R.id.read_viewflipper);
		waitFor(() -> pages(flipper).equals(issue("cgrb-20240305-", 1)) && wheelReady());
		tap(aty, R.id.read_pull, null);
		pastIssue(aty, flipper);
		int shown = flipper.getDisplayedChild();
		tap(aty, NEXT, "第2版 本地");
		// Turning one page advances the displayed child by one, modulo the flipper's three
		// children.
		assertEquals((shown + 1) % 3, flipper.getDisplayedChild());
		// 在版面右边缘向左滑: 下一版
		View page = flipper.getCurrentView();
		for (int i = 0; i < 3; i++) {
			// Down, move and up at x = 300, 200 and 100 with y fixed at 200: a 200 px drag to the
			// left, 1 ms per step.
			page.dispatchTouchEvent(MotionEvent.obtain(0, i, new int[] {0, 2, 1}[i], 300 - 100 * i, 200, 0));
		}
		waitFor(() -> "第3版 经济".equals(text(aty, R.id.read_title)));
		ListView menu = aty.findViewById(R.id.read_menu_list);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals("第1版 要闻", text(aty, R.id.read_title));

		tap(aty, R.id.read_sharebtn, null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.read_sharenav_tencent).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("晨光日报 20240304期 第1版 要闻 （来自电子报纸客户端）", ((TextView) popup.findViewById(R.id.share_text)).getText().toString());
		((TextView) popup.findViewById(R.id.share_text)).setText("改过的文字 ");
		popup.findViewById(R.id.share_sharebtn).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		AbstractWeibo weibo = AbstractWeibo.getWeibo(aty, "TencentWeibo");
		assertSame(aty, weibo.getWeiboActionListener());
		// 发出的是框里改过的文字
		java.lang.reflect.Field posted = AbstractWeibo.class.getDeclaredField("_text");
		posted.setAccessible(true);
		assertTrue(((String) posted.get(weibo)).startsWith("改过的文字 http"));
	}

	@Test
	public void pastIssuesOffline() throws Exception {
		noPastIssues(ReadPaperAty.class);
	}

	@Test
	public void closedWhileIssueLoads() throws Exception {
		closeWhileLoading(ReadPaperAty.class, R.id.read_viewflipper);
	}

	/** 出错的页面随后也报完成: 进度框关两次 */
	@Test
	public void errorThenFinished() throws Exception {
		ReadPaperAty aty = TestSupport.launch(read(ReadPaperAty.class, online("cgrb", "晨光日报")));
		ViewFlipper flipper = aty.findViewById(R.id.read_viewflipper);
		waitFor(() -> pages(flipper).equals(issue("cgrb-20240305-", 1)));
		// The current issue has one page, so child 0 is the page being checked.
		WebView page = (WebView) flipper.getChildAt(0); // 本期一版, 一个 webview
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net", url);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog must end up hidden; a failure on the second dismiss would also fail
		// this test.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
