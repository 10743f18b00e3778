package com.valvavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavan.aty.StartAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ContentServer;

/**
 * The start command (README): starts the server stand-in, points the app at it and launches StartAty
 * as Android would, twice (a first run and a later one). It follows each activity that the app starts,
 * lets its background work run, prints each screen's name and visible texts and saves a screenshot
 * under target/screens. Not part of the test suite: run with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		// The native image codecs start once here, before the app's download threads decode at once.
		File dir = new File("target/screens");
		dir.mkdirs();
		// A 1x1 PNG written and read back starts the codecs; it is deleted so it is not kept among
		// the screens.
		File png = new File(dir, "warmup.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		android.graphics.BitmapFactory.decodeFile(png.getPath());
		png.delete();
		ContentServer server = ContentServer.start();
		// Must be set before StartAty is built so the app uses the server's address.
		System.setProperty("urlPrefix", server.urlPrefix());
		int count = 0;
		// Nothing is cleared between launches, so the second sees what the first stored.
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("== launch " + launch);
			Activity aty = Robolectric.buildActivity(StartAty.class).setup().get();
			while (aty != null) {
				Intent next = null;
				// Up to 400 polls at 20 ms, about 8 s; if no activity starts, the chain for this
				// launch ends.
				for (int i = 0; i < 400 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(aty).getNextStartedActivity();
					Thread.sleep(20);
				}
				String name = aty.getClass().getSimpleName();
				System.out.println("-- " + name);
				printTexts(aty.getWindow().getDecorView());
				View root = aty.getWindow().getDecorView();
				// Needs a laid-out view: a zero width or height makes createBitmap throw.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new android.graphics.Canvas(bitmap));
				// count runs across both launches, keeping names unique and in order, e.g.
				// "1-StartAty.png".
				try (FileOutputStream out = new FileOutputStream(new File(dir, ++count + "-" + name + ".png"))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				aty = next == null ? null : TestSupport.launch(next);
			}
		}
		server.stop();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
