/*
 * Drives the mailing-list, promo-popup and page-login prompts through their views against the
 * builder server that AppTestCase starts. It checks what the server receives, such as submitted
 * emails and the promo data, and what each listener gets. In these tests the result stays null
 * until the user dismisses a prompt or a login succeeds.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class PromptsTest extends AppTestCase {

	/**
	 * Each test gets a fresh holder, because JUnit creates a new instance for each test method.
	 */
	private final AtomicReference<ABResult> result = new AtomicReference<>();

	@Test
	public void mailingListSendsAValidEmail() throws Exception {
		Activity activity = page();
		app.mailingList(activity, result::set);
		assertEquals("Join our mailing list", text(activity, R.id.message));
		((TextView) activity.findViewById(R.id.email)).setText("reader@example.com");
		activity.findViewById(R.id.yes).performClick();
		// The server records submitted emails, so the test polls until the request has arrived.
		await(() -> server.emails.contains("reader@example.com"));
		assertEquals("Thank you for joining!", text(activity, R.id.mbMessage));
		// SUCCESS comes only after the confirmation bar's button is clicked.
		assertNull(result.get());
		activity.findViewById(R.id.mbButton).performClick();
		assertEquals(ABResult.SUCCESS, result.get());
		assertTrue(app.getMailingListRegistered());
	}

	@Test
	public void mailingListRefusesAnEmptyEmail() {
		Activity activity = page();
		app.mailingList(activity, result::set);
		// With an empty email a validation message shows, the prompt stays open and the listener
		// is not called.
		activity.findViewById(R.id.yes).performClick();
		assertEquals("Please insert a valid email.", text(activity, R.id.mbMessage));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
		assertNull(result.get());
	}

	@Test
	public void promoPopupShowsTheServersMessage() throws Exception {
		Activity activity = page();
		app.promoPopup(activity, result::set);
		// The popup is added only after the promo download returns, so its container is polled
		// for.
		await(() -> activity.findViewById(R.id.promopopupContainer) != null);
		View popup = activity.findViewById(R.id.promopopupContainer);
		assertEquals(View.VISIBLE, popup.getVisibility());
		WebView content = popup.findViewById(R.id.content);
		// The WebView is loaded with the server's promo text unchanged.
		assertEquals(server.data.getProperty("promo"), shadowOf(content).getLastLoadDataWithBaseURL().data);
		popup.findViewById(R.id.mbButton).performClick();
		assertEquals(ABResult.SUCCESS, result.get());
	}

	@Test
	public void emptyPromoGivesNoPopup() throws Exception {
		String promo = server.data.getProperty("promo");
		// An empty promo yields SUCCESS without adding a popup. The finally block restores the
		// shared server data for the other tests.
		server.data.setProperty("promo", "");
		try {
			Activity activity = page();
			app.promoPopup(activity, result::set);
			await(() -> result.get() == ABResult.SUCCESS);
			assertNull(activity.findViewById(R.id.promopopupContainer));
		} finally {
			server.data.setProperty("promo", promo);
		}
	}

	@Test
	public void pageLoginChecksTheCredentials() throws Exception {
		Activity activity = page();
		JSONObject json = AppsBuilderApplication.getJsonApp(activity);
		// menuHome is true here, which isButtonMenuLogoutHome confirms after the login.
		app.checkAuthApp(activity, activity.findViewById(android.R.id.content), json, result::set, true);
		((TextView) activity.findViewById(R.id.email)).setText("demo@example.com");
		((TextView) activity.findViewById(R.id.password)).setText("wrong");
		activity.findViewById(R.id.yes).performClick();
		// A rejected login shows the server's message and leaves the dialog open for another try.
		await(() -> activity.findViewById(R.id.mbMessage) != null);
		assertEquals("Wrong email or password.", text(activity, R.id.mbMessage));
		assertNotNull(activity.findViewById(R.id.login));
		assertNull(result.get());

		((TextView) activity.findViewById(R.id.password)).setText("demo1234");
		// The same dialog is used again, with only the password changed.
		activity.findViewById(R.id.yes).performClick();
		await(() -> result.get() == ABResult.SUCCESS);
		assertNull(activity.findViewById(R.id.login));
		assertTrue(app.getButtonLogoutEnabled(activity));
		assertTrue(app.isButtonMenuLogoutHome(activity));
		assertEquals("{\"email\":\"demo@example.com\"}", app.getUserProfile(activity));

		result.set(null);
		// With the login now stored, this call reports SUCCESS synchronously, even with a null
		// view.
		app.checkAuthApp(activity, null, json, result::set, true);
		assertEquals(ABResult.SUCCESS, result.get());
	}

	@Test
	public void pageLoginCancelGivesFailed() {
		Activity activity = page();
		app.checkAuthApp(activity, null, AppsBuilderApplication.getJsonApp(activity), result::set, false);
		// Cancel removes the dialog and reports FAILED.
		activity.findViewById(R.id.no).performClick();
		assertEquals(ABResult.FAILED, result.get());
		assertNull(activity.findViewById(R.id.login));
	}

	@Test
	public void noAuthTurnsTheLogoutButtonOff() throws Exception {
		Activity activity = page();
		app.setButtonLogout(activity, true, true);
		// A pageoption without an auth entry means no page login.
		AppsBuilderApplication.setJsonApp(activity, new JSONObject("{\"categories\":[{}],\"pageoption\":{}}"));
		app.checkForAuth(activity);
		assertFalse(app.getButtonLogoutEnabled(activity));
		// With no auth settings, SUCCESS comes synchronously and no login view is added.
		app.checkAuthApp(activity, null, AppsBuilderApplication.getJsonApp(activity), result::set, true);
		assertEquals(ABResult.SUCCESS, result.get());
		assertNull(activity.findViewById(R.id.login));
	}
}
