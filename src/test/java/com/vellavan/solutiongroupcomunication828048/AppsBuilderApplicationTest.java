/*
 * Exercises AppsBuilderApplication's JSON helpers and stored settings against the shipped app JSON
 * and a fresh Robolectric application. It covers the category tree walked by index paths, one-shot
 * feeds, first start and Parse info, the integrity check, and logout. Each test relies on
 * AppTestCase clearing the cached app JSON, so getJsonApp reads it again.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.DownloadData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AppsBuilderApplicationTest extends AppTestCase {

	@Test
	public void categoryTreeFollowsIndexPaths() throws Exception {
		Activity activity = page();
		// Each index picks a child from the level below. An empty path returns the root app JSON
		// object itself, and an index out of range or a path deeper than the tree gives null.
		assertEquals("Contacts", AppsBuilderApplication.getABCategory(activity, new ArrayList<>(Arrays.asList(1))).getString("title"));
		assertEquals("Press", AppsBuilderApplication.getABCategory(activity, new ArrayList<>(Arrays.asList(0, 1))).getString("title"));
		assertSame(AppsBuilderApplication.getJsonApp(activity), AppsBuilderApplication.getABCategory(activity, new ArrayList<Integer>()));
		assertNull(AppsBuilderApplication.getABCategory(activity, new ArrayList<>(Arrays.asList(5))));
		assertNull(AppsBuilderApplication.getABCategory(activity, new ArrayList<>(Arrays.asList(1, 0))));

		// Adding children under path [1] makes [1, 0], which gave null before, resolve to the new
		// node.
		app.addContentToTree(activity, new ArrayList<>(Arrays.asList(1)), new JSONArray("[{\"title\":\"Office\"}]"));
		assertEquals("Office", AppsBuilderApplication.getABCategory(activity, new ArrayList<>(Arrays.asList(1, 0))).getString("title"));
	}

	@Test
	public void feedIsReadOnce() throws Exception {
		Activity activity = page();
		// The returned key names a shared preference entry. getFeed removes that entry when it
		// reads it, so a second read gives null.
		String key = app.setNextFeed(activity, new JSONObject("{\"feed\":\"news\"}"));
		assertEquals("news", app.getFeed(activity, key).getString("feed"));
		assertFalse(activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, 0).contains(key));
		assertNull(app.getFeed(activity, key));
	}

	@Test
	public void storedSettingsRules() throws Exception {
		// isFirstStart answers true only on its first call for this application state.
		assertTrue(app.isFirstStart(app));
		assertFalse(app.isFirstStart(app));

		// A null second argument is left out of the JSON, and a null id clears it to an empty
		// object.
		AppsBuilderApplication.setParseInfo(app, "id", null);
		assertEquals("{\"application_id\":\"id\"}", app.getParseInfo(app).toString());
		AppsBuilderApplication.setParseInfo(app, null, null);
		assertEquals(0, app.getParseInfo(app).length());

		// An empty JSON object counts as no profile.
		app.setUserProfile(app, "{}");
		assertFalse(app.enabledUserProfile(app));
		app.setUserProfile(app, "{\"a\":1}");
		assertTrue(app.enabledUserProfile(app));

		// The server stays the baseurl resource after this call.
		app.setServer(page(), "http://elsewhere.example");
		assertEquals(app.getString(R.string.baseurl), app.getServer());
	}

	@Test
	public void shippedAppJsonPassesTheIntegrityCheck() throws Exception {
		Activity activity = page();
		assertEquals(ABResult.SUCCESS, app.checkForIntegrity(activity, AppsBuilderApplication.getJsonApp(activity)));
		assertTrue(AppsBuilderApplication.hasBeacons(activity));
		// JSON with an empty categories array, or with no categories key at all, fails the check.
		assertEquals(ABResult.FAILED, app.checkForIntegrity(activity, new JSONObject("{\"categories\":[]}")));
		assertEquals(ABResult.FAILED, app.checkForIntegrity(activity, new JSONObject("{\"pages\":[1]}")));
	}

	@Test
	public void logoutClearsTheStoredLogin() throws Exception {
		Activity activity = page();
		app.setTimeoutAuthentication(activity);
		app.setUserProfile(activity, "{\"email\":\"demo@example.com\"}");
		app.setButtonLogout(activity, true, true);
		AtomicReference<DownloadData> response = new AtomicReference<>();
		// Local state is cleared synchronously, before the server answers. await then waits for
		// the download thread to deliver a non-null body.
		app.logout(activity, response::set);
		assertEquals(-1, app.getTimeoutAuthentication(activity));
		assertFalse(app.enabledUserProfile(activity));
		assertFalse(app.getButtonLogoutEnabled(activity));
		await(() -> response.get() != null && response.get()._result != null);
	}
}
