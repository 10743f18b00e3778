/*
 * Tests the three-page user guide, reached through the startup activity's first-run intent, with
 * swipes made of raw touch events. dots() reads the page indicator by drawing it onto a recording
 * Canvas and appends the scroll position in page widths, so one string captures both the lit dot
 * and the page shown. The rules checked are that a slow drag shorter than half a page snaps back,
 * a quick flick turns the page, and a swipe past the last page opens the boot cover, finishes the
 * guide and saves the guide as seen.
 */
package com.valvavan.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavan.TestSupport;
import com.valvavan.db.UserSettingDao;
import com.valvavan.ecloudnewspaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.sql.SQLException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserGuideAtyTest {

	// 三页并排，圆点跟随；最后一页再左滑打开封面页、关闭引导；引导记为已看
	@Test
	public void swipingPastLastPageOpensBootCover() throws Exception {
		UserGuideAty aty = openGuide();
		ViewGroup pages = aty.findViewById(R.id.userguide_scrollview);
		int w = pages.getWidth();
		int[] images = {R.drawable.help_1, R.drawable.help_2, R.drawable.help_3};
		for (int i = 0; i < 3; i++) {
			// Pages are laid out side by side, page i starting at i * w.
			assertEquals(i * w, pages.getChildAt(i).getLeft());
			assertEquals(images[i], shadowOf(((ImageView) pages.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("O..@0.0", dots(aty));
		// A slow drag from 90% to 10% of the width moves one page forward.
		swipe(pages, w * 0.9f, w * 0.1f, 1000);
		assertEquals(".O.@1.0", dots(aty));
		swipe(pages, w * 0.9f, w * 0.1f, 1000);
		assertEquals("..O@2.0", dots(aty));
		// Reaching the last page does not start anything yet.
		assertNull(StartAtyTest.started(aty));

		// On the last page a half-width leftward drag opens the boot cover.
		swipe(pages, w * 0.9f, w * 0.5f, 1000);
		assertEquals(BootCoverAty.class, StartAtyTest.started(aty));
		assertTrue(aty.isFinishing());
		TestSupport.waitFor(() -> {
			try {
				return UserSettingDao.getDao().queryForEq("key", "userguide").stream().anyMatch(s -> "true".equals(s.getValue()));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
	}

	// 拖不到半屏弹回；轻扫翻页
	@Test
	public void pageTurnRules() throws Exception {
		UserGuideAty aty = openGuide();
		View pages = aty.findViewById(R.id.userguide_scrollview);
		int w = pages.getWidth();
		// A 30% drag over 1000 ms snaps back to page 0.
		swipe(pages, w * 0.6f, w * 0.3f, 1000);
		assertEquals("O..@0.0", dots(aty));
		// Only 20% of the width, but in 20 ms the flick turns the page.
		swipe(pages, w * 0.6f, w * 0.4f, 20);
		assertEquals(".O.@1.0", dots(aty));
		swipe(pages, w * 0.4f, w * 0.6f, 20);
		assertEquals("O..@0.0", dots(aty));
	}

	private static UserGuideAty openGuide() throws Exception {
		StartAty start = Robolectric.buildActivity(StartAty.class).setup().get();
		UserGuideAty aty = TestSupport.launch(TestSupport.nextStarted(start));
		shadowOf(Looper.getMainLooper()).idle();
		return aty;
	}

	/** 按下，ms/2 时到 toX，ms 时松手，动画走完 */
	static void swipe(View view, float fromX, float toX, long ms) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, toX, 10, 0));
		// Moving the clock one second ahead lets a single computeScroll call land the scroll at
		// its end position.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.computeScroll();
	}

	/** 圆点（亮 O，暗 .）@ 显示的是第几屏 */
	private static String dots(UserGuideAty aty) {
		StringBuilder sb = new StringBuilder();
		aty.findViewById(R.id.userguide_pagecontrol).draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				// Opaque white paint draws a lit dot; any other colour draws a dim one.
				sb.append(paint.getColor() == 0xffffffff ? "O" : ".");
			}
		});
		View pages = aty.findViewById(R.id.userguide_scrollview);
		// Scroll position in page widths: on the second page scrollX equals the width, giving
		// "1.0".
		return sb + "@" + pages.getScrollX() / (float) pages.getWidth();
	}
}
