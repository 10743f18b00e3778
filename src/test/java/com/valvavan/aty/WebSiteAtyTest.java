/*
 * Tests the web page activity: with no bundle it loads its default URL, and with a website_bundle
 * URL it loads that page behind a loading dialog that closes when the page finishes. The steps
 * walk through link handling, forward and backward buttons with their icons, refresh, and the back
 * key. Because the shadow WebView keeps no history of its own, finished() records new pages before
 * reporting completion, so the icon checks reflect the history the test built.
 */
package com.valvavan.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valvavan.TestSupport;
import com.valvavan.ecloudnewspaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebSiteAtyTest {

	/**
	 * The most recently launched activity; start() replaces it and icon() reads from it.
	 */
	private WebSiteAty _aty;

	@Test
	public void pageHistoryRefreshBackKeyAndLoadingDialog() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSiteAty.class);
		// With no website_bundle the activity loads its default URL.
		assertEquals("http://www.site.example/", shadowOf(start(intent)).getLastLoadedUrl());
		_aty.findViewById(R.id.website_back).performClick();
		assertTrue(_aty.isFinishing());

		Bundle bundle = new Bundle();
		bundle.putString("urlstr", "http://a.example/1");
		WebView web = start(intent.putExtra("website_bundle", bundle));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finished(web, true, R.drawable.l2_btn_web_forward_gray, R.drawable.l2_btn_web_backward02);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A tel: link loads nothing, so the last loaded URL stays page 1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:01012345678");
		assertEquals("http://a.example/1", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example/2");
		finished(web, true, R.drawable.l2_btn_web_forward, R.drawable.l2_btn_web_backward02);
		_aty.findViewById(R.id.website_forward).performClick();
		// Moving through history adds no entry, so newPage is false here.
		finished(web, false, R.drawable.l2_btn_web_forward_gray, R.drawable.l2_btn_web_backward);
		_aty.findViewById(R.id.website_backward).performClick();
		_aty.findViewById(R.id.website_refresh).performClick();
		// The refresh button reloads the page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		for (int i = 0; i < 2; i++) {
			_aty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			_aty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("http://a.example/1", web.getUrl());
			// The URL stays page 1 after each press; the first back key leaves the activity open
			// and the second finishes it.
			assertEquals(i == 1, _aty.isFinishing());
		}
	}

	private WebView start(Intent intent) throws Exception {
		_aty = TestSupport.launch(intent);
		// The page's WebView is the first child of website_viewflipper.
		return (WebView) ((ViewGroup) _aty.findViewById(R.id.website_viewflipper)).getChildAt(0);
	}

	/** 页面载完(newPage: 新载的, 如 WebView 所做记入历史), 看历史后退/前进按钮的图标 */
	private void finished(WebView web, boolean newPage, int back, int forward) {
		if (newPage) {
			shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		}
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		// The first icon argument is compared with website_forward and the second with
		// website_backward.
		assertEquals(back, icon(R.id.website_forward));
		assertEquals(forward, icon(R.id.website_backward));
	}

	private int icon(int id) {
		return shadowOf(((ImageView) _aty.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
