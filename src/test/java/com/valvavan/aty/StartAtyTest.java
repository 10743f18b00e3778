package com.valvavan.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAtyTest {

	@Test
	public void firstRunOpensUserGuide() throws Exception {
		StartAty aty = Robolectric.buildActivity(StartAty.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(aty).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(UserGuideAty.class.getName(), next.getComponent().getClassName());
	}
}
