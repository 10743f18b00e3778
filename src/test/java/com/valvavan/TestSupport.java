package com.valvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvavan.json.JsonUrlParams;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.ContentServer;

/** Shared by the tests: the server stand-in, waiting on background work, following started screens. */
public final class TestSupport {

	private TestSupport() {
	}

	/** A new server stand-in, with the app pointed at it and no issue date left from another test. */
	public static ContentServer startServer() throws Exception {
		ContentServer server = ContentServer.start();
		JsonUrlParams.urlPrefix = server.urlPrefix();
		// These fields are static and outlive a test, so each new server overwrites them.
		JsonUrlParams.layoutListHm.remove("qk");
		return server;
	}

	/** Runs the main looper while background threads work, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			// Idling first runs what background threads posted before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** Waits for the next activity that the screen starts and returns its intent. */
	public static Intent nextStarted(Activity from) {
		// An array so the lambda can store the result; getNextStartedActivity consumes the intent,
		// so each is returned once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds and starts the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		assertNotNull(intent.getComponent());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create through resume and makes the window visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
