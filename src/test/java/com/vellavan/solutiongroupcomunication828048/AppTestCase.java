package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BuilderServer;

/** The app under Robolectric, with the builder's server stand-in running and no app JSON loaded yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static BuilderServer server;
	AppsBuilderApplication app;

	@Before
	public void setUpApp() throws Exception {
		app = (AppsBuilderApplication) RuntimeEnvironment.getApplication();
		if (server == null) {
			server = new BuilderServer(Uri.parse(app.getString(R.string.baseurl)).getPort());
		}
		Field jsonApp = AppsBuilderApplication.class.getDeclaredField("jsonApp");
		jsonApp.setAccessible(true);
		jsonApp.set(null, null);
	}

	static Activity page() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper (and its clock, for delayed posts) until the condition holds, for 10 s at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
