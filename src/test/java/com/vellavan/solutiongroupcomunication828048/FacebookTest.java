/*
 * Covers the Facebook login path. With a network, facebookLoginClicked reports SUCCESS at once and
 * later stores a profile holding the session token, and onClickLogout closes the session. Without
 * a network it shows a message and reports nothing.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.Session;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends AppTestCase {

	private final AtomicReference<ABResult> result = new AtomicReference<>();

	@Test
	public void loginSendsTheTokenAndLogoutClosesTheSession() throws Exception {
		Activity activity = page();
		app.facebookLoginClicked(activity, "1234", null, result::set);
		assertEquals(ABResult.SUCCESS, result.get());
		assertTrue(app.getFacebookAuthenticate());
		// The profile is saved only after a server round trip, so it is awaited rather than
		// asserted at once.
		await(() -> app.enabledUserProfile(activity));
		assertEquals(Session.getActiveSession().getAccessToken(), new JSONObject(app.getUserProfile(activity)).getString("facebook_token"));

		app.onClickLogout(activity);
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(app.getFacebookAuthenticate());
	}

	@Test
	public void loginWithoutNetworkAsksForIt() {
		Activity activity = page();
		// Clearing the active network info makes the device appear offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.facebookLoginClicked(activity, "1234", null, result::set);
		assertEquals("Check your internet connection", text(activity, R.id.mbMessage));
		// Without a network the listener is never called, so result stays null.
		assertNull(result.get());
		assertFalse(app.getFacebookAuthenticate());
	}
}
