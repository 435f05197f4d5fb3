/*
 * Static helpers for the app: a background HTTP download that reports through a listener, URL
 * building from string resources and the app id, device registration, logout, and the page-login
 * dialog. Each download runs on its own thread and delivers DownloadData on that thread. Code that
 * touches views, as checkForAppAuth does, therefore hands its work to prepareRunnableMainThread.
 * The login flow inflates a login layout, styles it as a dialog and wires its yes and no buttons.
 * Yes posts the credentials; no removes the view and reports FAILED.
 */
package com.vellavan.solutiongroupcomunication828048;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.DownloadData;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.OnABAuthListener;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.OnSuccessListener;

import java.net.HttpURLConnection;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class Utilities {

	public static class FileRequestQueue {
	}

	/**
	 * Download url on a background thread: GET, or POST of the params form-encoded when they are
	 * not null. The listener gets the body, or a null _result on a failure.
	 */
	public static void getRemoteFile(final Context context, final String url, final HashMap<String, String> params, final OnAsyncDownloadCompleteListener listener, boolean cache) {
		// Each call starts its own thread, and the listener is called on that thread, not on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadData data = new DownloadData();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Writing a body through setDoOutput makes HttpURLConnection send a POST; with
					// null params the request stays a GET.
					if (params != null) {
						StringBuilder body = new StringBuilder();
						for (Map.Entry<String, String> param : params.entrySet()) {
							// Pairs are joined with & and both key and value are URL-encoded; a
							// null value becomes the text null through String.valueOf. For
							// example, {email=a b} gives email=a+b. HashMap order decides the
							// order of the pairs.
							body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						}
						connection.setDoOutput(true);
						connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
					}
					// An HTTP error status makes getInputStream throw, so this assignment is
					// skipped and control falls through to the listener.
					data._result = read(connection.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With a null listener the response is dropped.
				if (listener != null) {
					listener.onAsyncDownloadComplete(data);
				}
			}
		}).start();
	}

	private static String read(InputStream in) {
		// The \A delimiter matches only at the start of the input, so next returns the whole
		// stream as one token. An empty stream has no token and gives "". Closing the scanner
		// closes the stream.
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	private static JSONObject toJson(DownloadData response) {
		// Any parse failure, including a null _result from a failed download, yields an empty
		// object, so callers only need has() checks.
		try {
			return new JSONObject(response._result);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String url(Activity activity, int resource) {
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// The resource is a format pattern that takes the app id, and the result is appended to
		// the server base. For instance, a pattern such as /apps/%s/login with id 828048 gives the
		// server followed by /apps/828048/login.
		return app.getServer() + String.format(activity.getString(resource), AppsBuilderApplication.getAppId(activity));
	}

	public static boolean isNetworkAvailable(Activity activity) {
		// getActiveNetworkInfo returns null when there is no network, and that counts as
		// unavailable.
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Register this device on the server and store the builder id it answers with
	 */
	public static void registerDevice(final Activity activity) {
		HashMap<String, String> map = new HashMap<String, String>();
		// ANDROID_ID is what identifies this device to the server.
		map.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		getRemoteFile(activity, url(activity, R.string.register_device), map, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				JSONObject json = toJson(response);
				// This runs on the download thread. Without appsbuilder_id in the answer, which
				// includes a failed download, the stored id is left unchanged.
				if (json.has("appsbuilder_id")) {
					AppsBuilderApplication.setAppsBuilderId(activity, json.optString("appsbuilder_id"));
				}
			}
		}, false);
	}

	/**
	 * The app JSON shipped with the app, "" when it can't be read
	 */
	public static String getCacheJsonFile(Context context) {
		try {
			// Looked up in the APK's assets, so this is the content bundled when the app was
			// built.
			return read(context.getAssets().open("app.json"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static JSONObject getMailingListEnabled(Activity activity) {
		// optJSONObject returns null when mailing_list is absent or is not an object, so callers
		// must check for null.
		return AppsBuilderApplication.getJsonApp(activity).optJSONObject("mailing_list");
	}

	public static void logout(Activity activity, OnAsyncDownloadCompleteListener listener) {
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// The stored login is cleared locally before the server call, so the user is logged out
		// even if the request fails; commit writes synchronously.
		activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
			.remove("auth_timeout").remove("user_profile").commit();
		app.setButtonLogout(activity, false, false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appsbuilder_id", AppsBuilderApplication.getAppsBuilderId(activity));
		// The listener gets the server's answer on the download thread.
		getRemoteFile(activity, url(activity, R.string.logout), map, listener, false);
	}

	public static void verifyBluetooth(Activity activity, OnSuccessListener listener) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without an adapter and a disabled adapter both report false, and the callback
		// runs synchronously.
		listener.callback(adapter != null && adapter.isEnabled());
	}

	public static void hideSoftwareKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view in the
		// window has focus.
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Inflate the login layout into the activity's content
	 */
	public static View inflateLoginView(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content is passed as parent only for layout params; addView then attaches the view
		// after the existing children.
		View view = activity.getLayoutInflater().inflate(R.layout.login, content, false);
		content.addView(view);
		return view;
	}

	/**
	 * Show the view as a dialog: a dim background that takes the touches
	 */
	public static void prepareDialogStyle(Activity activity, View view) {
		view.setBackgroundColor(0x99000000);
		// Being clickable makes the view consume touches on the dim area instead of passing them
		// to the views beneath. bringToFront moves it to the last child index, so it draws above
		// its siblings.
		view.setClickable(true);
		view.bringToFront();
	}

	/**
	 * Wires the login view's buttons. Yes runs its Runnable and leaves the view in place, so that
	 * Runnable decides when to remove it. No removes the view first and then runs its Runnable.
	 * password decides whether the password field is shown.
	 */
	public static void prepareRunnableAuth(Activity activity, final View view, final Runnable yes, final Runnable no, boolean password) {
		view.findViewById(R.id.password).setVisibility(password ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yes.run();
			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) view.getParent()).removeView(view);
				no.run();
			}
		});
	}

	/**
	 * Page login: SUCCESS at once with a stored login, else the login view sends the credentials
	 */
	public static void checkForAppAuth(final Activity activity, View view, final OnABAuthListener listener, final boolean menuHome) {
		final AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// -1 means no stored login. Any other timeout skips the dialog and reports SUCCESS
		// synchronously.
		if (app.getTimeoutAuthentication(activity) != -1) {
			listener.onAuthListener(ABResult.SUCCESS);
			return;
		}
		final View login = inflateLoginView(activity);
		prepareDialogStyle(activity, login);
		((TextView) login.findViewById(R.id.message)).setText("Please log in to see this content.");
		// Email is made visible here, and the password field through the true passed as the last
		// argument to prepareRunnableAuth.
		login.findViewById(R.id.email).setVisibility(View.VISIBLE);
		prepareRunnableAuth(activity, login, new Runnable() {
			@Override
			public void run() {
				hideSoftwareKeyboard(activity);
				HashMap<String, String> map = new HashMap<String, String>();
				// The field values are read when yes is pressed, not when the dialog opens.
				map.put("email", ((TextView) login.findViewById(R.id.email)).getText().toString());
				map.put("password", ((TextView) login.findViewById(R.id.password)).getText().toString());
				getRemoteFile(activity, url(activity, R.string.login), map, new OnAsyncDownloadCompleteListener() {
					@Override
					public void onAsyncDownloadComplete(DownloadData response) {
						final JSONObject json = toJson(response);
						// The answer arrives on the download thread and this block changes views,
						// so it is handed to prepareRunnableMainThread.
						AppsBuilderApplication.prepareRunnableMainThread(activity, new Runnable() {
							@Override
							public void run() {
								// A user_profile key marks a good login. Otherwise the dialog
								// stays open and shows the server's message, or a connection hint
								// when there was none, so the user can try again.
								if (json.has("user_profile")) {
									// Timeout and profile are stored before SUCCESS is reported,
									// so a later checkForAppAuth call sees the login and returns
									// at once.
									app.setTimeoutAuthentication(activity);
									app.setUserProfile(activity, json.opt("user_profile").toString());
									app.setButtonLogout(activity, true, menuHome);
									((ViewGroup) login.getParent()).removeView(login);
									listener.onAuthListener(ABResult.SUCCESS);
								} else {
									app.getAbMessageBar(activity, false).show(json.optString("message", "Check your internet connection"), "OK", -1, null);
								}
							}
						});
					}
				}, false);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Cancel reports FAILED after prepareRunnableAuth has already removed the view.
				listener.onAuthListener(ABResult.FAILED);
			}
		}, true);
	}
}
