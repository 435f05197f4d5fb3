/*
 * Launch activity that passes itself to the application's init, which answers with a launch mode,
 * and then runs the start sequence. The sequence stops with a message bar when the app JSON fails
 * the integrity check. Otherwise it runs the auth check and shows page login when needed. On
 * success it chains beacons, mailing list and promo popup, and starts each step only from the
 * previous step's callback.
 */
package com.vellavan.solutiongroupcomunication828048;

import android.app.Activity;
import android.os.Bundle;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABMode;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.OnABAuthListener;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.OnJobCompleteListener;

import org.json.JSONObject;

public class AppsBuilderMain extends Activity {

	/**
	 * Set by the init callback just before start runs; tests read it to tell RELEASE from PUSH.
	 */
	ABMode mode;

	public interface OnABModeListener {
		void callback(ABMode mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppsBuilderApplication) getApplication()).init(this, new OnABModeListener() {
			@Override
			public void callback(ABMode mode) {
				AppsBuilderMain.this.mode = mode;
				// start runs only from this callback, so no part of the sequence runs before init
				// delivers the mode.
				start();
			}
		});
	}

	/**
	 * Start sequence: integrity, page login, beacons, mailing list, promo popup
	 */
	private void start() {
		final Activity activity = this;
		final AppsBuilderApplication app = (AppsBuilderApplication) getApplication();
		JSONObject jsonApp = AppsBuilderApplication.getJsonApp(this);
		if (app.checkForIntegrity(this, jsonApp) == ABResult.FAILED) {
			app.getAbMessageBar(this, false).show("The app's content can't be loaded.", "OK", -1, null);
			return;
		}
		app.checkForAuth(this);
		app.checkAuthApp(this, findViewById(android.R.id.content), jsonApp, new OnABAuthListener() {
			@Override
			public void onAuthListener(ABResult response) {
				// On FAILED, when login is cancelled, the sequence ends here. The later steps
				// ignore the result of the step before them and run in turn regardless.
				if (response == ABResult.SUCCESS) {
					app.beacons(activity, new OnJobCompleteListener() {
						@Override
						public void callback(ABResult response) {
							app.mailingList(activity, new OnJobCompleteListener() {
								@Override
								public void callback(ABResult response) {
									app.promoPopup(activity, new OnJobCompleteListener() {
										@Override
										public void callback(ABResult response) {
										}
									});
								}
							});
						}
					});
				}
			}
		}, true);
	}
}
