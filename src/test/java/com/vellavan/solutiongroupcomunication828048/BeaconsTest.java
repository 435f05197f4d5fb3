/*
 * Checks that beacons syncs the app JSON's beacons into the SQLite table and reports SUCCESS
 * synchronously to its listener.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.vellavan.solutiongroupcomunication828048.AppsBuilderApplication.ABResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class BeaconsTest extends AppTestCase {

	@Test
	public void beaconsAreSyncedIntoTheDatabase() throws Exception {
		Activity activity = page();
		AtomicReference<ABResult> result = new AtomicReference<>();
		app.beacons(activity, result::set);
		assertEquals(ABResult.SUCCESS, result.get());
		// Each row reads as "id enabled message|", in _id order.
		assertEquals("1 1 Welcome to our office|2 1 Visit the showroom|", stored());

		// The new JSON lists only beacon 2, so beacon 1 keeps its row but is disabled, and beacon
		// 2 gets the new message.
		AppsBuilderApplication.setJsonApp(activity, new JSONObject("{\"categories\":[{}],\"beacons\":[{\"id\":2,\"enabled\":true,\"message\":\"Closed today\"}]}"));
		result.set(null);
		app.beacons(activity, result::set);
		assertEquals(ABResult.SUCCESS, result.get());
		assertEquals("1 0 Welcome to our office|2 1 Closed today|", stored());
	}

	/**
	 * Opens its own adapter on the application context and closes both the cursor and the adapter,
	 * so nothing holds the database between reads.
	 */
	private String stored() {
		DBBeaconsAdapter db = new DBBeaconsAdapter(app).open();
		Cursor cursor = db.getAllBeacons();
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			rows.append(cursor.getInt(cursor.getColumnIndex("_id"))).append(' ').append(cursor.getInt(cursor.getColumnIndex("enabled")))
				.append(' ').append(cursor.getString(cursor.getColumnIndex("message"))).append('|');
		}
		cursor.close();
		db.close();
		return rows.toString();
	}
}
