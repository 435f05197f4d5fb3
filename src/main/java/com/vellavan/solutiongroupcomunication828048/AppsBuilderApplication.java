/*
 * Acts as the app-wide hub: init picks a start mode (push, demo or release) and resets per-run
 * settings, while most other state lives either in static fields shared by every caller or in the
 * single private preferences file named by AB_SHARED_PREFERENCES. The app's JSON configuration is
 * cached in memory, in preferences and in a cache file, and its categories form a tree that index
 * paths walk. Startup steps such as the mailing-list prompt, promo popup and beacon sync each
 * finish by calling an OnJobCompleteListener. Facebook login must start with facebookLoginClicked,
 * which stores the activity and listener that the session callback later uses.
 */
package com.vellavan.solutiongroupcomunication828048;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.vellavan.solutiongroupcomunication828048.Other.MessageBar;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaPlayer;

/**
 * Registered as the Facebook session status callback, so every session opened here reports its
 * state changes back through call.
 */
public class AppsBuilderApplication extends Application implements Session.StatusCallback {
	
	public static final String	 AB_SERVER_SERVICES = "com.appsbuilder.intent.action.background_services";
	public static final String	 AB_SERVICES = "com.vellavan.solutiongroupcomunication828048.intent.action.services";
	
	public static final String	 AB_BROADCAST = "com.vellavan.solutiongroupcomunication828048.intent.action.broadcast";
	/**
	 * Extra key checked by init; its presence on the launching intent alone selects PUSH mode,
	 * whatever its value.
	 */
	public static final String	 AB_NOTIFICATION_PUSH_INTENT = "com.vellavan.solutiongroupcomunication828048.PUSH_INTENT";
	public static final String	 AB_BEACONS_SERVICES = "com.vellavan.solutiongroupcomunication828048.intent.action.beacons_services";
	/**
	 * Name of the one private preferences file that every getter and setter here reads and writes,
	 * so keys must stay unique across all of them; setNextFeed also stores timestamp-keyed entries
	 * in it.
	 */
	public static final String	 AB_SHARED_PREFERENCES = "com.vellavan.solutiongroupcomunication828048.AB_SHARED_PREFERENCES";
	
	public static final int 	MENU_LOGOUT 		= 0x00FFFFF1;
	public static final int 	MENU_PROFILE 		= 0x00FFFFF2;
	
	public static final int		AB_NOTIFICATION_AUDIO		= 0;
	public static final int		AB_NOTIFICATION_PUSH		= 1;
	
	private static final String TAG = "AppsBuilderApplication";
	
	/**
	 * 4*1024*1024 = 4194304, handed to BitmapLruImageCache as its size when getImageLoader first
	 * runs.
	 */
	private static final int	MEMORY_CACHE 	= 4*1024*1024;
	/**
	 * Static cache of the numeric app id; 0 means not yet read, so getAppId parses R.string.app_id
	 * on demand.
	 */
	private static 	int APP_ID;
	
	private FFmpegMediaPlayer 				player;
	/**
	 * In-memory copy of the app JSON shared by every caller; filled by setJsonApp or lazily by
	 * getJsonApp, and edited in place by addContentToTree.
	 */
	private static JSONObject 				jsonApp 	= null;
	private static RequestQueue 			requestImgQueue = null;  	
	private static ImageLoader.ImageCache 	mImageCache = null;
	private static WebView advWebView = null;
	private static ImageLoader 				mImageLoader = null;
	private static boolean					demo = false;
	/**
	 * Public and static so other code can store the location client here;
	 * getGoogleServicesLocationClient only returns what has been stored.
	 */
	public static LocationClient 			mLocationClient;
	/**
	 * Set to true once facebookLoginClicked has issued an open request for a session.
	 */
	public boolean facebookSessionStarted = false;
	/**
	 * Base URL for server calls; setServer and getServer decide it differently for demo and
	 * release mode.
	 */
	private String 							server;
	
	private boolean							noLandscape;
	/**
	 * Stored by facebookLoginClicked and read later by facebookView, which runs from the session
	 * callback.
	 */
	private OnABAuthListener  				authCallback;
	private Activity						activity;
	/**
	 * Result of the most recent getFeed call; overwritten on every call and null after a parse
	 * failure.
	 */
	private JSONObject 						feeds;
	
	private boolean 						gpsEnabled;
	private boolean isLayoutTab;
	private boolean							isLayoutFixedMenu;
	private boolean							isLayoutTabSlide;
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerToExternalPushService(getApplicationContext());
	}
	
	public void registerToExternalPushService(Context context) {
		getParseInfo(context);
	}
	
	/**
	 * Initialize application for getting AppsBuilder mode
	 * @param activity
	 * @param listener
	 */
	public void init(Activity activity, AppsBuilderMain.OnABModeListener listener) {
		// A push-launched start reports PUSH right away and skips all the setup below, including
		// the layout, server and device registration steps.
		if (activity.getIntent().getStringExtra(AB_NOTIFICATION_PUSH_INTENT)!=null) {
			listener.callback(ABMode.PUSH);
		} else {
			// Layout and landscape flags live only in this instance, so they are reset to false on
			// every non-push start.
			setAppLayoutTab(false);
			setAppLayoutFixedMenu(false);
			setAppLayoutTabSlide(false);
			setNoLandscape(false);
			// Demo mode is on only when the demo string resource equals "1"; any other value means
			// release.
			setAppDemo(getString(R.string.demo).equals("1"));
			// Passing null makes setServer fall back to the baseurl resource and persist it.
			setServer(activity, null);
			setGpsEnabled(getString(R.string.gps).equals("1"));
			AppsBuilderExtra abExtra = new AppsBuilderExtra();
			abExtra.initUserLocationRetrieve(activity, this);
			Utilities.registerDevice(activity);
			// Beacon notifications are switched on in preferences at every non-push start,
			// overriding an earlier false.
			enableBluetoothNotification(getApplicationContext(), true);
			if (isDemoApp()) {
				listener.callback(ABMode.DEMO);
			} else {
				// Release mode parses the app_id resource; a non-numeric value throws
				// NumberFormatException here before the listener is called.
				setAppId(activity, Integer.parseInt(getString(R.string.app_id)));
				listener.callback(ABMode.RELEASE);
			}
		}
	}
	
	/**
	 * Check if beacons are defined or not
	 * @param activity
	 */
	
	public static boolean hasBeacons(Activity activity) {
		// True only when the app JSON has a "beacons" key holding a non-empty array.
		boolean beacons = false;
		if (getJsonApp(activity).has("beacons")) {
			JSONArray jsonArr = getJsonApp(activity).optJSONArray("beacons");
			if (jsonArr.length() > 0) {
				beacons = true;
			}
		}
		return beacons;
	}
	
	public MessageBar getAbMessageBar(Activity activity, boolean loadingBar) {
		// The shared MessageBar is fetched and re-initialised for this activity and bar style on
		// each request before being returned.
		MessageBar mMessageBar = MessageBar.getInstance(activity) ;
		mMessageBar.init(activity, loadingBar);
		return mMessageBar;
	}
	
	public static LocationClient getGoogleServicesLocationClient(Context context) {
		// The location helper is invoked only while the static client is null; the field is
		// returned as it stands afterwards, which can still be null.
		if (mLocationClient == null) {
			AppsBuilderExtra abExtra = new AppsBuilderExtra();
			abExtra.setUserLocationRetrieve(context);
		}
		return mLocationClient;
	}
	
	private void setAppDemo(boolean demo) {
		// Writes the static flag, so the value is shared by every caller of isDemoApp.
		this.demo = demo;
	}
	
	public static boolean isDemoApp() {
		return demo;
	}
	
	/**
	 * Volley: get request queue
	 * @param activity
	 * @return RequestQueue
	 */
	public static RequestQueue getRequestImgQueue(Activity activity) {
		// One queue is created lazily and reused by all callers; its cache path is the path_cache
		// format filled with the app id, plus "/images".
		if (requestImgQueue ==null) {
			requestImgQueue = Volley.newRequestQueue(activity, String.format(activity.getString(R.string.path_cache), activity.getString(R.string.app_id))+"/images");
		}
		
		return requestImgQueue;
	}
	
	/**
	 * Volley: add ImageRequest to the queue
	 * @param activity
	 * @param imageRequest
	 */
	public static void addImageRequest(Activity activity, ImageRequest imageRequest) {
		getRequestImgQueue(activity).add(imageRequest);
	}
	
	/**
	 * Volley: get ImageLoader
	 * @param activity
	 * @return ImageLoader
	 */
	public static ImageLoader getImageLoader(Activity activity) {
		if (mImageLoader == null) {
			// The cache and loader are built together on first use and share the single image
			// queue, with 4194304 passed as the cache size.
			mImageCache = new BitmapLruImageCache(MEMORY_CACHE);
			mImageLoader = new ImageLoader(getRequestImgQueue(activity), mImageCache);
		}
		return mImageLoader;
	}
	
	/**
	 * Get if landscape mode is disabled
	 * @return boolean
	 */
	public boolean noLandscape() {
		return noLandscape;
	}
	
	/**
	 * Set landscape mode
	 * @param value
	 */
	public void setNoLandscape(boolean value) {
		this.noLandscape = value;
	}
	
	private void setGpsEnabled(Boolean value) {
		this.gpsEnabled = value;
	}
	
	public boolean getGpsEnabled() {
		return gpsEnabled;
	}
	
	/**
	 * Set button logout enabled false/true
	 * @param context
	 * @param enabled
	 */
	public void setButtonLogout(Context context, boolean enabled, boolean menuHome) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Each key is committed separately; auth_buttonMenuLogoutHome records whether the logout
		// entry belongs in the home menu, and both getters below default to false.
		editor.putBoolean("auth_buttonMenuLogout", enabled).commit();
		editor.putBoolean("auth_buttonMenuLogoutHome", menuHome).commit();
	}
	
	/**
	 * Get status button logout
	 * @param context
	 * @return boolean
	 */
	public boolean getButtonLogoutEnabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    return preferences.getBoolean("auth_buttonMenuLogout", false);
	}
	
	/**
	 * Get if button logout is in the home menu
	 * @param context
	 * @return boolean
	 */
	public boolean isButtonMenuLogoutHome(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    return preferences.getBoolean("auth_buttonMenuLogoutHome", false);
	}
	
	/**
	 * Set enable notification when beacon is in range
	 * @param context
	 * @param enabled
	 */
	public void enableBluetoothNotification(Context context, boolean enabled) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Committed synchronously, so isEnabledBluetoothNotification sees the new value at once;
		// that getter defaults to false when nothing was stored.
		preferences.edit().putBoolean("enabled_bluetooth_notification", enabled).commit();
	}
	
	/**
	 * Get status notification when beacon is in range
	 * @param context
	 * @return boolean
	 */
	public boolean isEnabledBluetoothNotification(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    return preferences.getBoolean("enabled_bluetooth_notification", false);
	}

	/**
	 * Get if homepage is tab
	 * @return boolean
	 */
	public boolean isAppLayoutTab() {
		return isLayoutTab;
	}
	
	/**
	 * Set if app has fixed menu
	 * @param value
	 */
	public void setAppLayoutFixedMenu(Boolean value) {
		isLayoutFixedMenu = value;
	}
	
	/**
	 * Get if app has tab fixed menu
	 * @return boolean
	 */
	public boolean isAppLayoutFixedMenu() {
		return isLayoutFixedMenu;
	}
	
	public void setAppLayoutTab(Boolean value) {
		isLayoutTab = value;
	}

	/**
	 * Get if app has tab menu
	 * @return boolean
	 */
	public boolean isAppLayoutTabSlide() {
		return isLayoutTabSlide;
	}
	
	/**
	 * Set if app has tab menu activated/deactivated
	 * @param value
	 */
	public void setAppLayoutTabSlide(Boolean value) {
		isLayoutTabSlide = value;
	}

	
	/**
	 * Set Urban Airship info on shared preferences
	 * @param context
	 * @param gcm
	 * @param key
	 * @param secret
	 */
	public static void setUrbanairshipInfo(Context context, String gcm, String key, String secret) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// When all three values are null the key is removed, then execution continues:
		// JSONObject.put with a null value removes that name, so the object stays empty and "{}"
		// is written back.
		if (gcm==null && key==null && secret==null) {
			editor.remove("urbanairship").commit();
		}
		JSONObject jsonUrbanairship = new JSONObject();
		try {
			jsonUrbanairship.put("gcm_sender", gcm);
			jsonUrbanairship.put("app_key", key);
			jsonUrbanairship.put("app_secret", secret);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		editor.putString("urbanairship", jsonUrbanairship.toString()).commit();
	}
	
	public JSONObject getUrbanairshipInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		JSONObject jsonUrbanairship = null;
		try {
			// A missing key yields an empty object; null is returned only when the stored text is
			// not valid JSON.
			jsonUrbanairship = new JSONObject(preferences.getString("urbanairship", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonUrbanairship;
	}
	
	/**
	 * Set parse infos on shared preferences
	 * @param context
	 * @param applicationId
	 * @param clientKey
	 */
	public static void setParseInfo(Context context, String applicationId, String clientKey) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Only both-null clears the entry; if just one value is null, that field is left out of
		// the stored object.
		if (applicationId==null && clientKey==null) {
			editor.remove("parse").commit();
		} else {
			JSONObject jsonParse = new JSONObject();
			try {
				jsonParse.put("application_id", applicationId);
				jsonParse.put("client_key", clientKey);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			editor.putString("parse", jsonParse.toString()).commit();	
		}
	}
	
	public JSONObject getParseInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		JSONObject jsonParse = new JSONObject();
		try {
			// Starts as an empty object, so a failed parse still returns {} rather than null.
			jsonParse = new JSONObject(preferences.getString("parse", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonParse;
	}

	/**
	 * Set timeout for current authentication sessions
	 * @param context
	 */
	public void setTimeoutAuthentication(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the current epoch time in milliseconds, not a duration; getTimeoutAuthentication
		// returns -1 until this has run once.
		editor.putLong("auth_timeout", new Date().getTime()).commit();
	}
	
	/**
	 * Get timeout authentication sessions
	 * @param context
	 */
	public long getTimeoutAuthentication(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong("auth_timeout", -1);
	}
	
	/**
	 * Check if is first application start
	 * @param context
	 */
	public boolean isFirstStart(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Reading also flips the flag, so this returns true on the first call for the preferences
		// file and false on every later call, even within the same run.
		Boolean first = preferences.getBoolean("first_start", true);
		if (first) {
			preferences.edit().putBoolean("first_start", false).commit();
		}
		return first;
	}
	
	/**
	 * Set builder info on shared preferences
	 * @param context
	 * @param appsbuilder_id
	 */
	public static void setAppsBuilderId(Context context, String appsbuilder_id) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit().putString("appsbuilderid", appsbuilder_id).commit();
	}
	
	/**
	 * Get builder id from shared preferences
	 * @param context
	 */
	public static String getAppsBuilderId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string when no id has been stored.
		return preferences.getString("appsbuilderid", "");
	}
	
	/**
	 * Demo mode: set application id
	 * @param appId
	 */
	public void setAppId(Activity activity, int appId) {
		// APP_ID is static, so this changes the id that getAppId returns to every caller.
		this.APP_ID = appId;
	}
	
	/**
	 * Set server url for demo mode
	 * @param server
	 */
	public void setServer(Activity activity, String server) {
		// Null and empty both fall back to the baseurl resource; the chosen value is persisted so
		// getServer can restore it in demo mode once the instance field is lost.
		if (server!=null && !TextUtils.isEmpty(server)) {
			this.server = server;
		} else {
			this.server = activity.getString(R.string.baseurl);
		}
		SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("server", this.server).commit();
	}
	
	/**
	 * Get server url, from preferences in demo mode
	 */
	public String getServer() {
		// Release mode always resets the field to the baseurl resource, ignoring any stored
		// server; demo mode keeps the in-memory value, else reads preferences with baseurl as the
		// default.
		if (!isDemoApp()) {
			this.server = getString(R.string.baseurl);
		} else if (server==null) {
			SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			server = preferences.getString("server", getString(R.string.baseurl));
		}
		
		return server;
	}
	
	/**
	 * Get application id
	 * @param context
	 * @return int
	 */
	public static int getAppId(Context context) {
		// 0 acts as not-yet-loaded, so a resource that parses to 0 is re-parsed on every call.
		if (APP_ID==0) {
			APP_ID = Integer.parseInt(context.getString(R.string.app_id));
		}
		return APP_ID;
	}
	
	/**
	 * Set feeds data for next interaction
	 * @param activity
	 * @param jsonData
	 * @return the key used for the content
	 */
	public String setNextFeed(Activity activity, JSONObject jsonData) {
		// The current time in milliseconds becomes the preferences key; the caller must pass it to
		// getFeed to read the data back.
		String key = String.valueOf(System.currentTimeMillis());
		try {
			activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, jsonData.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Get data feeds for next interaction
	 * @param activity
	 * @param feed
	 * @return JSONObject
	 */
	public JSONObject getFeed(Activity activity, String feed) {
		// Read-once handoff: the entry is removed right after reading, so a second getFeed with
		// the same key finds "", which is not valid JSON, and returns null.
		String sFeeds = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(feed, "");
		activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().remove(feed).commit();
		try {
			feeds = new JSONObject(sFeeds);
		} catch (JSONException e) {
			e.printStackTrace();
			feeds = null;
		}
		return feeds;
	}
	
	/**
	 * Set json order to preferences for next app start
	 * @param context
	 * @param json
	 */
	public static void setJsonApp(Context context, JSONObject json) {
		// A null argument is ignored, leaving both the memory copy and the stored JSON unchanged.
		if (json!=null) {
			jsonApp = json;
			SharedPreferences preferences = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("json", json.toString()).commit();
		}
	}
	
	/**
	 * Get json order from cache
	 * @param context
	 */
	public static JSONObject getJsonApp(Context context) {
		// Lookup order is memory, then the "json" preference, then the cache file from Utilities;
		// the loading work runs only while the static copy is null.
		if (jsonApp==null) {
			SharedPreferences preferences = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			String sJsonApp = preferences.getString("json", "");
			if (TextUtils.isEmpty(sJsonApp)) {
				sJsonApp = Utilities.getCacheJsonFile(context);
			}
			try {
				// If parsing fails jsonApp stays null and the method returns null, so the next
				// call tries loading again.
				jsonApp = new JSONObject(sJsonApp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Copies what was loaded into preferences, so later starts read it from there instead
			// of the cache file; setJsonApp skips a null result.
			if (getAppId(context)!=0) {
				setJsonApp(context, jsonApp);
			}
		}
		
		return jsonApp;
	}
	
	public void setFacebookPreferences(boolean value) {
		SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit().putBoolean("facebookAuth", value).commit();
	}
	
	public boolean getFacebookAuthenticate() {
		SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    return preferences.getBoolean("facebookAuth", false);
	}
	
	public void setMailingListRegistered(boolean value) {
		SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit().putBoolean("mailing_list", value).commit();
	}
	
	public boolean getMailingListRegistered() {
		SharedPreferences preferences = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    return preferences.getBoolean("mailing_list", false);
	}
	
	public FFmpegMediaPlayer getMediaPlayer() {
		// One player per Application instance, created on first request and shared by every later
		// caller.
		if (player==null) {
			player = new FFmpegMediaPlayer();
		}
		
		return player;
	}
	
	public ABResult checkForIntegrity(Activity activity, JSONObject jsonAppParam) {
		// SUCCESS needs a non-null object whose "categories" array holds at least one entry; a
		// missing key or an empty array gives FAILED.
		if (jsonAppParam!=null && jsonAppParam.has("categories") && jsonAppParam.optJSONArray("categories").length()>0) {
			return ABResult.SUCCESS;
		} else {
			return ABResult.FAILED;
		}
	}
	
	public void logout(Activity activity, OnAsyncDownloadCompleteListener listener) {
		Utilities.logout(activity, listener);
	}
	
	/**
	 * Check if application must require login
	 * 
	 * @param activity
	 * @param view
	 * @param jsonPage
	 * @param listener
	 */
	public void checkAuthApp(final Activity activity, final View view, JSONObject jsonPage, final OnABAuthListener listener, final boolean menuHome) {
		JSONObject authjson = null;
		boolean enable = false;
		try {
			// The NullPointerException catch covers a "pageoption" value that is not an object:
			// optJSONObject then returns null, the chained call throws, and authjson stays null.
			if (jsonPage!=null && jsonPage.has("pageoption")) {
				authjson = jsonPage.optJSONObject("pageoption").optJSONObject("auth");
			}
			if (authjson!=null) {
				// An auth object without an "enable" key counts as enabled.
				enable = authjson.optBoolean("enable", true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// No auth settings, or enable false, reports SUCCESS straight away on the calling thread;
		// otherwise the check is handed to Utilities on the UI thread and reports through the same
		// listener.
		if (authjson==null || !enable) {
			listener.onAuthListener(ABResult.SUCCESS);
		} else {
			prepareRunnableMainThread(activity, new Runnable() {
				@Override
				public void run() {
					Utilities.checkForAppAuth(activity, view, listener, menuHome);
				}
			});
		}
	}
	
	/**
	 * Correctly display UI content in main thread
	 * 
	 * @param activity
	 * @param runnable
	 */
	public static void prepareRunnableMainThread(Activity activity, Runnable runnable) {
		// With a null activity the runnable is dropped and never runs, so any listener it would
		// call is not called.
		if (activity!=null) {
			activity.runOnUiThread(runnable);
		}
	}
	
	/**
	 * Disable the logout button when the application has no authentication
	 * @param activity
	 */
	public void checkForAuth(Activity activity) {
		JSONObject appjson = AppsBuilderApplication.getJsonApp(activity);
		try {
			JSONObject pageoption = appjson.optJSONObject("pageoption");
			// The logout button is turned off only when pageoption exists and lacks auth; without
			// pageoption the stored flags are left as they are.
			if (pageoption!=null && !pageoption.has("auth")) {
				setButtonLogout(activity, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if mailing list is enabled for the current application
	 * @param activity
	 */
	public void mailingList(final Activity activity, final OnJobCompleteListener listener) {
		JSONObject jsonMailingList = Utilities.getMailingListEnabled(activity);
		// The prompt appears only when the returned settings have enable true and the user has not
		// answered before; every other case reports SUCCESS at once.
		if (jsonMailingList!=null && jsonMailingList.optBoolean("enable", false) && !getMailingListRegistered()) {
			final String mailingListMessageThanks = jsonMailingList.optString("message_thx", "");
			final String mailingListMessage = jsonMailingList.optString("message", "");
			final Runnable yesClick = new Runnable() {
				public void run() {
					Utilities.hideSoftwareKeyboard(activity);
					boolean cancel = false;
					EditText emailView = (EditText) activity.findViewById(R.id.email);
					String emailSet = emailView.getText().toString();
					EmailValidator ev = EmailValidator.getInstance();
					// Empty text and addresses rejected by EmailValidator both count as invalid.
					if (TextUtils.isEmpty(emailSet) || !ev.isValid(emailSet)) {
						cancel = true;
					}
					
					MessageBar mMessageBar = AppsBuilderApplication.this.getAbMessageBar(activity, false);
					if (cancel) {
						// On invalid input the message bar's click does nothing, the login view is
						// not hidden and the listener is not called, so the user can try again.
						mMessageBar.show("Please insert a valid email.", "RETRY", -1, new MessageBar.OnMessageClickListener() {
							@Override
							public void onMessageClick() {}
						});
					} else {
						// The flag is set before the request is sent, so the prompt is not offered
						// again whatever the request's outcome.
						setMailingListRegistered(true);
						activity.findViewById(R.id.login).setVisibility(View.GONE);
						HashMap<String, String> map = new HashMap<String, String>();
						String url = getServer() + activity.getString(R.string.mailing_list_register);
						map.put("email", emailSet);
						// No completion listener is passed, so the request result is not checked;
						// the job listener fires only when the user taps OK on the thanks message.
						Utilities.getRemoteFile(activity, url, map, null, false);
						
						mMessageBar.show(mailingListMessageThanks, "OK", -1, new MessageBar.OnMessageClickListener() {
							@Override
							public void onMessageClick() {
								listener.callback(ABResult.SUCCESS);
							}
						});
					}
				}
			};
			final Runnable noClick = new Runnable() {
				@Override
				public void run() {
					// Declining also sets the registered flag, so the prompt is shown only until
					// the user answers it once.
					setMailingListRegistered(true);
					listener.callback(ABResult.SUCCESS);
				}
			};
			prepareRunnableMainThread(activity, new Runnable() {
				@Override
				public void run() {
					// The dialog is built on the UI thread: the login view is inflated, its email
					// field cleared and given an email input type, and the two runnables become
					// its yes and no actions.
					View view = Utilities.inflateLoginView(activity);
					Utilities.prepareDialogStyle(activity, view);
					TextView messageView = (TextView) view.findViewById(R.id.message);
					EditText emailView = (EditText) view.findViewById(R.id.email);	
					messageView.setText(mailingListMessage);
					emailView.setHint("email@");
					emailView.setText("");
					emailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					emailView.setVisibility(View.VISIBLE);
					Utilities.prepareRunnableAuth(activity, view, yesClick, noClick, false);
				}
			});
		} else {
			listener.callback(ABResult.SUCCESS);
		}
	}
	
	/**
	 * Get popup promo for the current application
	 * @param activity
	 */
	public void promoPopup(final Activity activity, final OnJobCompleteListener listener) {
		Utilities.hideSoftwareKeyboard(activity);
		final AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
		// The promo URL is the get_promo_popup format filled with the app id, appended to the
		// current server.
		String url = app.getServer() + String.format(activity.getString(R.string.get_promo_popup), getAppId(activity));
		Utilities.getRemoteFile(activity, url, null, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				try {
					final String content = new JSONObject(response._result).optString("message");
					// A missing or empty message means no promo, so the flow continues at once.
					if (TextUtils.isEmpty(content)) {
						listener.callback(ABResult.SUCCESS);
					} else {
						final ViewGroup container = (ViewGroup)activity.findViewById(android.R.id.content);
						// Posting to the content view runs the inflation on the UI thread,
						// whatever thread delivers the download result.
						container.post(new Runnable() {
							@Override
							public void run() {
								// Inflating with a root attaches promopopup to the content view
								// and returns that root, hence the findViewById for the container.
								final View mContainer = activity.getLayoutInflater().inflate(R.layout.promopopup, container).findViewById(R.id.promopopupContainer);
								mContainer.setVisibility(View.VISIBLE);
								WebView mWebView = (WebView)mContainer.findViewById(R.id.content);
								TextView mButton = (TextView)mContainer.findViewById(R.id.mbButton);
								mButton.setText("OK");
								mButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The layout stays attached and is only made invisible
										// after OK is tapped.
										mContainer.setVisibility(View.INVISIBLE);
										listener.callback(ABResult.SUCCESS);
									}
								});
								// The server URL is the base for resolving relative links in the
								// HTML.
								mWebView.loadDataWithBaseURL(app.getServer(), content, "text/html", "utf-8", null);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a response that is not JSON, still reports SUCCESS so
					// the startup chain does not stop here.
					listener.callback(ABResult.SUCCESS);
				}
			}
		}, false);
	}
	
	/**
	 * Add content to the json cache building graph tree
	 * @param activity
	 * @param position
	 * @param content
	 */
	public void addContentToTree(Activity activity, ArrayList<Integer> position, JSONArray content) {
		// position lists child indexes from the top of the categories tree; a null or empty path
		// leaves the tree untouched.
		if (position==null || position.size()==0) {
			return;
		}
		try {
			JSONArray tempJSON = getJsonApp(activity).getJSONArray("categories");
			int pp = 0;
			// Example: path [2,0,5] goes to categories[2].child, then to entry 0's child array,
			// and the loop ends with pp = 2, so entry 5 there gets content as its child. Only the
			// in-memory JSON changes; nothing is written to preferences.
			for (pp=0; pp<position.size()-1; pp++) {
				tempJSON = tempJSON.getJSONObject(position.get(pp)).getJSONArray("child");
			}
			tempJSON.getJSONObject(position.get(pp)).put("child", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get ABCategory object
	 * @param activity
	 * @param position
	 */
	public static JSONObject getABCategory(Activity activity, ArrayList<Integer> position) {
		JSONObject result = getJsonApp(activity);
		// A null or empty path returns the whole app JSON rather than a category.
		if (position==null || position.size()==0) {
			return result;
		}
		try {
			try {
				JSONArray tempJSON = result.getJSONArray("categories");
				int pp = 0;
				for (pp=0; pp<position.size()-1; pp++) {
					tempJSON = tempJSON.getJSONObject(position.get(pp)).getJSONArray("child");
				}
				// Same walk as addContentToTree, returning the node instead of writing to it; an
				// index out of range or a missing child array throws JSONException and the method
				// returns null.
				result = tempJSON.getJSONObject(position.get(pp));
			} catch (NullPointerException e) {
				e.printStackTrace();
				result = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		 return result;
	}
	
	/**
	 * Facebook login callback
	 * @param activity
	 * @param facebookId
	 * @param savedInstanceState
	 * @param callback
	 */
	public void facebookLoginClicked(Activity activity, String facebookId, Bundle savedInstanceState, OnABAuthListener callback) {
		// These fields are read later by facebookView, so this method must run before the session
		// callback fires.
		this.activity = activity;
		this.authCallback = callback;
		Session session = null;
        
		boolean launchApp = true;

        // Get the session from the cache, optionally restoring state
        if (launchApp) {

          // A saved Bundle lets the earlier session be restored; otherwise, or when restoring
          // yields null, a new session is built for the given Facebook app id and made active.
          if (savedInstanceState != null) {
        	session = Session.restoreSession(activity, null, this, savedInstanceState);
          }

          if (session == null) {

            session = new Session.Builder(activity)
              .setApplicationId(facebookId)
              .build();
          }

          Session.setActiveSession(session);
        }

        // Register a callback for when the session state changes
        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(this);
            session.openForRead(openRequest);
        }
        
        // CREATED sessions are neither opened nor closed, so they take the first branch and are
        // opened in place; the closed states go through openActiveSession, which opens a new
        // active session with this callback.
        if (session.getState().equals(SessionState.CREATED)
	      		|| session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)
	      		|| session.getState().equals(SessionState.CLOSED)) {
	      	 // With no network no session is opened, a message bar is shown instead and the auth
	      	 // listener is not called.
	      	 if (Utilities.isNetworkAvailable(activity)) {
	      		 if (!session.isOpened() && !session.isClosed()) {
		               facebookSessionStarted = true;
		               Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(this);
		               session.openForRead(openRequest);
	             } else {
	               Session.openActiveSession(activity, true, this);
	               facebookSessionStarted = true;
	             }
	      	 } else {
	      		((AppsBuilderApplication)activity.getApplication()).getAbMessageBar(activity, true).show("Check your internet connection", "OK", -1, null);
	      	 }
	      }
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Every session state change goes to facebookView; only an opened session has any effect.
		facebookView(session);
	}
	
	private void facebookView(final Session session) {
        // The login is recorded in preferences, server registration runs on a separate thread, and
        // SUCCESS is reported at once without waiting for it.
        if (session.isOpened()) {
        	setFacebookPreferences(true);
        	new Thread(new Runnable() {
				@Override
				public void run() {
					final AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
					HashMap<String, String> map = new HashMap<String, String>();
					// The facebook_register format is filled with the app id and the access token
					// is sent as "token"; the response's "user_profile" value is stored as text
					// for enabledUserProfile.
					String url = app.getServer() + String.format(getString(R.string.facebook_register), getAppId(activity));
					map.put("token", session.getAccessToken());
					Utilities.getRemoteFile(getApplicationContext(), url, map, new OnAsyncDownloadCompleteListener() {
						public void onAsyncDownloadComplete(DownloadData response) {
							String sResponse = response._result;
							try {
								JSONObject jResponse = new JSONObject(sResponse);
								// Errors are swallowed: a missing user_profile gives null from
								// opt, toString then throws, and nothing is stored.
								app.setUserProfile(getApplicationContext(), jResponse.opt("user_profile").toString());
							} catch (Exception e) {}
						}
					}, false);
				}
			}).start();
        	authCallback.onAuthListener(ABResult.SUCCESS);
        } else if (facebookSessionStarted && session.isClosed()) {}
      }

	public void onClickLogout(Activity activity) {
		AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
		Session session = Session.getActiveSession();
		// Only a session that is not yet closed is closed and its token cleared; the stored
		// Facebook flag is reset in the same step.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			app.setFacebookPreferences(false);
		}
	}
	
	public void beacons(final Activity activity, final OnJobCompleteListener callback) {
		// Without beacons SUCCESS is reported at once; with them the list is synced into the local
		// database and SUCCESS follows the Bluetooth check.
		if (!AppsBuilderApplication.hasBeacons(activity)) {
			callback.callback(ABResult.SUCCESS);
		} else {
			JSONObject mJSON = AppsBuilderApplication.getJsonApp(getApplicationContext());
			JSONArray ibeacons = mJSON.optJSONArray("beacons");
			if (ibeacons!=null && ibeacons.length()>0) {
				List<Integer> ids = new ArrayList<Integer>();
				DBBeaconsAdapter dbHelper = new DBBeaconsAdapter(this);
				dbHelper.open();
				// All rows are disabled first and the existing ids collected, so the loop below
				// updates rows whose id is already stored and adds the rest; rows absent from the
				// JSON keep the state disableAllBeacons left.
				dbHelper.disableAllBeacons();
				Cursor cursor = dbHelper.getAllBeacons();
		        while(cursor.moveToNext()) {
		        	int id = cursor.getInt(cursor.getColumnIndex("_id"));
		        	ids.add(id);
		        }
		        cursor.close();
				for (int x=0; x<ibeacons.length() ; x++) {
					JSONObject ibeacon = ibeacons.optJSONObject(x);
					if (ids.contains(ibeacon.optInt("id"))) {
						dbHelper.updateBeacon(ibeacon.optInt("id"), ibeacon.optBoolean("enabled"), ibeacon.optString("uuid"), ibeacon.optInt("major"), ibeacon.optInt("minor"), ibeacon.optDouble("longitude"), ibeacon.optDouble("latitude"), ibeacon.optString("message"), ibeacon.optString("redirect_url"), ibeacon.optString("distance"), ibeacon.optInt("timeout"));
					} else {
						dbHelper.addBeacon(ibeacon.optInt("id"), ibeacon.optBoolean("enabled"), ibeacon.optString("uuid"), ibeacon.optInt("major"), ibeacon.optInt("minor"), ibeacon.optDouble("longitude"), ibeacon.optDouble("latitude"), ibeacon.optString("message"), ibeacon.optString("redirect_url"), ibeacon.optString("distance"), ibeacon.optInt("timeout"));
					}
				}
				dbHelper.close();
				
				// The callback reports SUCCESS whatever boolean the Bluetooth check returns.
				Utilities.verifyBluetooth(activity, new OnSuccessListener() {
					@Override
					public void callback(boolean response) {
						callback.callback(ABResult.SUCCESS);
					}
				});
			}
		}
	}
	
	public void setUserProfile(Context context, String profile) {
	  	SharedPreferences preferences = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);	
	  	preferences.edit().putString("user_profile", profile).commit();
	}
	
	public String getUserProfile(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getString("user_profile", "");
	}
	
	public boolean enabledUserProfile(Context context) {
		String profile = getUserProfile(context);
		// Example: the default "" (length 0) and "{}" (length 2) give false; any stored profile
		// longer than three characters gives true.
		return profile.length()>3;
	}
	
	/**
	 * Start mode that init reports to its OnABModeListener.
	 */
	public enum ABMode {
		DEMO,
		RELEASE,
		PUSH
	}
	
	/**
	 * Enum for AB operations
	 */
	public enum ABResult {
		SUCCESS,
		FAILED
	}
	
	public interface ABSwipeToRefreshListener {
		void onRefresh();
	}
	
	/**
	 * Each step of the startup chain (mailing list, promo, beacons) calls this to say it has
	 * finished.
	 */
	public interface OnJobCompleteListener {
		void callback(ABResult response);
	}
	
	public interface OnSuccessListener {
		void callback(boolean response);
	}
	
	/**
	 * Receives DownloadData from Utilities.getRemoteFile; the callers here parse its _result as
	 * JSON.
	 */
	public interface OnAsyncDownloadCompleteListener {
		    public void onAsyncDownloadComplete (DownloadData response);
	}
	
	public interface OnABAuthListener {
	    public void onAuthListener (ABResult response);
	}
	
	public interface OnAsyncJSONDownloadCompleteListener {
	    public void onAsyncDownloadComplete (JSONObject json);
	}
	
	public interface OnAsyncDownloadQueueCompleteListener {
	    public void onAsyncDownloadComplete (Utilities.FileRequestQueue fileRequest);
	}
	
	/**
	 * Holder for one download result; _result carries the response text that the callbacks here
	 * parse.
	 */
	final static class DownloadData {
		public String _result;
		public Bundle _args;
	}
}
