/*
 * Launches AppsBuilderMain under Robolectric and checks how far the start sequence gets. A normal
 * launch runs in RELEASE mode up to the login dialog, a push extra switches to PUSH mode, and app
 * JSON without categories stops at the error message.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABMode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppsBuilderMainTest extends AppTestCase {

	@Test
	public void startRunsInReleaseModeUpToTheShippedLoginView() throws Exception {
		AppsBuilderMain main = Robolectric.buildActivity(AppsBuilderMain.class).setup().get();
		assertTrue(main.getApplication() instanceof AppsBuilderApplication);
		assertEquals(ABMode.RELEASE, main.mode);
		assertEquals(828048, AppsBuilderApplication.getAppId(main));
		assertEquals(main.getString(R.string.baseurl), app.getServer());
		// Visible email and password fields show that checkAuthApp opened the page-login dialog.
		assertEquals(View.VISIBLE, main.findViewById(R.id.email).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.password).getVisibility());
		// Device registration answers on a download thread, so the stored builder id is polled
		// until it is set.
		await(() -> !AppsBuilderApplication.getAppsBuilderId(app).isEmpty());
	}

	@Test
	public void pushLaunchGivesPushMode() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), AppsBuilderMain.class).putExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT, "1");
		AppsBuilderMain main = Robolectric.buildActivity(AppsBuilderMain.class, push).setup().get();
		assertEquals(ABMode.PUSH, main.mode);
	}

	@Test
	public void contentWithoutCategoriesStopsTheStart() throws Exception {
		// Set before the activity is built, because start reads the app JSON during onCreate.
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[],\"pageoption\":{\"auth\":{}}}"));
		AppsBuilderMain main = Robolectric.buildActivity(AppsBuilderMain.class).setup().get();
		assertEquals("The app's content can't be loaded.", text(main, R.id.mbMessage));
		assertNull(main.findViewById(R.id.login));
	}
}
